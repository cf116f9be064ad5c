package app.menu.capture;

import android.view.MotionEvent;
import android.view.View;

/**
 *
 * Listens for capture mode fragment touch motion.
 *
 */
public class CaptureModeTouchListener implements View.OnTouchListener {
    /**
     * Records touch-down and last-move positions on the owner and goes back on a rightward swipe.
     */
    public final CaptureModeMenuFragment owner;

    public CaptureModeTouchListener(CaptureModeMenuFragment owner) {
        this.owner = owner;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Leaves the event unconsumed when getActivity() is null.
        if (owner.getActivity() == null) return false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                owner.downX = event.getX();
                owner.moveX = owner.downX;
                owner.downY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                owner.moveX = event.getX();
                owner.moveY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
                // A swipe to the right of more than 25 px goes back
                if (owner.moveX - owner.downX > 0 && Math.abs(owner.moveX - owner.downX) > 25) {
                    owner.getActivity().getSupportFragmentManager().popBackStack();
                }
                break;
        }
        // Consumes every event; returning false on ACTION_DOWN would stop later MOVE and UP events
        // from arriving.
        return true;
    }
}
