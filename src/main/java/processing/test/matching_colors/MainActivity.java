/*
 * Puts the sketch on screen inside a plain FrameLayout and starts loading an interstitial as soon
 * as the activity is created. The sketch then calls InterstitialAd_main, which shows the ad only
 * if one has loaded and always asks for the next one.
 */
package processing.test.matching_colors;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import processing.android.PFragment;

/**
 * The launcher activity: puts the sketch on screen and shows the interstitial that the sketch asks
 * for.
 */
public class MainActivity extends Activity {
    /**
     * Package-private so that code in the same package, such as the test harness, can reach the
     * running sketch through the activity.
     */
    matching_colors sketch;
    private InterstitialAd interstitial;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout frame = new FrameLayout(this);
        setContentView(frame);
        sketch = new matching_colors(this);
        new PFragment(sketch).setView(frame, this);
        interstitial = new InterstitialAd(this);
        interstitial.setAdUnitId("ca-app-pub-3940256099942544/1033173712");
        interstitial.loadAd(new AdRequest.Builder().build());
    }

    /** Called by the sketch when a new game starts from the score screen, and on every fourth restart. */
    public void InterstitialAd_main() {
        if (interstitial.isLoaded()) {
            interstitial.show();
        }
        // Runs whether or not an ad was shown, so a later call finds one ready if this request has
        // finished by then.
        interstitial.loadAd(new AdRequest.Builder().build());
    }
}
