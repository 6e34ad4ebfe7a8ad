/*
 * Stand-in for the ad service's banner view (not served here): a plain View that sits in the
 * layout, keeps the visibility it is given and the last request it was asked to load. No ad is
 * ever fetched or drawn.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {

	public AdSize adSize = null;
	public String adUnitId = null;
	/** The request of the last loadAd call; null until one is made. */
	public AdRequest request = null;

	public AdView(Context context) {
		super(context);
	}

	public void setAdSize(AdSize adSize) {
		this.adSize = adSize;
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public void loadAd(AdRequest request) {
		this.request = request;
	}

	public void pause() {
	}

	public void resume() {
	}

	public void destroy() {
	}
}
