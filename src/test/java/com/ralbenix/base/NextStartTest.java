/*
 * Starts the app with three provisions already stored and swipes through its login pages. The
 * first page must show its title and logo, and the pages reached by the later swipes must show the
 * maintenance or disabled messages. StoredProvisionsApplication writes the sessions into
 * preferences when the application is created, so the device finds them at start-up.
 */
package com.ralbenix.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.annotation.GraphicsMode.Mode.NATIVE;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.ralbenix.base.LoginScreen.LoginPageControl;
import com.ralbenix.base.application.BaseApplication;
import com.ralbenix.surancore.AccessSettings;
import com.ralbenix.surancore.API.RalbenixSession;
import com.ralbenix.surancore.RalbenixApplication;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** A start with provisions stored by an earlier run: one login page each, or its error page. */
@GraphicsMode(NATIVE)
@Config(application = NextStartTest.StoredProvisionsApplication.class)
public class NextStartTest extends DeviceTest {
    static final String[] STORED = {
            "0f3c2a9e-5b7d-4e21-9a6c-1d2e3f4a5b6c",
            "7a1b2c3d-4e5f-4a6b-8c7d-9e0f1a2b3c4d",
            "3e4f5a6b-7c8d-4e9f-a0b1-c2d3e4f5a6b7"};

    /** The app as an earlier run left it: the provisions stored in its preferences. */
    public static class StoredProvisionsApplication extends BaseApplication {
        @Override
        public void onCreate() {
            // Sessions are stored before super.onCreate, so they are already in preferences when
            // the base application's own start-up runs.
            AccessSettings settings = new AccessSettings(getSharedPreferences(RalbenixApplication.PREFS_NAME, 0));
            for (String code : STORED) {
                // Only the code is filled in; the other four session values are empty strings.
                settings.storeSession(new RalbenixSession(code, "", "", "", ""));
            }
            super.onCreate();
        }
    }

    @Test
    public void eachStoredProvisionGetsItsPage() {
        device.start();
        assertEquals(LoginPageControl.class, device.activity().getClass());
        assertEquals("Grace Community Church", device.title());
        Bitmap logo = ((BitmapDrawable) ((ImageView) device.find("cdm_logo")).getDrawable()).getBitmap();
        // Samples only the centre pixel, so the check holds as long as the logo's middle has
        // exactly this colour.
        assertEquals(0xFF2E6DB4, logo.getPixel(logo.getWidth() / 2, logo.getHeight() / 2));

        device.swipe();
        assertTrue(device.texts().contains("Server is down for maintenance. Please come back later."));
        device.tap("cancel_transfer_button").swipe();
        assertTrue(device.texts().contains("Server is down for maintenance. Please come back later."));
        // The last swipe reaches a page whose message differs from the earlier two.
        device.swipe();
        assertTrue(device.texts().contains("This provision is disabled. Please enable it in administration."));
    }
}
