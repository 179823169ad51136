/*
 * Stand-in for vivo's ad SDK: what a rewarded video reports.
 */
package com.vivo.ad.video;

public interface VideoAdListener {

    void onAdFailed(String message);

    void onAdLoad(VideoAdResponse videoADResponse);

    void onFrequency();

    void onNetError(String message);

    void onVideoClose(int closeType);

    void onVideoCloseAfterComplete();

    void onVideoCompletion();

    void onVideoError(String errorMessage);

    void onRequestLimit();

    void onVideoStart();
}
