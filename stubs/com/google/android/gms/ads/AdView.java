// Stand-in for the Google Mobile Ads SDK's banner: an empty view whose loads
// end on the main thread, failed unless MobileAds.loadsSucceed is on.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
    private AdListener listener = new AdListener() {
    };
    private boolean loading;

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // no ad is ever drawn, so wrap_content gives no height
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(resolveSize(0, widthMeasureSpec), resolveSize(0, heightMeasureSpec));
    }

    public void setAdListener(AdListener adListener) {
        listener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        loading = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                loading = false;
                if (MobileAds.loadsSucceed) {
                    listener.onAdLoaded();
                } else {
                    listener.onAdFailedToLoad(3); // no fill
                }
            }
        });
    }

    public boolean isLoading() {
        return loading;
    }

    /**
     * Pause, resume and destroy do nothing here, unlike the real banner.
     */
    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
    }
}
