/*
 * Closes the top-level measure menu on a rightward drag across its root view. The press, move and
 * release positions go into MeasureMenuFragment's drag fields, and the decision is made on
 * ACTION_UP.
 */
package app.ui.measure.menu;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

public class MeasureMenuTouchListener implements View.OnTouchListener {

    public final MeasureMenuFragment fragment;

    public MeasureMenuTouchListener(MeasureMenuFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        final Context context = fragment.getActivity();
        // Returning false when detached leaves the event for other handlers.
        if (context == null)
            return false;

        final int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                fragment.downX = event.getX();
                // Setting lastX on press keeps a tap without movement at delta 0, so it cannot
                // close the menu.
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
                    // For example, pressing at x=50 and last moving to x=90 gives 40, so the menu
                    // pops. Reaching only x=70 gives 20, so it stays.
                    fragment.getActivity().getSupportFragmentManager().popBackStack();
                }
                break;
            default:
                break;
        }
        // Every event is consumed so the whole gesture, including UP, keeps reaching this
        // listener.
        return true;
    }
}
