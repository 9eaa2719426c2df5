/*
 * Launches Main through the manifest's launcher intent with preferences preset. It then checks the
 * window flags, the toolbar menu, the meter's width and the use counter.
 */
package com.torlenex.android.dshygrometer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.WindowManager;

import androidx.appcompat.widget.Toolbar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The start. */
@RunWith(RobolectricTestRunner.class)
public class MainTest {

	@Test
	public void launchesFullScreenWithItsMeterAndCountsAUseAfterAnHour() throws Exception {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		// last_startup is set 3,700,000 ms back, 100 s past an hour, so this start counts:
		// use_count goes from 2 to 3.
		prefs.edit().putInt("use_count", 2).putLong("last_startup", System.currentTimeMillis() - 3700000).commit();

		Activity main = Device.launcher().setup().get();

		assertTrue(main instanceof Main);
		assertNotEquals(0, main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// The toolbar is the action bar: it holds the menu.
		assertNotNull(((Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(R.id.help));
		// The meter body and the shield are sized to 90% of the screen width, truncated to int;
		// for example, a width of 320 px gives 288.
		int meter = (int) (main.getResources().getDisplayMetrics().widthPixels * 0.9);
		assertEquals(meter, main.findViewById(R.id.meter_body).getWidth());
		assertEquals(meter, main.findViewById(R.id.black_shield).getWidth());
		assertEquals(3, prefs.getInt("use_count", 0));

		// A start within the hour counts no use.
		Device.launcher().setup();
		// The first start stored last_startup as now, and preferences persist within a test, so
		// the second start leaves the count at 3.
		assertEquals(3, prefs.getInt("use_count", 0));
	}
}
