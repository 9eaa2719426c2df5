/*
 * Runs one purchase of PRODUCT_ID each time Buy is tapped. PlayBilling.purchase answers with an
 * order id or null. Null only sets purchase_status and leaves the screen open. An order id is
 * written to the history table and then to the preference, and only after that does the success
 * dialog appear. Dismissing that dialog in any way finishes the activity.
 */
package com.torlenex.android.dshygrometer;

import android.app.Dialog;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import billing.PlayBilling;

import java.util.Date;

/**
 * Offers the ad-free purchase. A purchase made is recorded where Main reads it: a history row in
 * purchaseDb (the schema Main creates) and appIsPurchased in purchase_pref.
 */
public class PurchaseApp extends AppCompatActivity {

	private static final String PRODUCT_ID = "purchase_ads3";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.purchase_app);
		findViewById(R.id.buy).setOnClickListener(v -> buy());
	}

	private void buy() {
		String orderId = PlayBilling.purchase(this, PRODUCT_ID);
		if (orderId == null) {
			((TextView) findViewById(R.id.purchase_status)).setText(R.string.purchase_not_made);
			return;
		}

		// The history table must already exist in purchaseDb, or execSQL throws. The row stores
		// state 0, an empty developerPayload and the purchase time in epoch milliseconds.
		SQLiteDatabase db = getApplicationContext().openOrCreateDatabase("purchaseDb", Context.MODE_PRIVATE, null);
		db.execSQL("INSERT OR REPLACE INTO history(_id, state, productId, developerPayload, purchaseTime) VALUES (?, ?, ?, ?, ?)",
				new Object[] {orderId, 0, PRODUCT_ID, "", new Date().getTime()});
		db.close();
		// commit writes synchronously, so a Main started right after reads the flag.
		getSharedPreferences("purchase_pref", 0).edit().putBoolean("appIsPurchased", true).commit();

		final Dialog dialog = new Dialog(this, R.style.Purchase_Dialog_Theme);
		dialog.setContentView(R.layout.purchase_successful_dialog);
		((TextView) dialog.findViewById(R.id.title)).setText(R.string.purchase_successful);
		((TextView) dialog.findViewById(R.id.msg)).setText(R.string.purchase_successful_msg);
		dialog.findViewById(R.id.close_button).setOnClickListener(v -> dialog.dismiss());
		dialog.setOnDismissListener(d -> finish());
		dialog.show();
	}
}
