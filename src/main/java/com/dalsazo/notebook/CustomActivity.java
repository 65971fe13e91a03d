package com.dalsazo.notebook;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.MobileAds;

/**
 * Base of the app's activities.
 */
public class CustomActivity extends AppCompatActivity {

	/**
	 * The title goes through setTitle, so getTitle() reads it back.
	 */
	public void ActionBar_Init(String title, String subtitle, boolean homeAsUp) {
		setTitle(title);
		ActionBar actionBar = getSupportActionBar();
		actionBar.setSubtitle(subtitle);
		actionBar.setDisplayHomeAsUpEnabled(homeAsUp);
	}

	public void Admob_Init() {
		MobileAds.initialize(this);
	}
}
