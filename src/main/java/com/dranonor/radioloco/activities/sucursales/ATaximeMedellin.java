/*
 * Runs a taxi meter screen that turns a unit count kept in the shared RLPlus application object
 * into a fare, shows it in large text, and closes the trip. Iniciar starts a trip after checking
 * unit state, the GPS flag and a known location, and resets the counters in appState. Broadcasts
 * with action "TAX" and CMD 1 call ColocaValores, which redraws the count and runs Tarifica to
 * price it. Stop asks for confirmation and hands off to ConfTotalCarrera, which applies the
 * minimum fare or, when the driver rejects the value, opens DigitarValor for a typed amount. Both
 * closing paths store a comma-separated total in appState and can broadcast FINALIZA_SERVICIO to
 * CONTROLLER, and spoken feedback goes out as "TTS" broadcasts with C.SAY.
 */
package com.dranonor.radioloco.activities.sucursales;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.PowerManager;
import android.text.Editable;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.dranonor.radioloco.C;
import com.dranonor.radioloco.EstadosUnidad;
import com.dranonor.radioloco.MI;
import com.dranonor.radioloco.RLPlus;
import com.dranonor.tablet.R;

public class ATaximeMedellin extends Activity {

	/**
	 * Fare amounts in pesos: normal is the flag-fall added to each metered fare, minima is the
	 * floor applied at closing, and vlunidad is the price of each counted unit; nocdomfes,
	 * aeropuerto and puerta are surcharge amounts that Tarifica adds and resets to 0.
	 */
	private static int normal = 2700;
	private static int minima = 4600;
	private static int nocdomfes = 0;
	private static int aeropuerto = 0;
	private static int puerta = 0;
	private static int vlunidad = 83;
	TextView RecargoNocturno;
	private float latitud, longitud;
	/**
	 * Surcharge flags of 0 or 1, cleared by Iniciar at the start of each trip; they select
	 * branches in Tarifica and are written into the corrected total string by DigitarValor.
	 */
	private int recargoAeropuerto, recargoDominical, recargoFestivo,
			recargoNocturno, recargoPuertapuerta, flagrecargo, recargo;
	TextView outund, outval;
	private ImageButton recargos, recPuerta, recNocFes, recAero;
	protected PowerManager.WakeLock wakelock;

	protected String APPNAME = "RLPlus";

	protected String module = "TAX";

	/**
	 * Per-digit slots read by the flagValor 2 and 3 toasts in ConfTotalCarrera, where index 0 is
	 * printed last, as the lowest digit.
	 */
	int[] digitos = new int[5];
	int total, total2, pago, auxtotal, unidades, aproxi;
	private RLPlus appState;
	private IntentFilter filter;

	int flagAeropuerto, flagValor;

	/**
	 * Bounds of the rectangle tested in Iniciar; Lon1 is the larger (less negative) longitude, so
	 * the test checks longitud <= Lon1 and >= Lon2.
	 */
	private float Lat1Aeropuerto = 4.6906595f;
	private float Lat2Aeropuerto = 4.6996593f;
	private float Lon1Aeropuerto = -74.13021f;
	private float Lon2Aeropuerto = -74.14621f;

	/**
	 * Metered total as text, captured when ConfTotalCarrera opens and reused as the first field of
	 * the corrected total string.
	 */
	private String Valor;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must be requested before setContentView, or the custom title layout set below cannot be
		// applied.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);

		try {
			setContentView(R.layout.taximeter);
			getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
					R.layout.barratitle);

			appState = ((RLPlus) getApplicationContext());

			// Adquiere el wake lock para que la pantalla no pueda bloquearse
			// mientras la actividad este abierta.

			PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
			// SCREEN_DIM keeps the screen on but dimmed; the lock is held until onDestroy releases
			// it.
			this.wakelock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK,
					"etiqueta");
			this.wakelock.acquire();

			outund = (TextView) findViewById(R.id.outund);
			outval = (TextView) findViewById(R.id.outval);
			RecargoNocturno = (TextView) findViewById(R.id.RecargoNocturno);

			// Identificadores de recargos
			recargos = (ImageButton) findViewById(R.id.recargos);
			recPuerta = (ImageButton) findViewById(R.id.recpuerta);
			recNocFes = (ImageButton) findViewById(R.id.recnocfes);
			recAero = (ImageButton) findViewById(R.id.recaero);

			recargos.setVisibility(ImageButton.INVISIBLE);
			recPuerta.setVisibility(ImageButton.INVISIBLE);
			recNocFes.setVisibility(ImageButton.INVISIBLE);
			recAero.setVisibility(ImageButton.INVISIBLE);

			// Draws the current unit count and fare at once, so reopening the screen mid-trip
			// shows the running count.
			ColocaValores();

		} catch (Exception e) {
			Log.i(APPNAME, module + "Erroooooooooor" + e.getCause());
			e.printStackTrace();
		}

		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// Font sizes follow screen width in pixels; on a 720-pixel-wide screen the count gets 120
		// px and the fare 102 px.
		int sizeFont = metrics.widthPixels / 6;

		int sizeFont2 = metrics.widthPixels / 7;

		outund.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeFont);

		outval.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeFont2);

		// Black text marks an active meter and white (set when a trip closes) an idle one;
		// flagcolortax is cleared here so it applies once.
		if (appState.getFlagcolortax() == 1) {
			appState.setFlagcolortax(0);
			outund.setTextColor(Color.BLACK);
			outval.setTextColor(Color.BLACK);
		}

		if (appState.isTaximetroAct()) {
			outund.setTextColor(Color.BLACK);
			outval.setTextColor(Color.BLACK);
		}

		// Replaces the fare ColocaValores just drew with the plain flag-fall value.
		outval.setText("" + normal);

		getWindowManager().getDefaultDisplay().getMetrics(metrics);

		// The one-argument setTextSize uses scaled pixels, so this size is not in raw pixels like
		// the two above.
		int sizenombre = metrics.widthPixels / 70;
		RecargoNocturno.setTextSize(sizenombre);

		Log.i(APPNAME, module
				+ "-------------------------  "
				+ appState.getNombreUsuarioTax()
				+ "  ----------------------------------------------------");

		// When getNombreUsuarioTax is 1 the label shows getNombreenTax; otherwise it shows a short
		// form of the driver name.
		if (appState.getNombreUsuarioTax() == 1) {

			Log.i(APPNAME, module
					+ "-------------------------  "
					+ appState.getNombreUsuario()
					+ "  ----------------------------------------------------");
			RecargoNocturno.setText("   " + appState.getNombreenTax());
		}

		else {

			String[] nombreapellido = appState.getNombreConductor()
					.split(" ");

			// The name is split on single spaces: fewer than 3 words shows it whole, exactly 3
			// shows the first two, and 4 or more shows words one and three, so "A B C D" becomes
			// "A C".
			if (nombreapellido.length < 3) {
				RecargoNocturno.setText(appState.getNombreConductor());
			} else {

				if (nombreapellido.length == 3) {
					RecargoNocturno.setText(nombreapellido[0] + " "
							+ nombreapellido[1]);
				} else {
					RecargoNocturno.setText(nombreapellido[0] + " "
							+ nombreapellido[2]);
				}

			}
		}

		// Matched by the receiver registered in onResume; only broadcasts with action "TAX" reach
		// it.
		filter = new IntentFilter();
		filter.addAction(module);

	}

	/**
	 * Checks run in order and the first match wins: unit not OCUPADO or SANCIONADO, meter already
	 * running, getFlagGps equal to 1, then no location; only when all pass does a trip start.
	 */
	public void Iniciar(View v) {

		Intent intent = new Intent();
		if (!( appState.getEstadoUnidad().equals(EstadosUnidad.OCUPADO) || appState.getEstadoUnidad().equals(EstadosUnidad.SANCIONADO))) {
			intent.setAction("TTS");
			intent.putExtra("CMD", C.SAY);
			intent.putExtra("TEXT", "usted seencuentra enturnado");
			sendBroadcast(intent);
		}
		else if (appState.isTaximetroAct()) {

			intent.setAction("TTS");
			intent.putExtra("CMD", C.SAY);
			intent.putExtra("TEXT", "Eltaximetro yaesta activo");
			sendBroadcast(intent);
		}

		else if (appState.getFlagGps() == 1) {

			intent.setAction("TTS");
			intent.putExtra("CMD", C.SAY);
			intent.putExtra("TEXT", "ESNECESARIO QUEEL GPS ESTE ACTIVADO");
			sendBroadcast(intent);
		}

		else

		if (appState.getLocation() == null) {

			Intent i = new Intent();
			i.setAction("TTS");
			i.putExtra("CMD", C.SAY);
			i.putExtra("TEXT", "Por favor revise su G.P.S");
			sendBroadcast(i);

			Toast.makeText(
					getApplicationContext(),
					"POR FAVOR REVISE SU GPS..., PARA QUE TRABAJE CORRECTAMENTE EL TAXIMETEO",
					Toast.LENGTH_LONG).show();

		} else {
			Log.i(APPNAME, module + ":ACTIVO TAXIMETRO");
			outund.setTextColor(Color.BLACK);
			outval.setTextColor(Color.BLACK);

			intent.setAction("TTS");
			intent.putExtra("CMD", C.SAY);
			intent.putExtra("TEXT", "Inicio detaximetro");
			sendBroadcast(intent);
			// Resets the shared counters so the new trip starts at zero; Contax is the unit count
			// that ColocaValores and Tarifica price.
			appState.setTaximetroAct(true);
			appState.setSegundos(0);
			appState.setMetrosRecorridos(0);

			recargoAeropuerto = 0;
			recargoDominical = 0;
			recargoFestivo = 0;
			recargoNocturno = 0;
			recargoPuertapuerta = 0;
			flagrecargo = 0;

			latitud = (float) appState.getLocation().getLatitude();
			longitud = (float) appState.getLocation().getLongitude();

			// All four bounds are inclusive, so a point on the edge of the rectangle counts as
			// inside.
			if (latitud <= Lat2Aeropuerto && latitud >= Lat1Aeropuerto
					&& longitud <= Lon1Aeropuerto && longitud >= Lon2Aeropuerto) {
				flagAeropuerto = 1;

			}

			// Zero units price as just the flag-fall, which matches the stored
			// setValorCarrera(normal).
			appState.setContax(0);
			appState.setValorCarrera(normal);
			appState.setFlagtaximetro(0);
		}

	}

	/**
	 * With a running meter the SI button moves on to ConfTotalCarrera; otherwise it only announces
	 * that the meter is already stopped.
	 */
	public void Stop(View v) {

		AlertDialog.Builder alertbox = new AlertDialog.Builder(this);

		alertbox.setMessage("Esta Seguro de parar el taximetro!");

		alertbox.setPositiveButton("SI",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						try {

							if (appState.isTaximetroAct())
								ConfTotalCarrera();
							else {
								Intent parar = new Intent();
								parar.setAction("TTS");
								parar.putExtra("CMD", C.SAY);
								parar.putExtra("TEXT", "Eltaximetro yaesta detenido");
								sendBroadcast(parar);
							}

						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});

		alertbox.setNegativeButton("NO",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

					}
				});

		try {

			alertbox.show();

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void ConfTotalCarrera() {

		// Captured once when the dialog opens, so later Tarifica runs change neither the value the
		// driver confirms nor the first field DigitarValor stores.
		Valor = "" + total;
		AlertDialog.Builder alertbox = new AlertDialog.Builder(this);
		alertbox.setMessage("Es correcto el valor: " + Valor);

		alertbox.setPositiveButton("CORRECTO",
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {

						String SendPago;

						// Totals at or below minima are raised to it: 10 units give 10*83+2700 =
						// 3530, so 4600 is charged, while 30 units give 5190, charged as is.
						if (total > minima) {
							Log.i(APPNAME, module +"-------------------  "+ total +"    "+minima);
							if (flagValor == 1) {
								Toast.makeText(getApplicationContext(),
										"EL TOTAL DE SU CARRERA ES $ " + total,
										Toast.LENGTH_LONG).show();
							}
							if (flagValor == 2) {
								Toast.makeText(
										getApplicationContext(),
										"EL TOTAL DE SU CARRERA ES$ "
												+ digitos[3] + digitos[2]
												+ digitos[1] + digitos[0],
										Toast.LENGTH_LONG).show();
							}

							if (flagValor == 3) {
								Toast.makeText(
										getApplicationContext(),
										"EL TOTAL DE SU CARRERA ES$ "
												+ digitos[4] + digitos[3]
												+ digitos[2] + digitos[1]
												+ digitos[0], Toast.LENGTH_LONG).show();
							}

							Intent i = new Intent();
							i.setAction("TTS");
							i.putExtra("CMD", C.SAY);
							i.putExtra("TEXT", "El total desu carreraes" + total + "Pesos");
							SendPago = ""+total;
							sendBroadcast(i);

							Toast.makeText(
									getApplicationContext(),
									"EL TOTAL DE SU CARRERA ES $ " + SendPago
											+ " pesos", Toast.LENGTH_LONG)
									.show();

						} else {

							Log.i(APPNAME, module +"+++++++++++++++++++++++++  "+ total +"    "+minima);
							Intent j = new Intent();
							j.setAction("TTS");
							j.putExtra("CMD", C.SAY);
							j.putExtra("TEXT", "El total desu carreraes" + minima + "Pesos");
							sendBroadcast(j);
							Toast.makeText(
									getApplicationContext(),
									"EL TOTAL DE SU CARRERA ES $ " + minima
											+ " pesos", Toast.LENGTH_LONG)
									.show();
							SendPago = ""+minima;
							outval.setText("$ 4600");
						}

						appState.setTaximetroAct(false);
						flagAeropuerto = 0;
						outund.setTextColor(Color.WHITE);
						outval.setTextColor(Color.WHITE);
						// Five comma fields: the charged amount, then zeros where DigitarValor
						// writes the typed value and the three surcharge flags.
						appState.setTotalcarrera(SendPago + "," + "0" + "," + "0" + "," + "0"
								+ "," + "0");
						// Closing leaves the unit OCUPADO, a state Continuar accepts, so the meter
						// can be resumed after a trip is closed.
						appState.setEstadoUnidad(EstadosUnidad.OCUPADO);

						// Tells the CONTROLLER receiver that the service has ended.
						Intent finaliza = new Intent();
						finaliza.setAction("CONTROLLER");
						finaliza.putExtra("CMD", "INTERNO");
						finaliza.putExtra("EVENT",MI.FINALIZA_SERVICIO.name());
						sendBroadcast(finaliza);
					}
				});

		alertbox.setNegativeButton("INCORRECTO",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						DigitarValor();
					}
				});
		try {
			alertbox.show();
		} catch (Exception e) {

			e.printStackTrace();
		}
	}

	private void DigitarValor() {

		AlertDialog.Builder alert = new AlertDialog.Builder(this);

		alert.setTitle("Correccion de Valor");
		alert.setMessage("Por favor digite el valor Correcto");

		// Set an EditText view to get user input
		final EditText input = new EditText(this);
		// The number keyboard limits what can be typed, but an empty field still reaches the parse
		// below.
		input.setInputType(InputType.TYPE_CLASS_NUMBER);
		alert.setView(input);

		alert.setPositiveButton("Ok",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int whichButton) {

						Editable value = input.getText();

						String valordigitado = "" + value;

						// Un valor vacio o fuera de rango se trata como incorrecto
						int valorNumerico;
						try {
							// Empty text, or more digits than an int holds, throws here and
							// becomes -1, which the check below rejects like any value under 4600.
							valorNumerico = Integer.parseInt(valordigitado);
						} catch (NumberFormatException e) {
							valorNumerico = -1;
						}

						// 4600 matches minima; a rejected value leaves the meter running after the
						// dialog closes, so the driver must stop again to retry.
						if (valorNumerico < 4600) {

							Toast.makeText(getApplicationContext(),
									"El Valor que digito no es correcto... ",
									Toast.LENGTH_LONG).show();

						}

						else {
							appState.setTaximetroAct(false);
							flagAeropuerto = 0;
							// Fields are the metered value, the typed value, then the
							// recargoPuertapuerta, recargoNocturno and recargoAeropuerto flags.
							appState.setTotalcarrera(Valor + "," + valordigitado + ","
									+ recargoPuertapuerta + "," + recargoNocturno + ","
									+ recargoAeropuerto);

							outund.setTextColor(Color.WHITE);
							outval.setTextColor(Color.WHITE);
							appState.setEstadoUnidad(EstadosUnidad.OCUPADO);

							// Only pay modes 0 and 3 announce the amount and send
							// FINALIZA_SERVICIO here; for other modes the total is stored and
							// nothing is broadcast.
							if ((appState.getModoPago() == 0)||(appState.getModoPago() == 3)) {
								Intent corregido = new Intent();
								corregido.setAction("TTS");
								corregido.putExtra("CMD", C.SAY);
								corregido.putExtra("TEXT", "Eltotal desu carreraes " + valordigitado+ "pesos");
								sendBroadcast(corregido);

								Toast.makeText(
										getApplicationContext(),
										"El total de su carrera es: $" + valordigitado+" pesos",
										Toast.LENGTH_LONG).show();

								Intent finaliza = new Intent();
								finaliza.setAction("CONTROLLER");
								finaliza.putExtra("CMD", "INTERNO");
								finaliza.putExtra("EVENT",MI.FINALIZA_SERVICIO.name());
								sendBroadcast(finaliza);
							}
						}
					}
				});

		alert.setNegativeButton("Cancel",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int whichButton) {

					}
				});

		alert.show();

	}

	/**
	 * Resumes counting without resetting Contax, Segundos or the metres, unlike Iniciar; it also
	 * accepts FIN_SERVICIO and skips the location check.
	 */
	public void Continuar(View v) {

		Intent i = new Intent();

		if (!( appState.getEstadoUnidad().equals(EstadosUnidad.OCUPADO) || appState.getEstadoUnidad().equals(EstadosUnidad.SANCIONADO) || appState.getEstadoUnidad().equals(EstadosUnidad.FIN_SERVICIO))) {
			i.setAction("TTS");
			i.putExtra("CMD", C.SAY);
			i.putExtra("TEXT", "Usted se encuentra enturnado");
			sendBroadcast(i);
		} else if (!appState.isTaximetroAct()) {

			if (appState.getFlagGps() == 1) {

				i.setAction("TTS");
				i.putExtra("CMD", C.SAY);
				i.putExtra("TEXT", "Es necesario queel gps este activado");
				sendBroadcast(i);
			} else {

				outund.setTextColor(Color.BLACK);
				outval.setTextColor(Color.BLACK);
				appState.setTaximetroAct(true);

				i.setAction("TTS");
				i.putExtra("CMD", C.SAY);
				i.putExtra("TEXT", "Eltaximetro continua");
				sendBroadcast(i);

			}
		} else {
			i.setAction("TTS");
			i.putExtra("CMD", C.SAY);
			i.putExtra("TEXT", "Eltaximetro yaesta activo");
			sendBroadcast(i);
		}

	}

	/**
	 * Entry point for each redraw: shows the count, sets recargo to 1 so Tarifica prices the base
	 * fare, then runs Tarifica.
	 */
	public void ColocaValores() {

		outund.setText("" + appState.getContax());

		recargo = 1;

		Tarifica();
	}

	/**
	 * Base fare is Contax*vlunidad+normal, so 20 units give 20*83+2700 = 4360. Each set surcharge
	 * flag then reprices: up to 50 units the display shows the flag-fall plus surcharge amounts;
	 * above 50 the first 50 units are not charged and total becomes (Contax-50)*83 plus those
	 * amounts, so 60 units give 830+2700 = 3530, while the display keeps the base fare.
	 */
	private void Tarifica() {

		ProcessRecargos();

		// Always 1 when reached from ColocaValores, which sets it just before this call.
		if (recargo == 1) {
			pago = appState.getContax();
			pago = pago * vlunidad;

			total = pago + normal;

			total2 = total;

			String Text2 = "$" + total;
			flagrecargo = 1;
			outval.setText(Text2);
		}

		if (recargoNocturno == 1 || recargoFestivo == 1
				|| recargoDominical == 1) {

			if (appState.getContax() <= 50) {
				nocdomfes = 0;
				pago = normal + aeropuerto + nocdomfes + puerta;

				outval.setText("$" + pago);

				flagValor = 1;
			} else {

				nocdomfes = 0;
				pago = appState.getContax() - 50;

				pago = pago * vlunidad;

				total = pago + normal + aeropuerto + nocdomfes + puerta;

				total2 = total;

				flagrecargo = 1;

				Log.i(APPNAME, module + "recargoNocturno unoooooooo");
			}

		}

		else {
			nocdomfes = 0;
		}

		// Same split at 50 units as the night, holiday and Sunday branch above.
		if (recargoPuertapuerta == 1) {
			if (appState.getContax() <= 50) {
				puerta = 0;
				pago = normal + aeropuerto + nocdomfes + puerta;

				outval.setText("$" + pago);

				flagValor = 1;

			} else {

				puerta = 0;

				pago = appState.getContax() - 50;
				pago = pago * vlunidad;

				total = pago + normal + aeropuerto + nocdomfes + puerta;

				total2 = total;

				flagrecargo = 1;

			}
		} else {
			puerta = 0;
		}

		if (recargoAeropuerto == 1) {
			if (appState.getContax() <= 50) {
				aeropuerto = 0;
				pago = normal + aeropuerto + nocdomfes + puerta;

				outval.setText("$" + pago);

				flagValor = 1;
			} else {

				aeropuerto = 0;

				pago = appState.getContax() - 50;
				pago = pago * vlunidad;

				total = pago + normal + aeropuerto + nocdomfes + puerta;

				total2 = total;

				flagrecargo = 1;
			}
		}

		else {

			aeropuerto = 0;

		}

	}

	private void ProcessRecargos() {
	}

	
	/**
	 *	Usado para salir activity
	 */
	@Override
	public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {

		boolean resultado;

		switch (keyCode) {
		// Back clears the name-mode flag so the next opening shows the driver name, then closes
		// the screen.
		case KeyEvent.KEYCODE_BACK:
			appState.setNombreUsuarioTax(0);
			finish();
			resultado = true;
			break;

		// Home only logs, then falls through to the default handling.
		case KeyEvent.KEYCODE_HOME:
			Log.i("Radioloco", "WorkModeSe Oprimio el Boton de Back");
			// continua con el manejo por defecto

		default:
			resultado = super.onKeyDown(keyCode, event);
		}
		return resultado;

	}

	@Override
	public void onDestroy() {

		super.onDestroy();

		Log.i(APPNAME, module + "Se destruye");
		// Releases the lock acquired in onCreate.
		this.wakelock.release();

		appState.setNombreUsuarioTax(0);
		finish();
		// Detaches background drawables across the view tree under home_container so they no
		// longer hold callbacks into this screen.
		unbindDrawables(findViewById(R.id.home_container));

	}

	/**
	 * Depth-first: clears each view's background callback, then empties each group once its
	 * children are done.
	 */
	private void unbindDrawables(View view) {
		if (view.getBackground() != null) {
			view.getBackground().setCallback(null);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				unbindDrawables(((ViewGroup) view).getChildAt(i));
			}
			((ViewGroup) view).removeAllViews();
		}
	}

	@Override
	public void onStart() {
		super.onStart();

		Log.i(APPNAME, module + "Inicio On Create");


	}

	@Override
	public void onResume() {
		super.onResume();

		Log.i(APPNAME, module + "resumeeeen");

		// Paired with unregisterReceiver in onPause, so fare updates arrive only while the screen
		// is in the foreground.
		registerReceiver(receiver, filter);

	}

	@Override
	protected void onPause() {
		super.onPause();
		System.gc();
		Log.i(APPNAME, module + "Pausaaaaaaa");
		unregisterReceiver(receiver);
		// Pausing finishes the activity, so leaving the screen ends it; appState keeps the meter
		// flag and the count for the next opening.
		finish();

	}

	public final BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			// CMD 1 redraws count and fare; any other value, including a missing CMD read as 0, is
			// ignored.
			Integer cmd = intent.getIntExtra("CMD", 0);

			switch (cmd) {
			case 1:
				ColocaValores();
				break;
			default:
				break;
			}

		}

	};

}
