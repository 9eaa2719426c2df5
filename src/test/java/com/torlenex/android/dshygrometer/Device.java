/*
 * Helpers that set up the simulated device through Robolectric shadows and inspect the app running
 * on it. The sensor, the permission and GPS must be in place before a controller's setup() if the
 * app reads them at create. For that reason launcher and build return controllers that are not yet
 * created. Readings and location fixes can then be fed afterwards, and idleUntil drives the looper
 * while background work finishes.
 */
package com.torlenex.android.dshygrometer;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.TextView;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowSensor;

/** The device that the start and the tests run the app on, set through Robolectric's shadows. */
final class Device {

	private Device() {
	}

	/** The activity that the manifest names as launcher, built as Android would and not yet created. */
	static ActivityController<? extends Activity> launcher() throws ClassNotFoundException {
		Application app = RuntimeEnvironment.getApplication();
		return build(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
	}

	/** The activity that an intent names, built and not yet created. */
	static ActivityController<? extends Activity> build(Intent intent) throws ClassNotFoundException {
		// The intent must name a component, or getComponent() gives null. asSubclass throws
		// ClassCastException when the named class is not an Activity.
		return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	static ConnectivityManager connectivity() {
		return (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	private static SensorManager sensorManager() {
		return (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
	}

	static void addHumiditySensor() {
		// Adds a relative-humidity sensor to the shadow SensorManager so that getDefaultSensor
		// finds it. Call it before the activity registers its listener.
		shadowOf(sensorManager()).addSensor(ShadowSensor.newInstance(Sensor.TYPE_RELATIVE_HUMIDITY));
	}

	static void readHumidity(float percent) {
		Sensor sensor = sensorManager().getDefaultSensor(Sensor.TYPE_RELATIVE_HUMIDITY);
		// Delivers one event, with values[0] set to percent, to every listener registered for the
		// sensor. The timestamp is fixed at 1.
		shadowOf(sensorManager()).sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor, new float[] {percent}).setTimestamp(1).build());
	}

	static ShadowLocationManager location(Activity activity) {
		return shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE));
	}

	static Location fix(double latitude, double longitude) {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(latitude);
		fix.setLongitude(longitude);
		fix.setTime(System.currentTimeMillis());
		return fix;
	}

	/** Grants the location permission and turns GPS on. */
	static void gpsOn(Activity activity) {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		location(activity).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
	}

	/** GPS on, with a last known fix. */
	static void gpsFix(Activity activity, double latitude, double longitude) {
		gpsOn(activity);
		location(activity).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(latitude, longitude));
	}

	/** Runs the main looper, its clock and background work until done holds, at most 10 s of real time. */
	static void idleUntil(BooleanSupplier done) throws InterruptedException {
		// Each round runs 100 ms of looper time and then sleeps 50 ms of real time, so that other
		// threads such as HTTP calls can progress. The 200 rounds give at most 20 s of looper time
		// and 10 s of sleep. If done never holds, it returns quietly, and the caller's next
		// assertion reports the failure.
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(50);
		}
	}
}
