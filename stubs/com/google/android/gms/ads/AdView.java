// Stand-in for the Google Mobile Ads banner view, which no registry here serves: does nothing.
package com.google.android.gms.ads;

/**
 * Not a View here, unlike Google's AdView.
 */
public class AdView {
	public void loadAd(AdRequest request) {
	}
	public void resume() {
	}
	public void pause() {
	}
	public void destroy() {
	}
}
