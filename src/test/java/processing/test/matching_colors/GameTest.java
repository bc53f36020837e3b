/*
 * Plays the sketch end to end through SketchRun, using real taps and real 16 ms frames, and checks
 * the sketch's fields, rendered pixels, saved preferences, audio state and the ad log. Most tests
 * follow the same path through the helpers. start launches and draws, toRules waits for game_mode
 * 912, pickBoard waits for 1, and playToScore matches every pair until it reaches 2. A preference
 * written before start() is what the sketch reads when it starts.
 */
package processing.test.matching_colors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.preference.PreferenceManager;

import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class GameTest {
    /**
     * Both fields are set by start(), so every test calls it before any other helper.
     */
    SketchRun run;
    matching_colors s;
    SharedPreferences prefs;

    @Before
    public void preferences() {
        // These are the default preferences that the sketch writes its best time and volume to,
        // read back here after a game.
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    void start() {
        run = new SketchRun();
        s = run.sketch;
        // Two frames let the sketch draw at least once before the first tap or pixel read.
        run.frames(2);
    }

    void tapNewButton() {
        // The offset of 5 puts the tap just inside the corner at (new_x, new_y), so it lands on
        // the button whatever its size.
        run.tap(s.new_x + 5, s.new_y + 5);
    }

    void toRules() {
        tapNewButton();
        // Waits frame by frame for game_mode 912, the rules screen, because the switch happens in
        // a later frame and not during the tap.
        run.until(() -> s.game_mode == 912);
    }

    /** From the rules screen: the left or the right board button, then the preview. */
    void pickBoard(boolean fourByFour) {
        // The 6x6 button mirrors the 4x4 one, so with a width of 1080 and new_x of 100 the tap
        // lands at x 975 instead of 105.
        run.tap(fourByFour ? s.new_x + 5 : s.width - s.new_x - 5, s.new_y + 5);
        run.until(() -> s.game_mode == 1);
    }

    void tapTile(int k) {
        run.tap(s.rectangles[k].x + 5, s.rectangles[k].y + 5);
    }

    /**
     * The first other tile with the same flag is the partner, since assertPairs shows each flag
     * occurs exactly twice. It throws, failing the test, if none is found.
     */
    int partner(int k) {
        for (int j = 0; j < s.table_size * s.table_size; j++) {
            if (j != k && s.rectangles[j].flag == s.rectangles[k].flag) return j;
        }
        throw new AssertionError("no partner for tile " + k);
    }

    void speaker() {
        // The speaker's corner is at x = w - w/36 - w/8 and y = (h - w)/2 - 3w/16. For a 1080x1920
        // screen the tap goes to (920, 223).
        run.tap(s.width - s.width / 36 - s.width / 8 + 5, (s.height - s.width) / 2 - s.width * 3 / 16 + 5);
    }

    int adsShown() {
        // The count covers the whole test, because every show() of the interstitial adds one line
        // under this tag.
        return ShadowLog.getLogsForTag("InterstitialAd").size();
    }

    /** Plays a 4x4 board to the score screen, taking at least a second. */
    void playToScore() {
        toRules();
        pickBoard(true);
        // counting reaches 0 when the preview ends. The 70 extra frames sleep about 1.12 s, so
        // final_time is at least 1.
        run.until(() -> s.counting == 0);
        run.frames(70);
        // done marks both tiles of a matched pair, so each pair is tapped exactly once while k
        // walks all 16 tiles.
        boolean[] done = new boolean[16];
        for (int k = 0; k < 16; k++) {
            if (!done[k]) {
                int j = partner(k);
                done[k] = done[j] = true;
                // each first tap settles the pair before it, and the last pair ends the game
                tapTile(k);
                tapTile(j);
            }
        }
        // game_mode 2 is the score screen that the last match leads to.
        run.until(() -> s.game_mode == 2);
    }

    @Test
    public void startButtonOpensTheRulesScreen() {
        start();
        toRules();
        assertEquals(0xffe65100, run.pixel(s.new_x + 3, s.new_y + 3)); // 4x.png
        assertEquals(0xff6a1b9a, run.pixel(s.width - s.new_x - 3, s.new_y + 3)); // 6x.png
    }

    void assertPairs(int tiles) {
        Map<Integer, Integer> count = new HashMap<>();
        // Counts tiles per flag: 16 tiles must give 8 flags with exactly 2 tiles each.
        for (int k = 0; k < tiles; k++) count.merge(s.rectangles[k].flag, 1, Integer::sum);
        assertEquals(tiles / 2, count.size());
        for (int n : count.values()) assertEquals(2, n);
    }

    @Test
    public void boardButtonsPickFourOrSixAndTheCentrePicksNone() {
        start();
        toRules();
        // A tap a margin left of centre falls between the two board buttons and must leave the
        // rules screen in place.
        run.tap(s.width / 2 - s.margin(), s.new_y + 5);
        run.frames(5);
        assertEquals(912, s.game_mode);
        pickBoard(true);
        assertEquals(4, s.table_size);
        assertPairs(16);
        // The new button also works during a game and returns to the rules screen, where the other
        // size can be picked.
        tapNewButton();
        run.until(() -> s.game_mode == 912);
        pickBoard(false);
        assertEquals(6, s.table_size);
        assertPairs(36);
    }

    /**
     * The ro qualifier runs this test under a Romanian locale, and the test checks that the
     * sketch's lg follows it.
     */
    @Test
    @Config(qualifiers = "ro")
    public void pairsVanishOrTurnBackAndAThirdTapSettles() {
        start();
        toRules();
        pickBoard(true);
        run.until(() -> s.counting == 0);
        int a = 0, b = partner(0);
        tapTile(a);
        tapTile(b);
        // A matched pair fades to display 0, and its flag becomes show_country.
        run.until(() -> s.rectangles[a].display == 0 && s.rectangles[b].display == 0);
        assertEquals(s.rectangles[a].flag, s.show_country);
        assertEquals("ro", s.lg);

        // c is a tile other than a or b, and d is the next tile that is neither b nor c's partner,
        // so c and d mismatch. For example, with b = 1, c is 2 and d is 3, or 4 if tile 3 matches
        // tile 2.
        int c = b == 1 ? 2 : 1;
        int d = c + 1;
        while (d == b || s.rectangles[d].flag == s.rectangles[c].flag) d++;
        // d changes in the loop, so the lambda needs this final copy.
        final int dd = d;
        tapTile(c);
        tapTile(d);
        // The tiles first pass through display -101 on c before both return to 1, face down, with
        // their selection cleared.
        run.until(() -> s.rectangles[c].display == -101);
        run.until(() -> s.rectangles[c].display == 1 && s.rectangles[dd].display == 1);
        assertFalse(s.rectangles[c].selected || s.rectangles[dd].selected);

        int e = partner(c);
        // The third tap on d settles the open pair c/e at once, without waiting for frames: both
        // tiles are at -1, pairs is 2, and d becomes the new selection.
        tapTile(c);
        tapTile(e);
        tapTile(d);
        assertEquals(-1, s.rectangles[c].display);
        assertEquals(-1, s.rectangles[e].display);
        assertEquals(2, s.pairs);
        assertTrue(s.rectangles[d].selected);
    }

    @Test
    public void lastPairShowsTheScoreAndKeepsBestTimeAndVolume() {
        start();
        // Unmuting before the game makes the score screen store vol 7 together with the best time.
        speaker();
        playToScore();
        assertTrue(s.final_time >= 1);
        assertEquals(s.final_time, prefs.getInt("score4t", 0));
        assertTrue(s.new_hi);
        assertEquals(7, prefs.getInt("vol", 0));
    }

    @Test
    public void aBestTimeThatIsNotBeatenStays() {
        // No game here takes under a second, so a stored best of 1 is never beaten and stays.
        prefs.edit().putInt("score4t", 1).commit();
        start();
        playToScore();
        assertFalse(s.new_hi);
        assertEquals(1, prefs.getInt("score4t", 0));
    }

    @Test
    public void newGameFromTheScoreShowsAnAdThenTheRules() {
        start();
        playToScore();
        // The score screen shows no ad by itself; the ad comes on the tap of the new button,
        // before the rules screen returns.
        assertEquals(0, adsShown());
        tapNewButton();
        assertEquals(1, adsShown());
        run.until(() -> s.game_mode == 912);
    }

    @Test
    public void restartReturnsToTheRulesAndEveryFourthShowsAnAd() {
        start();
        toRules();
        // adsShown is cumulative, so it stays 0 for restarts 1 to 3 and becomes 1 on the fourth.
        for (int restart = 1; restart <= 4; restart++) {
            pickBoard(true);
            tapNewButton();
            run.until(() -> s.game_mode == 912);
            assertEquals(restart == 4 ? 1 : 0, adsShown());
        }
    }

    @Test
    public void speakerUnmutesAtHalfVolumeAndMutingStopsTheIntro() {
        start();
        // as on a device, a player that is used in a wrong state goes to its error state
        shadowOf(s.sound_intro).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        toRules();
        speaker();
        assertFalse(s.muted);
        AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
        // Unmuting sets the music stream to 7, the same value that is saved as vol.
        assertEquals(7, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertTrue(s.sound_on.isPlaying());
        s.ms_graph_init -= 5000; // the example pairs are renewed every 5 s
        run.frames(2);
        // The intro is only checked after the example pairs are renewed, which is why each check
        // first moves ms_graph_init back by 5 s.
        assertTrue(s.sound_intro.isPlaying());
        speaker();
        assertTrue(s.muted);
        assertFalse(s.sound_intro.isPlaying());
        speaker(); // the intro plays again after a mute and after a board pick
        s.ms_graph_init -= 5000;
        run.frames(2);
        assertTrue(s.sound_intro.isPlaying());
        pickBoard(true);
        tapNewButton();
        run.until(() -> s.game_mode == 912);
        s.ms_graph_init -= 5000;
        run.frames(2);
        assertTrue(s.sound_intro.isPlaying());
    }

    @Test
    public void ketaiPassesASingleTapToOnTap() {
        start();
        // The sketch logs each onTap with its coordinates, so this tap at (20, 30) must add "kx
        // 20ky 30".
        run.tap(20, 30);
        assertTrue(s.tap_log.contains("kx 20ky 30"));
    }
}
