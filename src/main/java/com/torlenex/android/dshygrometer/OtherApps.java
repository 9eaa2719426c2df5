/*
 * Inflates other_apps and makes open_store send an ACTION_VIEW intent for a store page.
 * MenuAdsBackTest expects Main's house ad to open the same page, and Android picks the app that
 * handles the link.
 */
package com.torlenex.android.dshygrometer;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/** Offers the maker's app that the house ad links to, with the same store link. */
public class OtherApps extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.other_apps);
		findViewById(R.id.open_store).setOnClickListener(v -> startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.torlenex.android.gpswaypointsnavigator"))));
	}
}
