/*
 * Holds the scope grid as plain public fields: division counts shared by every instance as
 * statics, three line colours, the pixel size, and per-axis start, end, offset and step values
 * that the view writes and the drawing code reads.
 */
package app.scope.core;

/**
 * Grid geometry and colours of the scope view. The view sets the values from its attributes and
 * its size.
 */
public class Grid {
    public static int xDivs;
    public static int yDivs;
    public int crossColor;
    public int largeColor;
    public int smallColor;
    public int width;
    public int height;
    public float startX, startY;
    public float offsetX, offsetY;
    public float endX, endY;
    public float largeStepX, largeStepY;
    public float smallStepX, smallStepY;

    /**
     * The right edge of the grid box.
     */
    public float rightEdge() {
        return endX;
    }
}
