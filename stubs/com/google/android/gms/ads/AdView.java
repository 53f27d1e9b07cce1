// Stand-in for the Google Mobile Ads SDK (not on the registries here), no ad service: a banner-sized view that
// shows nothing; loadAd reports a loaded ad to the listener after the call returns.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class AdView extends View {
	private AdSize mAdSize = AdSize.BANNER;
	private AdListener mAdListener = null;

	public AdView(Context context) {
		super(context);
	}

	public void setAdSize(AdSize size) {
		mAdSize = size;
	}

	public void setAdUnitId(String adUnitId) {
	}

	public void setAdListener(AdListener listener) {
		mAdListener = listener;
	}

	public void loadAd(AdRequest request) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (mAdListener != null) {
					mAdListener.onAdLoaded();
				}
			}
		});
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		setMeasuredDimension((int) (mAdSize.mWidth * density), (int) (mAdSize.mHeight * density));
	}
}
