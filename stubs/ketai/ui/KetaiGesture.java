/*
 * Stand-in for Ketai's KetaiGesture, which no registry here serves: touches go to Android's
 * GestureDetector, and a single tap calls the sketch's onTap(float, float) when it has one.
 */
package ketai.ui;

import android.view.GestureDetector;
import android.view.MotionEvent;

import processing.core.PApplet;

public class KetaiGesture {
  private final GestureDetector detector;

  public KetaiGesture(PApplet parent) {
    detector = new GestureDetector(parent.getActivity(), new GestureDetector.SimpleOnGestureListener() {
      @Override
      public boolean onSingleTapUp(MotionEvent event) {
        try {
          parent.getClass().getMethod("onTap", float.class, float.class)
              .invoke(parent, event.getX(), event.getY());
        } catch (ReflectiveOperationException e) {
          return false;
        }
        return true;
      }
    });
  }

  public boolean surfaceTouchEvent(MotionEvent event) {
    return detector.onTouchEvent(event);
  }
}
