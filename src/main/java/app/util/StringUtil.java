/*
 * Static helpers that each append one level to a point list. addAbove adds step + a * b, while
 * addBelow and addLevel both add step - a * b; with step 100, a 2 and b 10 the result is 120 or
 * 80.
 */
package app.util;

import java.util.ArrayList;

/**
 * Point builders of the DDS preview (WaveController). Each call appends one y value: a level
 * `a * b` above or below the 0 V line `step`.
 */
public class StringUtil {

    public static void addAbove(double a, double b, int step, int x1, int x2, int x3, ArrayList<Double> points) {
        points.add(step + a * b);
    }

    public static void addBelow(double a, double b, int step, int x1, int x2, int x3, ArrayList<Double> points) {
        points.add(step - a * b);
    }

    public static void addLevel(double a, double b, int step, int x1, ArrayList<Double> points) {
        points.add(step - a * b);
    }
}
