/*
 * Stand-in for the Unity engine: the game's activity. Its game loop thread "UnityMain" only
 * sleeps, holding no lock, until the activity is destroyed.
 */
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

public class UnityPlayerActivity extends Activity {

    private Thread gameLoop;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("Unity", "UnityPlayerActivity -> onCreate");
        gameLoop = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    while (true) {
                        Thread.sleep(16);
                    }
                } catch (InterruptedException e) {
                    // the activity is destroyed
                }
            }
        }, "UnityMain");
        gameLoop.setDaemon(true);
        gameLoop.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d("Unity", "UnityPlayerActivity -> onDestroy");
        gameLoop.interrupt();
    }
}
