/*
 * Robolectric tests of rewarded videos as VideoLoader and TranslucentActivity play them against
 * the stubbed ad SDK and game activity. Progress is read by counting log messages that contain set
 * fragments. The game thread's suspension is read from the JVM's thread info. Before each test the
 * reward callback and the static game thread are cleared. After each test the code waits until
 * every requested load has been delivered, closes the open video pages, resumes and destroys the
 * game, and joins its thread.
 */
package org.garlebex.vms.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.unity3d.player.UnityPlayerActivity;
import com.vivo.ad.video.VideoAdResponse;

import java.lang.management.ManagementFactory;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class VideoLoaderTest {

    private ActivityController<UnityPlayerActivity> game;
    private Thread unityMain;

    @Before
    public void clearReward() {
        // VideoLoader keeps this state statically, so it would otherwise carry over between tests
        // in the same JVM.
        VideoLoader.setCallback(null, null, null);
        VideoLoader.gameThread = null;
    }

    @After
    public void endGameAndLoads() throws Exception {
        // every load asked for is delivered here, not in a later test
        idleUntil(() -> count("onAdLoad") == count("tryLoad() start") + count("not ready"));
        TranslucentActivity.closeAll();
        if (game != null) {
            // The game thread must be resumed first. A suspended thread cannot react to the
            // interrupt that destroy sends, so the join would wait forever.
            unityMain.resume();
            game.pause().stop().destroy();
            unityMain.join();
        }
    }

    /** Opens the game, which asks for a reward as its script does. */
    private void startGameAskingForReward() {
        // The game activity is built first so its "UnityMain" thread already exists when
        // initGameThread looks it up.
        game = Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        VideoLoader.setCallback("RewardManager", "OnReward", "coins_100");
        VideoLoader.initGameThread();
        // Kept so tests can check whether it is suspended and can join it.
        unityMain = VideoLoader.gameThread;
    }

    private TranslucentActivity openVideoPage() {
        return Robolectric.buildActivity(TranslucentActivity.class).setup().get();
    }

    private static long count(String part) {
        // Counts every logged message containing the fragment, whatever its tag.
        return ShadowLog.getLogs().stream().filter(item -> item.msg.contains(part)).count();
    }

    /** Runs the main looper until the condition holds; loads arrive from other threads. */
    private static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        // Gives up after 500 rounds, about 5 s of real sleeping, and then fails the assert below.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    private static void playToTheEnd() {
        // Moves time forward by the video length, so the stub's completion and
        // close-after-complete run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(VideoAdResponse.VIDEO_LENGTH_MS));
    }

    private static boolean isSuspended(Thread thread) {
        return ManagementFactory.getThreadMXBean().getThreadInfo(thread.getId()).isSuspended();
    }

    @Test
    public void completedVideoRewardsTheGameOnce() throws Exception {
        startGameAskingForReward();
        TranslucentActivity page = openVideoPage();
        idleUntil(() -> count("onVideoStart") == 1);
        // While the video plays, the game thread is expected to be suspended.
        assertTrue(isSuspended(unityMain));

        playToTheEnd();
        // The reward goes out once, with the object, method and argument set by setCallback.
        assertEquals(1, count("UnitySendMessage: RewardManager, OnReward, coins_100"));
        assertFalse(isSuspended(unityMain));
        assertTrue(page.isFinishing());

        // A second completion, even from a new loader, must send nothing more, so the once-only
        // rule rests on state the instances share.
        new VideoLoader().onVideoCompletion();
        assertEquals(1, count("UnitySendMessage"));
    }

    @Test
    public void preloadedVideoPlaysAtOnceAndEachPlayPreloadsTheNext() throws Exception {
        // A plain activity hosts the loader, so no game thread is involved.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        VideoLoader loader = new VideoLoader();
        loader.init(host);
        // init alone should load one video without playing it.
        idleUntil(() -> count("onAdLoad") == 1);
        assertEquals(0, count("playVideo"));

        // A video already loaded is played at once.
        loader.tryPlay();
        assertEquals(1, count("do play"));

        loader.tryPlay(); // the one just played is used up
        assertEquals(1, count("not ready"));
        assertEquals(1, count("playVideo"));
        // The second play waits for the load that the "not ready" path asked for. That makes three
        // load starts: one at init and one after each play request.
        idleUntil(() -> count("onVideoStart") == 2);
        assertEquals(3, count("tryLoad() start"));
    }

    @Test
    public void videoClosedBeforeItsEndResumesTheGameWithoutReward() throws Exception {
        startGameAskingForReward();
        TranslucentActivity page = openVideoPage();
        idleUntil(() -> count("onVideoStart") == 1);

        // Close type 0 comes before the end: the game should resume and the page close, with no
        // reward.
        new VideoLoader().onVideoClose(0);
        assertFalse(isSuspended(unityMain));
        assertTrue(page.isFinishing());
        assertEquals(0, count("UnitySendMessage"));
    }

    @Test
    public void videoErrorResumesTheGame() throws Exception {
        startGameAskingForReward();
        openVideoPage();
        idleUntil(() -> count("onVideoStart") == 1);

        new VideoLoader().onVideoError("decode");
        assertFalse(isSuspended(unityMain));
    }

    @Test
    public void failuresCloseTheVideoPagesOrOnlyLog() {
        // Network errors, video errors, the frequency limit, and a failure message containing
        // "code 40218" should close every page. A plain failure message and the request limit
        // should only log.
        assertClosesPages(true, loader -> loader.onNetError("timeout"));
        assertClosesPages(true, loader -> loader.onVideoError("decode"));
        assertClosesPages(true, VideoLoader::onFrequency);
        assertClosesPages(true, loader -> loader.onAdFailed("code 40218: AdError, no fill"));
        assertClosesPages(false, loader -> loader.onAdFailed("no fill"));
        assertClosesPages(false, VideoLoader::onRequestLimit);
    }

    private void assertClosesPages(boolean closes, Consumer<VideoLoader> failure) {
        // Two open pages show that the failure reaches all of them, not just the newest.
        TranslucentActivity first = openVideoPage();
        TranslucentActivity second = openVideoPage();
        failure.accept(new VideoLoader());
        assertEquals(closes, first.isFinishing());
        assertEquals(closes, second.isFinishing());
    }

    @Test
    public void gameThreadIsFoundByName() throws Exception {
        startGameAskingForReward();
        // getThread is expected to find a live thread by its name.
        Thread found = VideoLoader.getThread("UnityMain");
        assertEquals("UnityMain", found.getName());
        assertTrue(found.isAlive());

        game.pause().stop().destroy();
        unityMain.join();
        game = null;
        // Once the thread has ended, neither the lookup nor initGameThread should find it.
        assertNull(VideoLoader.getThread("UnityMain"));
        VideoLoader.initGameThread();
        assertNull(VideoLoader.gameThread);

        openVideoPage(); // with no game thread, playing suspends nothing
        idleUntil(() -> count("onVideoStart") == 1);
        playToTheEnd();
        // The reward is still sent when no game thread was found.
        assertEquals(1, count("UnitySendMessage"));
    }
}
