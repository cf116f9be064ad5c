package garnovo.scope;

import com.garnovo.idso1080api.HtMarkerView;

/**
 * Callbacks from a draggable HtMarkerView.
 */
public interface MarkerListener {

    /**
     * Called on every step while the marker is dragged.
     */
    void onMarkerDragged(HtMarkerView marker);

    /**
     * Called when a drag ends, with the marker's position mapped to its value range.
     */
    void onMarkerReleased(HtMarkerView marker, float value);

    /**
     * Called on a confirmed single tap.
     */
    void onMarkerTap(HtMarkerView marker);

    /**
     * Called on a double tap.
     */
    void onMarkerDoubleTap(HtMarkerView marker);
}
