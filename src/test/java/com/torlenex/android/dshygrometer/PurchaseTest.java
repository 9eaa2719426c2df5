/*
 * Each test goes from Main through the purchase menu item to PurchaseApp and a tap on Buy.
 * PlayBilling answers unpaid, or paid after answerPaidForTest(true). A later launch of Main then
 * shows what the recorded purchase changed. The billing switch is static and is reset after each
 * test.
 */
package com.torlenex.android.dshygrometer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import billing.PlayBilling;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The purchase, and a bought app. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {

	@After
	public void tearDown() {
		PlayBilling.answerPaidForTest(false);
	}

	/** Main, then PurchaseApp from its menu, and a tap on Buy. */
	private static PurchaseApp buy() throws Exception {
		Main main = (Main) Device.launcher().setup().get();
		shadowOf(main).clickMenuItem(R.id.purchase);
		Intent started = shadowOf(main).getNextStartedActivity();
		assertEquals(PurchaseApp.class.getName(), started.getComponent().getClassName());
		PurchaseApp purchase = (PurchaseApp) Device.build(started).setup().get();
		purchase.findViewById(R.id.buy).performClick();
		return purchase;
	}

	private static boolean hasPurchaseItem(Activity main) {
		return ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(R.id.purchase) != null;
	}

	@Test
	public void unpaidRecordsNothingAndTheAdsStay() throws Exception {
		PurchaseApp purchase = buy();

		// Unpaid sets only the status text and records nothing. The next Main therefore keeps both
		// ad views and the purchase item.
		assertEquals(purchase.getString(R.string.purchase_not_made), ((TextView) purchase.findViewById(R.id.purchase_status)).getText().toString());
		Main main = (Main) Device.launcher().setup().get();
		assertEquals(2, ((ViewGroup) main.findViewById(R.id.ad_layout)).getChildCount()); // the house image and the banner
		assertTrue(hasPurchaseItem(main));
	}

	@Test
	public void paidIsRecordedAndMainThenShowsNoAdsAndBackClosesAtOnce() throws Exception {
		PlayBilling.answerPaidForTest(true);
		PurchaseApp purchase = buy();

		// The success dialog is up, and dismissing it is what finishes PurchaseApp.
		assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.close_button));
		SQLiteDatabase db = purchase.openOrCreateDatabase("purchaseDb", Context.MODE_PRIVATE, null);
		// Reads the row that PurchaseApp inserted; only productId is checked.
		try (Cursor row = db.rawQuery("SELECT productId FROM history", null)) {
			row.moveToFirst();
			assertEquals("purchase_ads3", row.getString(0));
		}
		db.close();

		// The history row alone marks the app as bought.
		purchase.getSharedPreferences("purchase_pref", 0).edit().clear().commit();
		// This baseline count lets the Back below prove that it adds no event.
		int events = j1.f_2.a().events.size();
		Main main = (Main) Device.launcher().setup().get();
		// With the app bought, ad_layout keeps a single child and the house image is gone.
		assertEquals(1, ((ViewGroup) main.findViewById(R.id.ad_layout)).getChildCount());
		assertEquals(View.GONE, main.findViewById(R.id.ad_image).getVisibility());
		// The purchase item is left out of the toolbar menu.
		assertFalse(hasPurchaseItem(main));
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(main.isFinishing());
		// Back finishes at once and adds nothing to the events list.
		assertEquals(events, j1.f_2.a().events.size());
	}
}
