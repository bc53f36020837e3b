/*
 * Checks what the app shows and restores right after launch, before any tap. The start screen is
 * game_mode 999 and muted, with its picture, start button and speaker drawn, and setup applies a
 * saved volume. Each test builds its own SketchRun.
 */
package processing.test.matching_colors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.media.AudioManager;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    @Test
    public void startScreenShowsPictureStartButtonAndMutedSpeaker() {
        SketchRun run = new SketchRun();
        run.frames(5);
        matching_colors s = run.sketch;
        assertEquals(999, s.game_mode);
        assertTrue(s.muted);
        int w = s.width;
        // The square picture is centred vertically, so its top is (h - w)/2. On 1080x1920 that is
        // 420, which puts its centre at (540, 960).
        int top = (s.height - w) / 2;
        assertEquals(0xfff8bbd0, run.pixel(w / 2, top + w / 2)); // bunny.png
        assertEquals(0xff1e7d32, run.pixel(s.new_x + 3, s.new_y + 3)); // start.png
        assertEquals(0xffc62828, run.pixel(w - w / 36 - w / 8 + 3, top - w * 3 / 16 + 3)); // soff.png
    }

    @Test
    public void setupRestoresTheSavedVolume() {
        Context app = RuntimeEnvironment.getApplication();
        // Written before the activity is built, and no frames run afterwards, so it is setup
        // itself that reads 6, unmutes and sets the stream.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("vol", 6).commit();
        SketchRun run = new SketchRun();
        assertFalse(run.sketch.muted);
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }
}
