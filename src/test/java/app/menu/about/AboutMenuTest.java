/*
 * Checks the About screen that main menu row 6 opens. With the demo device, the ARM version and
 * the serial read as four dashes. After joining a scope over Wi-Fi, they show the values that
 * scope reports. The app version reads 0.9.1 in both cases.
 */
package app.menu.about;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.menu.MenuDriver;
import com.garnovo.idso1080.GarnovoTestRunner;
import com.garnovo.idso1080.R;
import com.garnovo.idso1080.views.ScopeTestSupport;
import garnovo.scope.ScopeManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import standin.ScopeStandIn;

/** Menu > About: the app's version, and the ARM version and serial the scope reports. */
@RunWith(GarnovoTestRunner.class)
public class AboutMenuTest {
    @Test
    public void showsDashesForWhatTheDemoDeviceDoesNotKnow() {
        MenuDriver menu = new MenuDriver();
        try {
            menu.click(6);
            assertTrue(menu.shown() instanceof AboutMenuFragment);
            assertEquals("0.9.1", menu.text(R.id.about_menu_app_version_text_view));
            assertEquals("----", menu.text(R.id.about_menu_arm_version_text_view));
            assertEquals("----", menu.text(R.id.about_menu_sn_text_view));
        } finally {
            menu.close();
        }
    }

    @Test
    public void showsTheVersionsAndSerialOfTheWifiScope() throws Exception {
        ScopeStandIn scope = ScopeTestSupport.joinTheScopesWifi();
        MenuDriver menu = null;
        try {
            menu = new MenuDriver();
            // The device info arrives asynchronously after joining, so it is polled before the
            // About screen is opened.
            MenuDriver.await("the scope's versions", () -> ScopeManager.getDeviceInfo() != null);
            menu.click(6);
            assertEquals("0.9.1", menu.text(R.id.about_menu_app_version_text_view));
            assertEquals(scope.armVersion, menu.text(R.id.about_menu_arm_version_text_view));
            assertEquals(scope.serial, menu.text(R.id.about_menu_sn_text_view));
        } finally {
            // The scope is closed first, and the driver is closed only if its constructor got far
            // enough to assign it.
            scope.close();
            if (menu != null) {
                menu.close();
            }
        }
    }
}
