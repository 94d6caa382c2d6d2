// Stand-in for the ad service, which is not rebuilt here: show() puts up a plain dialog in place
// of the full-screen ad.
package standin.ads;

import android.app.AlertDialog;
import android.content.Context;

public class InterstitialAd {
	private final Context context;

	public InterstitialAd(Context context) {
		this.context = context;
	}

	public void show() {
		new AlertDialog.Builder(context).setMessage("Advertisement").setPositiveButton("Close", null).show();
	}
}
