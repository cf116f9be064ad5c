package app.ui.cursormenu;

import android.view.MotionEvent;
import android.view.View;

/**
 * Tracks a drag on the cursor type view so that a rightward swipe makes the same getActivity().getSupportFragmentManager().popBackStack() call
 * as the back button.
 */
public class CursorTypeTouchListener implements View.OnTouchListener {

    public final CursorTypeMenuFragment fragment;

    public CursorTypeTouchListener(CursorTypeMenuFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // With no getActivity() the event is not consumed.
        if (fragment.getActivity() == null) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                fragment.downX = event.getX();
                fragment.moveX = fragment.downX;
                fragment.downY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
                // a swipe to the right of more than 25 px goes back
                if ((fragment.moveX - fragment.downX) > 0 && (Math.abs(fragment.moveX - fragment.downX) > 25)) {
                    fragment.getActivity().getSupportFragmentManager().popBackStack();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                fragment.moveX = event.getX();
                fragment.moveY = event.getY();
                break;
            default:
                break;
        }
        // Returning true on ACTION_DOWN is what keeps later MOVE and UP events arriving.
        return true;
    }
}
