/*
 * Keeps every marker and cursor drawn over the fragment's graph view in step with the graph's
 * current bounds each time a layout pass changes them. Horizontal markers and the Y cursors map
 * the graph's top..bottom pixels to the sample_max..sample_min values from resources. The X
 * cursors and the x position marker span left..right pixels. The dashed markers and cursors get a
 * dash length equal to the graph's width or height. While the controller is stopped, the x
 * position marker is reset and the controller is asked to redraw.
 */
package app.display;

import android.view.View;

import com.garnovo.idso1080.R;
import com.garnovo.idso1080.views.MainFragment;
import com.garnovo.idso1080api.HtMarkerView;

public class GraphLayoutListener implements View.OnLayoutChangeListener {
    public final MainFragment fragment;

    public GraphLayoutListener(MainFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right
            , int bottom, int oldLeft, int oldTop, int oldRight
            , int oldBottom) {
        // Bounds are read from the graph view, not from the view v passed in, so the listener
        // works whichever view it is attached to.
        float minY = fragment.graphView.getTop();
        float maxY = fragment.graphView.getBottom();
        int maxValue = fragment.getResources().getInteger(R.integer.sample_max);
        int minValue = fragment.getResources().getInteger(R.integer.sample_min);
        float minX = fragment.graphView.getLeft();
        float maxX = fragment.graphView.getRight();

        for (HtMarkerView marker : fragment.channelMarkers) {
            marker.setPositionRange(minY, maxY);
            // maxValue is passed before minValue, just as minY comes before maxY, so the top edge
            // pairs with sample_max and the bottom edge with sample_min.
            marker.setValueRange(maxValue, minValue);
        }

        fragment.firstYMarker.setPositionRange(minY, maxY);
        fragment.firstYMarker.setValueRange(maxValue, minValue);
        fragment.secondYMarker.setPositionRange(minY, maxY);
        fragment.secondYMarker.setValueRange(maxValue, minValue);
        fragment.dashedYMarker.setPositionRange(minY, maxY);
        fragment.dashedYMarker.setValueRange(maxValue, minValue);
        fragment.dashedYMarker.setDashLength(fragment.graphView.getWidth());
        fragment.thirdYMarker.setPositionRange(minY, maxY);
        fragment.thirdYMarker.setValueRange(maxValue, minValue);
        fragment.xPositionMarker.setPositionRange(minX, maxX);

        // The x position marker's range is forced to 0..100 and its position to 50 only while
        // stopped; while running, its value range is left as it was.
        if(!fragment.controller.isRunning()) {
            fragment.xPositionMarker.setValueRange(0, 100);
            fragment.xPositionMarker.setPosition(50);
        }

        fragment.firstYCursor.setPositionRange(minY, maxY);
        fragment.firstYCursor.setValueRange(maxValue, minValue);
        fragment.secondYCursor.setPositionRange(minY, maxY);
        fragment.secondYCursor.setValueRange(maxValue, minValue);
        fragment.firstXCursor.setPositionRange(minX, maxX);
        // X cursors use a fixed 100..0 value range instead of the time span the graph shows.
        fragment.firstXCursor.setValueRange(100, 0);
        fragment.secondXCursor.setPositionRange(minX, maxX);
        fragment.secondXCursor.setValueRange(100, 0);
        fragment.xRangeMarker.setPositionRange(minX, maxX);
        // The range marker follows the graph's own start and end X values, so it must be refreshed
        // whenever those change as well as on layout.
        fragment.xRangeMarker.setValueRange(fragment.graphView.getStartX(), fragment.graphView.getEndX());

        fragment.firstYCursor.setDashLength(fragment.graphView.getWidth());
        fragment.secondYCursor.setDashLength(fragment.graphView.getWidth());
        fragment.firstXCursor.setDashLength(fragment.graphView.getHeight());
        fragment.secondXCursor.setDashLength(fragment.graphView.getHeight());

        // The redraw request is issued only while the controller is not running.
        if(!fragment.controller.isRunning())
            fragment.controller.refreshView();
    }
}
