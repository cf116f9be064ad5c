/*
 * Turns a rightward drag on the horizontal measurement menu's root view into a back navigation.
 * The touch coordinates are written into the fragment's public drag fields, so the gesture state
 * lives on the fragment rather than here. Whether to close is decided only when the finger lifts.
 */
package app.ui.measure.menu;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

public class HorizontalMenuTouchListener implements View.OnTouchListener {

    public final MeasureHorizontalMenuFragment fragment;

    public HorizontalMenuTouchListener(MeasureHorizontalMenuFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        final Context context = fragment.getActivity();
        // With no attached activity there is no fragment manager to pop, so the event is left
        // unconsumed.
        if (context == null)
            return false;

        final int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                fragment.downX = event.getX();
                // Seeding lastX with the down position means a tap with no MOVE gives a delta of
                // 0, which never closes the menu.
                fragment.lastX = fragment.downX;
                fragment.downY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                fragment.lastX = event.getX();
                fragment.lastY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
                // Swiping right by more than 25 px closes the menu
                if (fragment.lastX - fragment.downX > 0
                        && Math.abs(fragment.lastX - fragment.downX) > 25) {
                    // For example, a press at x=100 with a last move at x=140 gives 40, so the
                    // menu pops. A last move at x=120 gives 20, and a drag back to x=60 gives -40,
                    // so neither pops.
                    fragment.getActivity().getSupportFragmentManager().popBackStack();
                }
                break;
            default:
                break;
        }
        // Returning true consumes ACTION_DOWN, which Android requires before it delivers the MOVE
        // and UP events of the same gesture to this listener.
        return true;
    }
}
