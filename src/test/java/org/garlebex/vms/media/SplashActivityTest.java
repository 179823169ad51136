/*
 * Robolectric tests of the launch flow. They cover how SplashActivity handles permissions, which
 * splash ad it requests, and which activity it opens next. Requests are read back from the splash
 * stub's "VivoSplashAd" log tag. They are compared with a string built from Constants, so a test
 * that changes a constant also changes what it expects. restoreConstants puts back the three
 * constants that tests overwrite. runAd moves the main looper forward by the fetch timeout, which
 * is when the stub dismisses its ad.
 */
package org.garlebex.vms.media;

import static android.Manifest.permission.READ_PHONE_STATE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;

import com.vivo.ad.model.AdError;

import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Read when the test instance is built, before the test body changes the constant, so
     * restoreConstants can put back the starting value.
     */
    private final String splashId = Constants.SPLASH_POSITION_ID;
    private final String nativeId = Constants.NATIVE_POSITION_ID;
    private final int fetchTimeout = Constants.FETCH_TIMEOUT;

    @After
    public void restoreConstants() {
        Constants.SPLASH_POSITION_ID = splashId;
        Constants.NATIVE_POSITION_ID = nativeId;
        Constants.FETCH_TIMEOUT = fetchTimeout;
    }

    private ActivityController<SplashActivity> launch() {
        // Both permissions are granted before setup, so SplashActivity is expected to skip the
        // request and fetch the ad during setup.
        shadowOf(app).grantPermissions(READ_PHONE_STATE, WRITE_EXTERNAL_STORAGE);
        // The package's launch intent, the same one a launcher would send.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return Robolectric.buildActivity(SplashActivity.class, intent).setup();
    }

    private void runAd() {
        // Runs every task due within FETCH_TIMEOUT ms, e.g. 3000, which includes the stub's
        // dismiss posted at exactly that delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Constants.FETCH_TIMEOUT));
    }

    private static boolean press(Activity activity, int key) {
        return activity.onKeyDown(key, new KeyEvent(KeyEvent.ACTION_DOWN, key));
    }

    private String adRequest() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("VivoSplashAd");
        // Takes the newest message under the tag, or null when no ad was ever requested.
        return logs.isEmpty() ? null : logs.get(logs.size() - 1).msg;
    }

    /**
     * The tests expect orientation 1 under the default qualifiers and 2 under "+land".
     */
    private String expectedAdRequest(String posId, int orientation) {
        return "loadAd: posId=" + posId + ", fetchTimeout=" + Constants.FETCH_TIMEOUT + ", appTitle="
                + Constants.APP_TITLE + ", appDesc=" + Constants.APP_DESC + ", orientation=" + orientation;
    }

    private void assertOpened(String className, Activity splash) {
        // getNextStartedActivity removes the intent it returns, so each call checks the next
        // started activity in order.
        assertEquals(className, shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void launchShowsTheAdThenOpensTheGame() {
        SplashActivity splash = launch().get();
        assertEquals(expectedAdRequest(Constants.SPLASH_POSITION_ID, 1), adRequest());
        // idle runs only tasks due now: the ad shows, but its dismiss is still pending, so nothing
        // may open yet.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(splash.isFinishing());

        runAd();
        assertOpened(Constants.MAIN_ACTIVITY, splash);
    }

    @Test
    public void deniedPermissionOpensTheAppSettings() {
        // Only WRITE_EXTERNAL_STORAGE is granted, so the request should ask for READ_PHONE_STATE
        // alone, with request code 1024.
        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
        assertEquals(1024, request.requestCode);
        assertArrayEquals(new String[] {READ_PHONE_STATE}, request.requestedPermissions);
        // Robolectric records the permission request as a started activity. It is drained here so
        // the next read sees the settings intent.
        shadowOf(app).getNextStartedActivity(); // the permission dialog

        // After a denial the test expects a toast, this app's details page in system settings, a
        // finishing splash, and no ad request.
        splash.onRequestPermissionsResult(1024, request.requestedPermissions, new int[] {PackageManager.PERMISSION_DENIED});
        assertNotNull(ShadowToast.getLatestToast());
        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals(Uri.parse("package:" + app.getPackageName()), settings.getData());
        assertTrue(splash.isFinishing());
        assertNull(adRequest());
    }

    @Test
    public void grantingAllRequestedPermissionsFetchesTheAd() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
        // With neither permission granted, both are asked for in this order, and no ad is fetched
        // before the answer.
        assertArrayEquals(new String[] {READ_PHONE_STATE, WRITE_EXTERNAL_STORAGE}, request.requestedPermissions);
        assertNull(adRequest());

        int granted = PackageManager.PERMISSION_GRANTED;
        // The results line up with the requested order, one entry each.
        splash.onRequestPermissionsResult(1024, request.requestedPermissions, new int[] {granted, granted});
        assertEquals(expectedAdRequest(Constants.SPLASH_POSITION_ID, 1), adRequest());
        assertFalse(splash.isFinishing());
    }

    @Test
    public void noAdOpensTheGame() {
        SplashActivity splash = launch().get();
        // Calls the listener method directly, as the ad would on a failed fetch.
        splash.onNoAD(new AdError("no fill"));
        assertOpened(Constants.MAIN_ACTIVITY, splash);
    }

    @Test
    public void withoutAnAdPortraitOpensTheGameAndLandscapeTheNativeSplashWhenSet() {
        // Both "" and "0" mean no splash position. Each launch should open the game without
        // logging an ad request.
        for (String posId : new String[] {"", "0"}) {
            Constants.SPLASH_POSITION_ID = posId;
            assertOpened(Constants.MAIN_ACTIVITY, launch().get());
        }
        assertNull(adRequest());

        Constants.SPLASH_POSITION_ID = splashId;
        // The splash stub's builder throws for a timeout of 0 or less. So this launch checks that
        // a failing setup still opens the game.
        Constants.FETCH_TIMEOUT = 0; // the ad's builder refuses it
        assertOpened(Constants.MAIN_ACTIVITY, launch().get());

        Constants.FETCH_TIMEOUT = fetchTimeout;
        // Switches later launches to landscape, where the request is expected with orientation 2.
        RuntimeEnvironment.setQualifiers("+land");
        SplashActivity splash = launch().get();
        assertEquals(expectedAdRequest(Constants.SPLASH_POSITION_ID, 2), adRequest());
        splash.onNoAD(new AdError("no fill"));
        // In landscape, a splash that gets no ad is expected to open NativeSplashActivity while a
        // native id is set.
        assertOpened(NativeSplashActivity.class.getName(), splash);
        // With no splash id, these launches depend only on the native id. Empty or "0" should lead
        // straight to the game.
        Constants.SPLASH_POSITION_ID = "";
        for (String posId : new String[] {"", "0"}) {
            Constants.NATIVE_POSITION_ID = posId;
            assertOpened(Constants.MAIN_ACTIVITY, launch().get());
        }
    }

    @Test
    public void nativeSplashOpensTheGameWhenItsAdEndsOrNoneComes() {
        NativeSplashActivity page = Robolectric.buildActivity(NativeSplashActivity.class).setup().get();
        // The native page requests landscape with its own position id.
        assertEquals(expectedAdRequest(Constants.NATIVE_POSITION_ID, 2), adRequest());
        // Once the fetch timeout passes, the stub dismisses the ad, which should open the game.
        runAd();
        assertOpened(Constants.MAIN_ACTIVITY, page);

        // A fresh page tests the no-ad path on its own.
        page = Robolectric.buildActivity(NativeSplashActivity.class).setup().get();
        page.onNoAD(new AdError("no fill"));
        assertOpened(Constants.MAIN_ACTIVITY, page);
    }

    @Test
    public void adClosedInTheBackgroundOpensTheGameOnReturn() {
        ActivityController<SplashActivity> controller = launch();
        // The page is paused before the dismiss fires, so the test can check that nothing opens
        // while it is in the background.
        controller.pause();
        runAd();
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(controller.get().isFinishing());

        // Resuming should open the game and finish the splash.
        controller.resume();
        assertOpened(Constants.MAIN_ACTIVITY, controller.get());
    }

    @Test
    public void backAndHomeAreSwallowedWhileTheSplashShows() {
        SplashActivity splash = launch().get();
        // onKeyDown returns true when the key is consumed. Back and home should be consumed,
        // volume keys passed on, and the splash left open.
        assertTrue(press(splash, KeyEvent.KEYCODE_BACK));
        assertTrue(press(splash, KeyEvent.KEYCODE_HOME));
        assertFalse(press(splash, KeyEvent.KEYCODE_VOLUME_UP));
        assertFalse(splash.isFinishing());
    }
}
