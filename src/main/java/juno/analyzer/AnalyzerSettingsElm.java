/*
 * Settings screen that only loads the element preference set from resources.
 */
package juno.analyzer;

import android.os.Bundle;
import android.preference.PreferenceActivity;

public class AnalyzerSettingsElm extends PreferenceActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.pref_elm);
	}
}
