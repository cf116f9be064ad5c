/*
 * Closes the vertical measurement menu on a rightward swipe across its root view. The gesture
 * state is kept in MeasureVerticalMenuFragment's drag fields, and those fields are only read when
 * the finger lifts.
 */
package app.ui.measure.menu;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

public class VerticalMenuTouchListener implements View.OnTouchListener {

    public final MeasureVerticalMenuFragment fragment;

    public VerticalMenuTouchListener(MeasureVerticalMenuFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        final Context context = fragment.getActivity();
        // If the fragment is detached, the touch is ignored and left unconsumed.
        if (context == null)
            return false;

        final int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                fragment.downX = event.getX();
                // Copying downX into lastX makes a plain tap measure 0 px, so it never triggers a
                // close.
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
                    // For example, pressing at x=10 with a last move at x=40 gives 30, which pops.
                    // A last move at x=30 gives 20, so the menu stays.
                    fragment.getActivity().getSupportFragmentManager().popBackStack();
                }
                break;
            default:
                break;
        }
        // Returning true for every action keeps this listener receiving each event of the gesture,
        // ACTION_UP included.
        return true;
    }
}
