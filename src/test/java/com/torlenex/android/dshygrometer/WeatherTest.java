/*
 * Runs Main without a humidity sensor, so location drives the readings. A GPS fix, either last
 * known before setup or simulated after it, goes to the WeatherServer that the test started.
 * Device.idleUntil waits while that request completes on another thread. WeatherServer(true) fails
 * the first service so that the second answers, and with no server both fail. The prompt test
 * checks which dialog fragment Main shows for each missing permission, location setting or
 * network.
 */
package com.torlenex.android.dshygrometer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import weather.WeatherServer;

/** The weather service's humidity and temperature, the prompts, the unit, the network's return. */
@RunWith(RobolectricTestRunner.class)
public class WeatherTest {

	/**
	 * The tests below assert that these coordinates give 81 % and 11.2 °C.
	 */
	private static final double LONDON_LAT = 51.5, LONDON_LON = -0.12;
	private WeatherServer server;

	@After
	public void tearDown() {
		if (server != null) {
			// Stops the server a test started so that it does not outlive the test; tests without
			// one leave it null.
			server.stop();
		}
	}

	/** The prompts shown, by their messages. */
	private static List<String> prompts(Main main) {
		List<String> messages = new ArrayList<>();
		for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
			// Play services' tasks add a headless fragment of their own for a listener bound to the activity.
			if (fragment instanceof DialogFragment) messages.add(((TextView) ((DialogFragment) fragment).getDialog().findViewById(R.id.msg)).getText().toString());
		}
		return messages;
	}

	private static Main launchAt(double latitude, double longitude) throws Exception {
		ActivityController<? extends Activity> controller = Device.launcher();
		// The fix is set as last known before setup, so Main finds it when it starts.
		Device.gpsFix(controller.get(), latitude, longitude);
		Main main = (Main) controller.setup().get();
		TextView readout = main.findViewById(R.id.readout);
		Device.idleUntil(() -> readout.length() > 0);
		return main;
	}

	@Test
	public void withoutASensorTheWeatherServiceGivesHumidityAndTemperatureAndResetReplaysThem() throws Exception {
		server = new WeatherServer(false);
		Main main = launchAt(LONDON_LAT, LONDON_LON);

		assertEquals("81 %", Device.text(main, R.id.readout));
		assertEquals("weather service", Device.text(main, R.id.source_report));
		assertEquals("11.2 \u00B0C", Device.text(main, R.id.temperature_readout));
		assertFalse(ShadowDialog.getLatestDialog().isShowing()); // the progress dialog is closed

		((TextView) main.findViewById(R.id.readout)).setText("");
		// Reset refills the cleared readout with the same 81 % without a new fix or any idling, so
		// the last answer is kept and shown again.
		main.findViewById(R.id.reset).performClick();
		assertEquals("81 %", Device.text(main, R.id.readout));
	}

	@Test
	public void whenTheFirstServiceFailsTheSecondAnswersALiveFix() throws Exception {
		server = new WeatherServer(true);
		ActivityController<? extends Activity> controller = Device.launcher();
		Device.gpsOn(controller.get());
		Main main = (Main) controller.setup().get();
		// A live fix sent after setup, at other coordinates, is answered by the second service.
		Device.location(main).simulateLocation(Device.fix(30.1, 31.2));
		TextView readout = main.findViewById(R.id.readout);
		Device.idleUntil(() -> readout.length() > 0);

		assertEquals("38 %", readout.getText().toString());
		assertEquals("24.6 \u00B0C", Device.text(main, R.id.temperature_readout));
	}

	@Test
	public void whenBothServicesFailNothingIsShownAndTheNextFixAsksAgain() throws Exception {
		ActivityController<? extends Activity> controller = Device.launcher();
		Device.gpsFix(controller.get(), LONDON_LAT, LONDON_LON);
		Main main = (Main) controller.setup().get();
		// With no server both services fail, so the wait ends when the progress dialog closes
		// rather than when text appears.
		Device.idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals("", Device.text(main, R.id.readout));
		assertEquals("", Device.text(main, R.id.temperature_readout));

		server = new WeatherServer(false);
		// A new fix makes Main ask again, and this time it reaches the server started just above.
		Device.location(main).simulateLocation(Device.fix(LONDON_LAT, LONDON_LON));
		TextView readout = main.findViewById(R.id.readout);
		Device.idleUntil(() -> readout.length() > 0);
		assertEquals("81 %", readout.getText().toString());
	}

	@Test
	public void thePromptsAskForWhatIsMissingEachOnce() throws Exception {
		ActivityController<? extends Activity> controller = Device.launcher().setup();
		Main main = (Main) controller.get();
		// With no permission and no sensor there is exactly one prompt, the no-sensor location
		// request.
		assertEquals(List.of(main.getString(R.string.location_request_msg_no_sensor)), prompts(main));
		((DialogFragment) main.getSupportFragmentManager().getFragments().get(0)).getDialog().findViewById(R.id.button2).performClick();
		// Its button2 asks Android for fine location.
		assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
		shadowOf(Looper.getMainLooper()).idle();
		controller.pause().resume();
		// After pause and resume, the answered prompt is not shown again.
		assertEquals(0, prompts(main).size());

		// Turned while the prompt is open: the prompt comes back and still asks.
		main = (Main) Device.launcher().setup().recreate().get();
		((DialogFragment) main.getSupportFragmentManager().getFragments().get(0)).getDialog().findViewById(R.id.button2).performClick();
		assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);

		// Permission granted, GPS off.
		controller = Device.launcher();
		Device.gpsFix(controller.get(), 0, 0);
		// The permission is granted and a fix is known, but the GPS provider is disabled. So the
		// resumed Main asks to turn location on.
		Device.location(controller.get()).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		main = (Main) controller.setup().get();
		controller.pause().resume();
		assertEquals(List.of(main.getString(R.string.turn_on_location)), prompts(main));

		// GPS on, no network.
		shadowOf(Device.connectivity()).setActiveNetworkInfo(null);
		controller = Device.launcher();
		Device.gpsFix(controller.get(), 0, 0);
		main = (Main) controller.setup().get();
		controller.pause().resume();
		assertEquals(List.of(main.getString(R.string.enable_network)), prompts(main));
	}

	@Test
	public void theTemperatureDialogSwitchesToFahrenheit() throws Exception {
		server = new WeatherServer(false);
		Main main = launchAt(LONDON_LAT, LONDON_LON);

		main.findViewById(R.id.temperature_report_holder).performClick();
		android.app.Dialog dialog = ShadowDialog.getLatestDialog();
		((RadioGroup) dialog.findViewById(R.id.radio_group)).check(R.id.fahr_butt);
		dialog.findViewById(R.id.close_button).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals("F", PreferenceManager.getDefaultSharedPreferences(main).getString("temp_pref", "C"));
		assertEquals("52 \u00B0F", Device.text(main, R.id.temperature_readout));
	}

	@Test
	public void theNetworkComingBackResumesTheWeatherFlow() throws Exception {
		server = new WeatherServer(false);
		// Keeps the shadow's current network so it can be restored after the offline launch.
		NetworkInfo network = Device.connectivity().getActiveNetworkInfo();
		shadowOf(Device.connectivity()).setActiveNetworkInfo(null);
		Main main = launchAt(LONDON_LAT, LONDON_LON);
		assertEquals("", Device.text(main, R.id.readout));

		shadowOf(Device.connectivity()).setActiveNetworkInfo(network);
		// Main hears of the restored network through the CONNECTIVITY_ACTION broadcast and then
		// fetches the weather for the fix it already has.
		main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		TextView readout = main.findViewById(R.id.readout);
		Device.idleUntil(() -> readout.length() > 0);
		assertEquals("81 %", readout.getText().toString());
	}
}
