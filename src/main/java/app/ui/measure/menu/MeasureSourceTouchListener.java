/*
 * Pops the measurement source menu when a drag ends more than 25 px to the right of where it
 * began. Press, move and release coordinates are stored on MeasureSourceMenuFragment rather than
 * in this listener.
 */
package app.ui.measure.menu;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

public class MeasureSourceTouchListener implements View.OnTouchListener {

    public final MeasureSourceMenuFragment fragment;

    public MeasureSourceTouchListener(MeasureSourceMenuFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        final Context context = fragment.getActivity();
        // When detached, nothing is recorded and the event is not consumed.
        if (context == null)
            return false;

        final int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                fragment.downX = event.getX();
                // Because lastX starts at the press point, a release with no MOVE gives delta 0,
                // so the menu is not popped.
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
                    // For example, pressing at 200 and moving last to 230 gives 30, which pops.
                    // Moving only to 215 gives 15, and a leftward drag gives a negative delta, so
                    // neither pops.
                    fragment.getActivity().getSupportFragmentManager().popBackStack();
                }
                break;
            default:
                break;
        }
        // Consuming ACTION_DOWN is what keeps the later MOVE and UP events coming to this
        // listener.
        return true;
    }
}
