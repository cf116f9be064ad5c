/*
 * Builds the main activity, waits for the demo device to run, and opens the menu activity from the
 * intent that the menu button's click recorded. All actions then go to whatever fragment the menu
 * container shows. Each action idles the main looper, so fragment transactions and posted work
 * finish before the next lookup. close must be called after each use: it destroys both activities,
 * closes the device and resets ChannelConfig fields that outlive them.
 */
package app.menu;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import app.store.ChannelConfig;
import com.garnovo.idso1080.R;
import com.garnovo.idso1080.views.MainActivity;
import com.garnovo.idso1080.views.MainFragment;
import com.garnovo.idso1080.views.ScopeTestSupport;
import com.garnovo.idso1080.views.menus.MainMenuActivity;
import garnovo.scope.ScopeManager;
import java.io.IOException;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/**
 * The scope screen on the demo device with its menu opened by the status bar's menu button, used
 * as a user does: rows clicked, back pressed, submenus swiped.
 */
public class MenuDriver {
    /**
     * This runs as a field initializer, before the constructor body, so the activity exists by the
     * time the constructor waits for the device.
     */
    public final ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
    public final ActivityController<MainMenuActivity> menu;

    public MenuDriver() {
        await("the demo device", () -> ScopeManager.device != null && ScopeManager.device.running);
        main.get().findViewById(R.id.menuButton).performClick();
        // The menu activity is built from the intent the click recorded, because Robolectric does
        // not start the next activity by itself.
        menu = Robolectric.buildActivity(MainMenuActivity.class, shadowOf(main.get()).getNextStartedActivity()).setup();
    }

    public MainFragment scope() {
        return (MainFragment) main.get().getSupportFragmentManager().findFragmentById(R.id.mainFragment);
    }

    /** The fragment in the menu's container. */
    public Fragment shown() {
        // Idling first commits any transaction the last click queued, before the container is
        // read.
        ShadowLooper.idleMainLooper();
        return menu.get().getSupportFragmentManager().findFragmentById(R.id.menu_fragment_container);
    }

    public ListView list() {
        // Returns the first ListView in the shown fragment's view tree in depth-first order, or
        // null if there is none.
        return find(shown().getView(), ListView.class);
    }

    /**
     * Each row is clicked on the list that is current at that moment. So click(1, 0) opens a
     * submenu and then clicks row 0 inside it.
     */
    public MenuDriver click(int... rows) {
        for (int row : rows) {
            ListView list = list();
            // A fresh item view is made from the adapter, and the row is passed as both position
            // and id.
            list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
            ShadowLooper.idleMainLooper();
        }
        return this;
    }

    public void back() {
        menu.get().onBackPressed();
        ShadowLooper.idleMainLooper();
    }

    public void backButton() {
        shown().getView().findViewById(R.id.backButton).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** A horizontal drag of dx px on the submenu's own view. */
    public void swipe(float dx) {
        // The events are down at x 100, move at 100 + dx/2 and up at 100 + dx, with y fixed at 20.
        // For dx = -100 that is 100, 50 and 0.
        touch(new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}, 100, 100 + dx / 2, 100 + dx);
    }

    /** A tap at x px on the submenu's own view: down and up with no move between. */
    public void tap(float x) {
        touch(new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}, x, x);
    }

    /**
     * Calls the view's touch listener directly with one synthesized event per action, so xs must
     * hold one x for each action.
     */
    private void touch(int[] actions, float... xs) {
        View view = shown().getView();
        View.OnTouchListener listener = shadowOf(view).getOnTouchListener();
        for (int i = 0; i < actions.length; i++) {
            // Both the down time and the event time are 0, and the meta state is 0.
            listener.onTouch(view, MotionEvent.obtain(0, 0, actions[i], xs[i], 20, 0));
        }
        ShadowLooper.idleMainLooper();
    }

    public String text(int id) {
        return ((TextView) shown().getView().findViewById(id)).getText().toString();
    }

    public void close() {
        // The menu activity is torn down before the main activity that started it.
        menu.pause().stop().destroy();
        main.pause().stop().destroy();
        try {
            // Any IO or interrupt failure while closing the device becomes a test failure.
            ScopeTestSupport.closeDevice(null);
        } catch (IOException | InterruptedException e) {
            throw new AssertionError(e);
        }
        // These singleton fields outlive the activities, so they are reset here for the next test.
        ChannelConfig.instance.storePath = null;
        ChannelConfig.instance.selectedMeasure = 0;
    }

    /**
     * Polls the condition for up to 5 s of wall time and fails with the message when the time runs
     * out. Between polls it runs main-looper tasks due within 50 ms and sleeps 20 ms so background
     * threads can progress. A final idle runs anything posted when the condition became true.
     */
    public static void await(String what, BooleanSupplier condition) {
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(5);
        while (!condition.getAsBoolean()) {
            assertTrue(what, System.nanoTime() < end);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        ShadowLooper.idleMainLooper();
    }

    /**
     * Depth-first search that checks the view itself before its children and returns the first
     * match of the type, or null.
     */
    static <T> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
