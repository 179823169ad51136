/*
 * Stand-in for vivo's ad SDK: a loaded rewarded video. Played, it reports its start at once and
 * its end after VIDEO_LENGTH_MS, on the activity's main thread.
 */
package com.vivo.ad.video;

import android.app.Activity;
import android.os.Handler;

public class VideoAdResponse {

    public static final long VIDEO_LENGTH_MS = 15000;

    private final String videoUrl;
    private final VideoAdListener listener;

    public VideoAdResponse(String videoUrl, VideoAdListener listener) {
        this.videoUrl = videoUrl;
        this.listener = listener;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void playVideoAD(Activity activity) {
        Handler handler = new Handler(activity.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onVideoStart();
            }
        });
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                listener.onVideoCompletion();
                listener.onVideoCloseAfterComplete();
            }
        }, VIDEO_LENGTH_MS);
    }
}
