/*
 * Drives Main's menu, its ad slots and the Back key. Screens started from the menu are caught as
 * intents and built separately. Ads follow the static AdServer.fillForTest switch and the shadow
 * network. Timing is tested by advancing the shadow clock and the main looper, and Back by whether
 * Main finishes and by how many entries j1.f_2.a().events gained.
 */
package com.torlenex.android.dshygrometer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import java.time.Duration;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import x1.AdServer;

/** The menu's screens, the ads and the Back key. */
@RunWith(RobolectricTestRunner.class)
public class MenuAdsBackTest {

	private static final KeyEvent BACK = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);

	@After
	public void tearDown() {
		// fillForTest is static and outlives a test, so without this the interstitial test's true
		// would carry into the other tests.
		AdServer.fillForTest(false);
	}

	private static Main launch() throws Exception {
		Main main = (Main) Device.launcher().setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return main;
	}

	@Test
	public void eachMenuItemOpensItsScreen() throws Exception {
		Main main = launch();
		Map<Integer, Integer> screens = Map.of(R.id.help, R.id.help_text, R.id.about, R.id.about_text, R.id.ds_apps, R.id.other_apps_text);
		for (Map.Entry<Integer, Integer> screen : screens.entrySet()) {
			shadowOf(main).clickMenuItem(screen.getKey());
			ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
			// Every menu screen, and share below, is started for a result with request code 41.
			assertEquals(41, started.requestCode);
			Activity shown = Device.build(started.intent).setup().get();
			assertTrue(((TextView) shown.findViewById(screen.getValue())).length() > 0);
		}

		shadowOf(main).clickMenuItem(R.id.share);
		ShadowActivity.IntentForResult share = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(41, share.requestCode);
		assertEquals(Intent.ACTION_CHOOSER, share.intent.getAction());
		assertEquals("text/plain", ((Intent) share.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getType());

		shadowOf(main).clickMenuItem(R.id.privacy);
		Dialog privacy = ShadowDialog.getLatestDialog();
		assertEquals("file:///android_asset/privacy/hygrometer_privacy_policy.html", shadowOf((WebView) privacy.findViewById(R.id.web_content)).getLastLoadedUrl());
		// The URL names an asset. This checks that the asset is packaged and that its first byte
		// is not zero; read() gives -1 on an empty file.
		assertTrue(main.getAssets().open("privacy/hygrometer_privacy_policy.html").read() > 0);
		Button close = privacy.findViewById(R.id.close_app);
		assertEquals(main.getString(R.string.close), close.getText().toString());
		// Despite its id close_app, the button only dismisses the dialog, and Main keeps running.
		close.performClick();
		assertFalse(privacy.isShowing());
		assertFalse(main.isFinishing());
	}

	@Test
	public void aFailedBannerShowsTheHouseAdThatOpensTheStoreAndIsRetried() throws Exception {
		Main main = launch();
		View houseAd = main.findViewById(R.id.ad_image);
		// Child 1 of ad_layout is the banner slot, hidden after its load failed, while the house
		// image shows instead.
		assertEquals(View.GONE, ((ViewGroup) main.findViewById(R.id.ad_layout)).getChildAt(1).getVisibility());
		assertEquals(View.VISIBLE, houseAd.getVisibility());
		houseAd.performClick();
		assertEquals("https://play.google.com/store/apps/details?id=com.torlenex.android.gpswaypointsnavigator", shadowOf(main).getNextStartedActivity().getDataString());

		// The house ad is hidden by hand, then 31 s of looper time pass, and the retry shows it
		// again within that span.
		houseAd.setVisibility(View.GONE);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
		assertEquals(View.VISIBLE, houseAd.getVisibility());
	}

	@Test
	public void withoutANetworkTheHouseAdDoesNothing() throws Exception {
		// There is no active network from before the launch, so Main starts offline.
		shadowOf(Device.connectivity()).setActiveNetworkInfo(null);
		Main main = launch();
		View houseAd = main.findViewById(R.id.ad_image);
		assertEquals(View.VISIBLE, houseAd.getVisibility());
		// performClick returns false when no OnClickListener ran, so offline the house ad has no
		// listener and starts nothing.
		assertFalse(houseAd.performClick());
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void returningShowsAnInterstitialAtMostOnceIn3MinutesAndBackThenClosesAtOnce() throws Exception {
		AdServer.fillForTest(true);
		Main main = launch();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(main);
		// Four minutes on the elapsed clock put it past the three-minute gap, so the first return
		// can show an interstitial.
		ShadowSystemClock.advanceBy(Duration.ofMinutes(4));
		shadowOf(main).clickMenuItem(R.id.help);
		Intent help = shadowOf(main).getNextStartedActivity();
		// Returning from Help with a result shows the interstitial, and lastInterstitialTime is
		// stamped with elapsedRealtime.
		shadowOf(main).receiveResult(help, Activity.RESULT_CANCELED, null);
		long shownAt = SystemClock.elapsedRealtime();
		assertEquals(shownAt, prefs.getLong("lastInterstitialTime", 0));

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
		// One minute later is still inside the three-minute gap, so no new interstitial is shown
		// and the stamp stays.
		shadowOf(main).receiveResult(help, Activity.RESULT_CANCELED, null);
		assertEquals(shownAt, prefs.getLong("lastInterstitialTime", 0));

		int events = j1.f_2.a().events.size();
		main.onKeyDown(KeyEvent.KEYCODE_BACK, BACK);
		assertTrue(main.isFinishing());
		// After an interstitial, Back finishes without adding anything to the events list.
		assertEquals(events, j1.f_2.a().events.size());
	}

	@Test
	public void backSendsTheExitEventWithItsTagsThenCloses() throws Exception {
		Main main = launch();
		ShadowSystemClock.advanceBy(Duration.ofMinutes(4));
		int events = j1.f_2.a().events.size();
		main.onKeyDown(KeyEvent.KEYCODE_BACK, BACK);

		assertEquals(events + 1, j1.f_2.a().events.size());
		j1.t_2 exit = j1.f_2.a().events.get(events);
		// Without an interstitial, Back adds exactly one event before finishing. That event
		// carries 13 tags, humidity among them.
		assertEquals(13, exit.tags.size());
		assertTrue(exit.tags.contains("humidity"));
		assertTrue(main.isFinishing());
	}

	@Test
	public void backOnTheProgressDialogToastsThenWaitsThenCloses() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
		launch();
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing());

		progress.dispatchKeyEvent(BACK);
		// The first Back only shows a toast. The second still leaves the dialog up, and the third
		// dismisses it.
		assertEquals("Press Back Again To Close", ShadowToast.getTextOfLatestToast());
		progress.dispatchKeyEvent(BACK);
		assertTrue(progress.isShowing());
		progress.dispatchKeyEvent(BACK);
		assertFalse(progress.isShowing());
	}
}
