/*
 * A see-through page that the game opens for a rewarded video. Each instance adds itself to a
 * static list, makes its own VideoLoader bound to itself and asks it to play right away. It leaves
 * the list in onDestroy. closeAll finishes every page still in the list.
 */
package org.garlebex.vms.media;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 透明页: the game opens it to show a rewarded video over the game.
 */
public class TranslucentActivity extends Activity {

    /**
     * CopyOnWriteArrayList iterates over a snapshot, so closeAll can remove entries while looping
     * and can run off the main thread.
     */
    private static final List<TranslucentActivity> openActivities = new CopyOnWriteArrayList<TranslucentActivity>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("VMS_MEDIA", "TranslucentActivity -> onCreate");
        openActivities.add(this);

        VideoLoader videoLoader = new VideoLoader();
        videoLoader.init(this);
        videoLoader.tryPlay();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d("VMS_MEDIA", "TranslucentActivity -> onDestroy");
        openActivities.remove(this);
    }

    /**
     * Finishes every open instance. Called from VideoLoader's callbacks, on any thread.
     */
    public static void closeAll() {
        Log.d("VMS_MEDIA", "TranslucentActivity -> closeAll");
        for (final TranslucentActivity activity : openActivities) {
            // The page is taken out before its finish is queued, so a second closeAll before
            // onDestroy does not finish it again.
            openActivities.remove(activity);
            // finish is handed to the page's UI thread because closeAll may be called from another
            // thread.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.finish();
                }
            });
        }
    }
}
