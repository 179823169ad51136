/*
 * Shows a landscape splash ad for the native position, then hands over to the game activity.
 * onCreate builds the ad settings and starts the load with this page as listener. Three paths lead
 * to toGameActivity: a dismissed ad, no ad, or any exception during setup. Present and click only
 * log.
 */
package org.garlebex.vms.media;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.vivo.ad.model.AdError;
import com.vivo.ad.splash.SplashAdListener;
import com.vivo.mobilead.splash.SplashAdParams;
import com.vivo.mobilead.splash.VivoSplashAd;

/**
 * 横屏原生开屏页: opened by SplashActivity when its splash ad fails and a native position id is set.
 */
public class NativeSplashActivity extends Activity implements SplashAdListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("VMS_MEDIA", "NativeSplashActivity -> onCreate");

        // Any exception from building the settings or loading the ad goes to the game at once, so
        // a failed setup does not leave the user on this page.
        try {
            SplashAdParams.Builder builder = new SplashAdParams.Builder(Constants.NATIVE_POSITION_ID);
            builder.setFetchTimeout(Constants.FETCH_TIMEOUT);
            builder.setAppTitle(Constants.APP_TITLE);
            builder.setAppDesc(Constants.APP_DESC);
            // 横屏
            builder.setSplashOrientation(2);
            // The page is both the context and the listener, so the callbacks below decide what
            // opens next.
            new VivoSplashAd(this, this, builder.build()).loadAd();
        } catch (Exception e) {
            Log.e("VMS_MEDIA", "native splash fetchSplashAD error", e);
            toGameActivity();
        }
    }

    @Override
    public void onADDismissed() {
        Log.d("VMS_MEDIA", "NativeSplashActivity -> onADDismissed");
        toGameActivity();
    }

    @Override
    public void onNoAD(AdError error) {
        Log.e("VMS_MEDIA", "NativeSplashActivity -> onNoAD: " + error);
        toGameActivity();
    }

    @Override
    public void onADPresent() {
        Log.d("VMS_MEDIA", "NativeSplashActivity -> onADPresent");
    }

    @Override
    public void onADClicked() {
        Log.d("VMS_MEDIA", "NativeSplashActivity -> onADClicked");
    }

    /**
     * The game class is looked up by its name at run time. If it can't be found or started, the
     * stack trace is printed.
     */
    private void toGameActivity() {
        Log.d("VMS_MEDIA", "NativeSplashActivity -> toGameActivity");
        try {
            startActivity(new Intent(this, Class.forName(Constants.MAIN_ACTIVITY)));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs even when the start failed, so this page closes either way.
        finish();
    }
}
