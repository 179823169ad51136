/*
 * Loads rewarded video ads and reports rewards back to a Unity game. init creates the ad object
 * and starts a background load; tryPlay plays a ready ad or sets isPlayOnLoad so onAdLoad starts
 * playback when the ad arrives. During playback, the thread named "UnityMain" found by
 * initGameThread is suspended, and close, error or reward delivery resumes it and clears it. The
 * reward target set by setCallback is static, delivered once by sendMessage on completion, then
 * cleared.
 */
package org.garlebex.vms.media;

import android.app.Activity;
import android.util.Log;

import com.vivo.ad.video.ActivityBridge;
import com.vivo.ad.video.VideoAdListener;
import com.vivo.ad.video.VideoAdResponse;
import com.vivo.mobilead.video.VideoAdParams;
import com.vivo.mobilead.video.VivoVideoAd;

import java.lang.reflect.Method;

import org.garlebex.util.IOUtils;

public class VideoLoader implements VideoAdListener {

    public static final String TAG = "VMS_VIDEO";
    /**
     * Set by tryPlay when no ad is ready; reset by every tryLoad, so only an explicit play request
     * starts playback from onAdLoad.
     */
    private boolean isPlayOnLoad = false;
    /**
     * True from onAdLoad until the next playVideo consumes the loaded response.
     */
    private boolean isVideoReady;

    /**
     * These static fields are shared by all instances, so each new setCallback replaces the
     * previous target.
     */
    public static String rewardObject;
    public static String rewardFunction;
    public static String rewardId;

    public static Thread gameThread;

    private Activity mActivity;
    private VivoVideoAd mVideoAD;
    private VideoAdResponse mVideoADResponse;
    private ActivityBridge mActivityBridge;


    public void init(Activity activity) {
        Log.d(TAG, "VideoLoader -> init(Activity) start, POS_ID=" + Constants.VIDEO_POSITION_ID);
        // post id
        VideoAdParams.Builder builder = new VideoAdParams.Builder(Constants.VIDEO_POSITION_ID);
        // This object is the listener, so every load and playback event returns to the callbacks
        // below.
        mVideoAD = new VivoVideoAd(activity, builder.build(), this);
        mActivity = activity;
        tryLoad();
    }

    public void loadVideo() {
        Log.d(TAG, "VideoLoader -> loadVideo() start");
        mVideoAD.loadAd();
    }

    public void tryLoad() {
        Log.d(TAG, "VideoLoader -> tryLoad() start");
        isPlayOnLoad = false;
        // Each call starts a new thread, so the SDK load never runs on the caller's thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                printMediaMessage("tryLoad video");
                loadVideo();
            }
        }).start();
    }

    public void tryPlay() {
        Log.d(TAG, "VideoLoader -> tryPlay() start");
        if (!isVideoReady) {
            Log.d(TAG, "VideoLoader -> tryPlay() Oooops, not ready");
            // 加载完成后自动播放
            isPlayOnLoad = true;
            // Loads on the caller's thread and relies on onAdLoad seeing isPlayOnLoad to start
            // playback.
            loadVideo();
        } else {
            Log.d(TAG, "VideoLoader -> tryPlay() do play");
            playVideo();
        }
    }


    public void setActivityBridge(ActivityBridge activityBridge) {
        mActivityBridge = activityBridge;
    }

    private void playVideo() {
        Log.d(TAG, "VideoLoader -> playVideo() start");
        // Suspends the thread found by initGameThread. It stays suspended until a close callback
        // or error callback or sendMessage resumes it.
        if (gameThread != null)
            gameThread.suspend();
        if (mVideoADResponse != null) {
            setActivityBridge(mVideoAD.getActivityBridge());
            // Playback is posted to the UI thread, since playVideo can be reached from the load
            // thread through onAdLoad.
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mVideoADResponse.playVideoAD(mActivity);
                }
            });
        } else {
            Log.e(TAG, "playVideo: no available local resources");
        }
        // A play attempt always marks the ad as used and preloads the next one, even when no
        // response was available.
        isVideoReady = false;
        tryLoad();
    }

    private void printMediaMessage(String msg) {
        if (!IOUtils.isEmpty(msg)) {
            Log.d(TAG, "VideoLoader media.msg=" + msg);
        }
    }

    @Override
    public void onAdFailed(String message) {
        Log.e(TAG, "onAdFailed: " + message);
        // Only failure messages containing "aderror", in any letter case, close the translucent
        // screens; other failures leave them open.
        if (message.toLowerCase().contains("aderror")) {
            TranslucentActivity.closeAll();
        }
    }

    @Override
    public void onAdLoad(VideoAdResponse videoADResponse) {
        // 当资源加载完成时回调
        Log.i(TAG, "onAdLoad: " + videoADResponse.getVideoUrl());

        mVideoADResponse = videoADResponse;
        isVideoReady = true;

        if (isPlayOnLoad) {
            playVideo();
        }
    }

    @Override
    public void onFrequency() {
        Log.d(TAG, "onFrequency");

        TranslucentActivity.closeAll();
    }

    @Override
    public void onNetError(String message) {
        Log.e(TAG, "onNetError: " + message);

        TranslucentActivity.closeAll();
    }

    @Override
    public void onVideoClose(int closeType) {
        Log.d(TAG, "onVideoClose");

        // Cleared after resuming so later close or error callbacks do not resume the thread again.
        if (gameThread != null) {
            gameThread.resume();
            gameThread = null;
        }

        TranslucentActivity.closeAll();
    }

    @Override
    public void onVideoCloseAfterComplete() {
        Log.d(TAG, "onVideoCloseAfterComplete");

        if (gameThread != null) {
            gameThread.resume();
            gameThread = null;
        }

        TranslucentActivity.closeAll();
    }

    @Override
    public void onVideoCompletion() {
        Log.d(TAG, "onVideoCompletion");
        // The reward is sent only when both object and function are set; the id may be null.
        if (rewardObject != null && rewardFunction != null) {
            sendMessage(rewardObject, rewardFunction, rewardId);
        }
    }

    @Override
    public void onVideoError(String errorMessage) {
        Log.e(TAG, "onVideoError: " + errorMessage);

        if (gameThread != null) {
            gameThread.resume();
            gameThread = null;
        }

        TranslucentActivity.closeAll();
    }

    @Override
    public void onRequestLimit() {
        Log.e(TAG, "onRequestLimit");
    }

    @Override
    public void onVideoStart() {
        Log.d(TAG, "onVideoStart");

    }

    public static void sendMessage(String object, String function, String id) {
        try {
            if (gameThread != null)
                gameThread.resume();
            Log.d(TAG, "sendMessage: rewardObject=" + rewardObject + ", rewardFunction=" + rewardFunction + ", rewardId=" + rewardId);
            // Looks up UnityPlayer.UnitySendMessage by reflection and invokes it as a static
            // method with a null receiver. Any failure is printed and swallowed.
            Class unityPlayerClass = Class.forName("com.unity3d.player.UnityPlayer");
            Method mtdReward = unityPlayerClass.getDeclaredMethod("UnitySendMessage", String.class, String.class, String.class);
            mtdReward.invoke(null, object, function, id);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The finally block clears the target and the thread even on failure, so each
            // setCallback yields at most one reward message.
            rewardObject = rewardFunction = rewardId = null;
            gameThread = null;
        }
    }

    public static void initGameThread() {
        // Null when no thread of that name is found, in which case playVideo skips suspending.
        gameThread = getThread("UnityMain");
    }

    public static void setCallback(String object, String function, String id) {
        rewardObject = object;
        rewardFunction = function;
        rewardId = id;
    }

    public static Thread getThread(String name) {
        // enumerate also walks subgroups, but only under the caller's thread group, so the game
        // thread must be reachable from there.
        ThreadGroup currentGroup = Thread.currentThread().getThreadGroup();
        int noThreads = currentGroup.activeCount();
        Thread[] lstThreads = new Thread[noThreads];
        // activeCount is only an estimate; use the number actually copied
        noThreads = currentGroup.enumerate(lstThreads);
        for (int i = 0; i < noThreads; i++) {
            if (lstThreads[i].getName().equals(name)) {
                return lstThreads[i];
            }
        }
        return null;
    }
}
