/*
 * The billing flag is read in onCreate, and iabReadyForWork() runs inside super.onCreate. A
 * subclass therefore gets that call before its own onCreate code after super, such as
 * setContentView in MainActivity.
 */
package com.selvanor.photostoryvideomaker;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import standin.ads.InterstitialAd;
import standin.billing.Billing;

/**
 * Base of every screen. It asks billing whether the ads were bought away, then calls
 * iabReadyForWork(). While they were not, showAd() shows an interstitial.
 */
public abstract class MobyiPurchaseActivity extends AppCompatActivity {
	private boolean adsRemoved;
	private InterstitialAd interstitial;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		interstitial = new InterstitialAd(this);
		// Read once per creation, so a purchase made later changes showAd() only after the
		// activity is created again.
		adsRemoved = Billing.isBought();
		iabReadyForWork();
	}

	/** Called once billing has answered. */
	protected abstract void iabReadyForWork();

	/** Shows the interstitial and returns true while unpaid; returns false once ads were bought away. */
	public boolean showAd() {
		if (adsRemoved)
			return false;
		interstitial.show();
		return true;
	}
}
