/*
 * Runs a started service that feeds location fixes from the GPS and network providers into the
 * shared RLPlus object through one listener. A fix with accuracy under 100 meters is stored with
 * setLocation and announced as a CONTROLLER broadcast with CMD INTERNO and EVENT LOCATION_CHANGED.
 * While the unit is SERVICIO_SIN_TURNO or LIBRE, ReporteEnturnado accumulates distance and
 * periodically broadcasts SOLICITA_ENTURNADO. Provider state changes update the GPS flag and send
 * LOCATION_EVENT.
 */
package com.dranonor.radioloco.services;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import com.dranonor.radioloco.EstadosUnidad;
import com.dranonor.radioloco.MI;
import com.dranonor.radioloco.RLPlus;

public class SLocation extends Service implements Runnable {

	private static final String TAG = "RLPlusSlocation";

	private LocationListener locationListener;
	private LocationManager locationManager;

	private Location oldLocation = null;
	private long lastReport = 0;

	private boolean initialized = false;
	/**
	 * These flags keep their last value, because InitGPS leaves them unchanged when
	 * isProviderEnabled throws.
	 */
	private boolean gps_enabled = false;
	private boolean network_enabled = false;

	private static final int LOCATION_INTERVAL = 0;
	private static final float LOCATION_DISTANCE = 0;

	private float velocidad, velocidad2, auxvelocidad, auxvelocidad2;
	/**
	 * distancia2 holds the meters toward the next queue request. As an instance field it starts at
	 * 0 whenever the service is created.
	 */
	private int distancia, distancia2, auxdistancia, auxdistancia2;

	private RLPlus appState;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.d(TAG, ": START " + startId + ": " + intent);
		if (!initialized) {
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction("PARAMETERS_UPDATE");
			registerReceiver(receiver, intentFilter);
			initialized = true;
			// appState is set before run because the listener dereferences it on every fix.
			appState = ((RLPlus) getApplicationContext());
			run();
		}
		return (START_STICKY);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	public BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				String action = intent.getAction();
				Log.d(TAG, ": " + action + " INTENT");
				if (action.equals("PARAMETERS_UPDATE")) {
					changeReportParameters(intent);
				}
			} catch (Exception e) {
				Log.e(TAG, ": ONRECEIVE " + e.getMessage());
				e.printStackTrace();
			}
		}
	};

	private void changeReportParameters(Intent intent) {
		// The intent is not read. Updates are removed and then re-requested through InitGPS, which
		// registers only the providers enabled at that moment.
		locationManager.removeUpdates(locationListener);
		locationManager = (LocationManager) getSystemService(
				Context.LOCATION_SERVICE);
		InitGPS();
		Log.d(TAG, ": LOCATION UPDATES - DISTANCE: " + LOCATION_DISTANCE + " INTERVAL: " + LOCATION_INTERVAL);

	}

	@Override
	public void run() {
		try {
			initializeLocationListener();
			locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
			// InitGPS registers only the enabled providers and shows a toast when neither is on.
			// The two calls after it request both providers without that check.
			InitGPS();
			locationManager.requestLocationUpdates(
					LocationManager.NETWORK_PROVIDER, LOCATION_INTERVAL,
					LOCATION_DISTANCE, locationListener);
			locationManager.requestLocationUpdates(
					LocationManager.GPS_PROVIDER, LOCATION_INTERVAL,
					LOCATION_DISTANCE, locationListener);
			Log.d(TAG, ": LOCATION UPDATES - DISTANCE: " + LOCATION_DISTANCE + " INTERVAL: " + LOCATION_INTERVAL);
		} catch (Exception e) {
			Log.d(TAG, ": GRAVE " + e.getMessage());
			e.printStackTrace();
		}
	}

	public void InitGPS() {

		try {
			gps_enabled = locationManager
					.isProviderEnabled(LocationManager.GPS_PROVIDER);
		} catch (Exception ex) {
		}
		try {
			network_enabled = locationManager
					.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		} catch (Exception ex) {
		}
		if (!gps_enabled && !network_enabled) {

			Toast.makeText(
					getApplicationContext(),
					"Sin GPS, Por favor verifique que tenga habilitada TODAS las funciones de ubicacion",
					Toast.LENGTH_LONG).show();
		}

		if (gps_enabled) {
			locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
					LOCATION_INTERVAL, LOCATION_DISTANCE, locationListener);
		}
		if (network_enabled) {
			locationManager
					.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,
							LOCATION_INTERVAL, LOCATION_DISTANCE,
							locationListener);
		}

	}

	private void initializeLocationListener() {
		locationListener = new LocationListener() {
			@Override
			public void onLocationChanged(android.location.Location loc) {
				// The int cast truncates, so 99.9 meters passes while 100.0 fails. A fix with no
				// accuracy reports 0 and passes.
				if ((int) loc.getAccuracy() < 100) {
					appState.setLocation(loc);
					Intent broadcastIntent = new Intent();
					broadcastIntent.setAction("CONTROLLER");
					broadcastIntent.putExtra("CMD", "INTERNO");
					broadcastIntent.putExtra("EVENT", MI.LOCATION_CHANGED.name());
					sendBroadcast(broadcastIntent);
					// Queue distance counts only in these two states. In any other state
					// distancia2 keeps its value for later.
					if ((appState.getEstadoUnidad().equals(EstadosUnidad.SERVICIO_SIN_TURNO)) || (appState.getEstadoUnidad().equals(EstadosUnidad.LIBRE))) {
						ReporteEnturnado();
					}
				}
			}

			@Override
			public void onStatusChanged(String provider, int status, Bundle extras) {
				Log.v(TAG, ": STATUS CHANGED " + provider + " " + status
						+ " " + extras);
				if (provider.equals("gps") || provider.equals("network")) {
					notifyNoLocation();
				}
			}

			@Override
			public void onProviderDisabled(String provider) {
				// The flag is set for any provider, before the provider check.
				appState.setFlagGps(1);
				Log.w(TAG, ": LOCATION PROVIDER DISABLED");
				// Check if we lost the GPS signal
				if (provider.equals("gps") || provider.equals("network")) {
					notifyNoLocation();
				}
			}

			@Override
			public void onProviderEnabled(String provider) {
				appState.setFlagGps(0);
				Log.w(TAG, ": LOCATION PROVIDER ENABLED");
				if (provider.equals("gps") || provider.equals("network")) {
					notifyNoLocation();
				}
			}

			/**
			 * Broadcasts a LOCATION_EVENT when a location provider changes its state
			 */
			private void notifyNoLocation() {
				Intent broadcastIntent = new Intent();
				broadcastIntent.setAction("LOCATION_EVENT");
				sendBroadcast(broadcastIntent);
			}
		};
	}

	@Override
	public void onDestroy() {
		try {
			unregisterReceiver(receiver);
			Log.i(TAG, "onDestroy");
			super.onDestroy();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Accumulates the meters covered per second and requests a queue turn
	 * each time more than 500 meters have been covered.
	 */
	private void ReporteEnturnado() {
		// Speed comes from the fix just stored. It is truncated to whole km/h and turned back into
		// meters: 12 m/s gives 43.2, then 43, then 43000/3600 = 11.94, then 11 meters.
		velocidad2 = appState.getLocation().getSpeed() * 3600;
		velocidad2 = velocidad2 / 1000;
		auxvelocidad2 = ((int) velocidad2) * 1000;
		auxdistancia2 = (int) (auxvelocidad2 / 3600);
		distancia2 += auxdistancia2;
		// At most one request is sent per fix, and the excess is kept: 495 plus 11 gives 506, a
		// request is sent, and 5 remains.
		if (distancia2 >= 501) {
			Intent broadcastIntent = new Intent();
			distancia2 -= 501;
			broadcastIntent.setAction("CONTROLLER");
			broadcastIntent.putExtra("CMD", "INTERNO");
			broadcastIntent.putExtra("EVENT", MI.SOLICITA_ENTURNADO.name());
			sendBroadcast(broadcastIntent);
			Log.i(TAG, "module  ENVIA ENTURNADO");
		}
	}
}
