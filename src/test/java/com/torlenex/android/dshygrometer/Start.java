/*
 * Builds the launcher activity without creating it, so the chosen device state exists before
 * onCreate. That state is either a humidity sensor, or granted GPS plus a local weather server. It
 * then runs setup, feeds the reading or the fix, and waits for readout text plus 8 s more. Last,
 * it prints the three readouts and draws the window into a PNG.
 */
package com.torlenex.android.dshygrometer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import weather.WeatherServer;

/**
 * The README's start: `mvn -q test -Dtest=Start`. Runs the app as Android would, under Robolectric,
 * prints what the screen shows and writes it to target/screen.png. -Dhumidity=N gives the device a
 * humidity sensor reading N %; -Dlat=.. -Dlon=.. give it no sensor but a GPS fix there once the screen is up, with the
 * weather stand-in answering.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp")
public class Start {

	@Test
	public void start() throws Exception {
		ActivityController<? extends Activity> controller = Device.launcher();
		Activity activity = controller.get();
		String humidity = System.getProperty("humidity");
		String latitude = System.getProperty("lat");
		WeatherServer server = null;
		if (humidity != null) {
			Device.addHumiditySensor();
		}
		if (latitude != null) {
			Device.gpsOn(activity);
			// false lets the first weather service answer; WeatherTest passes true to make that
			// service fail. The server is stopped once the readout is in.
			server = new WeatherServer(false);
		}
		controller.setup();
		// The screen's first frame, then the GPS fix.
		shadowOf(Looper.getMainLooper()).idle();
		if (latitude != null) {
			// The fix is sent as a live location update after the first frame, not as a last known
			// location. lon must be given along with lat, or parseDouble throws.
			Device.location(activity).simulateLocation(Device.fix(Double.parseDouble(latitude), Double.parseDouble(System.getProperty("lon"))));
		}
		if (humidity != null) {
			Device.readHumidity(Float.parseFloat(humidity));
		}
		TextView readout = activity.findViewById(R.id.readout);
		// Waits until a reading has reached the readout, for at most 10 s of sleep. If none
		// arrives, the prints below show empty values.
		Device.idleUntil(() -> readout.length() > 0);
		// The needle's swing, then the drop and the readouts' fading.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
		if (server != null) {
			server.stop();
		}

		System.out.println("Humidity: " + Device.text(activity, R.id.readout));
		System.out.println("Source: " + Device.text(activity, R.id.source_report));
		System.out.println("Temperature: " + Device.text(activity, R.id.temperature_readout));

		// Drawn at the clock's present time, so that the animations show where they stand.
		View screen = activity.getWindow().getDecorView();
		ReflectionHelpers.setField(ReflectionHelpers.getField(screen, "mAttachInfo"), "mDrawingTime", SystemClock.uptimeMillis());
		// The bitmap matches the decor view, whose size follows the 360×720 dp qualifier.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			// PNG is lossless, so the quality of 100 is ignored. The target directory must exist
			// under the working directory.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen: target/screen.png");
	}
}
