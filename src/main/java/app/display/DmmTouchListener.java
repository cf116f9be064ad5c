/*
 * Forwards each touch on the view to the held GestureDetector and returns its result as the
 * consumed flag. The activity argument is not stored.
 */
package app.display;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.garnovo.idso1080.views.DmmActivity;

public class DmmTouchListener implements View.OnTouchListener {

    public final GestureDetector detector;

    public DmmTouchListener(DmmActivity activity, GestureDetector detector) {
        this.detector = detector;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return detector.onTouchEvent(event);
    }

}
