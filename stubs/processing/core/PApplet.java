/*
 * Stand-in for Processing for Android's PApplet, which no registry here serves. It holds only the
 * members that the sketch calls and hands the work to Android: drawing goes through
 * android.graphics into a Bitmap that the sketch's view shows, frames come from a main-looper
 * Handler at about 60 a second, and touches on the view reach surfaceTouchEvent.
 */
package processing.core;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

public class PApplet {
  public static final float TWO_PI = (float) (2 * Math.PI);
  public static final int RGB = 1;
  public static final int HSB = 3;
  public static final int CENTER = 3;

  public int width;
  public int height;
  public int frameCount;

  private Activity activity;
  private Bitmap bitmap;
  private Canvas canvas;
  private final Random random = new Random();
  private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private final Paint imagePaint = new Paint(Paint.FILTER_BITMAP_FLAG);
  private boolean filling = true;
  private boolean stroking = true;
  private int colorMode = RGB;
  private float max1 = 255, max2 = 255, max3 = 255, maxA = 255;
  private int alignY;

  public void settings() {}

  public void setup() {}

  public void draw() {}

  /** Processing for Android's touch hook: every touch on the sketch's view arrives here. */
  public boolean surfaceTouchEvent(MotionEvent event) {
    // Ignores the event in this stub, whereas Processing turns each touch into its own mouse and
    // touch events.
    return true;
  }

  public Activity getActivity() {
    return activity;
  }

  /** Called by PFragment: makes the sketch's view, which starts the sketch once it has a size. */
  public View startIn(Activity host) {
    activity = host;
    fillPaint.setColor(Color.WHITE);
    strokePaint.setColor(Color.BLACK);
    strokePaint.setStyle(Paint.Style.STROKE);
    strokePaint.setStrokeCap(Paint.Cap.ROUND);
    strokePaint.setStrokeWidth(1);
    return new View(host) {
      @Override
      protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        if (bitmap != null) return;
        width = w;
        height = h;
        bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        canvas = new Canvas(bitmap);
        settings();
        setup();
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
          @Override
          public void run() {
            frameCount++;
            PApplet.this.draw();
            invalidate();
            handler.postDelayed(this, 16);
          }
        });
      }

      @Override
      protected void onDraw(Canvas target) {
        if (bitmap != null) target.drawBitmap(bitmap, 0, 0, null);
      }

      @Override
      public boolean onTouchEvent(MotionEvent event) {
        surfaceTouchEvent(event);
        return true;
      }
    };
  }

  public PImage loadImage(String name) {
    // A missing asset gives a PImage with no bitmap here, which image() then skips, while
    // Processing's loadImage returns null.
    return new PImage(decode(name));
  }

  /** Loads in the background; image() skips the picture until it has arrived. */
  public PImage requestImage(String name) {
    PImage image = new PImage(null);
    new Thread(() -> image.bitmap = decode(name)).start();
    return image;
  }

  private Bitmap decode(String name) {
    try (InputStream in = activity.getAssets().open(name)) {
      return BitmapFactory.decodeStream(in);
    } catch (IOException e) {
      return null;
    }
  }

  public final float random(float high) {
    return random.nextFloat() * high;
  }

  public final float random(float low, float high) {
    return low + random(high - low);
  }

  public static final float map(float value, float start1, float stop1, float start2, float stop2) {
    return start2 + (stop2 - start2) * ((value - start1) / (stop1 - start1));
  }

  public static final float sin(float angle) {
    return (float) Math.sin(angle);
  }

  public static final float cos(float angle) {
    return (float) Math.cos(angle);
  }

  public int lerpColor(int c1, int c2, float amt) {
    // Always blends in RGB and leaves amt unclamped, while Processing blends in HSB when that
    // colour mode is set and clamps amt to 0..1.
    return Color.argb(
        lerp(Color.alpha(c1), Color.alpha(c2), amt), lerp(Color.red(c1), Color.red(c2), amt),
        lerp(Color.green(c1), Color.green(c2), amt), lerp(Color.blue(c1), Color.blue(c2), amt));
  }

  private static int lerp(int a, int b, float amt) {
    return Math.round(a + (b - a) * amt);
  }

  public void colorMode(int mode, float max) {
    colorMode(mode, max, max, max);
    maxA = max;
  }

  public void colorMode(int mode, float maxX, float maxY, float maxZ) {
    colorMode = mode;
    max1 = maxX;
    max2 = maxY;
    max3 = maxZ;
  }

  /** One int is a grey when it has no alpha bits and lies within the range, else an ARGB colour. */
  private int color(int c) {
    return (c & 0xff000000) == 0 && c <= max1 ? gray(c, maxA) : c;
  }

  private int gray(float gray, float alpha) {
    int g = unit(gray, max1);
    return Color.argb(unit(alpha, maxA), g, g, g);
  }

  private int color(float x, float y, float z, float a) {
    int alpha = unit(a, maxA);
    if (colorMode == HSB) {
      return Color.HSVToColor(alpha, new float[] {x / max1 * 360, y / max2, z / max3});
    }
    return Color.argb(alpha, unit(x, max1), unit(y, max2), unit(z, max3));
  }

  private static int unit(float value, float max) {
    return Math.max(0, Math.min(255, Math.round(value / max * 255)));
  }

  public void fill(int gray) {
    fillPaint.setColor(color(gray));
    filling = true;
  }

  public void fill(float x, float y, float z) {
    fill(x, y, z, maxA);
  }

  public void fill(float x, float y, float z, float a) {
    fillPaint.setColor(color(x, y, z, a));
    filling = true;
  }

  public void noFill() {
    filling = false;
  }

  public void stroke(int rgb) {
    strokePaint.setColor(color(rgb));
    stroking = true;
  }

  public void stroke(float x, float y, float z) {
    stroke(x, y, z, maxA);
  }

  public void stroke(float x, float y, float z, float a) {
    strokePaint.setColor(color(x, y, z, a));
    stroking = true;
  }

  public void noStroke() {
    stroking = false;
  }

  public void strokeWeight(float weight) {
    strokePaint.setStrokeWidth(weight);
  }

  public void tint(float gray, float alpha) {
    imagePaint.setColorFilter(new PorterDuffColorFilter(gray(gray, maxA), PorterDuff.Mode.MULTIPLY));
    imagePaint.setAlpha(unit(alpha, maxA));
  }

  public void noTint() {
    imagePaint.setColorFilter(null);
    imagePaint.setAlpha(255);
  }

  public void rect(float x, float y, float w, float h) {
    if (filling) canvas.drawRect(x, y, x + w, y + h, fillPaint);
    if (stroking) canvas.drawRect(x, y, x + w, y + h, strokePaint);
  }

  public void line(float x1, float y1, float x2, float y2) {
    if (stroking) canvas.drawLine(x1, y1, x2, y2, strokePaint);
  }

  public void point(float x, float y) {
    if (stroking) canvas.drawPoint(x, y, strokePaint);
  }

  public void image(PImage img, float x, float y, float w, float h) {
    // Draws nothing for a zero or negative size, whereas Processing turns a negative width or
    // height into a positive one drawn from the opposite corner.
    if (img.bitmap != null && w > 0 && h > 0) {
      canvas.drawBitmap(img.bitmap, null, new RectF(x, y, x + w, y + h), imagePaint);
    }
  }

  public void textSize(float size) {
    fillPaint.setTextSize(size);
  }

  public void textAlign(int alignX) {
    textAlign(alignX, 0);
  }

  public void textAlign(int alignX, int alignY) {
    // Anything but CENTER aligns left in this stub; Processing also honours RIGHT.
    fillPaint.setTextAlign(alignX == CENTER ? Paint.Align.CENTER : Paint.Align.LEFT);
    this.alignY = alignY;
  }

  /** Lines split at '\n'; with a vertical CENTER the block of lines is centred on y. */
  public void text(String str, float x, float y) {
    String[] lines = str.split("\n", -1);
    Paint.FontMetrics metrics = fillPaint.getFontMetrics();
    float leading = (metrics.descent - metrics.ascent) * 1.275f;
    if (alignY == CENTER) {
      y += (-metrics.ascent - metrics.descent) / 2 - (lines.length - 1) * leading / 2;
    }
    for (String line : lines) {
      canvas.drawText(line, x, y, fillPaint);
      y += leading;
    }
  }

  public void pushMatrix() {
    canvas.save();
  }

  public void popMatrix() {
    canvas.restore();
  }

  public void translate(float x, float y) {
    canvas.translate(x, y);
  }
}
