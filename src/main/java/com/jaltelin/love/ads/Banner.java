/*
 * Wraps a Google Mobile Ads banner. The constructor builds the AdView and sizes it through
 * Common.getAdSize. loadAd then sends a request and returns that same view, and GetHeight reports
 * how much vertical space the banner takes. Extending Observable lets the class push text notices
 * to registered observers.
 */
package com.jaltelin.love.ads;

import android.app.Activity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.jaltelin.love.utils.Common;

import java.util.Observable;

public class Banner extends Observable {
    private Activity ctx;
    private String AdID;
    private AdView adView;
    private int maxHeight;

    /**
     * maxHeight is both the size limit given to Common.getAdSize and the fallback that GetHeight
     * uses later.
     */
    public Banner(String ID, Activity context, Common.BannerType adSize, int height) {
        AdID = ID;
        ctx= context;
        maxHeight=height;
        adView =  new AdView(ctx);
        adView.setAdUnitId(ID);
        adView.setAdSize(Common.getAdSize(ctx,adSize,maxHeight));
    }
    public int GetHeight(){
        try {
            if (adView != null) {
                // A non-positive pixel height falls back to maxHeight passed through
                // Common.convertDpToPixel. Any exception while reading the size yields 0.
                return adView.getAdSize().getHeightInPixels(ctx) > 0 ? adView.getAdSize().getHeightInPixels(ctx) : Common.convertDpToPixel(ctx, maxHeight);
            } else {
                // This branch returns maxHeight exactly as given, with no dp-to-pixel conversion,
                // unlike the fallback in the branch above.
                return maxHeight;
            }
        }catch (Exception e){
            return 0;
        }
    }
    //region Load Ad
    public AdView loadAd() {
        // The request carries no extras. The AdView is returned at once, before the ad content
        // arrives, because AdView.loadAd runs asynchronously.
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        return adView;
    }
    //endregion
    //region Set Notify
    private void setNotify(String text) {
        // setChanged must come first, because Observable.notifyObservers does nothing unless the
        // changed flag is set, and it clears the flag afterwards.
        setChanged();
        notifyObservers(text);
    }
    //endregion
}
