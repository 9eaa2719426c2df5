/*
 * Only inflates R.layout.about; MenuAdsBackTest opens it from Main's menu and checks that
 * about_text has text.
 */
package com.torlenex.android.dshygrometer;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/** Names the app and its version. */
public class about extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
	}
}
