/*
 * A single shared instance gates AdMob ads. Banners load only while it is enabled, and are hidden
 * otherwise. An interstitial shows only when enabled, loaded and past the cooldown. Showing one
 * reloads the next ad and pushes the cooldown two minutes ahead.
 */
package com.example.triiip_pc.bibleprototype.utils;

import android.view.View;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class MyAdMob {
    private static MyAdMob myAdmob;
    /**
     * Cooldown length in milliseconds: 2*60*1000 = 120000, which is two minutes.
     */
    private int TIME_LENGTH = 2*60*1000;
    private boolean enable = true;
    public boolean ad_showed = false;

    /**
     * Set to construction time, so the first interstitial can show as soon as one is loaded.
     */
    private long timer = System.currentTimeMillis();

    private MyAdMob(){}

    public static MyAdMob getInstance() {
        if(myAdmob == null) {
            myAdmob = new MyAdMob();
        }
        return myAdmob;
    }

    public AdRequest getAdRequest() {
        return new AdRequest.Builder().build();
    }

    public void cooldown() {
        timer = System.currentTimeMillis() + TIME_LENGTH;
    }

    public boolean canShow() {
        if(!enable) return false;
        // Example: cooldown() at t = 1000000 sets timer to 1120000, so canShow stays false until
        // the clock reaches that value.
        return(timer <= System.currentTimeMillis());
    }

    public void loadAdView(AdView ad) {
        if(enable) ad.loadAd(getAdRequest());
        else ad.setVisibility(View.GONE);
    }

    public boolean showAdInterstitial(InterstitialAd mInterstitialAd) {
        if(mInterstitialAd == null) return false;
        if(mInterstitialAd.isLoaded() && canShow()){
            mInterstitialAd.show();
            // The next ad is requested right after showing, so a later call can find one loaded.
            loadAdInterstitial(mInterstitialAd);
            cooldown();
            return true;
        }
        return false;
    }

    public void loadAdInterstitial(InterstitialAd mInterstitialAd) {
        mInterstitialAd.loadAd(getAdRequest());
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public boolean getEnable() {
        return enable;
    }
}
