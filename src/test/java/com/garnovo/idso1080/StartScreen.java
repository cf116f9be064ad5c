/*
 * Builds MainActivity in a Robolectric sandbox and lets the device and the main looper run for
 * about three seconds. It then lays the window out at exactly 1280x720 and prints its view tree.
 * print walks the views depth first, writing each visible view's class, resource name, position,
 * size and text, plus trace and device details for an HtScopeView. Under native graphics the
 * window is also drawn into a bitmap and saved as a PNG. The finally block tears the activity down
 * and closes the device, whatever happens before it.
 */
package com.garnovo.idso1080;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.garnovo.idso1080.views.MainActivity;
import com.garnovo.idso1080.views.MainFragment;
import com.garnovo.idso1080api.HtScopeView;
import garnovo.scope.Channel;
import garnovo.scope.ScopeManager;
import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.config.ConfigurationRegistry;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start command (README, src/build/start.sh), not part of the test run: starts MainActivity as the app
 * joins it, lets it run a few seconds, prints what the screen holds and, with Robolectric's native graphics,
 * writes target/start-screen.png.
 */
@RunWith(GarnovoTestRunner.class)
// a 1280x720 landscape screen from the start, so that the views are laid out once at that size
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class StartScreen {
    /**
     * Screen size in pixels, matching the qualifiers: at mdpi one dp is one pixel.
     */
    static final int W = 1280;
    static final int H = 720;

    @Test
    public void start() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        try {
            View decor = controller.get().getWindow().getDecorView();
            // the demo device runs on its own thread; its frames reach the views through the main looper
            for (int i = 0; i < 30; i++) {
                Thread.sleep(100);
                ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            }
            // Measures and lays out the decor at this exact size, so the positions and sizes
            // printed below are settled.
            decor.measure(View.MeasureSpec.makeMeasureSpec(W, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(H, View.MeasureSpec.EXACTLY));
            decor.layout(0, 0, W, H);
            ShadowLooper.idleMainLooper();

            StringBuilder out = new StringBuilder("Screen " + W + "x" + H + " of " + controller.get().getClass().getName() + "\n");
            print(decor, "", out);
            System.out.print(out);

            // Drawing gives real pixels only in native graphics mode; otherwise the else branch
            // prints why no PNG was written.
            if (ConfigurationRegistry.get(GraphicsMode.Mode.class) == GraphicsMode.Mode.NATIVE) {
                Bitmap bitmap = Bitmap.createBitmap(W, H, Bitmap.Config.ARGB_8888);
                decor.draw(new Canvas(bitmap));
                File png = new File("target/start-screen.png").getAbsoluteFile();
                try (FileOutputStream file = new FileOutputStream(png)) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, file);
                }
                System.out.println("PNG of the screen: " + png);
            } else {
                System.out.println("No PNG: Robolectric's native graphics run on x86_64 only (" + System.getProperty("os.arch") + ")");
            }
        } finally {
            // Runs even when a step above fails, so the activity's lifecycle always ends and the
            // device, if one was made, is closed.
            controller.pause().stop().destroy();
            if (ScopeManager.device != null) {
                ScopeManager.device.close();
            }
        }
    }

    static void print(View view, String indent, StringBuilder out) {
        // A GONE view is skipped together with its whole subtree.
        if (view.getVisibility() == View.GONE) {
            return;
        }
        out.append(indent).append(view.getClass().getSimpleName());
        if (view.getId() != View.NO_ID) {
            // getResourceEntryName throws for an id that no resource names; the name is then
            // simply left out.
            try {
                out.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
            } catch (RuntimeException noName) {
                // an id without a resource name
            }
        }
        // x and y are the view's position within its parent, cut to whole pixels.
        out.append(" [").append((int) view.getX()).append(',').append((int) view.getY()).append(' ')
                .append(view.getWidth()).append('x').append(view.getHeight()).append(']');
        if (view.getVisibility() == View.INVISIBLE) {
            out.append(" invisible");
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(" \"").append(((TextView) view).getText()).append('"');
        }
        out.append('\n');
        if (view instanceof HtScopeView) {
            HtScopeView scope = (HtScopeView) view;
            for (int i = 0; i < scope.viewPort.traces.length; i++) {
                Channel trace = scope.viewPort.traces[i];
                int points = 0;
                // Counts the samples, up to sampleCount and never past the array length, that
                // differ from -10000.
                for (int n = 0; n < trace.sampleCount && n < trace.samples.length; n++) {
                    if (trace.samples[n] != -10000) points++;
                }
                out.append(indent).append("  trace CH").append(i + 1).append(trace.enabled ? " on" : " off")
                        .append(": ").append(points).append(" points, levels ").append(trace.min).append("..")
                        .append(trace.max).append(", ").append(scope.getViewPortSize()).append(" points across the grid\n");
            }
            // The device summary is printed under each scope view only when ScopeManager holds a
            // device.
            if (ScopeManager.device != null) {
                out.append(indent).append("  device ").append(ScopeManager.device.getClass().getSimpleName())
                        .append(ScopeManager.device.running ? " running" : " stopped").append(", time base ")
                        .append(ScopeManager.device.timeBase).append('\n');
            }
        }
        // Children are printed two spaces further in.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + "  ", out);
            }
        }
    }
}
