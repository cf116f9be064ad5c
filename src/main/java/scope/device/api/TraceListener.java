package scope.device.api;

import com.garnovo.idso1080api.HtTraceView;

/**
 * Callbacks from a draggable HtTraceView.
 */
public interface TraceListener {

    /**
     * Called on every step while the view is dragged.
     */
    void onDragging(HtTraceView view);

    /**
     * Called when a drag ends, with the view's position mapped to its value range.
     */
    void onDragFinished(HtTraceView view, float value);

    /**
     * Called on a confirmed single tap.
     */
    void onSingleTapped(HtTraceView view);

    /**
     * Called on a double tap.
     */
    void onDoubleTapped(HtTraceView view);
}
