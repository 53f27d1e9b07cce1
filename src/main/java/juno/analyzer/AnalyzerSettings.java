/*
 * Shows the settings screen. In trial mode it loads the free preference set, adds a top banner ad
 * and, on every fourth opening, offers an upgrade dialog. Otherwise it loads the full set and
 * sends save and load slot choices straight to the shared Manager.
 */
package juno.analyzer;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;

public class AnalyzerSettings extends PreferenceActivity implements Preference.OnPreferenceChangeListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// mPrefCount is checked before it is incremented, so the dialog appears on openings 0, 4,
		// 8 and so on within one process.
		if (Global.TRIAL) {
			addPreferencesFromResource(R.xml.pref_free);
			MyAdMob.startTop(this, Global.AD_PUBLISHER_ID);
			if (Global.mPrefCount % 4 == 0) {
				AlertDialog.Builder dlg = new AlertDialog.Builder(this);
				dlg.setIcon(R.drawable.analyzer_icon_free);
				dlg.setTitle(getString(R.string.trial_dialog_title));
				dlg.setMessage(getString(R.string.trial_dialog_msg));
				dlg.setPositiveButton(getString(R.string.trial_dialog_button_yes), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(Global.MARKET_URL));
						startActivity(i);
					}
				});
				dlg.setNegativeButton(getString(R.string.trial_dialog_button_no), null);
				dlg.show();
			}
			Global.mPrefCount++;
		} else {
			addPreferencesFromResource(R.xml.pref);
			// Acts on a slot pick right away; the engine's shared-preference listener also
			// receives these keys.
			findPreference("save_pref").setOnPreferenceChangeListener(this);
			findPreference("load_pref").setOnPreferenceChangeListener(this);
		}
	}

	/**
	 * Does the slot transfer with the new value before it is stored; returning true lets the
	 * preference keep the value.
	 */
	public boolean onPreferenceChange(Preference pref, Object val) {
		if (!Global.TRIAL) {
			// Global.mManager is null until an engine exists, and locationPrefChanged then does
			// nothing.
			Global.locationPrefChanged(Global.mManager, this, pref.getKey(), val.toString());
		}
		return true;
	}
}
