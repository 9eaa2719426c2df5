/*
 * Only inflates R.layout.help; MenuAdsBackTest opens it from Main's menu and checks that help_text
 * has text.
 */
package com.torlenex.android.dshygrometer;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/** Tells how to read the meter, the two sources, reset and the temperature unit. */
public class Help extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help);
	}
}
