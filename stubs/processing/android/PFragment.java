/*
 * Stand-in for Processing for Android's PFragment: puts the sketch's view into the activity's frame,
 * where the sketch starts once the view has its size.
 */
package processing.android;

import android.app.Activity;
import android.view.ViewGroup;

import processing.core.PApplet;

public class PFragment {
  private final PApplet sketch;

  public PFragment(PApplet sketch) {
    this.sketch = sketch;
  }

  public void setView(ViewGroup frame, Activity activity) {
    frame.addView(sketch.startIn(activity));
  }
}
