// Stand-in for Xiaomi's MiMo ad SDK worker factory: its workers fetch no ads and report the
// failure to the listener.
package com.miui.zeus.mimo.sdk.ad;

import android.content.Context;
import android.util.Log;
import android.view.ViewGroup;

import com.miui.zeus.mimo.sdk.listener.MimoAdListener;
import com.xiaomi.ad.common.pojo.AdType;

public class AdWorkerFactory {

    private static final String TAG = "AdWorkerFactory";

    public static IAdWorker getAdWorker(Context context, ViewGroup container, MimoAdListener listener,
                                        AdType adType) {
        Log.d(TAG, "getAdWorker " + adType);
        return new Worker(listener, adType);
    }

    private static class Worker implements IAdWorker {
        private final MimoAdListener mListener;
        private final AdType mAdType;
        private boolean mRecycled;

        Worker(MimoAdListener listener, AdType adType) {
            mListener = listener;
            mAdType = adType;
        }

        @Override
        public void loadAndShow(String positionId) {
            if (mRecycled) {
                Log.w(TAG, "loadAndShow " + positionId + " on a recycled worker, ignored");
                return;
            }
            Log.i(TAG, "loadAndShow " + mAdType + " " + positionId + ": no ad (stand-in SDK)");
            mListener.onAdFailed("no ad: stand-in SDK fetches no ads");
        }

        @Override
        public void recycle() {
            mRecycled = true;
            Log.d(TAG, "recycle " + mAdType);
        }
    }
}
