/*
 * Feeds readings from a shadow humidity sensor, which is added before every launch. It checks the
 * readout, the needle's animation target, the info dialog and source switching. It also checks
 * when a reset reading starts the review flow, which shows up in last_review_date. animate() runs
 * 6 s of looper time so that the needle's animation completes.
 */
package com.torlenex.android.dshygrometer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** The sensor's humidity, reset and the review flow. */
@RunWith(RobolectricTestRunner.class)
public class SensorTest {

	private SharedPreferences prefs;

	@Before
	public void setUp() {
		prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		Device.addHumiditySensor();
	}

	private static void animate() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
	}

	@Test
	public void firstReadingSwingsTheNeedleAndTheReadoutOpensTheInfo() throws Exception {
		Main main = (Main) Device.launcher().setup().get();
		Device.readHumidity(65.996f);
		Device.readHumidity(20f);

		// Only the first reading is taken: 65.996 rounds to "66 %" and the later 20 is ignored.
		assertEquals("66 %", Device.text(main, R.id.readout));
		assertEquals("humidity sensor", Device.text(main, R.id.source_report));
		// The needle turns 180° for 100 %, so 65.996 × 1.8 ≈ 118.79°. The value is read from the
		// animation's private mToDegrees field.
		assertEquals(65.996f * 180 / 100, (float) ReflectionHelpers.getField(main.findViewById(R.id.black_shield).getAnimation(), "mToDegrees"), 0.001f);

		main.findViewById(R.id.humidity_report_holder).performClick();
		Dialog info = ShadowDialog.getLatestDialog();
		assertEquals(main.getString(R.string.sensor_value_shown), ((TextView) info.findViewById(R.id.msg)).getText().toString());

		// To the weather service and back: the sensor's readings count again.
		RadioGroup source = main.findViewById(R.id.radio_group);
		source.check(R.id.weather_service_humidity);
		// Checking the weather source and then the device source again re-arms the sensor, so 40
		// is shown.
		source.check(R.id.device_humidity);
		Device.readHumidity(40f);
		assertEquals("40 %", Device.text(main, R.id.readout));
	}

	@Test
	public void resetTakesANewReadingThenTheReviewFlowRunsAfterThreeUses() throws Exception {
		// A launch with no last_startup counts a use, which takes the count from 2 to 3.
		prefs.edit().putInt("use_count", 2).commit();
		Main main = (Main) Device.launcher().setup().get();
		Device.readHumidity(50f);
		animate();
		// The first reading's swing leaves no review date; only the reading after a reset starts
		// the flow.
		assertEquals(0, prefs.getLong("last_review_date", 0));

		main.findViewById(R.id.reset).performClick();
		Device.readHumidity(30f);
		assertEquals("30 %", Device.text(main, R.id.readout));
		animate();
		assertEquals(System.currentTimeMillis(), prefs.getLong("last_review_date", 0), 60000);
	}

	@Test
	public void noReviewWithFewerUsesOrWithinAWeek() throws Exception {
		// Fresh preferences give too few uses, so a reading after reset starts no review.
		Main main = (Main) Device.launcher().setup().get();
		main.findViewById(R.id.reset).performClick();
		Device.readHumidity(30f);
		animate();
		assertEquals(0, prefs.getLong("last_review_date", 0));

		// Six days back is within a week, so even with 5 uses the date is left as it was.
		long lastReview = System.currentTimeMillis() - 6L * 24 * 3600 * 1000;
		prefs.edit().putInt("use_count", 5).putLong("last_review_date", lastReview).commit();
		main.findViewById(R.id.reset).performClick();
		Device.readHumidity(30f);
		animate();
		assertEquals(lastReview, prefs.getLong("last_review_date", 0));
	}
}
