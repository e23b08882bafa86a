/*
 * Tests AudioManager's three kinds of sound, BGM, SE and voice, each added by file path to get an
 * integer ID that the later play, stop and release calls take. setUp registers media info for four
 * files with ShadowMediaPlayer so that the players can prepare them. The SE lasts 500 ms so that a
 * 600 ms sleep outlasts one play, and the ID-wrap test reaches the counter's limit by setting the
 * private _bgmCounter through reflection.
 */
package jp.co.welsatra.amz1406jar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.media.MediaPlayer;
import android.net.Uri;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class AudioManagerTest {

    private Application app;
    /**
     * A new AudioManager, built on the application context, for each test.
     */
    private AudioManager audio;

    /** The device's part: these files exist; the SE lasts 500 ms, a margin for a slow machine. */
    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        audio = new AudioManager(app);
        // The se file is given 500 ms and the others 60000 ms, so only the SE can finish within a
        // test's sleeps.
        for (String name : new String[]{"bgm1", "bgm2", "voice", "se"}) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse(path(name))),
                    new ShadowMediaPlayer.MediaInfo(name.equals("se") ? 500 : 60000, 0));
        }
    }

    static String path(String name) {
        return "/sdcard/sound/" + name + ".ogg";
    }

    @Test
    public void bgmPlaysSwitchesStopsAndReleases() {
        int first = audio.addBGM(path("bgm1"));
        int second = audio.addBGM(path("bgm2"));
        // IDs are handed out in order, so the second BGM gets first + 1.
        assertEquals(first + 1, second);

        audio.playBGM(first, 0.5f, true, true);
        assertTrue(audio.isBGMPlaying());
        // Playing another ID switches the BGM, which still reports playing.
        audio.playBGM(second, 0.5f, false, true);
        audio.setBGMVolume(0.2f);
        assertTrue(audio.isBGMPlaying());
        audio.stopBGM();
        assertFalse(audio.isBGMPlaying());

        audio.playBGM(first, 1f, true, false);
        // Releasing the BGM that is playing also stops it.
        audio.releaseBGM(first);
        assertFalse(audio.isBGMPlaying());
        assertFalse(audio.isVoicePlaying(first));
    }

    @Test
    public void bgmIdsWrapAndSkipIdsInUse() throws Exception {
        assertEquals(0, audio.addBGM(path("bgm1")));
        Field counter = AudioManager.class.getDeclaredField("_bgmCounter");
        counter.setAccessible(true);
        // Setting the counter to 99999999 reaches the wrap point without adding that many files.
        counter.setInt(audio, 99999999);
        assertEquals(99999999, audio.addBGM(path("bgm1")));
        // 99999999 is still handed out, then the counter wraps; 0 is held by the first BGM, so the
        // next ID is 1.
        assertEquals(1, audio.addBGM(path("bgm2")));
    }

    @Test
    public void seLoadsAndPlaysForItsDurationOrUntilStopped() throws Exception {
        audio.setup(4);
        int se = audio.addSE(path("se"));
        // Right after addSE the load has not ended, yet the playSE below still plays it.
        assertFalse(audio.isLoadEnd());
        assertFalse(audio.isSEPlaying(se));

        audio.playSE(se, 1f, false);
        assertTrue(audio.isSEPlaying(se));
        // 600 ms outlasts the 500 ms SE, so a play without looping has ended; with looping on, it
        // is still playing after the same wait until stopSE.
        Thread.sleep(600);
        assertFalse(audio.isSEPlaying(se));

        audio.playSE(se, 1f, true);
        Thread.sleep(600);
        assertTrue(audio.isSEPlaying(se));
        audio.stopSE(se);
        assertFalse(audio.isSEPlaying(se));
        audio.releaseSE(se);
        // A path with no registered media gives -1 instead of an ID.
        assertEquals(-1, audio.addSE(path("missing")));
    }

    @Test
    public void voicePlaysFromTheStartStopsAndPlaysAgain() {
        // As a device does, a call that the player's state refuses leaves it in error, not playing.
        ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
            public void onCreate(MediaPlayer player, ShadowMediaPlayer shadow) {
                shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
            }
        });
        int voice = audio.addVoice(path("voice"));
        // The voice is stopped before it has ever played, so the next assertion shows that this
        // stop left the player able to start.
        audio.stopVoice(voice);
        audio.playVoice(voice, 1f);
        assertTrue(audio.isVoicePlaying(voice));
        audio.stopVoice(voice);
        assertFalse(audio.isVoicePlaying(voice));
        // A stopped voice can be played again.
        audio.playVoice(voice, 1f);
        assertTrue(audio.isVoicePlaying(voice));
        audio.releaseVoice(voice);
        assertFalse(audio.isVoicePlaying(voice));
    }
}
