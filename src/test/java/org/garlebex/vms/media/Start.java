/*
 * Drives the whole app rather than asserting anything. It starts from the launch intent and builds
 * each activity that the previous one starts, until a page starts nothing further. On each page it
 * grants any permission request. When it reaches the game, it makes the reward request the game's
 * script would. It then idles the main looper until a new intent appears or the page finishes.
 * Logs go to standard output so the run can be followed.
 */
package org.garlebex.vms.media;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the app under Robolectric, doing Android's part and the game's part.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        ShadowLog.stream = System.out;
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        while (intent != null) {
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
            Activity activity = controller.get();
            ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
            if (request != null) {
                // the permission dialog opens, and the user grants what it asks
                shadowOf(app).getNextStartedActivity();
                shadowOf(app).grantPermissions(request.requestedPermissions);
                int[] results = new int[request.requestedPermissions.length]; // PERMISSION_GRANTED is 0
                // Pausing and resuming around the result imitates a system dialog covering the
                // page.
                controller.pause();
                activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
                controller.resume();
            }
            if (activity.getClass().getName().equals(Constants.MAIN_ACTIVITY)) {
                // the game's script asks for a rewarded video
                VideoLoader.setCallback("RewardManager", "OnReward", "coins_100");
                VideoLoader.initGameThread();
                // Opens the video page over the game, as the game does.
                activity.startActivity(new Intent(activity, TranslucentActivity.class));
            }
            intent = shadowOf(app).getNextStartedActivity();
            // Up to 100 rounds of 500 ms of looper time, 50 s in all. Each round sleeps 10 ms so
            // loads delivered from other threads can post to the main looper.
            for (int i = 0; intent == null && !activity.isFinishing() && i < 100; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
                Thread.sleep(10);
                intent = shadowOf(app).getNextStartedActivity();
            }
            if (activity.isFinishing()) {
                // Finished pages are taken through destroy so their onDestroy runs, which takes a
                // video page out of the open list.
                controller.pause().stop().destroy();
            }
        }
    }
}
