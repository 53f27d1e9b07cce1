/*
 * Builds a banner ad with a "close" label and overlays both on an activity's content. The
 * constructor does all the work: it requests a banner for the given ad unit and keeps the label
 * invisible until an ad has loaded. It stacks the two in a full-screen vertical layout, with the
 * ad above the label at the top or the label above the ad at the bottom. Tapping the label removes
 * both views from that layout.
 */
package juno.analyzer;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class MyAdMob {

	/**
	 * The created object is not kept; the views it attaches hold the listeners.
	 */
	static void startTop(Activity activity, String publisher_id) {
		new MyAdMob(activity, publisher_id, true);
	}

	static void startBottom(Activity activity, String publisher_id) {
		new MyAdMob(activity, publisher_id, false);
	}

	public MyAdMob(final Activity activity, String publisher_id, boolean top) {
		final LinearLayout adLayout = new LinearLayout(activity);
		final TextView closeButtonView = new TextView(activity);
		final AdView adView = new AdView(activity);

		adView.setAdSize(AdSize.BANNER);
		adView.setAdUnitId(publisher_id);
		adView.setVisibility(View.VISIBLE);
		adView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		// Registers the emulator as a test device, so requests from an emulator get test ads.
		AdRequest req = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR).build();
		adView.loadAd(req);
		// Shows the close label only after an ad has loaded, so there is nothing to close before
		// then.
		class MyAdListener extends AdListener {
			@Override
			public void onAdLoaded() {
				if (closeButtonView != null) {
					closeButtonView.setVisibility(View.VISIBLE);
				}
			}
		}
		MyAdListener adListener = new MyAdListener();
		adView.setAdListener(adListener);

		closeButtonView.setText("close");
		closeButtonView.setTextColor(Color.WHITE);
		closeButtonView.setPadding(0, 0, 0, 0);
		// INVISIBLE rather than GONE, so the label's space is reserved from the start.
		closeButtonView.setVisibility(View.INVISIBLE);
		closeButtonView.setGravity(Gravity.CENTER_HORIZONTAL);
		closeButtonView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		closeButtonView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				adLayout.removeView(adView);
				adLayout.removeView(closeButtonView);
			}
		});

		adLayout.setOrientation(LinearLayout.VERTICAL);
		if (top) {
			adLayout.addView(adView);
			adLayout.addView(closeButtonView);
			adLayout.setGravity(Gravity.TOP);
		} else {
			adLayout.addView(closeButtonView);
			adLayout.addView(adView);
			adLayout.setGravity(Gravity.BOTTOM);
		}

		// Added over the existing content; the full-size layout lets its gravity pin the pair to
		// the top or bottom.
		activity.addContentView(adLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

	}

}
