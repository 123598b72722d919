package ads;

import android.app.Activity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.Observable;

import util.AppUtils;

/**
 * Class to retrieve an AdMob banner
 */
public class AdBanner extends Observable {

    private final String adUnitId;
    private final Activity activity;
    private final int maxHeight;
    private final AdView adView;

    /**
     * px is stored as maxHeight and also passed to AppUtils.getAdSize, so it shapes both the ad
     * size and the height fallback.
     */
    public AdBanner(String adUnitId, Activity activity, AppUtils.BannerSize size, int px) {

        this.adUnitId = adUnitId;
        this.activity = activity;
        this.maxHeight = px;

        adView = new AdView(activity);
        adView.setAdUnitId(adUnitId);
        adView.setAdSize(AppUtils.getAdSize(activity, size, px));

    }

    /**
     * Returns the banner height in pixels. It uses the AdSize height when positive, otherwise asks
     * AppUtils, and returns 0 if any step throws.
     */
    public int getAdHeight() {
        try {
            if (adView != null){
                return adView.getAdSize().getHeightInPixels(activity) > 0 ? adView.getAdSize().getHeightInPixels(activity) :AppUtils.getAdHeight(activity, maxHeight);
            };
            return maxHeight;
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Each call sends a fresh request on the same AdView and returns that view for the caller to
     * place.
     */
    public AdView loadAd() {

        AdRequest adRequest = new AdRequest.Builder().build();

        // Load the banner
        adView.loadAd(adRequest);

        return this.adView;
    }

}
