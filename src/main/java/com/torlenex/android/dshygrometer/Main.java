/*
 * Shows relative humidity on a dial, from one reading of the device humidity sensor or, when there
 * is no sensor or the user picks the weather source, from a web weather service queried at the
 * device's location. Location can arrive through a fused client callback, a one-shot last
 * location, GPS updates, or LocationPoller's fallback to last known fixes, and each path ends in
 * GpsLocationListener.onLocationChanged, which starts a WeatherTask that writes humidity and
 * temperatureKelvin back into the activity. The value -1 in humidity means nothing has been
 * fetched yet and gates most of these paths, while sourceMode and sensorRegistered decide which
 * source applies. Results are drawn by rotateNeedle and showHumidity. Flags such as
 * locationDialogShown keep each prompt from repeating, and banner, interstitial and review
 * requests hang off the lifecycle callbacks.
 */
package com.torlenex.android.dshygrometer;

import android.Manifest;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.OvershootInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import i2.a_2;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import org.json.JSONException;
import org.json.JSONObject;

import x1.i_2;
import x1.l_2;

/**
 * Registers itself as the SensorEventListener for the humidity sensor; onSensorChanged takes a
 * single reading and then unregisters, so the sensor is only listened to between a registration
 * and the first event after it.
 */
public class Main extends AppCompatActivity implements SensorEventListener {

	private LocationManager locationManager;
	private GpsLocationListener locationListener;
	private FusedLocationCallback locationCallback;
	private p3.b_2 fusedLocationClient;
	private ConnectivityReceiver connectivityReceiver;
	private LocationPoller locationPoller;
	private WeatherTask weatherTask;
	private Runnable adRequestRunnable;
	private SensorManager sensorManager;
	private Sensor humiditySensor;
	private double altitude = -9999;
	private int screenWidth;
	private ImageView waterDrop;
	private ImageView blackShield;
	private RotateAnimation needleAnimation;
	private View humidityReportHolder;
	private TextView humidityReadout;
	private TextView sourceReport;
	private RadioGroup radioGroup;
	private View temperatureReportHolder;
	private TextView temperatureReadout;
	private Dialog progressDialog;
	private boolean networkDialogShown = false;
	/**
	 * Weather-source humidity in percent, -1 until WeatherTask stores a parsed value. Once set it
	 * is kept, so switching back to the weather source or resuming redraws from it instead of
	 * fetching again.
	 */
	private double humidity = -1;
	/**
	 * Last device-sensor reading, kept apart from humidity so a sensor reading never overwrites
	 * the weather value that the -1 checks depend on.
	 */
	private double sensorHumidity = 0;
	private final Handler handler = new Handler();
	private i_2 adView;
	private View adImage;
	/**
	 * Set after the first sensor event is drawn so later events are ignored; cleared by
	 * restartMeter and by choosing the device source, just before the listener is registered
	 * again.
	 */
	private boolean sensorReadDone = false;
	private boolean adLoaded = false;
	/**
	 * Counts Back presses while the progress dialog is up; only its value modulo 3 matters.
	 */
	private int backPressCount = 0;
	private boolean providerAlertShown = false;
	private boolean windowFeatureRequested = false;
	/**
	 * Result of registerListener in onResume; false means there is no usable sensor, and onResume
	 * then hides the source selector and forces sourceMode to 1.
	 */
	private boolean sensorRegistered = false;
	/**
	 * True once a WeatherTask has been started for the current request, so later fixes only update
	 * coordinates; cleared when the weather source is chosen and when a task ends with no value.
	 */
	private boolean weatherRequested = false;
	private boolean purchased = false;
	private boolean paused = false;
	private int sourceMode = 0; //mode = 0 = device sensor, mode 1 = weather service
	/**
	 * Coordinates start at -9999 and are overwritten by every accepted fix; WeatherTask reads them
	 * when it builds its request URLs.
	 */
	private double latitude = -9999;
	private double longitude = -9999;
	/**
	 * Both services are normalised to kelvin here, so display code converts from one unit; -1
	 * means no temperature yet and leaves the readout untouched.
	 */
	private double temperatureKelvin = -1;
	private boolean locationDialogShown = false;
	private boolean gpsDialogShown = false;
	/**
	 * Set by requestSingleLocation. Until then FusedLocationCallback only records coordinates and
	 * does not forward fixes to the listener.
	 */
	private boolean locationStarted = false;
	/**
	 * Set only by restartMeter(0), which only reset calls, so a review request can only follow a
	 * user reset.
	 */
	private boolean reviewEligible = false;
	private a_2 interstitialAd;

	// Convert dp to pixels.
	private static float dpToPx(float dp, Context context) {
		// Scales by densityDpi over DENSITY_DEFAULT (160). The int is cast to float before
		// dividing so fractional densities survive: 14 dp at 240 dpi is 14 * 1.5 = 21 px, and at
		// 480 dpi it is 42 px.
		return dp * ((float) context.getResources().getDisplayMetrics().densityDpi / DisplayMetrics.DENSITY_DEFAULT);
	}


	/**
	 * Uses wall-clock milliseconds. Example: last start at 10:00 and a new start at 10:30 leaves
	 * use_count unchanged; a start at 11:30 adds one. use_count is read later by the review gate,
	 * which needs at least 3.
	 */
	private void recordAppStart() {

		// Counts a new use when more than an hour has passed since the last start.

		SharedPreferences sharedPreferences =  PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

		long time = new Date().getTime();

		long lastSavedTime = sharedPreferences.getLong("last_startup", 0);

		// Starts closer together than an hour do not count as a new use.
		if (time - lastSavedTime > DateUtils.HOUR_IN_MILLIS) {
			int count = sharedPreferences.getInt("use_count", 0);
			++count;
			sharedPreferences.edit().putInt("use_count", count).commit();
		}

		// Written on every start, counted or not, so the hour is measured from the most recent
		// start; starting every 40 minutes never counts a new use.
		sharedPreferences.edit().putLong("last_startup", time).commit();

	}

	/**
	 * mode is the source captured when the value was drawn. In mode 1 the message reports a
	 * missing sensor when there is none or it failed to register, otherwise that the weather value
	 * is shown although a sensor exists.
	 */
	private void showHumidityInfo(int mode, View v) {
		// mode 1 = weather service, otherwise device sensor.
		String message = null;

		if (mode == 1) {

			if (humiditySensor == null || !sensorRegistered) {
				message = getString(R.string.humidity_sensor_absent);
			}

			else if (sensorRegistered) {
				message = getString(R.string.weather_service_shown);
			}

		}
		else {
			message = getString(R.string.sensor_value_shown);
		}

		if (message != null) {

			// Reuses the purchase dialog's theme and layout, replacing its title and message text.
			final Dialog dialog = new Dialog(Main.this, R.style.Purchase_Dialog_Theme);
			dialog.setContentView(R.layout.purchase_successful_dialog);
			TextView title = dialog.findViewById(R.id.title);
			title.setText(R.string.humidity_info);
			TextView msg = dialog.findViewById(R.id.msg);
			msg.setText(message);
			dialog.findViewById(R.id.close_button).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			dialog.show();
		}
	} //End showHumidityInfo

	/**
	 * Lets the user switch between Celsius and Fahrenheit; the choice is saved to temp_pref at
	 * once and the readout is redrawn only when the dialog closes.
	 */
	private void showTemperatureInfo(View v) {
		final Dialog dialog = new Dialog(Main.this, R.style.Purchase_Dialog_Theme);
		dialog.setContentView(R.layout.temperature_info_dialog);
		dialog.findViewById(R.id.close_button).setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		RadioGroup tempRadioGroup = dialog.findViewById(R.id.radio_group);
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		String temperatureMode = prefs.getString("temp_pref", "C");
		// Any stored value other than "C" checks the Fahrenheit button; with no stored value the
		// default is C.
		tempRadioGroup.check(temperatureMode.equals("C") ? R.id.celsius_butt : R.id.fahr_butt);
		// One-element array because the anonymous listeners can only capture effectively final
		// locals. The change listener is attached after check(), so the preselection itself does
		// not mark a change.
		final boolean[] userChanged = {false};

		tempRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				userChanged[0] = true;

				switch(checkedId){

					case R.id.celsius_butt:
						prefs.edit().putString("temp_pref", "C").commit();
						break;

					case R.id.fahr_butt:
						prefs.edit().putString("temp_pref", "F").commit();
						break;

				}

			}

		}); //End radio group listener

		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {

				if (userChanged[0]) {

					// -1 means no service has reported a temperature, so the readout is left as it
					// is.
					if (temperatureKelvin != -1) {

						String temperatureMode = prefs.getString("temp_pref", "C");

						if (temperatureMode.equals("C")) {
							// Rounds to one decimal: 295.0 K gives 21.85, times 10 rounds to 219,
							// divided by 10 gives 21.9.
							double tempCelsius = temperatureKelvin - 273.15;
							tempCelsius = Math.round(tempCelsius * 10);
							tempCelsius = tempCelsius/10;
							temperatureReadout.setText(tempCelsius + " \u00B0C");
						}

						else {
							// Fahrenheit is shown as a whole number: 295.0 K gives 21.85 * 9 / 5 +
							// 32 = 71.33, rounded to 71.
							int tempFahrenheit = (int) Math.round(((temperatureKelvin - 273.15) * 9) / 5 + 32);
							temperatureReadout.setText(tempFahrenheit + " \u00B0F");
						}

					}
				}
			}
		});


		dialog.show();

	}  //End showTemperatureInfo


	/**
	 * Method-reference target of the privacy dialog's dismiss listener, so every way of closing
	 * it, button or Back when cancelable, reaches this call.
	 */
	private void onPrivacyDismissed(DialogInterface dialog) {
		// Show the interstitial, if one is loaded and the waiting period has passed.
		showInterstitialAd();
	}


	/**
	 * The callback's a clears interstitialAd and b stores the delivered object; showInterstitialAd
	 * returns early while the field is null, so a failed load leaves nothing to show until another
	 * load succeeds.
	 */
	private void loadInterstitialAd() {

		// Request a new interstitial ad.
		a_2.b(
					Main.this,
					"ca-app-pub-0000000000000000/1111111111",
					new x1.f_2.a_2().c(),
					new i2.b_2() {

						@Override
						public void a(x1.m_2 adError) {

							interstitialAd = null;
						}

						@Override
						public void b(a_2 ad) {

							interstitialAd = ad;

						}

					});

	}

	/**
	 * Returns early when a humidity value exists or a progress dialog is already showing, so the
	 * many callers (poller starts, connectivity changes, prompt fragments) can call it without
	 * stacking dialogs.
	 */
	private void showProgressDialog() {
		if (humidity != -1) {
			return;
		}

		if (progressDialog != null && progressDialog.isShowing()) return;
		progressDialog = new Dialog(Main.this);
		progressDialog.setCancelable(false);
		progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		progressDialog.setContentView(R.layout.progress_layout);
		progressDialog.show();

		ImageView shield = progressDialog.findViewById(R.id.progress_bar_shield);
		// Slides the shield from its own position to one full width to the right every 2 seconds,
		// repeating until the dialog goes away.
		TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
		translateAnimation.setFillAfter(false);
		translateAnimation.setDuration(2000);
		translateAnimation.setRepeatCount(Animation.INFINITE);
		shield.startAnimation(translateAnimation);

		progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

				if (keyCode == KeyEvent.KEYCODE_BACK) { //Trap Back button

					// Presses cycle through three states: count 0 shows the toast, 1 does nothing,
					// 2 dismisses, 3 shows the toast again. Returning true consumes every Back
					// press, so only the third one closes the non-cancelable dialog.
					if (backPressCount%3 == 0) {
						Toast.makeText(Main.this, "Press Back Again To Close", Toast.LENGTH_LONG).show();
					}

					else if (backPressCount%3 == 2) {
						dialog.dismiss();
					}

					++backPressCount;

					return true;
				}

				return false;
			}
		});

	}

	/**
	 * getActiveNetworkInfo returns null when there is no default network, which counts as not
	 * connected.
	 */
	public boolean isNetworkConnected() {
		ConnectivityManager connMgr = (ConnectivityManager)
				getSystemService(Main.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		if (networkInfo != null && networkInfo.isConnected()) {

			return true;
		} else {

			return false;
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 41 is used for Help, About, the share chooser and the other-apps screen, so
		// returning from any of them tries an interstitial.
		if (requestCode == 41) {
			showInterstitialAd();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView; the flag is an instance field, so
		// each new activity instance requests it again.
		if (!windowFeatureRequested) {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
			windowFeatureRequested = true;
		}
		setContentView(R.layout.main);

		recordAppStart();

		Toolbar myChildToolbar = findViewById(R.id.toolbar);
		setSupportActionBar(myChildToolbar);

		locationListener = new GpsLocationListener(this);
		locationCallback = new FusedLocationCallback(this);
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

		v2.e_2 apiAvailability = v2.e_2.o();
		if (apiAvailability.g(this) == 0) { // 0 means Play services are available
			final p3.b_2 client = p3.f_2.a(this);
			// The client is adopted only in the success listener of the task returned for it;
			// until then fusedLocationClient stays null and callers fall back to LocationManager
			// GPS updates.
			apiAvailability.l(client).addOnSuccessListener(new OnSuccessListener<Void>() {
				@Override
				public void onSuccess(Void result) {
					if (fusedLocationClient == null) {
						fusedLocationClient = client;
					}
					// Updates start only while no humidity is known, so a resume after a
					// successful fetch does not restart them here.
					if (fusedLocationClient != null && humidity == -1)
						startLocationUpdates();
				}
			});
		}
		connectivityReceiver = new ConnectivityReceiver(this);
		humidityReportHolder = findViewById(R.id.humidity_report_holder);
		sourceReport = findViewById(R.id.source_report);
		temperatureReportHolder = findViewById(R.id.temperature_report_holder);
		temperatureReadout = findViewById(R.id.temperature_readout);

		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		// The dial pieces are made square at 90% of this width: a 1080 px screen gives 972 px.
		screenWidth = displaymetrics.widthPixels;

		adRequestRunnable = new AdRequestRunnable(this);
		RelativeLayout.LayoutParams params;

		ImageView meterBody = findViewById(R.id.meter_body);
		params = (RelativeLayout.LayoutParams ) meterBody.getLayoutParams();
		params.height = (int) (screenWidth * 0.9);
		params.width = (int) (screenWidth * 0.9);

		blackShield = findViewById(R.id.black_shield);
		params = (RelativeLayout.LayoutParams ) blackShield.getLayoutParams();
		params.width = params.height = (int) (screenWidth * 0.9);

		waterDrop = findViewById(R.id.water_drop);
		params = (RelativeLayout.LayoutParams ) waterDrop.getLayoutParams();
		params.width = params.height = (int) (screenWidth * 0.9);

		sensorManager = (SensorManager) Main.this.getSystemService(Context.SENSOR_SERVICE);

		if (sensorManager != null)
			humiditySensor = sensorManager.getDefaultSensor(Sensor.TYPE_RELATIVE_HUMIDITY);

		humidityReadout = findViewById(R.id.readout);

		params = (RelativeLayout.LayoutParams) humidityReportHolder.getLayoutParams();
		// Places the readout half a dial height down plus 14 dp: at 1080 px wide and 480 dpi that
		// is 486 + 42 = 528 px.
		params.topMargin = (int) (screenWidth*0.9*.5) + (int) dpToPx(14, Main.this);


		radioGroup = findViewById(R.id.radio_group);

		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {

				// Stops the running animations and detaches the needle listener so the end of an
				// old rotation cannot start the fade and drop sequence for the previous source.
				waterDrop.clearAnimation();
				humidityReportHolder.clearAnimation();
				temperatureReportHolder.clearAnimation();
				blackShield.clearAnimation();

				if (needleAnimation != null)
				needleAnimation.setAnimationListener(null);

				switch(checkedId){

				// Chooses which prompt or action applies: offline with no value shows the network
				// prompt, online without permission shows the permission prompt, GPS off shows the
				// GPS prompt, and a value already fetched is simply redrawn. Each prompt appears
				// once until the device source is chosen again.
				case R.id.weather_service_humidity:
					sourceMode = 1;
					boolean gpsProviderEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
					// Cleared so the next accepted fix may start a fresh WeatherTask.
					weatherRequested = false;
					DialogFragment dlgFrag;

					if (isNetworkConnected()) {

						if (humidity == -1) {

							if (!hasLocationPermission()) {

								if (!locationDialogShown) {
									dlgFrag = new PromptDialogFragment(Main.this, 1);
									dlgFrag.show(getSupportFragmentManager(), "");
								}

							}

							else {

								try {
									requestSingleLocation();
								}

								catch (SecurityException ex) {

								}

								// The poller and progress dialog only start when the GPS provider
								// is on; otherwise the GPS prompt is shown instead.
								if (gpsProviderEnabled) {
									if (locationPoller == null) {
										locationPoller = new LocationPoller(Main.this);
									}
									locationPoller.start();
									showProgressDialog();
								}

								else {

									if (!gpsDialogShown) {
										dlgFrag = new PromptDialogFragment(Main.this, 3);
										dlgFrag.show(getSupportFragmentManager(), "");
									}
								}
							}
						}

						else {
							// 180 degrees spans 0 to 100 percent, so 65% turns the needle 117
							// degrees.
							rotateNeedle(0, (float) (humidity * 180 / 100), 2000, 0);
							showHumidity(humidity, humidityReadout, 1);
						}
					}

					else {
						if (humidity == -1) {

							if (!networkDialogShown) {
								dlgFrag = new PromptDialogFragment(Main.this, 2);
								dlgFrag.show(getSupportFragmentManager(), "");
							}
						}

						else {
							rotateNeedle(0, (float) (humidity * 180 / 100), 2000, 0);
							showHumidity(humidity, humidityReadout, 1);
						}
					}

					break;

				// Resets all three prompt flags, so going back to the weather source can show its
				// prompts again, and re-registers the sensor for one new reading.
				case R.id.device_humidity:
					sensorReadDone = false;
					locationDialogShown = false;
					gpsDialogShown = false;
					networkDialogShown = false;
					sourceMode = 0;
					sensorManager.registerListener(Main.this, humiditySensor, SensorManager.SENSOR_DELAY_UI);

					break;
				}

			}

		}); //End radio group listener

		// Purchase state comes from two places: the purchase_pref flag and the local history
		// table.
		SharedPreferences mPrefs = getSharedPreferences("purchase_pref", 0);
		purchased = mPrefs.getBoolean("appIsPurchased", false);

		SQLiteDatabase db = getApplicationContext().openOrCreateDatabase("purchaseDb", Context.MODE_PRIVATE, null);

		// Creating the table when missing means the query works on first run, when it simply
		// returns no rows and moveToFirst is false.
		db.execSQL("CREATE TABLE IF NOT EXISTS history(_id TEXT PRIMARY KEY, state INTEGER, productId TEXT, developerPayload TEXT, purchaseTime INTEGER)");

		String productId = "";
		String query = "SELECT * FROM history";
		Cursor c = db.rawQuery(query, null);


		if (c.moveToFirst()) {
			while (productId == "") {

				productId = c.getString(c.getColumnIndex("productId"));

				if (productId.equals("purchase_ads3")) {
					break;
				}
				c.moveToNext();
			}
		}

		// purchase_ads3 is the stored product ID that sets purchased, in addition to the
		// preference flag.
		if (productId.equals("purchase_ads3")) {
			purchased = true;
		}

		c.close();
		db.close();



		RelativeLayout adLayout = findViewById(R.id.ad_layout);
		adImage = findViewById(R.id.ad_image);


			// When not purchased, the banner view is created and added and the first interstitial
			// is requested; the banner's own request is posted later from onStart through
			// adRequestRunnable.
			if (purchased) {
				adImage.setVisibility(View.GONE);
			}

			else {
				j1.f_2.c(Main.this);
				adView = new i_2(Main.this);
				adView.setAdSize(x1.g_2.i);
				adView.setAdUnitId("ca-app-pub-0000000000000000/2222222222");
				adLayout.addView(adView);

				// The placeholder image opens a store page while no banner is loaded;
				// BannerAdListener swaps visibility between the two.
				adImage.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {
						Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.torlenex.android.gpswaypointsnavigator"));
						startActivity(browserIntent);
					}
				});

				adView.setAdListener(new BannerAdListener());

				loadInterstitialAd();
			}


		if (adImage != null && purchased) {
			adImage.setClickable(false);
			adImage.setVisibility(View.GONE);
		}


	}  //End onCreate()

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		super.onCreateOptionsMenu(menu);
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.main, menu);
		// The purchase item is dropped from the menu once purchased is true.
		if (purchased) {
			menu.removeItem(R.id.purchase);
		}
		return true;
	}



	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (adView != null) {
			adView.a();
		}
		if (weatherTask != null)
		weatherTask.cancel(true);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Purchased users exit at once. Otherwise the app also exits at once when an interstitial
		// was recorded less than three minutes ago; only past that window is an event built and
		// handed to eventLogger before finishing.
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			if (purchased) {
				finish();
				return true;
			}

			// Close the app right away if the last interstitial was shown less than 3 minutes ago.

            SharedPreferences prefs =  PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

			long now = SystemClock.elapsedRealtime();
			long lastInterstitialTime = prefs.getLong("lastInterstitialTime", 0);
			// The variable is reused to hold the gap since the stored time, which
			// showInterstitialAd's callback e writes from elapsedRealtime. Example: stored
			// 1,000,000 and now 1,120,000 gives 120,000 ms, under 180,000, so the app finishes
			// directly.
			lastInterstitialTime = now - lastInterstitialTime;
			lastInterstitialTime = Math.abs(lastInterstitialTime);

			if (lastInterstitialTime < 3*60*1000) {
				finish();
				return true;
			}


			j1.t_2 analytics = j1.t_2.b();
			j1.t_2.a_2 eventAction = analytics.d();
			Date time = analytics.c();
			Location location = analytics.f();


			// Fixed tag set attached to the event together with the action, time and location
			// taken from analytics.
			HashSet<String> tags = new HashSet<String>();
			tags.add("weather");
			tags.add("humidity");
			tags.add("temperature");
			tags.add("meter");
			tags.add("meters");
			tags.add("thermometer");
			tags.add("environment");
			tags.add("science");
			tags.add("scientific");
			tags.add("tools");
			tags.add("gadgets");
			tags.add("travel");
			tags.add("vacation");

			j1.d_2 eventLogger = j1.f_2.a();
			eventLogger.b(analytics.h(eventAction).g(time).i(location).a(tags));
			eventLogger.a(this);


			finish();


			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Help, About, share and other apps all use request 41 so returning triggers
		// showInterstitialAd; the purchase screen does not. Privacy opens a cancelable dialog with
		// only a close button.
		switch (item.getItemId())
		{

		case R.id.purchase:
			Intent purchaseIntent = new Intent(this, PurchaseApp.class);
			startActivity(purchaseIntent);
			return true;

			case R.id.help:
				Intent helpIntent = new Intent(this, Help.class);
				startActivityForResult(helpIntent, 41);
				return true;

			case R.id.privacy:

				showPrivacyPolicy(true, false);
				return true;

			case R.id.about:

				Intent aboutIntent = new Intent(this, about.class);
				startActivityForResult(aboutIntent, 41);
				return true;

			case R.id.share:

			Intent shareIntent = new Intent(Intent.ACTION_SEND);
			shareIntent.setType("text/plain");
			shareIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
			shareIntent.putExtra(Intent.EXTRA_SUBJECT, "DS Hygrometer");
			shareIntent.putExtra(Intent.EXTRA_TEXT, "Check out DS Hygrometer.  Download from Google Play at https://play.google.com/store/apps/details?id=com.torlenex.android.dshygrometer");
			startActivityForResult(Intent.createChooser(shareIntent, "Share..."), 41);

			return true;

			case R.id.ds_apps:

			Intent dsapps = new Intent(this, OtherApps.class);
			startActivityForResult(dsapps, 41);
			return true;

		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPause() {
		// Releases what onResume set up: the banner call, the connectivity receiver, the sensor
		// listener, GPS updates, the poller and the fused callback.
		super.onPause();
		if (adView != null) {
			adView.c();
		}

		// Pairs with registerReceiver at the end of onResume; the two must stay balanced, since
		// unregistering a receiver that is not registered throws IllegalArgumentException.
		unregisterReceiver(connectivityReceiver);

		if (sensorManager != null)
		sensorManager.unregisterListener(Main.this);

		locationManager.removeUpdates(locationListener);

		if (locationPoller != null)
		locationPoller.stop();

		if (fusedLocationClient != null)
			fusedLocationClient.a(locationCallback);

		// paused makes the next onResume redraw through restartMeter(500) and, until then, keeps
		// onResume's no-sensor branch from opening the progress dialog.
		paused = true;
		waterDrop.clearAnimation();
		humidityReportHolder.clearAnimation();
		temperatureReportHolder.clearAnimation();
		blackShield.clearAnimation();

		if (needleAnimation != null)
			needleAnimation.setAnimationListener(null);

	}

	@Override
	public void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		// Code 7 comes from requestLocationPermission; nothing happens unless the first result is
		// a grant.
		if (requestCode == 7 && grantResults != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

			if (!sensorRegistered || humiditySensor == null) {
				radioGroup.setVisibility(View.GONE);
			}


			// After a grant, the weather fetch starts only when the weather source applies and no
			// value exists: one location request, then the poller with a progress dialog if GPS is
			// on, or the GPS prompt if it is off.
			if (!sensorRegistered || humiditySensor == null || sourceMode == 1) {

				if (humidity == -1) {

					try {
						if (hasLocationPermission()) {

							requestSingleLocation();

							boolean gpsProviderEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);


							if (gpsProviderEnabled) {
								// Skipped while a progress dialog shows, which also avoids posting
								// the poller a second time.
								if (progressDialog == null || !progressDialog.isShowing()) {
									showProgressDialog();
									if (locationPoller == null) {
										locationPoller = new LocationPoller(Main.this);
									}
									locationPoller.start();
								}
							}

							if (!gpsProviderEnabled && !gpsDialogShown) {
								DialogFragment dlgFrag = new PromptDialogFragment(Main.this, 3);
								dlgFrag.show(getSupportFragmentManager(), "");
							}
						}
					}

					catch (Exception ex) {

					}
				}
			}

		}

	}

	@Override
	public void onResume() {

		// Order matters: sensor registration sets sensorRegistered, which the permission prompt,
		// the no-sensor branch and the GPS prompt all read; the receiver is registered last.
		super.onResume();
		if (adView != null) {
			adView.d();
		}

		if (fusedLocationClient != null && humidity == -1) {
			// Makes the same a(locationCallback) call as onPause before startLocationUpdates, and
			// only while no humidity value exists.
			fusedLocationClient.a(locationCallback);
			startLocationUpdates();
		}

		if (humiditySensor == null || sensorManager == null) {
			sensorRegistered = false;
		}

		if (humiditySensor != null) {
			// registerListener returns false when it cannot register, and that becomes
			// sensorRegistered. While sensorReadDone is still true from an earlier reading, events
			// from this registration are ignored until restartMeter clears it.
			if (sensorManager != null)
				sensorRegistered = sensorManager.registerListener(Main.this, humiditySensor, SensorManager.SENSOR_DELAY_UI);

		}

		if (!sensorRegistered || sourceMode == 1) {
			if(!hasLocationPermission()) {

				if (!locationDialogShown) {
					DialogFragment dlgFrag = new PromptDialogFragment(Main.this, 1);
					dlgFrag.show(getSupportFragmentManager(), "");
				}
			}
		}

		boolean gpsProviderEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

		// Without a sensor the selector is hidden and the weather source is forced, then the fetch
		// chain starts if no value exists.
		if (!sensorRegistered) {

			radioGroup.setVisibility(View.GONE);
			sourceMode = 1;

			if (humidity == -1) {

				try {
					if (hasLocationPermission()) {
						requestSingleLocation();

						if (locationPoller == null) {
							locationPoller = new LocationPoller(Main.this);
						}
						locationPoller.start();

						if (!paused && gpsProviderEnabled) {
							if (progressDialog == null || !progressDialog.isShowing()) {
								showProgressDialog();
							}
						}
					}
				}

				catch (Exception ex) {

				}
			}
			if (!isNetworkConnected() && hasLocationPermission() && gpsProviderEnabled) {

				if (!networkDialogShown) {
					DialogFragment dlgFrag = new PromptDialogFragment(Main.this, 2);
					dlgFrag.show(getSupportFragmentManager(), "");
				}
			}
		}

		// providerAlertShown is only ever set, never cleared, so this GPS prompt from onResume
		// appears at most once per activity instance.
		if (!gpsProviderEnabled && !providerAlertShown && !sensorRegistered && hasLocationPermission()) {

			providerAlertShown = true;

			if(!gpsDialogShown) {
				DialogFragment dlgFrag = new PromptDialogFragment(Main.this, 3);
				dlgFrag.show(getSupportFragmentManager(), "");
			}
		}


		// paused is false on the first resume, so only a return from onPause redraws, with the
		// needle starting 500 ms late.
		if (paused) {
			restartMeter(500);
		}

		registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	@Override
	public void onSensorChanged(SensorEvent event) {

		// Takes one reading. Below 5 degrees (under about 2.8%) the needle jumps with duration 0;
		// otherwise it swings over 2 s. Example: 40% gives 72 degrees.
		if (event.sensor.getType() == Sensor.TYPE_RELATIVE_HUMIDITY) {

			if (!sensorReadDone) {
				sensorHumidity = event.values[0];

				float rotationDegrees = (float) (sensorHumidity*180/100);
				if (rotationDegrees < 5) {
					rotateNeedle(0, rotationDegrees, 0, 0);
				}
				else {
					rotateNeedle(0, rotationDegrees, 2000, 0);
				}

				showHumidity(sensorHumidity, humidityReadout, 0);
				sensorReadDone = true;
				// Unregistering after the first reading stops further events until restartMeter or
				// choosing the device source registers again.
				sensorManager.unregisterListener(Main.this);
			}

		}
	}

	@Override
	protected void onStart() {
		super.onStart();

		// Posts the banner request unless a banner already loaded or the app is purchased; onStop
		// removes pending posts, including the 30-second retry from BannerAdListener.
		if (!adLoaded && !purchased)
			handler.post(adRequestRunnable);

	}

	@Override
	protected void onStop() {
		super.onStop();
		handler.removeCallbacks(adRequestRunnable);
	}

	public boolean hasLocationPermission() {

		int permissionCheck = ContextCompat.checkSelfPermission(Main.this,
				Manifest.permission.ACCESS_FINE_LOCATION);
		if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
			return false;
		}

		return true;
	}

	/**
	 * The parameter hides the field. Rounding to hundredths and then dividing an int shows the
	 * floor: 57.6 becomes 5760 and then 57, while 57.996 becomes 5800 and then 58.
	 */
	public void showHumidity(double humidity, TextView humidityReadout, int mode) {
		humidity = Math.round(humidity*100);
		humidity = (int) humidity;
		humidityReadout.setText((int) (humidity/100) + " %");

		if (mode == 1) {
			sourceReport.setText(getString(R.string.weather_service));
		}

		else {
			sourceReport.setText(getString(R.string.humidity_sensor));
		}
		// mode is captured so the info dialog describes the source that produced the number on
		// screen; restartMeter removes both listeners, so taps do nothing until the next draw.
		humidityReportHolder.setOnClickListener(v -> showHumidityInfo(mode, v));


		temperatureReportHolder.setOnClickListener(v -> showTemperatureInfo(v));


	} //End showHumidity

	/**
	 * Results are delivered to locationCallback on the main looper, so FusedLocationCallback can
	 * touch views and fields directly; any exception from building or requesting is swallowed.
	 */
	public void startLocationUpdates() {
		if (fusedLocationClient == null) {
			return;
		}
		try {
			LocationRequest.Builder builder =
					new LocationRequest.Builder(0L);
			builder.c(1);
			builder.g(100);
			builder.f(Integer.MAX_VALUE);
			builder.b(Long.MAX_VALUE);
			builder.d(100L);
			LocationRequest locationRequest = builder.build();
			fusedLocationClient.d(locationRequest, locationCallback, Looper.getMainLooper());
		}
		catch (Exception e) {
			// Ignored.
		}
	}

	public void reset(View v) {
		// Delay 0 marks a user reset, the only path that sets reviewEligible.
		restartMeter(0);
	}

	public void requestLocationPermission() {
		// Request code 7 matches the check in onRequestPermissionsResult.
		ActivityCompat.requestPermissions(Main.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 7);
	}

	/**
	 * In device mode it re-arms one sensor reading; in weather mode or without a sensor it redraws
	 * the stored humidity after delay ms. With sourceMode 0 and no registered sensor both blocks
	 * run. paused is cleared at the end.
	 */
	public void restartMeter(long delay) {

		if (delay == 0) //This is a reset call
			reviewEligible = true;

		humidityReportHolder.setOnClickListener(null);
		temperatureReportHolder.setOnClickListener(null);

	    if (sourceMode == 0) { //Restart sensor reading if in device sensor mode

			waterDrop.clearAnimation();
			humidityReportHolder.clearAnimation();
			temperatureReportHolder.clearAnimation();
			blackShield.clearAnimation();

			if (needleAnimation != null)
				needleAnimation.setAnimationListener(null);

			sensorReadDone = false;
			sensorManager.registerListener(Main.this, humiditySensor, SensorManager.SENSOR_DELAY_UI);

		}


		if (!sensorRegistered || sourceMode == 1) { //Restart mechanical animation

			waterDrop.clearAnimation();
			humidityReportHolder.clearAnimation();
			temperatureReportHolder.clearAnimation();
			blackShield.clearAnimation();

			if (needleAnimation != null)
				needleAnimation.setAnimationListener(null);

			// Without a stored value nothing is redrawn; the fetch paths draw it when WeatherTask
			// finishes.
			if (humidity != -1) {
				rotateNeedle(0, (float) (humidity * 180 / 100), 2000, delay);
				showHumidity(humidity, humidityReadout, 1);
			}

		}

		paused = false;
	} //End restartMeter

	public float rotateNeedle(float rotationStart, float rotationEnd, int duration, long startOffset) {
		// The rotation is applied to blackShield around its centre, with the overshoot
		// interpolator swinging past the target and back.
		needleAnimation = new RotateAnimation(rotationStart, rotationEnd, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		needleAnimation.setDuration(duration);
		needleAnimation.setInterpolator(new OvershootInterpolator());
		needleAnimation.setFillEnabled(true);
		needleAnimation.setFillBefore(true);
		needleAnimation.setFillAfter(true); //critical step that won't allow needle to go back to starting point
		// The start offset lets restartMeter(500) delay the swing after a resume.
		needleAnimation.setStartOffset(startOffset);
		blackShield.startAnimation(needleAnimation);
		needleAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationEnd(Animation animation) {
				// When the swing ends, the readout fades in over 2.5 s while the drop slides down
				// one parent height and fades out in 0.9 s.
				Animation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 1.0f);
				translateAnimation.setFillAfter(true);
				translateAnimation.setDuration(1500);

				Animation alphaAnimation =  new AlphaAnimation(0.0f, 1.0f);
				alphaAnimation.setDuration(2500);
				alphaAnimation.setFillAfter(true);

				humidityReportHolder.startAnimation(alphaAnimation);

				// Temperature is only faded in for the weather source, since a sensor reading
				// brings no temperature.
				if (sourceMode == 1) {
					temperatureReportHolder.startAnimation(alphaAnimation);
				}

				Animation alphaAnimation2 =  new AlphaAnimation(1.0f, 0.0f);
				alphaAnimation2.setDuration(900);


				// AnimationSet(true) shares one interpolator; the fade finishes at 0.9 s while the
				// slide continues to 1.5 s, and fillAfter keeps the drop where it ended.
				AnimationSet set = new AnimationSet(true);
				set.setFillAfter(true);
				set.addAnimation(translateAnimation);
				set.addAnimation(alphaAnimation2);
				set.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {

					}

					@Override
					public void onAnimationRepeat(Animation animation) {

					}

					@Override
					public void onAnimationEnd(Animation animation) {

						// Three gates must pass: a user reset, use_count of at least 3, and more
						// than a week since the last request. Example: use_count 3 and last
						// request eight days ago proceeds.
						if (!reviewEligible)
							return;

						//1. Check SharedPreferences for the last time a review was requested.

						SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

						int useCount = prefs.getInt("use_count", 0);

						if (useCount < 3)
							return;

						long lastReviewTime = prefs.getLong("last_review_date", 0);
						long presentTime = new Date().getTime();
						long waitingPeriod = DateUtils.WEEK_IN_MILLIS;

						// The absolute difference keeps a clock set backwards from bypassing the
						// week-long wait.
						if (Math.abs(presentTime - lastReviewTime) <= waitingPeriod)
							return;

						//2. Request a review.

						u4.c_2 manager = u4.d_2.a(Main.this);
						Task<u4.b_2> request = manager.a();
						request.addOnCompleteListener(task -> launchReview(manager, prefs, presentTime, task));

						//End Invoking review API.


					}

					// Continues only when the first task succeeded, then starts the second task
					// with its result; saveReviewDate ignores task2's outcome, so presentTime is
					// stored whenever the second task completes.
					private void launchReview(u4.c_2 manager, SharedPreferences prefs, long presentTime, Task<u4.b_2> task) {
						if (task.isSuccessful()) {
							// We can get the ReviewInfo object
							u4.b_2 reviewInfo = task.getResult();
							Task<Void> flow = manager.b(Main.this, reviewInfo);
							flow.addOnCompleteListener(task2 -> saveReviewDate(prefs, presentTime, task2));
						}
					}

					private static void saveReviewDate(SharedPreferences prefs, long presentTime, Task<Void> task2) {
						prefs.edit().putLong("last_review_date", presentTime).commit();
					}
				});

				waterDrop.startAnimation(set);

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationStart(Animation animation) {

			}
		});

		return rotationEnd;

	} //End void rotateNeedle

	/**
	 * Holds Main weakly, so every callback first checks that the activity still exists.
	 */
	private static class GpsLocationListener implements LocationListener {

		private WeakReference<Main> activityRef;

		public GpsLocationListener(Main mainRef) {
			activityRef = new WeakReference<Main>(mainRef);
		}



		@Override
		public void onLocationChanged(Location location) {
			Main mainRef = activityRef.get();
			if (mainRef == null) return;

			// Fixes are dropped in device mode and while offline, so coordinates are not even
			// stored then.
			if (mainRef.sourceMode == 0) return;

			if (!mainRef.isNetworkConnected()) return;

			mainRef.longitude = location.getLongitude();
			mainRef.latitude = location.getLatitude();
			mainRef.altitude = location.getAltitude();

			// Only the first accepted fix starts a WeatherTask, or the first after one found
			// nothing. Later fixes only update the coordinates.
			if (!mainRef.weatherRequested) {
				mainRef.weatherTask = new WeatherTask(mainRef);
				mainRef.weatherTask.execute();
				mainRef.weatherRequested  = true;

				//Cancel locationUpdates
				mainRef.locationManager.removeUpdates(mainRef.locationListener);

			}
		}

		@Override
		public void onProviderDisabled(String provider) {
		}

		/**
		 * GPS turned on while this listener is registered: online, it shows the progress dialog
		 * and starts the poller when the weather source applies; offline, it shows the network
		 * prompt once if no value exists.
		 */
		@Override
		public void onProviderEnabled(String provider) {
			Main mainRef = activityRef.get();
			if (mainRef == null) return;

			if (mainRef.isNetworkConnected()) {

				if (!mainRef.sensorRegistered || mainRef.sourceMode == 1) {

				mainRef.showProgressDialog();

				if (mainRef.locationPoller == null) {
					mainRef.locationPoller = new LocationPoller(mainRef);
				}

				mainRef.locationPoller.start();

				}
			}

			else {

				if (!mainRef.sensorRegistered || mainRef.sourceMode == 1) {

					if (mainRef.humidity == -1) {

						if (!mainRef.networkDialogShown) {
							DialogFragment dlgFrag = new PromptDialogFragment(mainRef, 2);
							dlgFrag.show(mainRef.getSupportFragmentManager(), "");
						}
					}
				}

			}
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {

		}

	}

	private static class LocationPoller implements Runnable {  //Polls 3 times, one second apart, before using the last known location.

		private WeakReference<Main> activityRef;
		/**
		 * Created with the no-argument constructor, so it posts to the looper of the thread that
		 * built the poller, the main thread here.
		 */
		public Handler handler;
		private int pollCount = 0;

		public LocationPoller(Main mainRef) {
			activityRef = new WeakReference<Main>(mainRef);
			handler = new Handler();
		}


		/**
		 * The first run is immediate; stop resets pollCount, so the next start waits the full
		 * three polls again.
		 */
		public void start() {
			handler.post(this);
		}

		public void stop() {
			pollCount = 0;
			handler.removeCallbacks(this, null);
		}

		public void run () {
			Main mainRef = activityRef.get();
			if (mainRef == null) return;

			// Timeline: runs at 0, 1 and 2 s raise pollCount to 3; the run at about 3 s reads the
			// last known GPS fix, falling back to the network provider's, and forwards the first
			// non-null one.
			if (pollCount >= 3) {

				try {

					// Any exception from these lookups is swallowed and stop still runs, so the
					// poller never reschedules itself after the third poll.
					Location location = mainRef.locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);

					if (location != null) {
						mainRef.locationListener.onLocationChanged(location);
					}
					else {
						location = mainRef.locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

						if (location != null) {
							mainRef.locationListener.onLocationChanged(location);
						}
					}

				}

				catch (Exception getLastKnownException) {

				}

				stop();
			}

			else {
				++pollCount;
				handler.postDelayed(this, 1000);
			}
		}

	} //End LocationPoller

	/**
	 * doInBackground runs the requests off the main thread and writes humidity and
	 * temperatureKelvin straight into Main's fields; onPostExecute runs on the main thread, reads
	 * those fields and redraws.
	 */
	public static class WeatherTask extends AsyncTask<Void, Void, Double> {
		private WeakReference<Main> activityRef;

		/**
		 * The constructor passes the application context to s3.a_2.a and ignores any exception.
		 */
		private WeatherTask(Main mainRef) {
			activityRef = new WeakReference<Main>(mainRef);

			try {
				s3.a_2.a(activityRef.get().getApplicationContext());
			}
			catch (Exception ex) {
				// Ignored.
			}
		}



		/**
		 * True only when a service returned humidity between 0 and 100; false after the first
		 * request makes the fallback service run.
		 */
		private boolean weatherFound = false;


		final Double fetchWeather() {

			// onPostExecute reads the activity's fields, not this returned value.
			Double result = 0.0;
			Main mainRef = activityRef.get();
			if (mainRef == null) return result;
			String urlString = "https://api.openweathermap.org/data/2.5/weather?lat=" + mainRef.latitude + "&lon=" + mainRef.longitude + "&APPID=YOUR_OPENWEATHERMAP_APP_ID";




			URL url;
			InputStream inputStream = null;
			HttpsURLConnection urlConnection = null;

			try {

				url = new URL(urlString);

				urlConnection = (HttpsURLConnection) url.openConnection();

				// Two-second connect and read timeouts bound how long the progress dialog waits
				// before the fallback is tried.
				urlConnection.setReadTimeout(2000);
				urlConnection.setConnectTimeout(2000);

				urlConnection.setSSLSocketFactory((SSLSocketFactory) SSLSocketFactory.getDefault());

				urlConnection.connect();
				inputStream = urlConnection.getInputStream();

				if(inputStream != null){
					int i;
					StringBuilder buf = new StringBuilder();
					while((i=inputStream.read() ) != -1) {
						buf.append((char)i);
					}
					String jsonString = buf.toString();
					double humidity;
					JSONObject temperatureData;
					JSONObject jObject = new JSONObject(jsonString);
					// The first service reports main.humidity in percent and main.temp in kelvin.
					// humidity is stored even when out of range; the range check only decides
					// weatherFound, so a fallback answer can overwrite it.
					temperatureData = jObject.getJSONObject("main");
					humidity = temperatureData.getDouble("humidity");

					mainRef.temperatureKelvin = temperatureData.getDouble("temp");

					mainRef.humidity = humidity;
					if (humidity >= 0 && humidity <= 100)
						weatherFound = true;


				}

			} catch (JSONException j) {

			} catch (MalformedURLException e2) {


			} catch (IOException e1) {

			} catch (Exception ex) {

			}

			finally {

				if (inputStream != null) {
					try {
						inputStream.close();
					} catch (IOException closeException) {
					}
				}

				if (urlConnection != null) {

					urlConnection.disconnect();

				}
			}



			if (!weatherFound) { //Will not be true if Open Weather Map server fails to return a value.

				// onDestroy cancels the task, and this check skips the second request after that.
				if (isCancelled()) {
					return result;
				}

				Main mainRef2 = activityRef.get();

				if (mainRef2 == null) {
					return result;
				}

				// The fallback URL is the key pieces appended in order, then the query
				// q=latitude,longitude and aqi=no.
				StringBuilder urlStringBuilder = new StringBuilder("https://api.weatherapi.com/v1/current.json?key=").append("API_KEY_PART_1");

				StringBuilder randomStartKey = new StringBuilder("API_KEY_PART_2");
				StringBuilder numericEndKey = new StringBuilder("API_KEY_PART_3" + keySuffix());


				StringBuilder urlString2 = joinKey(urlStringBuilder, randomStartKey, numericEndKey);

				urlString2.append("&q=");
				urlString2.append(mainRef2.latitude);
				urlString2.append(",");
				urlString2.append(mainRef2.longitude);
				urlString2.append("&aqi=no");

				URL url2;
				InputStream inputStream2 = null;
				HttpsURLConnection urlConnection2 = null;

				try {

					url2 = new URL(urlString2.toString());

					urlConnection2 = (HttpsURLConnection) url2.openConnection();

					urlConnection2.setReadTimeout(2000);
					urlConnection2.setConnectTimeout(2000);

					urlConnection2.setSSLSocketFactory((SSLSocketFactory) SSLSocketFactory.getDefault());

					urlConnection2.connect();
					inputStream2 = urlConnection2.getInputStream();

					if(inputStream2 != null){
						int i;
						StringBuilder buf = new StringBuilder();
						while((i=inputStream2.read() ) != -1) {
							buf.append((char)i);
						}
						String jsonString = buf.toString();
						double humidity;
						JSONObject temperatureData;
						JSONObject jObject = new JSONObject(jsonString);
						// The fallback reports current.humidity and current.temp_c; Celsius is
						// converted to kelvin, so 22.0 becomes 295.15.
						temperatureData = jObject.getJSONObject("current");
						humidity = temperatureData.getDouble("humidity");
						mainRef2.humidity = humidity;
						double tempC = temperatureData.getDouble("temp_c");
						mainRef2.temperatureKelvin = tempC + 273.15;

						if (humidity >= 0 && humidity <= 100)
							weatherFound = true;



					}

				} catch (JSONException j) {

				} catch (MalformedURLException e2) {


				} catch (IOException e1) {

				} catch (Exception ex2) {

				}

				finally {

					if (inputStream2 != null) {
						try {
							inputStream2.close();
						} catch (IOException closeException) {
						}
					}

					if (urlConnection2 != null) {

						urlConnection2.disconnect();

					}
				}

			} //End of weatherFound false - condition failed.

			return result;
		} //End fetchWeather
		private StringBuilder keySuffix() {
			return new StringBuilder("API_KEY_PART_4");
		}
		/**
		 * Appends the second and third builders to the first and returns that same first builder.
		 */
		private StringBuilder joinKey(StringBuilder buffer1, StringBuilder buffer2, StringBuilder buffer3) {
			buffer1.append(buffer2);
			buffer1.append(buffer3);
			return buffer1;
		}
		@Override
		protected Double doInBackground(Void...voids)
		{
			return fetchWeather();
		}

		@Override
		protected void onPostExecute(Double result) {

			Main mainRef = activityRef.get();
			if (mainRef == null) return;

			// Dismissal runs before the -1 check, so a failed fetch still removes the progress
			// dialog.
			if (mainRef.progressDialog != null) {
				if (mainRef.progressDialog.isShowing()) {
					mainRef.progressDialog.setCancelable(true);
					mainRef.progressDialog.dismiss();
					mainRef.progressDialog = null;
				}
			}

			// Neither service answered: nothing to show, and the next fix may request again.
			if (mainRef.humidity == -1) {
				mainRef.weatherRequested = false;
				return;
			}

			// Draws exactly as the other paths do, then formats the temperature per temp_pref with
			// the same rounding as the temperature dialog.
			mainRef.rotateNeedle(0, (float) (mainRef.humidity*180/100), 2000, 0);
			mainRef.showHumidity(mainRef.humidity, mainRef.humidityReadout, 1);

			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mainRef);
			String temperatureMode = prefs.getString("temp_pref", "C");

			if (temperatureMode.equals("C")) {
				double tempCelsius = mainRef.temperatureKelvin - 273.15;
				tempCelsius = Math.round(tempCelsius * 10.0);
				tempCelsius = tempCelsius/10.0;
				mainRef.temperatureReadout.setText(tempCelsius + " \u00B0C");
			}

			else {
				int tempFahrenheit = (int) Math.round(((mainRef.temperatureKelvin - 273.15) * 9) / 5 + 32);
				mainRef.temperatureReadout.setText(tempFahrenheit + " \u00B0F");
			}

		}

	} //End WeatherTask

	/**
	 * Adapts fused results to the same listener path, holding Main weakly like the other helpers.
	 */
	private static class FusedLocationCallback extends p3.e_2 {

		private WeakReference<Main> activityRef;

		public FusedLocationCallback(Main mainRef) {
			activityRef = new WeakReference<Main>(mainRef);
		}

		@Override
		public void b(LocationResult locationResult) {
			Main mainRef = activityRef.get();
			if (mainRef == null) return;

			List<Location> locationList = locationResult.getLocations();

			// Only the first location in each result is used; its coordinates are recorded even
			// before requestSingleLocation has run.
			if (locationList != null && locationList.size() != 0) {
				Location location = locationList.get(0);
				mainRef.latitude = location.getLatitude();
				mainRef.longitude = location.getLongitude();

				if (mainRef.locationStarted) {
					mainRef.locationListener.onLocationChanged(location);

					// Once obtained, stop fused location updates.
					if (mainRef.fusedLocationClient != null && mainRef.humidity != -1) {
						mainRef.fusedLocationClient.a(mainRef.locationCallback);
					}
				}

			}
		}
		@Override
		public void a(LocationAvailability locationAvailability) {
			Main mainRef = activityRef.get();
			if (mainRef == null) return;

			// When the reported availability is true, it restarts the poller and progress dialog
			// if online, or shows the network prompt once if offline, in both cases only when the
			// weather source applies and no value exists.
			if (locationAvailability.isLocationAvailable()) {
				if (mainRef.isNetworkConnected()) {

					if (!mainRef.sensorRegistered || mainRef.sourceMode == 1) {

						if (mainRef.humidity == -1) {
							mainRef.showProgressDialog();
							if (mainRef.locationPoller == null) {
								mainRef.locationPoller = new LocationPoller(mainRef);
							}

							mainRef.locationPoller.start();

						}
					}

				} else {

					if (!mainRef.sensorRegistered || mainRef.sourceMode == 1) {

						if (mainRef.humidity == -1) {

							if (!mainRef.networkDialogShown) {
								DialogFragment dlgFrag = new PromptDialogFragment(mainRef, 2);
								dlgFrag.show(mainRef.getSupportFragmentManager(), "");
							}
						}
					}
				}

			}

		}
	}

	/**
	 * Shows one of three prompts chosen by a type number; the constructor records the matching
	 * shown flag on Main at once, before the dialog appears.
	 */
	public static class PromptDialogFragment extends DialogFragment {

		//1=location permission, 2 = network, 3 = gps

		private WeakReference<Main> activityRef;

		/**
		 * No-argument form, used when the fragment framework recreates the dialog. onCreateDialog
		 * then takes activityRef from the host activity.
		 */
		public PromptDialogFragment() {
			super();
		}

		public PromptDialogFragment(Main mainRef, int promptType) {
			super();
			activityRef = new WeakReference<Main>(mainRef);
			if (promptType == 1) {
				mainRef.locationDialogShown = true;
			}
			else if (promptType == 3) {
				mainRef.gpsDialogShown = true;
			}
			else if (promptType == 2) {
				mainRef.networkDialogShown = true;
			}

			Bundle bundle = new Bundle();
			// promptType is kept in the arguments Bundle, under "arg", so onCreateDialog can still
			// read it after recreation.
			bundle.putInt("arg", promptType);
			setArguments(bundle);
			// showProgressDialog only opens a dialog when humidity is still -1 and none is
			// showing.
			mainRef.showProgressDialog();
		}

		@Override final public Dialog onCreateDialog(Bundle savedInstanceState) {
			// After the framework recreates the fragment through the no-argument constructor,
			// activityRef is null and is taken from the host activity.
			if (activityRef == null) activityRef = new WeakReference<Main>((Main) getActivity());
			final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			LayoutInflater inflater = getActivity().getLayoutInflater();
			View dialogLayout = inflater.inflate(R.layout.dialog_layout, null);
			builder.setView(dialogLayout);
			final int promptType = getArguments().getInt("arg");

			final Dialog dialog = builder.create();
			// Starts non-cancelable; the GPS and network prompts call setCancelable(true), so only
			// the permission prompt needs a button press to close.
			dialog.setCancelable(false);
			setCancelable(false);

			TextView msg = dialogLayout.findViewById(R.id.msg);

			if (promptType == 1) {

				Main mainRef = activityRef.get();
				if (mainRef == null) return null;

				// The message depends on whether a sensor registered, so users without one see
				// different wording.
				msg.setText(mainRef.sensorRegistered ? R.string.location_request_msg : R.string.location_request_msg_no_sensor);
				dialogLayout.findViewById(R.id.button2).setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
						Main mainRef = activityRef.get();
						if (mainRef == null) return;
						// Either button dismisses, but locationDialogShown stays true, so
						// declining is not asked again until the device source is chosen.
						mainRef.requestLocationPermission();

					}

				});

				dialogLayout.findViewById(R.id.button1).setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (dialog != null) {
							dialog.dismiss();
						}
					}

				});

			}

			else if (promptType == 3) {

				msg.setText(R.string.turn_on_location);
				dialogLayout.findViewById(R.id.button1).setVisibility(View.GONE);
				dialogLayout.findViewById(R.id.spacer2).setVisibility(View.GONE);
				setCancelable(true);
				dialogLayout.findViewById(R.id.button2).setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (dialog != null) {
							dialog.dismiss();
							Intent viewIntent =
									new Intent("android.settings.LOCATION_SOURCE_SETTINGS");
							// resolveActivity is checked first, since starting an intent that no
							// activity handles throws ActivityNotFoundException.
							if (viewIntent.resolveActivity(getActivity().getPackageManager()) != null) {
								startActivity(viewIntent);
							}
						}
					}
				});

			}

			else if (promptType == 2) {
				msg.setText(R.string.enable_network);
				dialogLayout.findViewById(R.id.button1).setVisibility(View.GONE);
				dialogLayout.findViewById(R.id.spacer2).setVisibility(View.GONE);
				setCancelable(true);
				dialogLayout.findViewById(R.id.button2).setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (dialog != null) {
							dialog.dismiss();
							Intent viewIntent =
									new Intent("android.settings.WIRELESS_SETTINGS");
							if (viewIntent.resolveActivity(getActivity().getPackageManager()) != null) {
								startActivity(viewIntent);
							}
						}
					}
				});
			}



			DisplayMetrics displaymetrics = new DisplayMetrics();
			getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
			int scrnWidth = displaymetrics.widthPixels;

			// Dialog width is the screen minus 30 dp: 1080 px at 480 dpi gives 1080 - 90 = 990 px.
			dialog.getWindow().getAttributes().width = scrnWidth - (int)Main.dpToPx(30, getContext());

			return dialog;
		}


	}

	/**
	 * Builds a fresh request on each run and passes it to adView.b. It is only posted when not
	 * purchased, which is exactly when onCreate created adView.
	 */
	private static class AdRequestRunnable implements Runnable {

		private WeakReference<Main> activityRef;

		public AdRequestRunnable(Main mainRef) {
			activityRef = new WeakReference<Main>(mainRef);
		}

		public void run () {

			Main mainRef = activityRef.get();
			if (mainRef == null) return;

			x1.f_2 adRequest = new x1.f_2.a_2().c();
			mainRef.adView.b(adRequest);

		}

	}

	/**
	 * Registered in onResume for CONNECTIVITY_ACTION and ignored in device mode. On reconnecting
	 * it re-posts the banner request and, with no value yet, restarts the weather chain with the
	 * same prompts as the other paths.
	 */
	public static class ConnectivityReceiver extends BroadcastReceiver {

		private WeakReference<Main> activityRef;

		public ConnectivityReceiver(Main mainRef) {
			activityRef = new WeakReference<Main>(mainRef);
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			Main mainRef = activityRef.get();
			if (mainRef == null) return;

			if (mainRef.sourceMode == 0) return;

			if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {

				if (!mainRef.isNetworkConnected()) return;

				if (!mainRef.adLoaded && !mainRef.purchased && mainRef.handler != null && mainRef.adRequestRunnable != null) {
					mainRef.handler.removeCallbacks(mainRef.adRequestRunnable); //Avoids queuing duplicate ad requests.
					mainRef.handler.post(mainRef.adRequestRunnable);
				}

				if (mainRef.humidity == -1) {

					if (!mainRef.hasLocationPermission()) {

						if (!mainRef.locationDialogShown) {
							DialogFragment dlgFrag = new PromptDialogFragment(mainRef, 1);
							dlgFrag.show(mainRef.getSupportFragmentManager(), "");
						}

					}

					else {
						boolean gpsProviderEnabled = mainRef.locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

						if (!gpsProviderEnabled && !mainRef.gpsDialogShown) {
							DialogFragment dlgFrag = new PromptDialogFragment(mainRef, 3);
							dlgFrag.show(mainRef.getSupportFragmentManager(), "");
						}

						try {
							mainRef.requestSingleLocation();
						}

						catch (Exception ex) {

						}

						// Same rule as after a permission grant: hide the source selector when no
						// sensor registered.
						if (!mainRef.sensorRegistered || mainRef.humiditySensor == null) {
							mainRef.radioGroup.setVisibility(View.GONE);
						}

						if (gpsProviderEnabled) {
							if (mainRef.progressDialog == null || !mainRef.progressDialog.isShowing()) {

								if (mainRef.humidity == -1) {

									mainRef.showProgressDialog();
									if (mainRef.locationPoller == null) {
										mainRef.locationPoller = new LocationPoller(mainRef);
									}
									mainRef.locationPoller.start();
								}

							}
						}
					}
				}
			}
		}
	} //End ConnectivityReceiver

	public void showInterstitialAd() {
		// Show the loaded interstitial unless one was shown less than 3 minutes ago.

		if (interstitialAd == null)
            return;

            SharedPreferences prefs =  PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

            // elapsedRealtime counts from boot; the stored value comes from callback e below.
            // Example: stored 1,000,000 and now 1,100,000 gives 100,000 ms, under 180,000, so
            // nothing is shown.
            long now = SystemClock.elapsedRealtime();
			long lastInterstitialTime = prefs.getLong("lastInterstitialTime", 0);
			lastInterstitialTime = now - lastInterstitialTime;
			lastInterstitialTime = Math.abs(lastInterstitialTime);
            if (lastInterstitialTime < 3*60*1000) {
				return;
			}


			// Callback b clears the field and loads the next interstitial so one is ready later; e
			// records the current elapsedRealtime that the three-minute checks compare against.
			interstitialAd.c(new l_2() {
				@Override
				public void b() {
					interstitialAd = null;
					loadInterstitialAd();
				}

				@Override
				public void c(x1.a_2 p0) {
					// Called when fullscreen content failed to show.
				}


				@Override
				public void e() {

                    SharedPreferences prefs =  PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                    prefs.edit().putLong("lastInterstitialTime", SystemClock.elapsedRealtime()).commit();

				}
			});
			if (!purchased) {
				if (interstitialAd != null) {
					interstitialAd.e(Main.this);
				}
			}



	}

	/**
	 * With finishOnClose, the agree button is shown and closing finishes the activity. Without it,
	 * only a close button remains. Every dismissal leads to showInterstitialAd.
	 */
	public void showPrivacyPolicy(boolean cancelable, boolean finishOnClose) {

		String privacyPolicyUrl = "file:///android_asset/privacy/hygrometer_privacy_policy.html";

		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		int screenWidth = displaymetrics.widthPixels;


		final Dialog dialog = new Dialog(Main.this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCancelable(cancelable);
		dialog.setContentView(R.layout.privacy_policy_dialog);

		// Every dismissal path reaches onPrivacyDismissed and from there showInterstitialAd.
		dialog.setOnDismissListener(this::onPrivacyDismissed);

		View agreeButt = dialog.findViewById(R.id.accept_privacy);
		Button closeButt = dialog.findViewById(R.id.close_app);

		if (!finishOnClose) {
			dialog.findViewById(R.id.hideable_space).setVisibility(View.GONE);
			agreeButt.setVisibility(View.GONE);
			closeButt.setText(R.string.close);
		}



		WebView myWebView = dialog.findViewById(R.id.web_content);
		myWebView.loadUrl(privacyPolicyUrl);

		View privacyLayout = dialog.findViewById(R.id.privacy_layout);
		ViewGroup.LayoutParams params = privacyLayout.getLayoutParams();
		// Width is the screen minus 14 dp.
		params.width = screenWidth - (int) dpToPx(14, Main.this);

		closeButt.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				dialog.dismiss();

				if (finishOnClose) {
					finish();
				}

			}

		});

		dialog.show();
	}

	public void requestSingleLocation() {
		// Set first so fused results from now on are forwarded to the listener as well.
		locationStarted = true;

		try {
			if (fusedLocationClient != null) {
				// The listener is registered with the activity, so the Tasks API drops it when the
				// activity stops. A null location or a failure falls back to GPS updates with 0 ms
				// and 0 m, so every fix reaches onLocationChanged, which removes the updates after
				// starting a WeatherTask.
				fusedLocationClient.c().addOnSuccessListener(this, new OnSuccessListener<Location>() {
					@Override
					public void onSuccess(Location location) {
						if (location != null) {
							locationListener.onLocationChanged(location);
						}
						else {
							locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0.0f, locationListener);
						}
					}
				}).addOnFailureListener(new OnFailureListener() {
					@Override
					public void onFailure(Exception e) {
						locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0.0f, locationListener);
					}
				});
			}

			else {
				locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0.0f, locationListener);
			}

		}
		catch (Exception startException) {

		}
	}



	/**
	 * Non-static so it can reach adView, adImage and handler directly.
	 */
	public class BannerAdListener extends x1.c_2 {

		@Override
		public void o() {

		}

		@Override
		public void d() {

		}

		@Override
		public void e(x1.m_2 error) {

			// On failure the placeholder image replaces the banner; it stays clickable unless the
			// error code from error.a() is 2.
			adView.setVisibility(View.GONE);
			adImage.setVisibility(View.VISIBLE);

			if (error.a() != 2) {


				adImage.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {
						Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.torlenex.android.gpswaypointsnavigator"));
						startActivity(browserIntent);
					}
				});
			}



			else {

				adImage.setOnClickListener(null);
			}

			// Removing first keeps a single retry queued, then retries after 30 seconds.
			handler.removeCallbacks(adRequestRunnable); // removing any callbacks of the runnable
			handler.postDelayed(adRequestRunnable, 30000);
		}

		@Override
		public void h() {
			// adLoaded stops onStart and ConnectivityReceiver from posting further banner
			// requests.
			adLoaded = true;
			adImage.setVisibility(View.GONE);
			adView.setVisibility(View.VISIBLE);

		}
	} //End AdListener
}
