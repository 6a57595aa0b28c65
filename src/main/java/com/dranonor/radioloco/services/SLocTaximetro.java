/*
 * Runs a started service that listens to GPS fixes and turns movement into taximeter units. Each
 * fix is written to the shared RLPlus application object, once as a tilde-separated text line and
 * once as the taximeter location. RevisaUnidadesTax then adds distance under the city code held in
 * RLPlus, and when that code's threshold is reached ReporteUnidades counts a unit. Progress and
 * units are both announced as TAX broadcasts carrying CMD 1, and provider changes as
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

import com.dranonor.radioloco.EstadosUnidad;
import com.dranonor.radioloco.RLPlus;

import java.text.SimpleDateFormat;

public class SLocTaximetro extends Service implements Runnable {
	private static final String TAG = "RLPlusSlocation";
	private Context context;
	private LocationListener locationListener;
	private LocationManager locationManager;
	/**
	 * Guards onStartCommand so the receiver is registered and updates are requested only on the
	 * first start, even though a sticky service can receive many start commands.
	 */
	private boolean initialized = false;
	/**
	 * Zero interval and zero distance ask for fixes as often as the GPS provider delivers them,
	 * and each fix adds one second's worth of meters at its speed.
	 */
	private static final int LOCATION_INTERVAL = 0;
	private static final float LOCATION_DISTANCE = 0;
	private RLPlus appState;
	private int distancia, distancia2, auxdistancia, auxdistancia2, pinunidad;
	Location ultimaUbicacion;
	private float velocidad, velocidad2, auxvelocidad, auxvelocidad2;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.d(TAG, ": START " + startId + ": " + intent);
		if (!initialized) {
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction("PARAMETERS_UPDATE");
			registerReceiver(receiver, intentFilter);
			initialized = true;
			// appState is set before run because the listener created in run dereferences it on
			// every callback.
			appState = ((RLPlus) getApplicationContext());
			// run is invoked directly rather than on a new Thread, so the listener is set up on
			// the thread that delivered the start command.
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
				// Any exception is logged here, including the one changeReportParameters throws
				// when run never assigned locationManager.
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
		// The intent's extras are not read. Updates are removed and then re-requested with the
		// same fixed constants on the existing listener.
		locationManager.removeUpdates(locationListener);
		locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
				LOCATION_INTERVAL, LOCATION_DISTANCE, locationListener);
		Log.d(TAG, ": LOCATION UPDATES - DISTANCE: " + LOCATION_DISTANCE + " INTERVAL: " + LOCATION_INTERVAL);
	}

	@Override
	public void run() {
		try {
			// The listener must exist before requestLocationUpdates receives it. A failure here,
			// such as a SecurityException when location permission is missing, is only logged and
			// leaves the service without updates.
			initializeLocationListener();
			locationManager = (LocationManager) getSystemService(
					Context.LOCATION_SERVICE);
			locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
					LOCATION_INTERVAL, LOCATION_DISTANCE, locationListener);
			Log.d(TAG, ": LOCATION UPDATES - DISTANCE: " + LOCATION_DISTANCE + " INTERVAL: " + LOCATION_INTERVAL);
		} catch (Exception e) {
			Log.d(TAG, ": GRAVE " + e.getMessage());
			e.printStackTrace();
		}
	}

	private void initializeLocationListener() {
		locationListener = new LocationListener() {
			@Override
			public void onLocationChanged(android.location.Location loc) {
				// Formats the fix time as day, month, two-digit year, hours, minutes and seconds
				// with no separators, in the default time zone. format accepts the long because
				// DateFormat treats a Number as milliseconds.
				SimpleDateFormat spf = new SimpleDateFormat("ddMMyyHHmmss");
				String dia = (spf.format(loc.getTime()));
				appState.setTramaGPSdevice(loc.getLatitude() + "~" + loc.getLongitude() + "~" + loc.getAltitude() + "~" + loc.getSpeed() + "~" + loc.getAccuracy() + "~" + dia);
				ultimaUbicacion = loc;
				appState.setLocationTax(ultimaUbicacion);
				// The speed used next comes from appState.getLocation(), the location stored
				// through setLocation, not the one passed to setLocationTax.
				RevisaUnidadesTax();
			}

			@Override
			public void onStatusChanged(String provider, int status, Bundle extras) {
				Log.v(TAG, ": STATUS CHANGED " + provider + " " + status + " " + extras);
				// "gps" is the value of LocationManager.GPS_PROVIDER. Any status change of it
				// sends LOCATION_EVENT, not only a loss.
				if (provider.equals("gps")) {
					notifyNoLocation();
				}
			}

			@Override
			public void onProviderDisabled(String provider) {
				appState.setFlagGps(1);
				Log.w(TAG, ": LOCATION PROVIDER DISABLED");
				if (provider.equals("gps")) {
					notifyNoLocation();
				}
			}

			@Override
			public void onProviderEnabled(String provider) {
				appState.setFlagGps(0);
				Log.w(TAG, ": LOCATION PROVIDER ENABLED");
				if (provider.equals("gps")) {
					notifyNoLocation();
				}
			}

			private void notifyNoLocation() {
				Intent broadcastIntent = new Intent();
				broadcastIntent.setAction("LOCATION_EVENT");
				sendBroadcast(broadcastIntent);
			}
		};
	}

	/**
	 * Accumulates the meters covered per second (from the truncated km/h speed)
	 * and reports a taximeter unit each time the city's distance threshold is reached.
	 */
	private void RevisaUnidadesTax()
	{
		// Distance accrues only while the unit is OCUPADO, SANCIONADO or FIN_SERVICIO and the
		// taximeter is on; other states leave the stored distance untouched.
		if ((appState.getEstadoUnidad().equals(EstadosUnidad.OCUPADO) || appState.getEstadoUnidad().equals(EstadosUnidad.SANCIONADO) || appState.getEstadoUnidad().equals(EstadosUnidad.FIN_SERVICIO)) && appState.isTaximetroAct()) {

			// parseInt sits outside the per-case try blocks, so a non-numeric code throws out of
			// onLocationChanged. A numeric code with no case does nothing, not even the progress
			// broadcast.
			int CodigoCiudad = Integer.parseInt(appState.getCodciudad());

			// Every case differs only in its meter threshold. Speed in m/s is turned into km/h,
			// truncated to whole km/h, and turned back into whole meters. For example, 4.9 m/s
			// gives 17.64, then 17, then 17000/3600 = 4.72, then 4 meters.
			switch (CodigoCiudad) {
				case 76001:
					// Progress is published before this fix's meters are added, so the shown
					// distance lags one fix behind.
					MuestarProgressBar();
					try {
						velocidad = appState.getLocation().getSpeed() * 3600;
						velocidad = velocidad / 1000;
						auxvelocidad = ((int) velocidad) * 1000;
						auxdistancia = (int) (auxvelocidad / 3600);
						appState.setDistancia(appState.getDistancia()
								+ auxdistancia);
						// At most one unit is counted per fix, and the excess carries over: with
						// 75 stored and 10 added, 85 reaches 77, a unit is reported, and 8
						// remains.
						if (appState.getDistancia() >= 77) {
							ReporteUnidades();
							appState.setDistancia(appState.getDistancia() - 77);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case 54001:
					MuestarProgressBar();
					try {
						velocidad = appState.getLocation().getSpeed() * 3600;
						velocidad = velocidad / 1000;
						auxvelocidad = ((int) velocidad) * 1000;
						auxdistancia = (int) (auxvelocidad / 3600);
						appState.setDistancia(appState.getDistancia()
								+ auxdistancia);
						if (appState.getDistancia() >= 57) {
							ReporteUnidades();
							appState.setDistancia(appState.getDistancia() - 57);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case 17001:
					MuestarProgressBar();
					try {
						velocidad = appState.getLocation().getSpeed() * 3600;
						velocidad = velocidad / 1000;
						auxvelocidad = ((int) velocidad) * 1000;
						auxdistancia = (int) (auxvelocidad / 3600);
						appState.setDistancia(appState.getDistancia()
								+ auxdistancia);
						if (appState.getDistancia() >= 119) {
							ReporteUnidades();
							appState.setDistancia(appState.getDistancia() - 119);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case 5001:
					MuestarProgressBar();
					try {
						velocidad = appState.getLocation().getSpeed() * 3600;
						velocidad = velocidad / 1000;
						auxvelocidad = ((int) velocidad) * 1000;
						auxdistancia = (int) (auxvelocidad / 3600);
						appState.setDistancia(appState.getDistancia() + auxdistancia);
						if (appState.getDistancia() >= 73) {
							ReporteUnidades();
							appState.setDistancia(appState.getDistancia() - 73);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case 55:
					MuestarProgressBar();
					try {
						velocidad = appState.getLocation().getSpeed() * 3600;
						velocidad = velocidad / 1000;
						auxvelocidad = ((int) velocidad) * 1000;
						auxdistancia = (int) (auxvelocidad / 3600);
						appState.setDistancia(appState.getDistancia() + auxdistancia);
						if (appState.getDistancia() >= 245) {
							ReporteUnidades();
							appState.setDistancia(appState.getDistancia() - 245);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case 11001:
					MuestarProgressBar();
					try {
						velocidad = appState.getLocation().getSpeed() * 3600;
						velocidad = velocidad / 1000;
						auxvelocidad = ((int) velocidad) * 1000;
						auxdistancia = (int) (auxvelocidad / 3600);
						appState.setDistancia(appState.getDistancia() + auxdistancia);
						if (appState.getDistancia() >= 97) {
							ReporteUnidades();
							appState.setDistancia(appState.getDistancia() - 97);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
			}
		}
	}

	private void MuestarProgressBar() {
		appState.setSegundos(appState.getSegundos());
		// Publishes the accumulated meters to RLPlus so the TAX receiver can redraw progress.
		appState.setMetrosRecorridos(appState.getDistancia());
		Intent broadcastIntent12 = new Intent();
		broadcastIntent12.putExtra("CMD", 1);
		broadcastIntent12.setAction("TAX");
		sendBroadcast(broadcastIntent12);
	}

	private void ReporteUnidades() {
		// The unit count lives in contax. It is incremented by one through segundos, which then
		// restarts the waiting seconds at zero, as STemporizador does after a unit.
		appState.setSegundos(appState.getContax());
		appState.setSegundos(appState.getSegundos() + 1);
		appState.setContax(appState.getSegundos());
		appState.setSegundos(0);
		// The shown meters restart at 0 even though the caller then leaves the remainder in the
		// stored distance.
		appState.setMetrosRecorridos(0);
		Intent broadcastIntent12 = new Intent();
		broadcastIntent12.putExtra("CMD", 1);
		broadcastIntent12.setAction("TAX");
		sendBroadcast(broadcastIntent12);
	}
	@Override
	public void onDestroy() {
		unregisterReceiver(receiver);
		// This relies on run having assigned locationManager; if run failed earlier, this call
		// throws.
		locationManager.removeUpdates(locationListener);
		Log.i(TAG, "onDestroy");
		super.onDestroy();
	}
}
