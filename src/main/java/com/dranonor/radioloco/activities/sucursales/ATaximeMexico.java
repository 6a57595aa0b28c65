/*
 * Runs an in-car taximeter screen. Button presses start, resume and stop a trip, and the trip is
 * priced from a unit count kept in the shared application object. A broadcast with action "TAX"
 * and CMD 1 triggers each refresh: it recomputes the surcharge flags from GPS position, clock and
 * calendar, then prices the fare into total2 and shows the count and fare. Stopping reads total2
 * back to announce it, store it on the application object, tell the controller the service ended
 * and ask for the payment mode. The receiver is registered only between onResume and onPause.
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
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.dranonor.radioloco.C;
import com.dranonor.radioloco.EstadosUnidad;
import com.dranonor.radioloco.MI;
import com.dranonor.radioloco.RLPlus;
import com.dranonor.tablet.R;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ATaximeMexico extends Activity {

	/**
	 * Stop reads these highest index first, so digitos[0] becomes the last digit of the spoken and
	 * stored amount.
	 */
	int[] digitos = new int[5];
	/**
	 * Fare last shown by Tarifica. Stop and MododePago format it with two decimals for the toast,
	 * the speech, the stored total and the payment dialog.
	 */
	double total2;
	TextView outVal;
	TextView outund;
	TextView RecargoNocturno;
	private ImageButton recargos;
	private ImageButton PuertaaPuerta;
	private IntentFilter filter;
	/**
	 * Surcharge flags, 0 or 1. ProcessRecargos only ever sets them to 1 and Iniciar clears them,
	 * so once raised they hold until the next trip starts.
	 */
	private int recargoNocturno;
	private int recargoDominical;
	private int recargoFestivo;
	private int recargoAeropuerto;
	private int recargoPuertapuerta;
	/**
	 * ProcessRecargos sets this to 1 on every call, so Tarifica's base-fare block runs on every
	 * refresh.
	 */
	private int recargo;
	private int flagrecargo;
	/**
	 * Base fare of the day rate, also sent as the starting trip value. It is static, so every
	 * instance of this activity shares it.
	 */
	private static double normal = 27.30;
	/**
	 * Static amounts summed into pago and total by the surcharge blocks. Each block assigns its
	 * own amount just before that sum.
	 */
	private static int nocdomfes = 0;
	private static int aeropuerto = 0;
	private static int puerta = 0;
	/**
	 * Day-rate price per counted unit: at 10 units the day fare is 10 * 1.84 + 27.30 = 45.70.
	 */
	private static double vlunidad = 1.84;
	int auxtotal;
	/**
	 * Iniciar sets this to 1 when the trip starts inside the airport box, and Stop clears it.
	 * While it is set, ProcessRecargos marks the airport surcharge at any unit count.
	 */
	int flagAeropuerto;
	private float latitud;
	private float longitud;
	int aproxi;
	/**
	 * Airport box: latitude must lie between Lat1 and Lat2, and longitude between Lon2 and Lon1,
	 * because Lon2 is the more negative bound.
	 */
	private float Lat1Aeropuerto = Float.parseFloat("4.6906595");
	private float Lat2Aeropuerto = Float.parseFloat("4.6996593");
	private float Lon1Aeropuerto  = Float.parseFloat("-74.1302100");
	private float Lon2Aeropuerto  = Float.parseFloat("-74.14621");
	int flagValor;
	/**
	 * Dim-screen wake lock taken in onCreate and released in onDestroy, so the screen stays on
	 * while this activity lives.
	 */
	protected PowerManager.WakeLock wakelock;
	private RLPlus appState;
	protected String APPNAME = "RLPlus";
	protected String module = "TAX";
	int unidades;
	/**
	 * Registered for action "TAX" in onResume. A CMD extra of 1 refreshes count and fare; any
	 * other value, or a missing extra read as 0, is ignored.
	 */
	public final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Integer cmd = intent.getIntExtra("CMD", 0);
			switch (cmd) {
			case 1:
				ColocaValores();
				break;
			}
		}
	};
	/**
	 * Scratch values inside Tarifica; only total2 is read outside that method.
	 */
	double pago;
	double total;
	private ImageButton recAero;
	private ImageButton recNocFes;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView; requesting one after the
		// content is set throws.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);

		// Any exception while building the screen is only logged, and onCreate goes on to size the
		// digits.
		try {
			setContentView(R.layout.taximeter);

			// Asigna la barra de titulo personalizada
			getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
					R.layout.barratitle);

			// Asigna el objeto application context a la variable global.
			appState = ((RLPlus) getApplicationContext());

			// SIEMPRE EN PANTALLA
			final PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
			wakelock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK,
					"etiqueta");
			wakelock.acquire();

			// Digital
			outund = (TextView) findViewById(R.id.outund);
			outVal = (TextView) findViewById(R.id.outval);
			RecargoNocturno = (TextView) findViewById(R.id.RecargoNocturno);

			recargos = (ImageButton) findViewById(R.id.recargos);
			PuertaaPuerta = (ImageButton) findViewById(R.id.recpuerta);
			recNocFes = (ImageButton) findViewById(R.id.recnocfes);
			recAero = (ImageButton) findViewById(R.id.recaero);

			// Oculta los botones de recargos
			recargos.setVisibility(View.INVISIBLE);
			PuertaaPuerta.setVisibility(View.INVISIBLE);
			recNocFes.setVisibility(View.INVISIBLE);
			recAero.setVisibility(View.INVISIBLE);

			// Fills in count and fare once, so the screen has values before the first "TAX"
			// broadcast. This reads appState and its location.
			ColocaValores();

		} catch (Exception e) {
			Log.i(APPNAME, module + "Erroooooooooor" + e.getCause());
			e.printStackTrace();
		}

		// obtiene el ancho de la pantalla en pixeles
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);

		// The digit font is one sixth of the screen width in pixels: a 720 px wide screen gives
		// 120 px text.
		int sizeFont = metrics.widthPixels / 6;

		outund.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeFont);
		outVal.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeFont);

		// A pending colour flag on the application object is consumed here: the digits turn black
		// and the flag goes back to 0.
		if (appState.getFlagcolortax() == 1){
			appState.setFlagcolortax(0);
			outund.setTextColor(Color.BLACK);
			outVal.setTextColor(Color.BLACK);
		}
		// logica para cambiar el color de los dijitos al volver al taximetro
		if (appState.isTaximetroAct()) {
			outund.setTextColor(Color.BLACK);
			outVal.setTextColor(Color.BLACK);

		}
		// Concatenating the double prints "$27.3". This replaces the formatted fare that
		// ColocaValores just wrote, until the next refresh.
		outVal.setText("$"+normal);

		// Matches action "TAX" (module); onResume registers the receiver with this filter.
		filter = new IntentFilter();
		filter.addAction(module);



	}

	/**
	 * Starts a new trip only when the unit is OCUPADO or SANCIONADO, the GPS flag is not 1 and a
	 * taxi location is present. Each refusal is spoken and leaves the trip state as it was.
	 */
	public void Iniciar(View v) {
		Intent intent = new Intent();
		if (appState.getEstadoUnidad().equals(EstadosUnidad.OCUPADO)	|| 
				appState.getEstadoUnidad().equals(EstadosUnidad.SANCIONADO)) {
			if (appState.isTaximetroAct()) {
				intent.setAction("TTS");
				intent.putExtra("CMD", C.SAY);
				intent.putExtra("TEXT", "ELTAXI METRO YAESTA ACTIVO");
				this.sendBroadcast(intent);
			} else {

				if (appState.getFlagGps() == 1) {
					intent.setAction("TTS");
					intent.putExtra("CMD", C.SAY);
					intent.putExtra("TEXT",
							"ESNECESARIO QUEEL GPS ESTE ACTIVADO");
					this.sendBroadcast(intent);
				} else {
					// With no taxi location, a spoken and a toast warning are given and the trip
					// is not started.
					if  (appState.getLocationTax() == null){
						Intent i = new Intent();
						i.setAction("TTS");
						i.putExtra("CMD", C.SAY);
						i.putExtra("TEXT","Por favor revise su G.P.S");
						this.sendBroadcast(i);
						Toast.makeText(getApplicationContext(), "POR FAVOR REVISE SU GPS..., PARA QUE TRABAJE CORRECTAMENTE EL TAXIMETEO",Toast.LENGTH_LONG).show();
					}			
					else {
						Log.i(APPNAME,module+":ACTIVO TAXIMETRO");

						outund.setTextColor(Color.BLACK);
						outVal.setTextColor(Color.BLACK);

						intent.setAction("TTS");
						intent.putExtra("CMD", C.SAY);
						intent.putExtra("TEXT", "iNICIO DE TAXI METRO");
						this.sendBroadcast(intent);

						// Resets time, distance, surcharge flags and, below, the unit count, so
						// the new trip prices from zero; Continuar keeps all of these.
						appState.setTaximetroAct(true);
						appState.setSegundos(0);
						appState.setMetrosRecorridos(0);
						recargoAeropuerto = 0;
						recargoDominical = 0;
						recargoFestivo = 0;
						recargoNocturno = 0;
						recargoPuertapuerta = 0;
						flagrecargo = 0;

						// The start position comes from getLocation, not from the getLocationTax
						// value tested above.
						latitud = (float) appState.getLocation()
								.getLatitude();
						longitud = (float) appState.getLocation()
								.getLongitude();
						// A start inside the airport box marks the whole trip; a start outside
						// leaves flagAeropuerto as it was.
						if (latitud <= Lat2Aeropuerto && latitud >= Lat1Aeropuerto && 
								longitud <= Lon1Aeropuerto && longitud >= Lon2Aeropuerto){
							flagAeropuerto = 1;
						}

						appState.setContax(0);
						// The int cast drops the cents, so 27.30 is stored as 27.
						appState.setValorCarrera((int) normal);

						// Clears the door-to-door flag that ProcessRecargos reads.
						appState.setFlagtaximetro(0);
					}
				}
			}
		} else {
			intent.setAction("TTS");
			intent.putExtra("CMD", C.SAY);
			intent.putExtra("TEXT", "USTED SEENCUENTRA ENTURNADO");
			this.sendBroadcast(intent);
		}

	}

	/**
	 * Asks for confirmation. On SI with an active meter, it announces total2, stores it, marks the
	 * unit OCUPADO, broadcasts FINALIZA_SERVICIO and opens the payment dialog. NO only closes the
	 * dialog.
	 */
	public void Stop(View v) {
		// Confirmacion para detener el taximetro
		AlertDialog.Builder alertbox = new AlertDialog.Builder(this);
		alertbox.setMessage("Esta Seguro de parar el taximetro!");
		alertbox.setPositiveButton("SI", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface arg0, int arg1) {
				if (appState.isTaximetroAct()) {

					// The 0.00 pattern always gives two decimals, so 45.7 becomes "45.70"; the
					// decimal separator follows the default locale.
					DecimalFormat df = new DecimalFormat("0.00");

					String paga = df.format(total2);

					if (flagValor == 1) {
						Toast t = Toast
								.makeText(getApplicationContext(),"EL TOTAL DE SU CARRERA ES $ " + paga,
										Toast.LENGTH_LONG);
						t.show();
					}
					// flagValor 2 and 3 build the amount from four or five digitos entries,
					// highest index first.
					if (flagValor == 2) {
						Toast t = Toast
								.makeText(
										getApplicationContext(),
										"EL TOTAL DE SU CARRERA ES$ "
												+ digitos[3] + digitos[2]
												+ digitos[1] + digitos[0],
										Toast.LENGTH_LONG);
						t.show();
					}
					if (flagValor == 3) {
						Toast t = Toast
								.makeText(
										getApplicationContext(),
										"EL TOTAL DE SU CARRERA ES$ "
												+ digitos[4] + digitos[3]
												+ digitos[2] + digitos[1]
												+ digitos[0], Toast.LENGTH_LONG);
						t.show();
					}

					Intent i = new Intent();
					i.setAction("TTS");
					i.putExtra("CMD", C.SAY);

					// Stays empty if flagValor is none of 1, 2 or 3, and the stored total then
					// begins with the comma.
					String SendPago = "";

					if (flagValor == 1) {
						i.putExtra("TEXT", "ELTOTAL DESU CARRERAES" + paga
								+ "Pesos");
						// Stored amount for flagValor 1 is total2, as the toast and speech give it.
						SendPago = paga;
					} else if (flagValor == 2) {
						i.putExtra("TEXT", "EL TOTAL DESU CARRERAES"
								+ digitos[3] + digitos[2] + digitos[1]
								+ digitos[0] + "Pesos");
						SendPago = "" + digitos[3] + digitos[2] + digitos[1]
								+ digitos[0];
					} else if (flagValor == 3) {
						i.putExtra("TEXT", "EL TOTAL DESU CARRERAES"
								+ digitos[4] + digitos[3] + digitos[2]
								+ digitos[1] + digitos[0] + "Pesos");
						SendPago = "" + digitos[4] + digitos[3] + digitos[2]
								+ digitos[1] + digitos[0];
					}

					sendBroadcast(i);

					appState.setTaximetroAct(false);
					flagAeropuerto = 0;

					// Stored as five comma-separated fields, the amount followed by four fixed
					// zeros, e.g. "45.70,0,0,0,0".
					appState.setTotalcarrera(SendPago + ","+ "0" + "," +"0" +","+"0" +","+ "0");
					// White digits mark a stopped meter; Iniciar, Continuar and onCreate can turn
					// them black again.
					outund.setTextColor(Color.WHITE);
					outVal.setTextColor(Color.WHITE);
					appState.setEstadoUnidad(EstadosUnidad.OCUPADO);

					// FINALIZA EL SERVICIO
					Intent finaliza = new Intent();
					finaliza.setAction("CONTROLLER");
					finaliza.putExtra("CMD", "INTERNO");
					finaliza.putExtra("EVENT",
							MI.FINALIZA_SERVICIO.name());
					sendBroadcast(finaliza);

					// Opened after the state change; it formats total2 again for its own message.
					MododePago();

				} else {
					Intent parar = new Intent();
					parar.setAction("TTS");
					parar.putExtra("CMD", C.SAY);
					parar.putExtra("TEXT", "Eltaximetro yaesta detenido");
					sendBroadcast(parar);

				}
			}
		});

		alertbox.setNegativeButton("NO", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface arg0, int arg1) {
			}
		});
		alertbox.show();

	}

	/**
	 * Resumes a stopped meter without resetting unit count, time, distance or surcharge flags, so
	 * pricing goes on from the current count. Unlike Iniciar, it does not test for a taxi
	 * location.
	 */
	public void Continuar(View v) {
		Intent i = new Intent();
		if (appState.getEstadoUnidad().equals(EstadosUnidad.OCUPADO) || 
				appState.getEstadoUnidad().equals(EstadosUnidad.SANCIONADO)) {
			if (appState.isTaximetroAct()) {
				i.setAction("TTS");
				i.putExtra("CMD", C.SAY);
				i.putExtra("TEXT", "ELTAXI METRO YAESTA ACTIVO");
				this.sendBroadcast(i);

			} else {

				if (appState.getFlagGps() == 1) {
					i.setAction("TTS");
					i.putExtra("CMD", C.SAY);
					i.putExtra("TEXT",
							"ESNECESARIO QUEEL GPS ESTE ACTIVADO");
					this.sendBroadcast(i);

				} else {
					outund.setTextColor(Color.BLACK);
					outVal.setTextColor(Color.BLACK);

					appState.setTaximetroAct(true);
					i.setAction("TTS");
					i.putExtra("CMD", C.SAY);
					i.putExtra("TEXT", "ELTAXI METRO CONTINUA");
					this.sendBroadcast(i);
				}
			}

		} else {
			i.setAction("TTS");
			i.putExtra("CMD", C.SAY);
			i.putExtra("TEXT", "USTED SEENCUENTRA ENTURNADO");
			this.sendBroadcast(i);

		}

	}

	/** Muestra en pantalla las unidades recorridas y calcula la tarifa */
	public void ColocaValores() {

		// Shows the raw unit count from the application object, then prices it.
		outund.setText(appState.getContax() + "");

		Tarifica();
	}

	/**
	 * Prices the trip from the unit count. The first block sets total2 and shows it; the surcharge
	 * blocks leave it, so the fare charged is the one on the screen.
	 */
	private void Tarifica() {

		// Refreshes the surcharge flags from position, clock and date before any pricing reads
		// them.
		ProcessRecargos();

		if (recargo == 1){
			long date = System.currentTimeMillis();
			// hora[0] is the hour in 24-hour form in the default time zone; hora[2] holds the
			// seconds followed by the date.
			SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss yyyy/MM/d");
			String dateString = sdf.format(date);
			String[] hora = dateString.split("\\:");
			Log.i(APPNAME,module+"+++++++++++++++++++++++ "+hora[0]+"    "+hora[1]+"    "+hora[2]);

			int horafinal = Integer.parseInt(hora[0]);

			Date horaActual = new Date();
			horaActual.toString();
			String[] result = horaActual.toString().split("\\s");
			String HoraActual = result[3];
			String[] result2 = HoraActual.toString().split(":");
			String Hora = result2[0];

			int horaRecargo = Integer.parseInt(Hora);


			// Night rate for hours 23 to 5 is units * 2.20 + 32.76, so 10 units gives 54.76. This
			// window is separate from the 20-to-4 hours that ProcessRecargos uses for
			// recargoNocturno.
			if (horafinal >= 23) {

				Log.i(APPNAME,module+"recargoNocturno");
				flagValor = 1;
				pago = appState.getContax();
				pago = pago * 2.20;
				total = pago + 32.76;
				total2 = total;
				DecimalFormat df = new DecimalFormat("0.00");

				outVal.setText("$" + df.format(total2));
				flagrecargo = 1;
			}
			else if  (horafinal < 6) {
				Log.i(APPNAME,module+"recargoNocturno");
				flagValor = 1;
				pago = appState.getContax();
				pago = pago * 2.20;
				total = pago + 32.76;
				total2 = total;
				DecimalFormat df = new DecimalFormat("0.00");

				outVal.setText("$" + df.format(total2));
				flagrecargo = 1;
			}
			else{
				flagValor = 1;
				pago = appState.getContax();
				pago = pago * vlunidad;
				total = pago + normal;
				total2 = total;
				DecimalFormat df = new DecimalFormat("0.00");

				outVal.setText("$" + df.format(total2));
				flagrecargo = 1;
			}
		}
		//este bloque es para el cobro de los de domingo, festivos y nocturnos
		if (recargoNocturno == 1 || recargoFestivo == 1 || recargoDominical == 1) {

			// Every surcharge amount is 0, so at any unit count the fare stays the total2 on the screen.
			if (appState.getContax() <= 50) {
				nocdomfes = 0 ;

				// Blanks the surcharge label on every pass through this block, whichever branch
				// runs.
				RecargoNocturno.setText("");
				RecargoNocturno.setTextColor(Color.CYAN);
				pago = normal + aeropuerto + nocdomfes + puerta;
				DecimalFormat df = new DecimalFormat("0.00");
				outVal.setText("$"+df.format(total2));
				flagValor = 1;
			} else {
				nocdomfes = 0 ;
				RecargoNocturno.setText("");
				RecargoNocturno.setTextColor(Color.CYAN);
				// Above 50 units only the units past 50 are priced: 60 units gives 10 * 1.84 +
				// 27.30 = 45.70 in total.
				pago = appState.getContax() - 50;
				pago = pago * vlunidad;
				total = pago + normal + aeropuerto + nocdomfes + puerta;
				flagrecargo = 1;
				Log.i(APPNAME,module+"recargoNocturno unoooooooo");
			}
		} else{
			nocdomfes = 0 ;
		}
		//este bloque de codigo es para el cobro de puerta a puerta 	
		if (recargoPuertapuerta == 1) {

			// Same split at 50 units as the night, Sunday and holiday block, here for the
			// door-to-door flag.
			if (appState.getContax() <= 50) {
				puerta = 0 ;

				RecargoNocturno.setText("");
				RecargoNocturno.setTextColor(Color.CYAN);
				pago = normal + aeropuerto + nocdomfes + puerta;
				DecimalFormat df = new DecimalFormat("0.00");
				outVal.setText("$"+df.format(total2));
				flagValor = 1;
			} else {
				puerta = 0 ;
				RecargoNocturno.setText("");
				RecargoNocturno.setTextColor(Color.CYAN);
				pago = appState.getContax() - 50;
				pago = pago * vlunidad;
				total = pago + normal + aeropuerto + nocdomfes + puerta;
				flagrecargo = 1;
			}
		} else{
			puerta = 0;
		}

		//este bloque es para el cobro del aeropuerto
		if (recargoAeropuerto == 1) {

			// Runs last, so its pago and total overwrite whatever the earlier blocks left there.
			if (appState.getContax() <= 50) {
				aeropuerto = 0 ;
				RecargoNocturno.setText("");
				RecargoNocturno.setTextColor(Color.CYAN);
				pago = normal + aeropuerto + nocdomfes + puerta;
				DecimalFormat df = new DecimalFormat("0.00");
				outVal.setText("$"+df.format(total2));
				flagValor = 1;
			} else {
				aeropuerto = 0 ;
				RecargoNocturno.setText("");
				RecargoNocturno.setTextColor(Color.CYAN);
				pago = appState.getContax() - 50;
				pago = pago * vlunidad;
				total = pago + normal + aeropuerto + nocdomfes + puerta;
				flagrecargo = 1;
			}

		}else{
			aeropuerto = 0;
		}
	}


	/**
	 * Raises surcharge flags and never lowers one. Position, the door-to-door flag, the hour, the
	 * weekday and a fixed month/day table can each raise a flag.
	 */
	private void ProcessRecargos() {
		recargo = 1;

		// The location is re-read on each refresh, so entering the airport box mid-trip also marks
		// the airport surcharge.
		latitud = (float) appState.getLocation().getLatitude();
		longitud = (float) appState.getLocation().getLongitude();
		if (latitud <= Lat2Aeropuerto && latitud >= Lat1Aeropuerto && 
				longitud <= Lon1Aeropuerto && longitud >= Lon2Aeropuerto){
			recargoAeropuerto = 1;
			Log.i(APPNAME,module+"recargoAeropuerto");
		}
		// Both branches set the flag, so a trip started at the airport keeps the surcharge at any
		// unit count.
		if (flagAeropuerto == 1 && appState.getContax() <= 50){
			recargoAeropuerto = 1;
		} else{
			if (flagAeropuerto == 1 && appState.getContax() > 50){
				recargoAeropuerto = 1;
				Log.i(APPNAME,module+"recargoAeropuerto");
			}
		}

		if(appState.getFlagtaximetro() == 1){
			recargoPuertapuerta = 1;
			Log.i(APPNAME,module+"recargoPuertapuerta");
		}

		Date horaActual = new Date();
		horaActual.toString();
		// Date.toString has the English form "EEE MMM dd HH:mm:ss zzz yyyy". So result[0] is the
		// weekday, [1] the month, [2] the day and [3] the time, in the default time zone.
		String[] result = horaActual.toString().split("\\s");
		String HoraActual = result[3];
		String[] result2 = HoraActual.toString().split(":");
		String Hora = result2[0];

		int horaRecargo = Integer.parseInt(Hora);

		// Together with the test below, the night flag covers 20:00 through 04:59.
		if (horaRecargo >= 20) {
			recargoNocturno = 1;
			Log.i(APPNAME,module+"recargoNocturno");
		}
		if  (horaRecargo < 5) {
			recargoNocturno = 1;
			Log.i(APPNAME,module+"recargoNocturno");
		}

		// Sunday is detected from the English weekday abbreviation.
		if (result[0].equals("Sun")) {
			recargoDominical = 1;
			Log.i(APPNAME,module+"recargoDominical");

		}

		// Date.toString() da el dia del mes siempre con dos digitos
		String mes = result[1];
		String numero = result[2];

		// Holidays are matched by month and two-digit day only, so the same dates apply in every
		// year.
		if (mes.equals("Mar")) {

			if (numero.equals("25") || numero.equals("28") || numero.equals("29")) {
				recargoFestivo = 1;
				Log.i(APPNAME,module+"recargoFestivo");
			}

		} else {
			if (mes.equals("May")) {
				if (numero.equals("01") || numero.equals("13")) {
					recargoFestivo = 1;
					Log.i(APPNAME,module+"recargoFestivo");
				}
			} else {

				if (mes.equals("Jun")) {

					if (numero.equals("03") || numero.equals("10")) {
						recargoFestivo = 1;
						Log.i(APPNAME,module+"recargoFestivo");
					}

				} else {
					if (mes.equals("Jul")) {
						if (numero.equals("01") || numero.equals("20")) {
							recargoFestivo = 1;
							Log.i(APPNAME,module+"recargoFestivo");
						}

					} else {
						if (mes.equals("Aug")) {

							if (numero.equals("07") || numero.equals("19")) {
								recargoFestivo = 1;
								Log.i(APPNAME,module+"recargoFestivo");
							}

						} else {

							if (mes.equals("Oct")) {

								if (numero.equals("14")) {
									recargoFestivo = 1;
									Log.i(APPNAME,module+"recargoFestivo");
								}

							} else {
								if (mes.equals("Dec")) {
									if (numero.equals("25")) {
										recargoFestivo = 1;
										Log.i(APPNAME,module+"recargoFestivo");
									}
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Shows total2 and offers three payment modes. Each button only shows a toast with the choice;
	 * nothing is stored or sent.
	 */
	private void MododePago() {
		DecimalFormat df = new DecimalFormat("0.00");

		String paga = df.format(total2);

		AlertDialog.Builder alertbox = new AlertDialog.Builder(this);
		alertbox.setMessage("TOTAL PAGO: $" + paga + " Modo de Pago?");
		alertbox.setPositiveButton("EFECTIVO", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface arg0, int arg1) {
				Toast.makeText(getApplicationContext(),"El Usuario Paga en Efectivo", Toast.LENGTH_LONG).show();

			}
		});

		alertbox.setNegativeButton("TARJETA CREDITO", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface arg0, int arg1) {
				Toast.makeText(getApplicationContext(),"El Usuario Paga con Tarjeta", Toast.LENGTH_LONG).show();
			}
		});

		alertbox.setNeutralButton("VALE", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface arg0, int arg1) {
				Toast.makeText(getApplicationContext(),"El Usuario Paga con Vale", Toast.LENGTH_LONG).show();
			}
		});

		alertbox.show();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.i(APPNAME,module+"Se destruye");
		// Releases the wake lock taken in onCreate.
		wakelock.release();

		finish();

		// Detaches drawable callbacks and empties the view tree under home_container.
		unbindDrawables(findViewById(R.id.home_container));

	}

	/**
	 * Depth-first: every child is cleared before its parent removes all children, so the loop
	 * still sees each child.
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

	//---------------------------------------------------------------------------------------------------------------------------------------------------
	@Override
	public void onStart() {
		super.onStart();
		Log.i(APPNAME,module+"Inicio On Create");
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.i(APPNAME,module+"resumeeeen");
		// Paired with the unregister in onPause. Updates broadcast while paused are missed, and
		// the next refresh prices from the current count.
		registerReceiver(receiver, filter);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// System.gc is only a hint to the runtime.
		System.gc();
		Log.i(APPNAME,module+"Pausaaaaaaa");
		// Must match the onResume registration; unregistering a receiver that is not registered
		// throws IllegalArgumentException.
		unregisterReceiver(receiver);

	}
}
