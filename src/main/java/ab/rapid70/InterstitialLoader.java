package ab.rapid70;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

/**
 * Keeps one interstitial ad loaded for the screens that show one.
 */
class InterstitialLoader {

    private static InterstitialAd interstitial;

    /**
     * Returns the loaded ad, and loads a new one when there is none or the last one was shown.
     */
    static InterstitialAd getInterstitial(Context context) {
        if (interstitial == null || !interstitial.isLoaded()) {
            interstitial = new InterstitialAd(context);
            interstitial.loadAd(new AdRequest.Builder().build());
        }
        return interstitial;
    }
}
