package com.dalsazo.notebook;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * Sets prefDate, in the default shared preferences that CategoryList2Activity reads.
 */
public class SettingsActivity extends PreferenceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
	}
}
