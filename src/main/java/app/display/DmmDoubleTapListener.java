/*
 * Gesture callback for the DMM screen. A double tap flips the activity's isRunning flag and shows
 * or hides both time layouts to match: visible while running, gone while stopped.
 */
package app.display;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.garnovo.idso1080.views.DmmActivity;

public class DmmDoubleTapListener extends GestureDetector.SimpleOnGestureListener {

    public final DmmActivity activity;

    public DmmDoubleTapListener(DmmActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        if (activity.isRunning) {
            activity.isRunning = false;
            activity.timeNumLayout.setVisibility(View.GONE);
            activity.timeValueLayout.setVisibility(View.GONE);
        } else {
            activity.isRunning = true;
            activity.timeNumLayout.setVisibility(View.VISIBLE);
            activity.timeValueLayout.setVisibility(View.VISIBLE);
        }

        // Returns the superclass result rather than true, so the double tap is not reported as
        // consumed. The other two overrides only delegate.
        return super.onDoubleTap(e);
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent e) {
        return super.onDoubleTapEvent(e);
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        return super.onSingleTapConfirmed(e);
    }
}
