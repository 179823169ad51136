package org.garlebex.vms.media;

/**
 * Ad positions and app settings. Not final, so that a build or a test can set them. An empty or
 * "0" position id means none.
 */
public class Constants {

    public static String SPLASH_POSITION_ID = "splash-position-id";
    public static String NATIVE_POSITION_ID = "native-position-id";
    public static String VIDEO_POSITION_ID = "video-position-id";

    // 广告最大超时时间, ms
    public static int FETCH_TIMEOUT = 3000;

    public static String APP_TITLE = "VMS Media";
    public static String APP_DESC = "Unity game";

    // 游戏页, opened by name
    public static String MAIN_ACTIVITY = "com.unity3d.player.UnityPlayerActivity";
}
