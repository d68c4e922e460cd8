/*
 * Wraps one banner ad worker held in a static field shared across the app: createBannerAd builds
 * it for a container view, showBannerAd loads and displays it, and destroyBannerAd recycles it.
 * Calls have to follow that order. Every exception is swallowed, including the null worker met
 * when show or destroy runs before create or after a failed create, so a wrong order fails
 * silently. The listener only logs when an ad is presented or clicked.
 */
package com.example.yx.graphicscanking.guanggao;

import android.app.Activity;
import android.util.Log;
import android.widget.LinearLayout;

import com.miui.zeus.mimo.sdk.ad.AdWorkerFactory;
import com.miui.zeus.mimo.sdk.ad.IAdWorker;
import com.miui.zeus.mimo.sdk.listener.MimoAdListener;
import com.xiaomi.ad.common.pojo.AdType;

public class BannerAdHelper {

    public static IAdWorker adWorker;

    public static void createBannerAd(LinearLayout mContainer, Activity activity) {
        try {
            // Each call replaces the worker, and only the most recent one stays in the static
            // field.
            adWorker = AdWorkerFactory.getAdWorker(activity, mContainer, new MimoAdListener() {
                @Override
                public void onAdPresent() {
                    Log.e("AD-BannerActivity", "onAdPresent");
                }

                @Override
                public void onAdClick() {
                    Log.e("AD-BannerActivity", "onAdClick");
                }

                @Override
                public void onAdDismissed() {
                }

                @Override
                public void onAdFailed(String s) {

                }

                @Override
                public void onAdLoaded(int i) {
                }

                @Override
                public void onStimulateSuccess() {

                }
            }, AdType.AD_BANNER);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public static void showBannerAd() {
        try {
            adWorker.loadAndShow("YOUR_BANNER_AD_POSITION_ID");
        } catch (Exception ignored) {
        }
    }

    public static void destroyBannerAd() {
        try {
            adWorker.recycle();
        } catch (Exception ignored) {
        }
    }
}
