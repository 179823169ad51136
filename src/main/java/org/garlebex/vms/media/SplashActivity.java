/*
 * Shows a splash ad before the game starts, then hands off to the game activity or a native splash
 * screen. On API 23 and later, onCreate first checks two runtime permissions. Missing ones are
 * requested with code 1024; a grant fetches the ad, and a refusal opens this app's settings page
 * and finishes. The ad SDK reports back through this activity as its listener. A dismissal goes
 * through next(), which uses canJump together with onPause and onResume so the jump waits until
 * the activity is in the foreground. Failures go to toNextActivity, which chooses the destination
 * by screen orientation.
 */
package org.garlebex.vms.media;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import com.vivo.ad.model.AdError;
import com.vivo.ad.splash.SplashAdListener;
import com.vivo.mobilead.splash.SplashAdParams;
import com.vivo.mobilead.splash.VivoSplashAd;

import java.util.ArrayList;
import java.util.List;

import org.garlebex.util.IOUtils;

/**
 * 开屏广告activity
 */
public class SplashActivity extends Activity implements SplashAdListener {

    /**
     * Recreated on every fetchSplashAD call and kept only as a field; each build() feeds a new
     * VivoSplashAd.
     */
    protected SplashAdParams.Builder builder;
    protected VivoSplashAd vivoSplashAd;

    private boolean canJump = false; //是否允许跳转下一页面，若为false则会在onResume()切换后台又切回来时跳转。

    /**
     * An empty value or "0" means no splash ad is configured, and fetchSplashAD skips straight to
     * the fallback screen.
     */
    private String VIVO_SPLASH_ID = Constants.SPLASH_POSITION_ID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("VMS_MEDIA", "SplashActivity -> onCreate");

        // Runtime permissions exist only from API 23. Older versions grant them at install, so the
        // ad is fetched without asking.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            checkAndRequestPermission();
        } else {
            fetchSplashAD(this, VIVO_SPLASH_ID, this);
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void checkAndRequestPermission() {
        Log.d("VMS_MEDIA", "SplashActivity -> checkAndRequestPermission");
        List<String> lackedPermission = new ArrayList<String>();
        // Each permission not yet granted is collected, so only the missing ones are requested
        // below.
        if (!(checkSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED)) {
            lackedPermission.add(Manifest.permission.READ_PHONE_STATE);
        }

        if (!(checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)) {
            lackedPermission.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        // 权限都已经有了，那么直接调用SDK
        if (lackedPermission.size() == 0) {
            fetchSplashAD(this, VIVO_SPLASH_ID, this);
        } else {
            // 请求所缺少的权限，在onRequestPermissionsResult中再看是否获得权限，如果获得权限就可以调用SDK，否则不要调用SDK。
            String[] requestPermissions = new String[lackedPermission.size()];
            lackedPermission.toArray(requestPermissions);
            // The request code 1024 must match the check in onRequestPermissionsResult, or even a
            // full grant would be treated as a refusal.
            requestPermissions(requestPermissions, 1024);
        }
    }

    /**
     * Returns true when no entry is PERMISSION_DENIED, which includes an empty array: with zero
     * results the loop never runs and the method reaches true.
     */
    private boolean hasAllPermissionsGranted(int[] grantResults) {
        Log.d("VMS_MEDIA", "SplashActivity -> hasAllPermissionsGranted");
        for (int grantResult : grantResults) {
            if (grantResult == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }

        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.d("VMS_MEDIA", "SplashActivity -> onRequestPermissionsResult");
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A different request code or any single denial falls into the else branch.
        if (requestCode == 1024 && hasAllPermissionsGranted(grantResults)) {
            fetchSplashAD(this, VIVO_SPLASH_ID, this);
        } else {
            Toast.makeText(this, "游戏缺少必要的权限！请点击\"权限\"，打开所需要的权限。", Toast.LENGTH_LONG).show();
            // Opens this package's app details settings so the user can enable the permissions by
            // hand. finish() then removes the splash, so no ad is fetched.
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.parse("package:" + getPackageName()));
            startActivity(intent);
            finish();
        }
    }

    /**
     * 拉取广告
     *
     * @param activity activity
     * @param posId    posId
     * @param listener 广告监听事件
     */
    private void fetchSplashAD(Activity activity, String posId, SplashAdListener listener) {
        Log.d("VMS_MEDIA", "SplashActivity -> fetchSplashAD");

        // The id is checked before the SDK is touched, so a missing id never builds a request.
        if (IOUtils.isEmpty(posId) || posId.equals("0")) {
            Log.d("VMS_MEDIA", "SplashActivity -> fetchSplashAD: posId is empty");
            toNextActivity();
            return;
        }
        try {
            builder = new SplashAdParams.Builder(posId);
            // 设置广告最大超时时间
            builder.setFetchTimeout(Constants.FETCH_TIMEOUT);
            // 设置app名称
            builder.setAppTitle(Constants.APP_TITLE);
            // 设置app简介
            builder.setAppDesc(Constants.APP_DESC);

            //适配横屏和竖屏
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                builder.setSplashOrientation(1);
            } else {
                builder.setSplashOrientation(2);
            }

            vivoSplashAd = new VivoSplashAd(activity, listener, builder.build());
            // The result arrives asynchronously through this activity's listener methods:
            // onADPresent, onNoAD or onADDismissed.
            vivoSplashAd.loadAd();

        } catch (Exception e) {
            // Any exception while building or loading goes to the fallback screen, so the user is
            // never left on the splash.
            Log.e("VMS_MEDIA", "splash fetchSplashAD error", e);
            e.printStackTrace();
            toNextActivity();
        }
    }

    /**
     * 广告被关闭
     */
    @Override
    public void onADDismissed() {
        Log.d("VMS_MEDIA", "SplashActivity -> onADDismissed");
        // Goes through next() rather than straight to the game, so a dismissal while in the
        // background is deferred.
        next();
    }

    /**
     * 拉取广告失败
     *
     * @param error 发生错误信息
     */
    @Override
    public void onNoAD(AdError error) {
        Log.e("VMS_MEDIA", "SplashActivity -> onNoAD: " + error);
        // Unlike a dismissal, a failure ignores canJump and leaves at once.
        toNextActivity();
    }

    /**
     * 广告展示
     */
    @Override
    public void onADPresent() {
        Log.d("VMS_MEDIA", "SplashActivity -> onADPresent");
    }

    /**
     * 广告被点击
     */
    @Override
    public void onADClicked() {
        Log.d("VMS_MEDIA", "SplashActivity -> onADClicked");
    }

    /**
     * 跳转游戏页
     */
    private void next() {
        Log.d("VMS_MEDIA", "SplashActivity -> next");
        // With canJump set, the game is opened and the activity finishes; otherwise the flag is only
        // armed, and onResume completes the jump.
        if (canJump) {
            // finish() runs even if the game class could not be loaded, since toGameActivity
            // swallows its own errors.
            toGameActivity();
            finish();
        } else {
            canJump = true;
        }
    }

    /**
     * 广告错误时跳转之后的页面
     */
    private void toNextActivity() {
        Log.d("VMS_MEDIA", "SplashActivity -> toNextActivity");
        // In portrait the game is always next. In landscape the native splash is tried only when
        // its position id is neither empty nor "0".
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            // 竖屏时，跳转游戏页
            toGameActivity();
        } else {
            // 横屏时，跳转到自定义的原生开屏页
            if (IOUtils.isEmpty(Constants.NATIVE_POSITION_ID) || Constants.NATIVE_POSITION_ID.equals("0")) {
                Log.e("VMS_MEDIA", "splash onNoAD & NATIVE_POSITION_ID is empty ");
                toGameActivity();
            } else {
                toNativeSplash();
            }
        }
        // Runs after every branch, so this activity never stays under the screen it launched.
        finish();
    }


    private void toGameActivity() {
        Log.d("VMS_MEDIA", "SplashActivity -> toGameActivity");

        try {
            // The game activity is found by the class name in Constants. A lookup or start failure
            // is only printed, so nothing is launched.
            Class mainActivityClass = Class.forName(Constants.MAIN_ACTIVITY);
            Intent intent = new Intent(this, mainActivityClass);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void toNativeSplash() {

        Log.d("VMS_MEDIA", "SplashActivity -> toNativeSplash");

        //建立一个Intent，即将启动原生广告开屏页
        Intent intent = new Intent(this, NativeSplashActivity.class);
        startActivity(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d("VMS_MEDIA", "SplashActivity -> onPause");
        // Cleared so that a dismissal arriving while paused only arms the flag instead of
        // launching the game from the background.
        canJump = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d("VMS_MEDIA", "SplashActivity -> onResume");
        // Trace: the ad is dismissed while the app is backgrounded, so onPause left canJump false
        // and next() sets it true. On return, onResume sees true and calls next(), which now
        // launches the game and finishes.
        if (canJump) {
            next();
        }
        // Set after the first resume, so a dismissal that arrives while the activity is visible
        // jumps immediately.
        canJump = true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.d("VMS_MEDIA", "SplashActivity -> onKeyDown: " + keyCode);
        // Returning true consumes Back and Home, so these keys cannot skip the splash.
        if ((keyCode == KeyEvent.KEYCODE_BACK) || keyCode == KeyEvent.KEYCODE_HOME) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
