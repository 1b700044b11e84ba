/*
 * Loads an AdMob interstitial only when at least SYNC_TIME seconds have passed since the time
 * stored under "time" in the "lastadshow" preferences, and always answers the caller through
 * CloseAdListener. The constructor checks that interval, builds the keyword string, picks the ad
 * unit id, starts loading and registers callbacks. show() later either displays the loaded ad or
 * reports a close at once. The callbacks and show() restart or pause the interstitial countdown of
 * the shared Timer.settings instance. The static adShowCount is shared by every instance that
 * passes the interval check.
 */
package com.eltefen.codebhak.DataLoader;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

import com.eltefen.codebhak.interfaces.CloseAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.Date;

public class ShowInterestical {
    Context mContext;
    CloseAdListener listener;
    boolean isLoaded = false;
    static int adShowCount;
    public ShowInterestical(final Context mContext, CloseAdListener listener) {
     // The listener is stored before either early return, so show() can still report a close when
     // no ad was requested.
     this.listener = listener;
     Date date = new Date();
     SharedPreferences sPref = mContext.getSharedPreferences("lastadshow", Context.MODE_PRIVATE);
     // -1 marks that no time has ever been saved.
     long oldTime = sPref.getLong("time", -1);
     if (oldTime == -1)
     {
         // The first construction only records the current time and requests no ad, so isLoaded
         // stays false and show() just calls onAdClose.
         saveInterestitalTime(mContext);
         return;
     }
     long nowTime = date.getTime();
     long diff = nowTime - oldTime;
     // Example: a stored time of 1,000,000 ms and a current time of 1,090,000 ms give 90 s; with
     // SYNC_TIME 120 the constructor returns without loading.
     long seconds = diff / 1000;
         if (seconds < Settings.sharedInstance().SYNC_TIME)
     {
         return;
     }
     this.mContext = mContext;
     mInterstitialAdView = new InterstitialAd(mContext);
        String id = Settings.sharedInstance().INTERESTICAL_ID;
        String keyword = Settings.sharedInstance().KEYWORD;
        String useKeyword = Settings.sharedInstance().USE_KEYWORD;
        String customKeywords = Settings.sharedInstance().CUSTOM_KEYWORDS;
        // The Settings keyword is kept only when USE_KEYWORD is exactly "yes"; otherwise the
        // keyword starts empty.
        if (useKeyword == null || keyword == null || !useKeyword.equals("yes"))
        {
            keyword = "";
        }
        if(customKeywords != null && !customKeywords.isEmpty())
        {
            // Example: an empty keyword plus custom "cars" gives " cars", with a leading space.
            keyword += " " + customKeywords;
        }
        // The counter is static, so calls 1, 2 and 3 use INTERESTICAL_ID, call 4 uses
        // REWARDED_VIDEO_AD_ID and resets it to 0.
        ++adShowCount;
        if (adShowCount == 4)
        {
            mInterstitialAdView.setAdUnitId(Settings.sharedInstance().REWARDED_VIDEO_AD_ID);
            adShowCount = 0;
        }
        else {
            mInterstitialAdView.setAdUnitId(id);
        }
        AdRequest adRequest = new AdRequest.Builder()
                .addKeyword(keyword)
                .build();
        mInterstitialAdView.loadAd(adRequest);
        mInterstitialAdView.setAdListener(new AdListener()
        {
        @Override
        public void onAdClosed() {
            // Saving the close time starts the next SYNC_TIME wait checked by the constructor.
            saveInterestitalTime(mContext);
            Timer.settings.ActivateActiveTimeInterestical();
            listener.onAdClose();
        }

        @Override
        public void onAdFailedToLoad(int i) {
            super.onAdFailedToLoad(i);
            Timer.settings.ActivateActiveTimeInterestical();
        }

        @Override
        public void onAdLeftApplication() {
            super.onAdLeftApplication();
            Timer.settings.ActivateActiveTimeInterestical();
        }

        @Override
        public void onAdLoaded() {
            // show() reads only this flag to choose between displaying the ad and reporting a
            // close.
            isLoaded = true;
        }
        });
    }


    private InterstitialAd mInterstitialAdView;
    final void ShowInterstitialBanner()
    {
        if (mInterstitialAdView != null && mInterstitialAdView.isLoaded())
            mInterstitialAdView.show();
    }

    /**
     * Writes the current time under the same "lastadshow"/"time" key that the constructor reads.
     */
    final void saveInterestitalTime(Context mContext)
    {
        Date date = new Date();
        SharedPreferences sPref = mContext.getSharedPreferences("lastadshow", Context.MODE_PRIVATE);
        SharedPreferences.Editor ed;
        ed = sPref.edit();
        ed.putLong("time", date.getTime());
        ed.apply();
        ed.commit();
    }

    /**
     * After 100 ms, on the Handler of the calling thread's Looper, shows the ad if onAdLoaded has
     * set isLoaded, or else calls the close callback once; so it must be called from a Looper
     * thread.
     */
    public void show()
    {
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isLoaded)
                {
                ShowInterstitialBanner();
                // Dropping makes Timer treat the elapsed interstitial time as zero until
                // ActivateActiveTimeInterestical runs from a callback.
                Timer s = Timer.settings;
                if (s != null)
                    s.DropActiveTimeInterestical();
                }
                else {
                    listener.onAdClose();
                }
            }
        }, 100);
    }
}
