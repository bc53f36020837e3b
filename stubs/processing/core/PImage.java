/*
 * Stand-in for Processing for Android's PImage: the sketch only hands it to PApplet.image(), so it
 * holds the decoded Bitmap alone (null until a requested picture has arrived).
 */
package processing.core;

import android.graphics.Bitmap;

public class PImage {
  volatile Bitmap bitmap;

  PImage(Bitmap bitmap) {
    this.bitmap = bitmap;
  }
}
