/*
 * Tracks touch gestures on the memory depth menu's root view. It stores the positions in the
 * fragment's fields and pops the back stack when a rightward swipe ends.
 */
package app.ui.memorydepth;

import android.view.MotionEvent;
import android.view.View;

public class MemoryDepthTouchListener implements View.OnTouchListener {

    public final MemoryDepthFragment fragment;

    public MemoryDepthTouchListener(MemoryDepthFragment fragment){
        this.fragment = fragment;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The gesture is not consumed when getActivity() returns null.
        if (fragment.getActivity() == null)
            return false;

        // getAction carries pointer index bits for secondary pointers, so those events don't match
        // these cases and fall to default.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                fragment.touchDownX = event.getX();
                // Reset to the down point so that a tap with no move gives a distance of 0 rather
                // than a stale value.
                fragment.touchLastX = fragment.touchDownX;
                fragment.touchDownY = event.getY();
                break;
            }

            case MotionEvent.ACTION_MOVE: {
                fragment.touchLastX = event.getX();
                fragment.touchLastY = event.getY();
                break;
            }

            case MotionEvent.ACTION_UP: {
                // a swipe to the right of more than 25 px closes the menu
                float scrollX = fragment.touchLastX - fragment.touchDownX;
                // Example: down at x=100 and up at x=140 gives 40 and closes the menu. Ending at
                // x=120 gives 20 and does nothing. A leftward swipe is negative and is ignored.
                if (scrollX > 0 && Math.abs(scrollX) > 25) {
                    fragment.getActivity().getSupportFragmentManager().popBackStack();
                }
                break;
            }

            default:
                break;
        }
        // Returning true consumes the gesture, so this view keeps receiving the move and up
        // events.
        return true;
    }

}
