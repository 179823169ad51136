/*
 * Stand-in for vivo's ad SDK: the handle of the activity that shows a video, only kept.
 */
package com.vivo.ad.video;

public class ActivityBridge {
}
