/*
 * Drives the app as a device would for the test classes. It launches MainActivity through
 * Robolectric, then advances time in 16 ms steps, sends taps to the content view and reads
 * rendered pixels. The sketch's frames are posts on the main looper, so nothing draws between
 * calls to frames(); each step both sleeps and idles the looper, so the sketch's wall-clock timers
 * and its frame loop move together.
 */
package processing.test.matching_colors;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

/** The shared steps: the app launched as on a device, its frames run in real time, taps on its screen. */
class SketchRun {
    final MainActivity activity;
    final matching_colors sketch;
    final View screen;

    SketchRun() {
        // A device's decoder would give the sounds their media info.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        // setup() takes the activity from create to visible, so the view gets its size and the
        // sketch's setup runs before the constructor returns.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        sketch = activity.sketch;
        // Touches and draws go to the content view and from there through the FrameLayout to the
        // sketch's view.
        screen = activity.findViewById(android.R.id.content);
    }

    /** The sketch times itself with the wall clock, so each frame's 16 ms pass for real too. */
    void frames(int count) {
        for (int i = 0; i < count; i++) {
            try {
                Thread.sleep(16);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            // Idling 16 ms of looper time runs the frame Handler's delayed post, so each loop is
            // one draw.
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
        }
    }

    /** Runs frames until the condition holds, for at most ten seconds of frames. */
    void until(BooleanSupplier condition) {
        // 600 frames sleep about 9.6 s in all, plus the time each frame's work takes.
        for (int i = 0; i < 600 && !condition.getAsBoolean(); i++) {
            frames(1);
        }
        // Checks again so that a timeout fails here and not in a later, less clear assertion.
        assertTrue(condition.getAsBoolean());
    }

    void tap(float x, float y) {
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same time and place count as a single tap for GestureDetector.
        // The coordinates are in view pixels.
        screen.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        screen.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** The colour that the screen shows at (x, y). */
    int pixel(float x, float y) {
        Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(shot));
        // The whole view is redrawn on every call, and the casts truncate, so 3.9 reads pixel 3.
        return shot.getPixel((int) x, (int) y);
    }
}
