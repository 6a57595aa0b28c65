/*
 * Runs a taxi meter screen that prices a trip from the shared unit counter (appState.getContax()),
 * using per-city tariffs chosen in onCreate plus door-to-door, night/Sunday/holiday and airport
 * surcharges. ColocaValores, Tarifica and ProcessRecargos recompute the fare and the surcharge
 * flags when the screen is created and whenever a broadcast with action TAX and CMD 1 arrives.
 * Stop either opens the payment and voucher dialogs that send a create-service frame, or, in
 * FIN_SERVICIO, asks for the final units or value, confirms them, stores the total and broadcasts
 * FINALIZA_SERVICIO. Shared state lives in the RLPlus application object; surcharge flags and
 * dialog results live in fields that later dialog callbacks read.
 */
package com.dranonor.radioloco.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.text.Editable;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dranonor.radioloco.C;
import com.dranonor.radioloco.EstadosUnidad;
import com.dranonor.radioloco.MI;
import com.dranonor.radioloco.RLPlus;
import com.dranonor.tablet.R;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Each instance finishes itself in onPause, so field state such as flagconfNocDomFes,
 * contAvisoAero and Valedigitado lasts only while the screen stays in front.
 */
public class ATaximeter extends Activity {

	protected String APPNAME = "RLPlus";
	/**
	 * Prefix for log messages and also the only action in the receiver's IntentFilter, so other
	 * components reach this screen by broadcasting action TAX.
	 */
	protected String module = "TAX";
	
	/**
	 * Display text of the rounded total: pago when flagValor is 1, otherwise the digits of digitos
	 * joined from the most significant down; it stays null in ConfTotalCarrera when flagValor is
	 * 0.
	 */
	private String Valor;
	private RLPlus appState;
	/**
	 * Formatted peso string of the rounded units value, set in ConfirSendUnidades for its
	 * confirmation message; if rounding throws, it keeps its previous value.
	 */
	private String vtotal;
	/**
	 * Tariffs loaded per city code in onCreate, all in pesos: normal is the base fare and the
	 * minimum charge, and the next three are the surcharge amounts added when their recargo flag
	 * is 1.
	 */
	private int normal;
	private int nocdomfes;
	private int aeropuerto;
	private int puerta;
	/**
	 * Unit pricing: vlunidad pesos per unit, iniUnidad is the counter value a new trip starts
	 * from, and minUnidades units are covered by the base fare in Tarifica, which also uses
	 * minUnidades - 1 as its rounding threshold.
	 */
	private int iniUnidad;

	private int vlunidad;
	private int minUnidades;
	/**
	 * Parsed from appState.getCodciudad() in onCreate; Tarifica and ProcessRecargos branch on this
	 * int, while Stop and the entry dialogs compare the raw string instead.
	 */
	private int CodigoCiudad;
	/**
	 * Float snapshot of the fix taken by Iniciar and used only for its rectangular airport test.
	 */
	private float latitud, longitud;

	/**
	 * Meter amount from Tarifica: the units above minUnidades times vlunidad, or ValorFinal when
	 * the counter has not passed minUnidades.
	 */
	int pago;
	/**
	 * total is pago plus ValorFinal; total2 is the copy that gets split into digitos and rounded.
	 */
	int total,total2;
	int aproxi;
	int unidades;
	/**
	 * Five decimal digits of total2, with index 0 as the units digit, rewritten in place by the
	 * rounding to hundreds in Tarifica.
	 */
	int[] digitos = new int[5];
	int auxtotal;
	/**
	 * Fields rather than locals because the Correcto handler in ConfirSendUnidades reads them
	 * after the method has returned; ConfirSendUnidades2 uses same-named locals instead.
	 */
	private int ValorInt;
	private int Valoraux;
	/**
	 * Set to 1 by ColocaValores and ProcessRecargos before Tarifica tests it, so the pricing
	 * branch in Tarifica runs on every refresh.
	 */
	private int recargo;
	/**
	 * Becomes 1 once Tarifica has priced a counter above minUnidades, which turns on the digit
	 * rounding; Iniciar and the CREAR_SERVICIO broadcast reset it to 0.
	 */
	private int flagrecargo;
	private IntentFilter filter;
	protected PowerManager.WakeLock wakelock;
	/**
	 * normal plus every surcharge whose flag is 1, computed in ColocaValores.
	 */
	private int ValorFinal;
	/**
	 * Which form of the fare is current: 1 means pago, 2 a four-digit rounded total, 3 a
	 * five-digit one; Valor and the spoken totals read it to join the right number of digits.
	 */
	int flagValor;
	/**
	 * 1 when Iniciar found the fix inside the airport rectangle; the finishing paths clear it.
	 */
	int flagAeropuerto;

	/**
	 * Surcharge switches, where 1 means applied; they choose which amounts are added to fares and
	 * are written as 0/1 fields into the string passed to appState.setTotalcarrera.
	 */
	private int recargoPuertapuerta;
	private int recargoNocturno;
	private int recargoAeropuerto;
	private int recargoDominical;
	private int recargoFestivo;

	//Aeropuerto
	private double Lat1Aeropuerto =4.68984527316, Lat2Aeropuerto =4.699348;
	private double Lon1Aeropuerto = -74.1283070783, Lon2Aeropuerto = -74.142378;

	//Zonas de recargo de aeropuerto (Bogota y Cucuta)
	private static double LatZonaRecargo = 4.69477184302;
	private static double LonZonaRecargo = -74.138071304;
	private static double LatZonaRecargoCucuta = 7.92636;
	private static double LonZonaRecargoCucuta = -72.508565;

	
	/**
	 * Set to 1 when the hour or Sunday rule in ProcessRecargos fires and never cleared here, so
	 * for the rest of this instance the month checks can switch the night/Sunday/holiday surcharge
	 * on but not off.
	 */
	private int flagconfNocDomFes =0;
	
	/**
	 * Progress dialog shown while waiting for a server reply; the receiver dismisses it on
	 * CREAR_SERVICIO or RTA_VALE.
	 */
	private ProgressDialog pd;
	/**
	 * Address line from the last successful Direccion lookup, sent as the start address in
	 * CrearServicio.
	 */
	private String Dirgoogle;
	/**
	 * Set to 1 when this screen receives CREAR_SERVICIO; ProcessRecargos then keeps the
	 * door-to-door surcharge off for that service.
	 */
	private int CreaServicioPtaPta =0;
	

	/**
	 * Loads the layout and the city's tariffs, keeps the screen on, computes the first fare, then
	 * sets the payment icon and main button for the current unit state. Everything up to
	 * ColocaValores sits in one try, so a bad city code is only logged and leaves the tariffs at
	 * 0.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A custom title has to be requested before setContentView, which is why this call comes
		// first; setFeatureInt then fills the title with barratitle.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		
		try {
			setContentView(R.layout.taximeter_bogota);
			getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.barratitle);
			
	        appState = ((RLPlus)this.getApplicationContext());

		
	        //PONER APP EN FORMA PANTALLA ENCENDIDA
	        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
	        // Screen-dim wake lock held for the whole life of the activity and released in
	        // onDestroy.
	        wakelock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "etiqueta");
	        wakelock.acquire();
	        
	        
	        RecargoNocturno = (TextView)findViewById(R.id.RecargoNocturno);
	        recPuerta =(ImageButton)findViewById(R.id.recpuerta);
	        recNocFes =(ImageButton)findViewById(R.id.recnocfes);
	        recAero =(ImageButton)findViewById(R.id.recaero);
	        panelrecargos = (LinearLayout)findViewById(R.id.panelrecargos);
	        txtpuerta=(TextView)findViewById(R.id.txtpuerta);
	        txtnoct =(TextView)findViewById(R.id.txtnoc);
	        txtaero = (TextView)findViewById(R.id.txtaero);
	        txtmodo = (TextView)findViewById(R.id.txtmodo);
	        metpago = (ImageView)findViewById(R.id.metpago);
	        finalizar=(Button)findViewById(R.id.finalizar);
	        //validamos recargos * Inicializacion de textos y panel
	        panelrecargos.setVisibility(View.VISIBLE);
		
		
		// Throws NumberFormatException on a non-numeric code; the catch below logs it, and
		// ColocaValores is then skipped.
		CodigoCiudad = Integer.parseInt(appState.getCodciudad());
		// City 11001 as an example: base 3900, 78 per unit, the trip starts at 25 units and the
		// first 50 are covered by the base, so a counter of 100 prices as 3900 + 50 × 78 = 7800.
		switch (CodigoCiudad) {
		case 55:
			Log.i(APPNAME, module+"+++++++++++++++++++++++++++  "+CodigoCiudad);
			normal=  27;
			nocdomfes= 0; 
			aeropuerto=0;
			puerta=0;
			vlunidad=1;
			iniUnidad=0;
			minUnidades=1;
			break;
		// Sets nothing, so every tariff, minUnidades included, keeps its field default of 0.
		case 5001:
			Log.i(APPNAME, module+"+++++++++++++++++++++++++++  "+CodigoCiudad);
			break;
		case 11001:
			Log.i(APPNAME, module+"+++++++++++++++++++++++++++  "+CodigoCiudad);
			normal= 3900;
			nocdomfes=1900; 
			aeropuerto=3900;
			puerta=700;
			vlunidad=78;
			iniUnidad=25;
			minUnidades=50;
			break;
		case 17001:
			Log.i(APPNAME, module+"+++++++++++++++++++++++++++  "+CodigoCiudad);
			normal= 3500;
			nocdomfes=400; 
			aeropuerto=2800;
			puerta=0;
			vlunidad=107;
			iniUnidad=0;
			minUnidades=1;
			break;
		case 54001:
			Log.i(APPNAME, module+"+++++++++++++++++++++++++++  "+CodigoCiudad);
			normal= 4000;
			nocdomfes=1000;
			aeropuerto=3000;
			puerta=0;
			vlunidad=45;
			iniUnidad=0;
			minUnidades=1;
			break;
		case 76001:
			Log.i(APPNAME, module+"+++++++++++++++++++++++++++  "+CodigoCiudad);
			normal= 4400;
			nocdomfes=1100; 
			aeropuerto=35000;
			puerta=0;
			vlunidad=90;
			iniUnidad=18;
			minUnidades=1;
			break;
		default:
			Log.i(APPNAME, module+"+++++++++++++++++++++++++++  "+CodigoCiudad);
			normal=0;
			nocdomfes=0;
			aeropuerto=0;
			puerta=0;
			vlunidad=0;
			iniUnidad=0;
			minUnidades=1;
			break;
		}
	
		
		
		 
			// Computes the first fare and surcharge state before any refresh broadcast arrives.
			ColocaValores();

			
		} catch (Exception e) {

			Log.i(APPNAME, module + "Erroooooooooor"+e.getCause());

			e.printStackTrace();
		}

		Log.d(APPNAME, module + "----------********************************--------------   "+appState.getValeEfectivo());
		
		// The payment icon follows getValeEfectivo only while a service is running: 4 card, 3
		// digital voucher, 1 physical voucher, 0 cash; any other code leaves the layout's default
		// image.
		if(appState.getEstadoUnidad().equals(EstadosUnidad.FIN_SERVICIO)){
			if(appState.getValeEfectivo()==4){
				metpago.setImageResource(R.drawable.mettc);
			}else if(appState.getValeEfectivo()==3){
				metpago.setImageResource(R.drawable.metvaled);
			}else if(appState.getValeEfectivo()==1){
				metpago.setImageResource(R.drawable.metvalef);
			}else if(appState.getValeEfectivo()==0){
				metpago.setImageResource(R.drawable.metefect);
			}
		}else{
			metpago.setImageResource(R.drawable.metefect);
		}
		
		Log.i(APPNAME, module + "+++++++++++++++++++++++++++  "+appState.getEstadoUnidad());
		// Label and colour match Stop: in FIN_SERVICIO the button finishes the running service,
		// otherwise it opens the new-service dialog.
		if(appState.getEstadoUnidad().equals(EstadosUnidad.FIN_SERVICIO)){
			finalizar.setText("FINALIZAR SERVICIO");
			finalizar.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_red));
			
			
		}else{
			finalizar.setText("Iniciar Servicio");
			finalizar.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_green));
			
		}
			
		// Only built here; onResume registers the receiver with it and onPause unregisters it, so
		// registrations stay balanced across pauses.
		filter = new IntentFilter();
		filter.addAction(module);
	
	}

	/**
	 * Starts the meter for an assigned trip, allowed only in OCUPADO, SANCIONADO or FIN_SERVICIO
	 * and while the meter is off. getFlagGps() == 1 or a missing fix stops it with a spoken
	 * warning; otherwise time and distance are reset and the counter and fare are seeded. Every
	 * message goes out as a TTS broadcast with CMD C.SAY.
	 */
	public void Iniciar(View v) {

		Intent i = new Intent();
			if (appState.getEstadoUnidad().equals(EstadosUnidad.OCUPADO)
					|| appState.getEstadoUnidad().equals(EstadosUnidad.SANCIONADO)
					|| appState.getEstadoUnidad().equals(EstadosUnidad.FIN_SERVICIO)) {
				

				// Checks run in order (meter already on, GPS flag, then the fix), and the first
				// failing one ends the method.
				if (!appState.isTaximetroAct()) {
					if(appState.getFlagGps()==1){
						i.setAction("TTS");
						i.putExtra("CMD", C.SAY);
						i.putExtra("TEXT", "ESNECESARIO QUEEL GPS ESTE ACTIVADO");
						sendBroadcast(i);
						return;
					}
					
					
					if(appState.getLocation()==null){
						i.setAction("TTS");
						i.putExtra("CMD", C.SAY);
						i.putExtra("TEXT", "Por favor revise su G.P.S");
						sendBroadcast(i);
						Toast.makeText(getApplicationContext(),  "POR FAVOR REVISE SU GPS..., PARA QUE TRABAJE CORRECTAMENTE EL TAXIMETEO",Toast.LENGTH_LONG).show();
						return;
						
					}else{
					Log.i(APPNAME, module + ":ACTIVO TAXIMETRO");
					i.setAction("TTS");
					i.putExtra("CMD", C.SAY);
					i.putExtra("TEXT", "Inicio detaximetro");
					sendBroadcast(i);
					appState.setTaximetroAct(true);
					appState.setSegundos(0);
					appState.setMetrosRecorridos(0);
					// Clearing flagrecargo makes Tarifica skip the digit rounding until the new
					// counter passes minUnidades.
					recargoDominical = 0;
					recargoFestivo = 0;
					flagrecargo = 0;
					try {
						latitud = (float) appState.getLocation().getLatitude();
						longitud = (float) appState.getLocation().getLongitude();
						
						// Tests the float snapshot against the rectangle; a miss leaves any
						// earlier flagAeropuerto value in place.
						if (latitud <= Lat2Aeropuerto && latitud >= Lat1Aeropuerto && longitud <=Lon1Aeropuerto && longitud >= Lon2Aeropuerto) {
							flagAeropuerto = 1;
							
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
					// Seeds the shared counter and fare so Tarifica starts from iniUnidad, for
					// example 25 units and 3900 pesos in city 11001; flagtaximetro 0 keeps
					// ProcessRecargos from switching on the door-to-door surcharge.
					appState.setContax(iniUnidad);
					appState.setValorCarrera(normal);
					appState.setFlagtaximetro(0);
				 }
				} else {
					i.setAction("TTS");
					i.putExtra("CMD", C.SAY);
					i.putExtra("TEXT", "Eltaximetro yaesta activo");
					sendBroadcast(i);
				}
			} else {

				i.setAction("TTS");
				i.putExtra("CMD", C.SAY);
				i.putExtra("TEXT", "usted seencuentra enturnado");
				sendBroadcast(i);
			}

		
	}

	/**
	 * Main button handler. In FIN_SERVICIO with the meter on, it asks for the final fare: cities
	 * 11001, 76001 and 54001 type meter units (DigitarValor), others type a value (DigitarValor2),
	 * and payment code 1 first shows the physical-voucher reminder. Outside FIN_SERVICIO it opens
	 * the payment dialog for a new service.
	 */
	public void Stop(View v) {
		if(appState.getEstadoUnidad().equals(EstadosUnidad.FIN_SERVICIO)){
			try {
				if (appState.isTaximetroAct()) {

					if (appState.getValeEfectivo() == 0) {
						
							if (appState.getCodciudad().equals("11001") || 
									appState.getCodciudad().equals("76001") ||  appState.getCodciudad().equals("54001") ) {
							DigitarValor();
						} else {
							DigitarValor2();
						}

					} else {

						if (appState.getValeEfectivo() == 1) {
							AvisoValeFisico();
						} else {
							
								if (appState.getCodciudad().equals("11001") || 
										appState.getCodciudad().equals("76001") || appState.getCodciudad().equals("54001")) {
								DigitarValor();
							} else {
								DigitarValor2();
							}
						}

					}

				} else if(!appState.getEstadoUnidad().equals(EstadosUnidad.FIN_SERVICIO)){

					if (appState.getValeEfectivo() == 0) {
						
							if (appState.getCodciudad().equals("11001") || 
									appState.getCodciudad().equals("76001") ||  appState.getCodciudad().equals("54001")) {
							DigitarValor();
						} else {
							DigitarValor2();
						}

					} else {
							if (appState.getCodciudad().equals("11001") || 
									appState.getCodciudad().equals("76001") || appState.getCodciudad().equals("54001") ) {
							DigitarValor();
						} else {
							DigitarValor2();
						}

					}
					
				}else{

					// Reached when the state is FIN_SERVICIO but the meter is off; it only
					// announces that the meter is stopped.
					Intent i = new Intent();
					i.setAction("TTS");
					i.putExtra("CMD", C.SAY);
					i.putExtra("TEXT", "Eltaximetro yaesta detenido");
					sendBroadcast(i);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

	
	}else{
		
		
		CrearNuevoServicio();
	}
	}

	
	/**
	 * Offers three payment methods, and the chosen index becomes the payment code read everywhere
	 * else: 0 (cash) creates the service at once, 1 stores 3 and asks for a digital voucher
	 * number, and 2 stores 4 for card and sends nothing further. Salir only closes the dialog.
	 */
	private void CrearNuevoServicio() {
		
		 ArrayList<String> mensajes=new ArrayList<String>();
		
	    	mensajes.add("Servicio En Efectivo");
			mensajes.add("Servicio Con Vale ");
			mensajes.add("Servicio Con Tarjeta de Credito");
		

		final ArrayList<String> mensajes2 = mensajes;

		final Dialog d = new Dialog(this);
		d.setContentView(R.layout.list);
		AlertDialog.Builder builderSingle = new AlertDialog.Builder(this);
		
			
			builderSingle.setTitle("MEDIO DE PAGO SERVICIO");

			final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(
					this,
					android.R.layout.select_dialog_singlechoice);
			int i = 0;

		
			// Copies the three labels in order; their positions are the which values the click
			// handler switches on.
			while (i < 3) {
				arrayAdapter.add(mensajes2.get(i));

				i++;
			}

			builderSingle.setNegativeButton("Salir", new DialogInterface.OnClickListener() {
				public void onClick(final DialogInterface dialog, int id) {
					dialog.dismiss();
				}
			});
			

			builderSingle.setAdapter(arrayAdapter,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int which) {

							
							switch (which) {
							case 0:
								appState.setValeEfectivo(0);
								CrearServicio();
					
								break;
							case 1:
								appState.setValeEfectivo(3);
								ColocaNumeroVale("DIGITAL");
								
								break;
							case  2:
								appState.setValeEfectivo(4);
								break;
							

							default:
								break;
							}
						
						}
					});
			builderSingle.show();
		
	}

	/**
	 * Sends the create-service frame unless the unit is already finishing a service
	 * (FIN_SERVICIO), in which case it only asks the driver, by voice and toast, to finish first.
	 * The reply comes back to the receiver as CREAR_SERVICIO, which dismisses pd and moves the
	 * screen to FIN_SERVICIO.
	 */
	public void CrearServicio() {

		if (!appState.getEstadoUnidad().equals(EstadosUnidad.OCUPADO)
				&& appState.getEstadoUnidad().equals(EstadosUnidad.FIN_SERVICIO)) {
			Intent in = new Intent();
			in.setAction("TTS");
			in.putExtra("CMD", C.SAY);
			in.putExtra("TEXT", "Por Favor desenturnese o Finalize el Servicio");
			sendBroadcast(in);
			Toast.makeText(getApplicationContext(),  "Por Favor desenturnese o Finalize el Servicio...",Toast.LENGTH_LONG).show();
		} else {
			
			try {
				// Cancelable progress dialog; the try keeps a failure to show it from stopping the
				// frame below.
				pd = ProgressDialog.show(ATaximeter.this, "Creando Servicio ",
						"Esperando Respuesta...", true, true);
			} catch (Exception e) {
				e.printStackTrace();
			}
		
			// With no fix there is no lookup. Dirgoogle keeps its earlier value when the
			// lookup finds nothing, and stays null if no lookup ever succeeded; limpiaCaracteres
			// then returns "".
			if (appState.getLocation() != null)
				Direccion(appState.getLocation().getLatitude() , appState.getLocation().getLongitude());
			// Line breaks are removed from the address, and each # becomes "No. ", before it goes
			// into the pipe-separated frame.
			String dirinicio= limpiaCaracteres(Dirgoogle).replace("#", "No. ");
			// Frame layout: the PIN followed by p, then 0, the driver name, the voucher number,
			// the start address and the GPS frame, separated by | inside braces. For a cash
			// service with no voucher confirmed on this screen, Valedigitado is null and Java
			// writes it as the text null.
			String crearServicio = "{" + appState.getPin() + "p|0|"+appState.getNombreConductor()+"|"+ Valedigitado+"|"+dirinicio+"|"
						+ appState.getTramaGPS() + "}";

				// Handed over as a COM broadcast with CMD C.SEND; the server's answer reaches this
				// screen later through the receiver.
				Intent crear = new Intent();
				crear.putExtra("CMD", C.SEND);
				crear.putExtra("DATA", crearServicio);
				crear.setAction("COM");
				getApplicationContext().sendBroadcast(crear);

		}

	}
	
/**
 * Copies every char of s in order except carriage returns (13) and line feeds (10), so an address
 * with a CR LF pair in the middle comes back joined into one line. Any exception, a null s
 * included, yields "" rather than a partial result.
 */
public static String limpiaCaracteres(String s){ 
	    
	String trama= "";

		try {
		     for (int cont=0;cont<s.length();cont++) { 
		    	 // codePointAt is only compared with 13 and 10, while charAt appends one char per
		    	 // index, so a surrogate pair is still copied as its two halves.
		    	 int i = s.codePointAt(cont);
		    	 // Se omiten retornos de carro y saltos de linea
		    	 if(i==13 || i==10){
		    	 }else{
		    	 trama+=s.charAt(cont);
		    	 }
		     } 
	       
	    }

    catch (Exception e) {
    	trama="";
    }
		
		return trama; 
} 
/**
 * Asks for a voucher number on a numeric keyboard and passes any non-empty entry, with its voucher
 * type, to ConfirVale; an empty entry only shows a toast, and Cancel sends nothing.
 */
private void ColocaNumeroVale(final String TipoVale) {
		 
		    AlertDialog.Builder alert = new AlertDialog.Builder(this);

		    alert.setTitle(" **NUMERO DEL VALE** ");
		    alert.setMessage("Por favor digite el numero del Vale");

		    // Set an EditText view to get user input 
		    final EditText input = new EditText(this);
		    input.setInputType(InputType.TYPE_CLASS_NUMBER);
		    alert.setView(input);

		    alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int whichButton) {
		      Editable vale = input.getText();
		      String valedigitado =  vale+"";
		      
		      if(valedigitado!=null && !valedigitado.equals(null) && !valedigitado.equals("null") && !valedigitado.equals("")){
		    	  ConfirVale(valedigitado, TipoVale);
		      }else{
		    	  Toast.makeText(getApplicationContext(),  "Por Favor Digite un valor Correcto!!! ",Toast.LENGTH_LONG).show();	  
		      }
		    }
		    });

		    alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int whichButton) {
		     
		    }
		    });

		    alert.show();
		
	}

	
/**
 * Voucher number the driver confirmed in ConfirVale; CrearServicio and both user-number frames
 * reuse it, so it has to be set before those run.
 */
private String Valedigitado;

/**
 * Shows the typed voucher for confirmation. Correcto stores it in Valedigitado and broadcasts the
 * step-0 q frame with the voucher type; the server's answer arrives as RTA_VALE, and
 * MuestraRtaVale decides the next step. Incorrecto and cancel send nothing.
 */
public void ConfirVale(final String  valedigitado, final String TipoVale) {
		AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
	 
	 alertBuilder.setIcon(R.drawable.dialog);
	 alertBuilder.setTitle("CONFIRMACIÓN VALE!");
	 alertBuilder.setMessage("El vale que usted digito es: \n"+valedigitado+" ?");
	    
	 alertBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
	        public void onCancel(DialogInterface dialog) {
	         
	        }
	 });
	 
	 alertBuilder.setPositiveButton("Correcto", new DialogInterface.OnClickListener() 
	 {
	     public void onClick(DialogInterface dialog, int which) 
	     {   
	    	 
	 			try {
	 				pd = ProgressDialog.show(ATaximeter.this, "Enviando Número de Vale ",
	 						"Esperando Respuesta...", true, true);
	 			} catch (Exception e) {
	 				e.printStackTrace();
	 			}
	 			
	 			// Step-0 voucher frame: the PIN followed by q, then 0, the voucher, the type, a
	 			// literal 0 in the field that later frames fill with the user number, and the GPS
	 			// frame.
	 			String tramaVale = "{" + appState.getPin()+ "q|0|" + valedigitado
	 					+ "|"+TipoVale+"|0|" + appState.getTramaGPS() + "}";
	 			
	    		// Stored before sending so the reply handlers and CrearServicio use the same
	    		// number that went to the server.
	    		Valedigitado = valedigitado;
	 			Intent crear = new Intent();
	 			crear.putExtra("CMD", C.SEND);
	 			crear.putExtra("DATA", tramaVale);
	 			crear.setAction("COM");
	 			getApplicationContext().sendBroadcast(crear);
	    	 
	     }
	 });
	 
	 
	 alertBuilder.setNegativeButton("Incorrecto", new DialogInterface.OnClickListener() 
	 {
	     public void onClick(DialogInterface dialog, int which) 
	     {   

	     }
	 });
	 
	 AlertDialog dialog = alertBuilder.create(); 
	 dialog.show();
}
	
	

/**
 * Acts on the server's voucher answer from appState.getRtaVale(): 0 (physical accepted) and 4
 * (digital accepted) create the service, 1 asks for the user number of a digital voucher, 2 for
 * that of a physical one, and any other code does nothing.
 */
public void MuestraRtaVale(){
	Log.i(APPNAME, module+"  --------------------    "+ appState.getRtaVale());
	switch (appState.getRtaVale()) {
	case 0:
		
		Toast.makeText(getApplicationContext(),  "Vale Fisico Correcto...",Toast.LENGTH_LONG).show();
		CrearServicio();
		break;

	case 1:
		
		ConfirmaUsuario();
		
		
		break;
	
	case 2:
		
		ConfirmaUsuarioFisico();
		
		
		break;
	case 4:
		
		Toast.makeText(getApplicationContext(),  "Vale Digital Correcto...",Toast.LENGTH_LONG).show();
		CrearServicio();
		break;
	default:
		break;
	}
	
	
	
}


/**
 * Reverse-geocodes one result and keeps its first address line in Dirgoogle. The call waits for
 * the lookup to return, and only IOException is caught here, so other exceptions reach the caller.
 */
public void Direccion(double lat, double lon) {
	try {
	    Geocoder geocoder = new  Geocoder(this, Locale.getDefault());
	           

	           List<Address> addresses = geocoder.getFromLocation( lat, lon, 1); 

	         if (addresses != null && !addresses. isEmpty()) {
	               Dirgoogle = addresses.get(0).getAddressLine(0);
	          }
	    } catch (IOException e) {
	    	   e.printStackTrace();
	  }

	}

/**
 * Asks for the user number of a physical voucher and sends step 1 of the voucher exchange with
 * type FISICO; the answer comes back as another RTA_VALE, so MuestraRtaVale runs again with the
 * new code.
 */
private void ConfirmaUsuarioFisico() {
	
    AlertDialog.Builder alert2 = new AlertDialog.Builder(this);

    alert2.setTitle(" **NUMERO DEL USUARIO** ");
    alert2.setMessage("Por favor digite el numero de Usuario");

    // Set an EditText view to get user input 
    final EditText input2 = new EditText(this);
    input2.setInputType(InputType.TYPE_CLASS_NUMBER);
    alert2.setView(input2);

    alert2.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
    public void onClick(DialogInterface dialog, int whichButton) {
      Editable usuario = input2.getText();
      String usudigitado =  usuario+"";
      
      if(usudigitado!=null && !usudigitado.equals(null) && !usudigitado.equals("null") && !usudigitado.equals("")){
      
			// Shown before the broadcast so the receiver's pd.dismiss() on RTA_VALE closes this
			// dialog; ConfirmaUsuario follows the same order.
			try {
				pd = ProgressDialog.show(ATaximeter.this, "Enviando Usuario ",
						"Esperando Respuesta...", true, true);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			// Step-1 frame: the PIN followed by q, then 1, the stored voucher, FISICO, the typed
			// user number and the GPS frame.
			String tramaValeUsuario = "{"+appState.getPin()+"q|1|"+ Valedigitado+"|FISICO"+"|"+usudigitado+"|"+appState.getTramaGPS()+"}";
			
			Intent usuariodigitado = new Intent();
			usuariodigitado.putExtra("CMD", C.SEND);
			usuariodigitado.putExtra("DATA", tramaValeUsuario);
			usuariodigitado.setAction("COM");
			getApplicationContext().sendBroadcast(usuariodigitado);
      
      }else{
    	  Toast.makeText(getApplicationContext(),  "Por Favor Digite un valor Correcto!!! ",Toast.LENGTH_LONG).show();	  
      }
    }
    });

    alert2.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
    public void onClick(DialogInterface dialog, int whichButton) {
     
    }
    });

    alert2.show();

}
	
	
	
	
/**
 * Same exchange as ConfirmaUsuarioFisico but for digital vouchers: the frame carries DIGITAL in
 * the type field.
 */
private void ConfirmaUsuario() {
		
	    AlertDialog.Builder alert = new AlertDialog.Builder(this);

	    alert.setTitle(" **NUMERO DEL USUARIO** ");
	    alert.setMessage("Por favor digite el numero de Usuario");

	    // Set an EditText view to get user input 
	    final EditText input = new EditText(this);
	    input.setInputType(InputType.TYPE_CLASS_NUMBER);
	    alert.setView(input);

	    alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
	    public void onClick(DialogInterface dialog, int whichButton) {
	      Editable usuario = input.getText();
	      String usudigitado =  usuario+"";
	      
	      if(usudigitado!=null && !usudigitado.equals(null) && !usudigitado.equals("null") && !usudigitado.equals("")){
	      
				try {
					pd = ProgressDialog.show(ATaximeter.this, "Enviando Usuario ",
							"Esperando Respuesta...", true, true);
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				String tramaValeUsuario = "{"+appState.getPin()+"q|1|"+ Valedigitado+"|DIGITAL"+"|"+usudigitado+"|"+appState.getTramaGPS()+"}";
				
				Intent usuariodigitado = new Intent();
				usuariodigitado.putExtra("CMD", C.SEND);
				usuariodigitado.putExtra("DATA", tramaValeUsuario);
				usuariodigitado.setAction("COM");
				getApplicationContext().sendBroadcast(usuariodigitado);
	      
	      }else{
	    	  Toast.makeText(getApplicationContext(),  "Por Favor Digite un valor Correcto!!! ",Toast.LENGTH_LONG).show();	  
	      }
	    }
	    });

	    alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
	    public void onClick(DialogInterface dialog, int whichButton) {
	     
	    }
	    });

	    alert.show();

	}


	/**
	 * Ends the trip using the meter amount pago: turns the meter off, stores the total string,
	 * sets flagSendFin to 3, asks the controller to finish the service, announces it and closes
	 * the screen.
	 */
	private void FinalizaServicio() {

		appState.setTaximetroAct(false);
		// Total string format shared with the other finishing paths: an amount, a second amount,
		// then the door-to-door, night and airport flags as 0/1; this path writes 0 as the second
		// amount.
		appState.setTotalcarrera(pago + ",0," + recargoPuertapuerta + ","
				+ recargoNocturno + "," +recargoAeropuerto);		appState.setFlagSendFin(3);
		// CONTROLLER broadcast with CMD INTERNO that carries the FINALIZA_SERVICIO event name as a
		// string.
		Intent in = new Intent();
		in.setAction("CONTROLLER");
		in.putExtra("CMD", "INTERNO");
		in.putExtra("EVENT", MI.FINALIZA_SERVICIO.name());
		sendBroadcast(in);
		
		Intent i = new Intent();
		i.setAction("TTS");
		i.putExtra("CMD", C.SAY);
		i.putExtra("TEXT",	"Servicio Finalizado");
		sendBroadcast(i);
		

		appState.setFlagcolortax(0);
		finish();
	}

	/**
	 * Reminds the driver to collect the physical voucher; Aceptar then continues to the same
	 * city-based entry dialog Stop would open, and cancel ends the flow.
	 */
	private void AvisoValeFisico() {

		AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
		 
		 alertBuilder.setIcon(R.drawable.dialog);
		 alertBuilder.setTitle("Servicio Con Vale Fisico");
		 alertBuilder.setMessage("Recuerde solicitarle al usuario el Vale Fisico...");
		    
		 alertBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
		        public void onCancel(DialogInterface dialog) {
		         
		        }
		 });
		 
		 alertBuilder.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() 
		 {
		     public void onClick(DialogInterface dialog, int which) 
		     {   

		    	 if (appState.getCodciudad().equals("11001") || 
							appState.getCodciudad().equals("76001") || appState.getCodciudad().equals("54001")) {
					DigitarValor();
				} else {
					DigitarValor2();
				}
		    	 
		     }
		 });

		 
		 AlertDialog dialog = alertBuilder.create(); 
		 dialog.show();
		
	}
	
	  /**
	   * Confirms the meter's own fare instead of a typed one, with Valor taken from pago or the
	   * rounded digits according to flagValor. CORRECTO shows and speaks that amount, turns the
	   * meter off, stores it and, for payment modes 0 and 3, sends FINALIZA_SERVICIO; INCORRECTO
	   * falls back to typing units in DigitarValor.
	   */
	  public void ConfTotalCarrera(){
	    	 Valor=null;
		       if (flagValor == 1) {
					Valor=""+pago;
				}
				if (flagValor == 2) {
					// Digits are joined from the most significant down: digitos holding 0, 0, 9, 7
					// at indexes 0 to 3 gives "7900".
					Valor=""+digitos[3]+ digitos[2] + digitos[1] + digitos[0] ;
										
				}
				if (flagValor == 3) {
					Valor=""+digitos[4] + digitos[3] + digitos[2] + digitos[1]
							+ digitos[0] ;
										
				}
		        AlertDialog.Builder alertbox = new AlertDialog.Builder(this);
		        alertbox.setMessage("Es correcto el valor: "+Valor);
		       
		        // aceptar
		        alertbox.setPositiveButton("CORRECTO", new DialogInterface.OnClickListener() {

		            public void onClick(DialogInterface arg0, int arg1) {
		            	if (flagValor == 1) {
		            		 Toast.makeText(getApplicationContext(),  "EL TOTAL DE SU CARRERA ES $ "+pago,Toast.LENGTH_LONG).show();
		            		}
						if (flagValor == 2) {
							Toast.makeText(getApplicationContext(),  "EL TOTAL DE SU CARRERA ES$ "+digitos[3]+ digitos[2] + digitos[1] + digitos[0],Toast.LENGTH_LONG).show();
												
						}
						if (flagValor == 3) {
							Toast.makeText(getApplicationContext(), "EL TOTAL DE SU CARRERA ES$ "+digitos[4] + digitos[3] + digitos[2] + digitos[1] + digitos[0],Toast.LENGTH_LONG).show();
												
						}
						
						
						Intent i = new Intent();
						i.setAction("TTS");
						i.putExtra("CMD", C.SAY);
						// Defaults to "0" so the stored total still has an amount when flagValor
						// is 0.
						String SendPago="0";
						if (flagValor == 1) {
							i.putExtra("TEXT", "El total desu carreraes"+pago+"Pesos");
							SendPago=""+pago;
							}
						else if (flagValor == 2) {
							i.putExtra("TEXT","El total desu carreraes"+digitos[3]+ digitos[2] + digitos[1] + digitos[0]+"Pesos");
							SendPago=""+digitos[3]+ digitos[2] + digitos[1] + digitos[0];
							
						}
						else if (flagValor == 3) {
							i.putExtra("TEXT","El total desu carreraes"+digitos[4] + digitos[3] + digitos[2] + digitos[1] + digitos[0]+"Pesos");	
							SendPago=""+digitos[4] + digitos[3] + digitos[2] + digitos[1] + digitos[0];
						}
						sendBroadcast(i);
						appState.setTaximetroAct(false);
						flagAeropuerto = 0;
						appState.setTotalcarrera(SendPago + ",0," + recargoPuertapuerta + ","
								+ recargoNocturno + "," +recargoAeropuerto);	
						appState.setFlagSendFin(3);
						// Only payment modes 0 and 3 notify the controller here; in other modes
						// the total is stored but the service is not finished from this path.
						if(appState.getModoPago() == 0 || appState.getModoPago() == 3){
							
							Intent in = new Intent();
							in.setAction("CONTROLLER");
							in.putExtra("CMD", "INTERNO");
							in.putExtra("EVENT", MI.FINALIZA_SERVICIO.name());
							sendBroadcast(in);	
							
							
							appState.setFlagcolortax(0);
						}
		               
		            }
		        });
		        alertbox.setNegativeButton("INCORRECTO", new DialogInterface.OnClickListener() {
		           
		            //funcion del botón cancelar
		            public void onClick(DialogInterface arg0, int arg1) {
		            
		            	DigitarValor();
		               
		            }
		        });
		       
		        // mostrar dialogo
		        try{
		        	alertbox.show();
		        }catch (Exception e) {
				e.printStackTrace();
				}
		    }
	
	  /**
	   * Value-entry path for cities other than 11001, 76001 and 54001: asks for the fare without
	   * surcharges and passes any non-empty text to ConfirSendUnidades2, which adds them.
	   */
	  private void DigitarValor2() {
		  
		  	if (flagValor == 1) {
				Valor=""+pago;
			}
			if (flagValor == 2) {
				Valor=""+digitos[3]+ digitos[2] + digitos[1] + digitos[0] ;
									
			}
			if (flagValor == 3) {
				Valor=""+digitos[4] + digitos[3] + digitos[2] + digitos[1]
						+ digitos[0] ;
									
			}
		    AlertDialog.Builder alert = new AlertDialog.Builder(this);

		    alert.setTitle("TOTAL SERVICIO SIN RECARGOS");
		    alert.setMessage("Por favor digite el valor final SIN RECARGOS");

		    // Set an EditText view to get user input 
		    final EditText input = new EditText(this);
		    // City 55's value is later parsed as a double, so its field is not limited to the
		    // numeric class; other cities get a digits-only field.
		    if(appState.getCodciudad().equals("55")){
		    input.setInputType(InputType.TYPE_TEXT_FLAG_CAP_WORDS);   
		    }else{
		    input.setInputType(InputType.TYPE_CLASS_NUMBER);
		    }
		    alert.setView(input);

		    alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int whichButton) {
		      Editable value = input.getText();
		      String valordigitado =  value+"";
		      
		      if(valordigitado!=null && !valordigitado.equals(null) && !valordigitado.equals("null") && !valordigitado.equals("")){
		    	ConfirSendUnidades2(valordigitado);
		      }else{
		    	  Toast.makeText(getApplicationContext(),  "Por Favor Digite un valor Correcto!!! ",Toast.LENGTH_LONG).show();	  
		      }
		    }
		    });

		    alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int whichButton) {
		     
		    }
		    });

		    alert.show();
		
		  
	  }
	
	  /**
	   * Confirms a typed fare and finishes the trip. City 55 parses a double with no minimum and
	   * adds the tip before storing; other cities parse an int, raise it to normal, store the
	   * total and then add the tip for display. Payment modes 0, 3 and 4 then get the breakdown,
	   * the spoken total and FINALIZA_SERVICIO.
	   */
	  public void ConfirSendUnidades2(final String valordigitado){
			AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
		 
			 alertBuilder.setIcon(R.drawable.dialog);
			 alertBuilder.setTitle("CONFIRMACIÓN VALOR!");
			 alertBuilder.setMessage("El valor que usted digito es: \n$"+valordigitado+" ?");
			    
			 alertBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			        public void onCancel(DialogInterface dialog) {
			         
			        }
			 });
			 
			 alertBuilder.setPositiveButton("Correcto", new DialogInterface.OnClickListener() 
			 {
			     public void onClick(DialogInterface dialog, int which) 
			     {
				   	 if(appState.getCodciudad().equals("55")){
							try {
								  double ValorInt = Double.parseDouble(valordigitado);
								  double Valoraux=0;  
								  Log.i(APPNAME, module+"===========================   "+ValorInt+"     "
												+recargoPuertapuerta+recargoNocturno+recargoAeropuerto );
								// The chain covers all eight on/off combinations of the three
								// flags, so it amounts to adding the tariff of each active
								// surcharge to the typed value.
								if (recargoPuertapuerta != 1
										&& recargoNocturno != 1
										&& recargoAeropuerto != 1) {
									Valoraux = ValorInt;
	
								} else if (recargoPuertapuerta == 1
										&& recargoNocturno == 1
										&& recargoAeropuerto == 1) {
									Valoraux = ValorInt + puerta + nocdomfes
											+ aeropuerto;
									Log.i(APPNAME,
											module
													+ "11111111111111111111111111111111   "
													+ ValorInt);
								} else if (recargoPuertapuerta == 1
										&& recargoNocturno == 1) {
									Valoraux = ValorInt + puerta + nocdomfes;
									Log.i(APPNAME, module
											+ "222222222222222222222222222   "
											+ ValorInt);
								} else if (recargoPuertapuerta == 1
										&& recargoAeropuerto == 1) {
									Valoraux = ValorInt + puerta + aeropuerto;
									Log.i(APPNAME,
											module
													+ "33333333333333333333333333   "
													+ ValorInt);
								} else if (recargoNocturno == 1
										&& recargoAeropuerto == 1) {
									Valoraux = ValorInt + nocdomfes + aeropuerto;
									Log.i(APPNAME,
											module
													+ "4444444444444444444444444444444   "
													+ Valoraux);
								} else if (recargoPuertapuerta == 1) {
									Log.i(APPNAME,
											module
													+ "JJJJJJJJJJJJJJJJJJJJJJJJJJJJJ   "
													+ ValorInt);
									Valoraux = ValorInt + puerta;
									Log.i(APPNAME,
											module
													+ "5555555555555555555555555555555   "
													+ ValorInt);
								} else if (recargoNocturno == 1) {
									Valoraux = ValorInt + nocdomfes;
									Log.i(APPNAME,
											module
													+ "66666666666666666666666666666666   "
													+ ValorInt + "   ///  "
													+ Valoraux + "   ///  "
													+ nocdomfes);
								} else if (recargoAeropuerto == 1) {
									Valoraux = ValorInt + aeropuerto;
									Log.i(APPNAME,
											module
													+ "777777777777777777777777777777777   "
													+ ValorInt);
								}
							    // City 55 adds the tip before setTotalcarrera, so its stored total
							    // includes it.
							    Valoraux = Valoraux
										+ appState.getPropinaServicio();
								Log.i(APPNAME,
										module
												+ "*************************************************   "
												+ Valoraux);
								appState.setTaximetroAct(false);
								flagAeropuerto = 0;
	
								appState.setTotalcarrera(Valoraux + "," + Valoraux
										+ "," + recargoPuertapuerta + ","
										+ recargoNocturno + ","
										+ recargoAeropuerto);
								// Per-surcharge amounts for the breakdown dialog: each one is the
								// tariff when its flag is 1, and 0 otherwise.
								int valorpuerta = 0, valornoc = 0, valoraero = 0;
								if (recargoPuertapuerta == 1) {
									valorpuerta = puerta;
								}
								if (recargoNocturno == 1) {
									valornoc = nocdomfes;
								}
								if (recargoAeropuerto == 1) {
									valoraero = aeropuerto;
								}
	
								// Payment modes other than 0, 3 and 4 store the total but get no
								// breakdown, announcement or FINALIZA_SERVICIO from this path.
								if(appState.getModoPago() == 0 || appState.getModoPago() == 3 || appState.getModoPago() == 4){
									// The casts truncate the double totals; ValorInt here is the
									// typed value before surcharges.
									MuestraAlertaTotal((int) Valoraux, (int) ValorInt, valorpuerta,
											valornoc, valoraero,
											appState.getPropinaServicio());
	
	                                Intent corregido = new Intent();
									corregido.setAction("TTS");
									corregido.putExtra("CMD", C.SAY);
									corregido.putExtra("TEXT", "Eltotal desu carreraes " + Valoraux + "pesos");
									sendBroadcast(corregido);
									Toast.makeText(getApplicationContext(), "El total de su carrera es: $" + Valoraux + " pesos", Toast.LENGTH_LONG).show();
	                                 
									appState.setFlagSendFin(3);
									Intent in = new Intent();
									in.setAction("CONTROLLER");
									in.putExtra("CMD", "INTERNO");
									in.putExtra("EVENT",
											MI.FINALIZA_SERVICIO.name());
									sendBroadcast(in);
	
								  appState.setFlagcolortax(0);
								  // Reports a screen view to the app's analytics tracker; a
								  // failure there only prints a trace.
								  try {
									  Tracker t = ((RLPlus) getApplication())
											  .getTracker(RLPlus.TrackerName.APP_TRACKER);
									  t.setScreenName("Taxista Finaliza Servicio");
									  t.send(new HitBuilders.AppViewBuilder().build());
								  } catch (Exception e) {
									  e.printStackTrace();
								  }
								}	
								
							} catch (Exception e) {
								// A city-55 value that is not a number fails in parseDouble and
								// only shows this toast, with nothing stored.
								Toast.makeText(getApplicationContext(),  "Por Favor Digite un valor Correcto!!! ",Toast.LENGTH_LONG).show();	  
							}
					
				}else{
		    		 // Other cities get a digits-only field, so the text is parsed as an int; the
		    		 // try below guards only the minimum check.
		    		 int ValorInt = Integer.parseInt(valordigitado);
						int Valoraux = 0;
						try {//VALOR MINIMO =========================
							// Minimum fare: a typed value below normal is raised to it, so 3000
							// typed in city 76001 becomes 4400.
							if(ValorInt<normal)
							ValorInt=normal;
						} catch (Exception e) {
							e.printStackTrace();
						}
						Log.i(APPNAME, module+"===========================   "+ValorInt+"     "
										+recargoPuertapuerta+recargoNocturno+recargoAeropuerto );
						if (recargoPuertapuerta != 1 && recargoNocturno != 1
								&& recargoAeropuerto != 1) {
							Valoraux = ValorInt;

						} else if (recargoPuertapuerta == 1 && recargoNocturno == 1
								&& recargoAeropuerto == 1) {
							Valoraux = ValorInt + puerta + nocdomfes + aeropuerto;
							Log.i(APPNAME,
									module + "11111111111111111111111111111111   "
											+ ValorInt);
						} else if (recargoPuertapuerta == 1 && recargoNocturno == 1) {
							Valoraux = ValorInt + puerta + nocdomfes;
							Log.i(APPNAME,
									module + "222222222222222222222222222   "
											+ ValorInt);
						} else if (recargoPuertapuerta == 1 && recargoAeropuerto == 1) {
							Valoraux = ValorInt + puerta + aeropuerto;
							Log.i(APPNAME,
									module + "33333333333333333333333333   "
											+ ValorInt);
						} else if (recargoNocturno == 1 && recargoAeropuerto == 1) {
							Valoraux = ValorInt + nocdomfes + aeropuerto;
							Log.i(APPNAME,
									module + "4444444444444444444444444444444   "
											+ Valoraux);
						} else if (recargoPuertapuerta == 1) {
							Log.i(APPNAME,
									module + "JJJJJJJJJJJJJJJJJJJJJJJJJJJJJ   "
											+ ValorInt);
							Valoraux = ValorInt + puerta;
							Log.i(APPNAME,
									module + "5555555555555555555555555555555   "
											+ ValorInt);
						} else if (recargoNocturno == 1) {
							Valoraux = ValorInt + nocdomfes;
							Log.i(APPNAME,
									module + "66666666666666666666666666666666   "
											+ ValorInt + "   ///  " + Valoraux
											+ "   ///  " + nocdomfes);
						} else if (recargoAeropuerto == 1) {
							Valoraux = ValorInt + aeropuerto;
							Log.i(APPNAME,
									module + "777777777777777777777777777777777   "
											+ ValorInt);
						}
						Log.i(APPNAME,
								module
										+ "*************************************************   "
										+ Valoraux);
						appState.setTaximetroAct(false);
						flagAeropuerto = 0;

						// Stored before the tip is added below, so unlike the city-55 path this
						// total excludes appState.getPropinaServicio().
						appState.setTotalcarrera(Valoraux + "," + Valoraux + ","
								+ recargoPuertapuerta + "," + recargoNocturno + ","
								+ recargoAeropuerto);
						appState.setFlagSendFin(3);
						int valorpuerta = 0, valornoc = 0, valoraero = 0;
						if (recargoPuertapuerta == 1) {
							valorpuerta = puerta;
						}
						if (recargoNocturno == 1) {
							valornoc = nocdomfes;
						}
						if (recargoAeropuerto == 1) {
							valoraero = aeropuerto;
						}
						// The tip only goes into the amount that is shown and spoken.
						Valoraux+=appState.getPropinaServicio();
						if(appState.getModoPago() == 0 || appState.getModoPago() == 3 || appState.getModoPago() == 4){

							MuestraAlertaTotal(Valoraux, ValorInt, valorpuerta,
									valornoc, valoraero, appState.getPropinaServicio());

							Intent corregido = new Intent();
							corregido.setAction("TTS");
							corregido.putExtra("CMD", C.SAY);
							corregido.putExtra("TEXT", "Eltotal desu carreraes " + Valoraux + "pesos");
							sendBroadcast(corregido);
							Toast.makeText(getApplicationContext(), "El total de su carrera es: $" + Valoraux + " pesos", Toast.LENGTH_LONG).show();

							appState.setFlagSendFin(3);
						Intent in = new Intent();
						in.setAction("CONTROLLER");
						in.putExtra("CMD", "INTERNO");
						in.putExtra("EVENT", MI.FINALIZA_SERVICIO.name());
						sendBroadcast(in);


			            appState.setFlagcolortax(0);
					}
					
					
						
					}
			     }
			 });
			 
			 alertBuilder.setNegativeButton("Incorrecto", new DialogInterface.OnClickListener() 
			 {
			     public void onClick(DialogInterface dialog, int which) 
			     {   
			    	

			     }
			 });
			 
			 AlertDialog dialog = alertBuilder.create(); 
			 dialog.show();
	  }
	
	/**
	 * Unit-entry path for cities 11001, 76001 and 54001, and the retry from ConfTotalCarrera: asks
	 * for the final meter units and passes any non-empty entry to ConfirSendUnidades, which
	 * converts units to pesos.
	 */
	private void DigitarValor() {
	    if (flagValor == 1) {
				Valor=""+pago;
			}
			if (flagValor == 2) {
				Valor=""+digitos[3]+ digitos[2] + digitos[1] + digitos[0] ;
									
			}
			if (flagValor == 3) {
				Valor=""+digitos[4] + digitos[3] + digitos[2] + digitos[1]
						+ digitos[0] ;
									
			}
		    AlertDialog.Builder alert = new AlertDialog.Builder(this);

		    alert.setTitle("UNIDADES DEL TAXIMETRO");
		    alert.setMessage("Por favor digite las unidades finales");

		    // Set an EditText view to get user input 
		    final EditText input = new EditText(this);
		    input.setInputType(InputType.TYPE_CLASS_NUMBER);
		    alert.setView(input);

		    alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int whichButton) {
		      Editable value = input.getText();
		      String valordigitado =  value+"";
		      
		      if(valordigitado!=null && !valordigitado.equals(null) && !valordigitado.equals("null") && !valordigitado.equals("")){
		    	ConfirSendUnidades(valordigitado);
		      }else{
		    	  Toast.makeText(getApplicationContext(),  "Por Favor Digite un valor Correcto!!! ",Toast.LENGTH_LONG).show();	  
		      }
		    }
		    });

		    alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int whichButton) {
		     
		    }
		    });

		    alert.show();
		
	}
	
	 /**
	  * Turns typed units into a rounded fare and asks the driver to confirm it; on Correcto it
	  * adds the surcharges, stores the total and finishes the trip as ConfirSendUnidades2 does.
	  * The conversion runs at once, but the surcharge sum runs only in the Correcto handler, with
	  * the flags as they are when it is clicked.
	  */
	 public void ConfirSendUnidades(final String valordigitado){
		 ValorInt=Integer.parseInt(valordigitado);
			
			  Valoraux=0;    
			// Units to pesos, then rounded to hundreds: in city 11001, 101 units give 7878, which
			// Aprocimacion turns into 7900.
			ValorInt =ValorInt*vlunidad;
			 Log.i(APPNAME, module+" ==========  "+ValorInt);
			    // If rounding throws, ValorInt keeps the unrounded product, vtotal keeps its
			    // earlier value and the minimum check is skipped.
			    try {
			    	String ValorAprox= Aprocimacion(ValorInt);
			    	ValorInt = Integer.parseInt(ValorAprox);
		    	
			       Log.i(APPNAME, module+" +++++++++  "+ValorInt);
			       vtotal =formatvalor(ValorInt);
					
					// Applied after vtotal is formatted, but Aprocimacion already returns normal
					// for anything up to normal + 49: 20 units in city 11001 give 1560, which is
					// shown and charged as 3900.
					if(ValorInt<normal)
						ValorInt=normal;
				} catch (Exception e) {
					e.printStackTrace();
				}
			 AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
			 
			 alertBuilder.setIcon(R.drawable.dialog);
			 alertBuilder.setTitle("CONFIRMACIÓN UNIDADES!");
			 alertBuilder.setMessage("Las Unidades que usted digito son: \n"+valordigitado+" ?\n EL COSTO DE LA CARRERA SERIA: "+vtotal+"pesos  ");
			    
			 alertBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			        public void onCancel(DialogInterface dialog) {
			         
			        }
			 });
			 
			 alertBuilder.setPositiveButton("Correcto", new DialogInterface.OnClickListener() 
			 {
			     public void onClick(DialogInterface dialog, int which) 
			     {   
			    		
			   			if (recargoPuertapuerta != 1 && recargoNocturno != 1
							&& recargoAeropuerto != 1) {
						Valoraux = ValorInt;

					} else if (recargoPuertapuerta == 1 && recargoNocturno == 1
							&& recargoAeropuerto == 1) {
						Valoraux = ValorInt + puerta + nocdomfes + aeropuerto;
						Log.i(APPNAME, module
								+ "11111111111111111111111111111111   "
								+ ValorInt);
					} else if (recargoPuertapuerta == 1 && recargoNocturno == 1) {
						Valoraux = ValorInt + puerta + nocdomfes;
						Log.i(APPNAME, module
								+ "222222222222222222222222222   "
								+ ValorInt);
					} else if (recargoPuertapuerta == 1 && recargoAeropuerto == 1) {
						Valoraux = ValorInt + puerta + aeropuerto;
						Log.i(APPNAME, module
								+ "33333333333333333333333333   "
								+ ValorInt);
					} else if (recargoNocturno == 1 && recargoAeropuerto == 1) {
						Valoraux = ValorInt + nocdomfes + aeropuerto;
						Log.i(APPNAME, module
								+ "4444444444444444444444444444444   "
								+ Valoraux);
					} else if (recargoPuertapuerta == 1) {
						Log.i(APPNAME, module
								+ "JJJJJJJJJJJJJJJJJJJJJJJJJJJJJ   "
								+ ValorInt);
						Valoraux = ValorInt + puerta;
						Log.i(APPNAME, module
								+ "5555555555555555555555555555555   "
								+ ValorInt);
					} else if (recargoNocturno == 1) {
						Valoraux = ValorInt + nocdomfes;
						Log.i(APPNAME, module
								+ "66666666666666666666666666666666   "
								+ ValorInt + "   ///  " + Valoraux
								+ "   ///  " + nocdomfes);
					} else if (recargoAeropuerto == 1) {
						Valoraux = ValorInt + aeropuerto;
						Log.i(APPNAME, module
								+ "777777777777777777777777777777777   "
								+ ValorInt);
					}
				Log.i(APPNAME, module
						+ "*************************************************   "
						+ Valoraux);
				appState.setTaximetroAct(false);
				flagAeropuerto = 0;
				Log.i(APPNAME,
						module
								+ "===================================================   ");
				Log.i(APPNAME,
						module
								+ "===================================================   "+appState.getPropinaServicio());
				Log.i(APPNAME,
						module
								+ "===================================================   ");
				
		    	 // For city 76001 with payment codes 3 or 1, the flags are cleared after Valoraux
		    	 // was summed, so they change the stored flags and the breakdown amounts but not
		    	 // the total.
		    	 if (appState.getCodciudad().equals("76001")) {
		    	 if(appState.getValeEfectivo()==3 || appState.getValeEfectivo()==1 ){
		    		 
		    		 recargoPuertapuerta=0;
		    		 recargoNocturno =0;
		    		 recargoAeropuerto = 0;
		    	 } 
		    	 }
				// Stored without the tip, which is added to Valoraux just below for the breakdown
				// and the announcement.
				appState.setTotalcarrera(Valoraux + "," + Valoraux + ","
						+ recargoPuertapuerta + "," + recargoNocturno + ","
						+ recargoAeropuerto);
				appState.setFlagSendFin(3);
				int valorpuerta = 0, valornoc = 0, valoraero = 0;
				if (recargoPuertapuerta == 1) {
					valorpuerta = puerta;
				}
				if (recargoNocturno == 1) {
					valornoc = nocdomfes;
				}
				if (recargoAeropuerto == 1) {
					valoraero = aeropuerto;
				}
				Valoraux+=appState.getPropinaServicio();
				if(appState.getModoPago() == 0 || appState.getModoPago() == 3 || appState.getModoPago() == 4){
					MuestraAlertaTotal(Valoraux, ValorInt, valorpuerta,
							valornoc, valoraero, appState.getPropinaServicio());
					
					Intent corregido = new Intent();
					corregido.setAction("TTS");
					corregido.putExtra("CMD", C.SAY);
					corregido.putExtra("TEXT", "Eltotal desu carreraes " + Valoraux + "pesos");
					sendBroadcast(corregido);
					Toast.makeText(getApplicationContext(), "El total de su carrera es: $" + Valoraux + " pesos", Toast.LENGTH_LONG).show();
					
					appState.setFlagSendFin(3);
					Intent in = new Intent();
					in.setAction("CONTROLLER");
					in.putExtra("CMD", "INTERNO");
					in.putExtra("EVENT", MI.FINALIZA_SERVICIO.name());
					sendBroadcast(in);
	
					
		            appState.setFlagcolortax(0);
				}	
			     }
			 });
			 
			 alertBuilder.setNegativeButton("Incorrecto", new DialogInterface.OnClickListener() 
			 {
			     public void onClick(DialogInterface dialog, int which) 
			     {   
			    	

			     }
			 });
			 
			 AlertDialog dialog = alertBuilder.create(); 
			 dialog.show();
	 }
	 
	 /**
	  * Shows the fare breakdown, each amount formatted by formatvalor. Ok clears flagtaximetro,
	  * opens a fixed web page in the browser with the unit's PIN when the payment code is 3 or 4,
	  * resets the tip to 0 and closes the screen; onPause would finish the activity anyway once
	  * the browser covers it.
	  */
	 public void MuestraAlertaTotal(int valor, int valorcarrera, int valorpuerta, 
			 																int valornoc, int valoraero, int propina){
		 AlertDialog.Builder confirma = new AlertDialog.Builder(this);
		 confirma.setTitle("TOTAL DEL SERVICIO");
		 String svalor = formatvalor(valor);
		 String svalorcarrera = formatvalor(valorcarrera);
		 String svalorpuerta = formatvalor(valorpuerta);
		 String svalornoc = formatvalor(valornoc);
		 String svaloraero = formatvalor(valoraero);
		 String spropina = formatvalor(propina);
		 confirma.setMessage("Carrera: "+svalorcarrera+"\nPuerta: "+svalorpuerta+
				 					"\nNoc/Dom/Fes: "+svalornoc+"\nAeropuerto: "+svaloraero+
				 						"\nPropina: "+spropina+"\nEl total de su carrera es: "+svalor+" pesos");
		 
		 confirma.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
	         public void onClick(DialogInterface dialog, int which) {  
	        	 
	        	 appState.setFlagtaximetro(0);

				 if(appState.getValeEfectivo() == 3 || appState.getValeEfectivo() == 4){
		        	 String url = "http://203.0.113.10:8180/form/ContabilidadController?movil="+appState.getPin();
		        	 Intent i = new Intent(Intent.ACTION_VIEW);
		        	 i.setData(Uri.parse(url));
	        	     startActivity(i);
		         }
	
				 appState.setPropinaServicio(0);
	         	 finish();	
			     
	         }
		 });
		 confirma.show();
	 }
	 /**
	  * Formats with grouped thousands and a $ prefix; the grouping separator follows the default
	  * locale, so 7900 gives $7,900 where that separator is a comma.
	  */
	 public String formatvalor(int valor) {

			DecimalFormat pesos = new DecimalFormat("$###,###");

			return pesos.format(valor);
		}
	/**
	 * Turns the meter back on without resetting time, distance or counter. Unlike Iniciar, it
	 * accepts only OCUPADO and SANCIONADO and checks only getFlagGps(), not the fix.
	 */
	public void Continuar(View v) {

		Intent i = new Intent();
			if (appState.getEstadoUnidad().equals(EstadosUnidad.OCUPADO)
					|| appState.getEstadoUnidad().equals(EstadosUnidad.SANCIONADO)) {
				

				if (appState.isTaximetroAct()) {
					i.setAction("TTS");
					i.putExtra("CMD", C.SAY);
					i.putExtra("TEXT", "Eltaximetro yaesta activo");
					sendBroadcast(i);
				} else {
					
					if(appState.getFlagGps()==1){
						i.setAction("TTS");
						i.putExtra("CMD", C.SAY);
						i.putExtra("TEXT", "Es necesario queel gps este activado");
						sendBroadcast(i);
					}else{
					appState.setTaximetroAct(true);
					i.setAction("TTS");
					i.putExtra("CMD", C.SAY);
					i.putExtra("TEXT", "Eltaximetro continua");
					sendBroadcast(i);
				 }
				}
			} else {

				i.setAction("TTS");
				i.putExtra("CMD", C.SAY);
				i.putExtra("TEXT", "Usted se encuentra enturnado");
				sendBroadcast(i);
			}

		
	}

	
	/**
	 * Recomputes ValorFinal, the base fare plus every active surcharge, and then lets Tarifica
	 * price the counter. ValorFinal uses the flags from before this call, because ProcessRecargos
	 * updates them inside Tarifica afterwards, so a newly detected surcharge enters the fare on
	 * the next refresh.
	 */
	public void ColocaValores() {

		String s = appState.getContax() + "";

		recargo = 1;

		// The eight-way chain equals adding each surcharge whose flag is 1; city 11001 at night
		// with nothing else gives 3900 + 1900 = 5800.
		if (recargoPuertapuerta != 1 && recargoNocturno != 1
				&& recargoAeropuerto != 1) {
			ValorFinal = normal;

		} else if (recargoPuertapuerta == 1 && recargoNocturno == 1
				&& recargoAeropuerto == 1) {
			ValorFinal = normal + puerta + nocdomfes + aeropuerto;
		} else if (recargoPuertapuerta == 1 && recargoNocturno == 1) {
			ValorFinal = normal + puerta + nocdomfes;

		} else if (recargoPuertapuerta == 1 && recargoAeropuerto == 1) {
			ValorFinal = normal + puerta + aeropuerto;

		} else if (recargoNocturno == 1 && recargoAeropuerto == 1) {
			ValorFinal = normal + nocdomfes + aeropuerto;

		} else if (recargoPuertapuerta == 1) {
			ValorFinal = normal + puerta;

		} else if (recargoNocturno == 1) {
			ValorFinal = normal + nocdomfes;

		} else if (recargoAeropuerto == 1) {
			ValorFinal = normal + aeropuerto;

		}

		Tarifica();

	}
	
	
	/**
	 * Refreshes the surcharge flags and then prices the counter. Above minUnidades, the fare is
	 * the extra units times vlunidad plus ValorFinal, rounded to hundreds in digitos; otherwise
	 * pago is just ValorFinal and flagValor becomes 1.
	 */
	private void Tarifica() {

		// City 76001 with payment codes 3 or 1 skips the surcharge refresh, so its flags and
		// labels keep their earlier values.
		if(CodigoCiudad == 76001){
		if(appState.getValeEfectivo() != 3 && appState.getValeEfectivo() != 1){
			ProcessRecargos();
		}
		}else{
			ProcessRecargos();
		}
		
		if (recargo == 1) {

			// City 11001 with no surcharges: a counter of 100 gives pago (100 - 50) × 78 = 3900
			// and total 3900 + 3900 = 7800, while a counter of 40 leaves pago at 3900.
			if (appState.getContax() > minUnidades) {
				pago = appState.getContax() - minUnidades;
				pago = pago * vlunidad;

				total = pago + ValorFinal;

				total2 = total;
				flagrecargo = 1;
			} else {
				pago = ValorFinal;
				
				String s = "$" + pago;
				flagValor = 1;
			}

		}

		if (flagrecargo == 1) {
			// Splits off the lowest five decimal digits of total2; a total of 100000 or more loses
			// its higher digits.
			for (int k = 4; k >= 0; k--) {
				digitos[k] = (int) (total2 / Math.pow(10, k));
				digitos[k] = digitos[k] % 10;

			}

			// Tens and units taken together: when they reach minUnidades the hundreds round up,
			// otherwise they are dropped. In city 11001 (threshold 49), 7849 becomes 7800 and 7850
			// becomes 7900; cities with minUnidades 1 round any non-zero remainder up, so 4045
			// becomes 4100.
			aproxi = digitos[1] * 10 + digitos[0];

			if (aproxi <= minUnidades - 1) {
				digitos[0] = 0;
				digitos[1] = 0;

			} else if (aproxi > minUnidades - 1) {
				digitos[0] = 0;
				digitos[1] = 0;

				// Carry: a 9 in the hundreds becomes 0 and adds one to the thousands, which carry
				// the same way into digitos[4]; 7950 becomes 8000 and 9950 becomes 10000.
				if (digitos[2] == 9) {
					digitos[2] = 0;
					if (digitos[3] == 9) {
						digitos[3] = 0;
						digitos[4] = digitos[4] + 1;
					} else {
						digitos[3] = digitos[3] + 1;
					}
				} else {
					digitos[2] = digitos[2] + 1;
				}

			}
			// Records whether the rounded total needs four or five digits, so readers join the
			// right number of digitos.
			if (digitos[4] == 0) {
				String s = "$ " + digitos[3] + digitos[2] + digitos[1]
						+ digitos[0];
				flagValor = 2;

			} else {
				String s = "$ " + digitos[4] + digitos[3] + digitos[2]
						+ digitos[1] + digitos[0];

				flagValor = 3;
			}

		}
		
	}
	/**
	 * Rounds a peso amount to whole hundreds: tens of 50 or more round up, under 50 round down.
	 * Amounts up to normal + 49 return normal. With normal 3900: 3949 gives 3900, 7820 gives 7800,
	 * 7850 gives 7900, 7020 gives 7000 and 7950 gives 8000.
	 */
	private String Aprocimacion(int valorInt) {
		
		int minima;
		String ValorAprox="";
		 minima=normal+49;
		if(valorInt<=minima){
			 ValorAprox=Integer.toString(normal);
			}else{
		
				String valorstring = Integer.toString(valorInt); 
				
				// Reads the last three and last two digits as numbers, so 7878 gives centena 878
				// and decena 78; the log line below reads four characters, so a value with fewer
				// digits throws there and reaches the caller's catch.
				String ultres = valorstring.substring(valorstring.length()-3, valorstring.length());
			
				String ultdos = valorstring.substring(valorstring.length()-2, valorstring.length());
		        
				int centena = Integer.parseInt(ultres);
				int decena = Integer.parseInt(ultdos);
	   
				Log.i(APPNAME, module+"  jjjjjjjjjjjjjjjjjjjjjjjjj  "+ultres+"    "+ultdos);
		
		 Log.i(APPNAME, module+"  ========================  "+valorstring.substring(0, 1)+"  ------  "+valorstring.substring(1, 2)+"------   "+valorstring.substring(2, 3)+"   ------ "+valorstring.substring(3, 4));
		 
		 if(decena<50){
			centena=centena/100*100;
			
		 }else if(decena>=50){
			centena=centena/100*100+1;
		 }
		 int total=(valorInt/1000*1000)+centena;
		 
		 if (total<10)
			 total*=1000;
		 
		 Log.i(APPNAME, module+"  ========TOTAL===========  "+total);
		 
		 int centenaMenor=centena/100;
		 
		 // A zero hundreds digit with tens under 50 rounds down to the thousands, so 7020 gives 7000.
		 if(centenaMenor==0 && decena<50)
			 return valorInt/1000*1000+"";
		
		 // Tens of 50 or more move up to the next hundred, and reaching 1000 wraps centena to 0 so
		 // the thousands carry below: 7850 gives 900, and 7950 gives 1000 and then 0.
		 if(decena>=50){
			 centena=(centena/100+1)*100;
			 if(centena==1000)
				 centena=0;
			 Log.i(APPNAME, module+"  vvvvvvvvvvvvvvvvvvvvvvvv  "+centena);
		 }else{
			 centena=centena/100*100;
			 Log.i(APPNAME, module+"  ppppppppppppppppppppppppppp  "+centena);
		 }
		 int fin = valorInt/1000;
		 
		 // A wrapped hundred adds one thousand, so 7950 gives 8000; otherwise the thousands and
		 // the hundreds are joined as text, 7 and 900 giving "7900".
		 if (centena == 0){
			 fin=(fin+1)*1000;
			 ValorAprox=fin+"";
		 }
		 else
			ValorAprox=fin+""+centena;
		 
		 Log.i(APPNAME, module+"  ccccccccccccccccccccccccccccc  "+ValorAprox);
			}
		return ValorAprox;
	}

	/**
	 * Great-circle distance in metres by the spherical law of cosines: gradosARadianes and
	 * 57.29577951 convert between degrees and radians, the central angle in degrees is scaled by
	 * 111.302 × 1000, and the result is truncated to an int. If rounding pushes the cosine above
	 * 1, acos gives NaN and intValue turns that into 0.
	 */
	public Integer restarCoordenadas(double lat1, double lon1, 
			 double latTaxi, double lonTaxi) {

			  double gradosARadianes=0.01745329;
			  double lon = lonTaxi - lon1;

			  double res =(Math.sin(gradosARadianes*lat1)*Math.sin(gradosARadianes*latTaxi)+
			  Math.cos(gradosARadianes*lat1)*Math.cos(gradosARadianes*latTaxi)*Math.cos(gradosARadianes*(lon)));

			  double res1 =(Math.acos(res)*57.29577951);
			  Double metros= 111.302*res1*1000;
			  
			  return metros.intValue();
			  }
	/**
	 * metrosAeropuerto is the last distance to the zone centre; flagRecAeropurto is 1 while that
	 * distance is inside the zone radius, and it gates ClickAero.
	 */
	private int metrosAeropuerto, flagRecAeropurto;
	TextView RecargoNocturno;
	private  TextView txtpuerta,txtnoct, txtaero,txtmodo;
	private ImageButton recPuerta,recNocFes,recAero;
	private LinearLayout panelrecargos;
	private Button finalizar;
	private ImageView metpago;
	
	/**
	 * Counts consecutive refreshes inside the 11001 airport zone while the unit is not OCUPADO;
	 * the question is asked only on the first one, and leaving the zone resets the count to 0.
	 */
	private int contAvisoAero; 
	/**
	 * Refreshes the airport zone flag and the door-to-door and night/Sunday/holiday flags, along
	 * with their images and labels. The 11001 and 54001 airport zones are checked only once
	 * appState.getLocation() has a fix.
	 */
	private void ProcessRecargos() {
		
		recargo = 1;
 
		// Ubicacion aeropuerto	de Bogota
		if (CodigoCiudad == 11001 && appState.getLocation() != null) {
			
				// Distance from the current fix to the zone centre; within 600 m the airport
				// surcharge becomes available.
				metrosAeropuerto= restarCoordenadas(appState.getLocation().getLatitude(), appState.getLocation().getLongitude(),LatZonaRecargo, LonZonaRecargo);
				if (metrosAeropuerto < 600) {
					flagRecAeropurto =1;
					Log.i(APPNAME, module + "recargoAeropuerto");
					// The pop-up and spoken question go out only when the unit is not OCUPADO, and
					// only once per stay in the zone; answering SI switches the airport surcharge
					// on.
					if (!appState.getEstadoUnidad().equals(EstadosUnidad.OCUPADO)) {
						contAvisoAero++;
						if(contAvisoAero<2){
							MuestraPopUp();
							Intent in = new Intent();
							in.setAction("TTS");
							in.putExtra("CMD", C.SAY);
				  			in.putExtra("TEXT", "Esta usted recogiendo o dejando un servicio en el Aeropuerto?");
				  			sendBroadcast(in);	
						}
					}
				}
				else{
					contAvisoAero =0;
					flagRecAeropurto =0;
				}

		}
			else if (CodigoCiudad == 54001 && appState.getLocation() != null) {
				// City 54001 only enables the manual toggle within 1000 m; no question is asked.
				metrosAeropuerto= restarCoordenadas(appState.getLocation().getLatitude(), appState.getLocation().getLongitude(),LatZonaRecargoCucuta, LonZonaRecargoCucuta);
				if (metrosAeropuerto < 1000) {
					flagRecAeropurto =1;
					Log.i(APPNAME, module + "recargoAeropuerto");

				}
				else{
					flagRecAeropurto =0;
				}
				
			}

		
		if (CodigoCiudad == 11001) {		
		        
			// Door-to-door applies only when flagtaximetro is 1 and flagcolortax is 7. The
			// CREAR_SERVICIO broadcast sets both and also CreaServicioPtaPta, so a service created
			// on this screen carries no door-to-door surcharge; when those two flags were set
			// elsewhere and CreaServicioPtaPta is still 0, the surcharge goes on.
			if(appState.getFlagtaximetro() ==1  && appState.getFlagcolortax() == 7){
				if(CreaServicioPtaPta == 1 ){
					recargoPuertapuerta=0;
					recPuerta.setImageDrawable(getResources().getDrawable(
							R.drawable.off));
					txtpuerta.setText("Recargo Puerta Puerta = $0");
				}else{
					CreaServicioPtaPta = 0;
					recargoPuertapuerta=1;
					recPuerta.setImageDrawable(getResources().getDrawable(R.drawable.on));
					txtpuerta.setText("Recargo Puerta Puerta = $" + puerta);
					Log.i(APPNAME, module + "recargoPuertapuerta");
				}
			}else{
		            recargoPuertapuerta=0;
					recPuerta.setImageDrawable(getResources().getDrawable(
							R.drawable.off));
					txtpuerta.setText("Recargo Puerta Puerta = $0");
			}

		}else
			txtpuerta.setText(" ");
	
			// Date.toString() always has the form weekday, month, day of month, time, zone and
			// year, with English abbreviations and the default time zone, so result[0] is the
			// weekday, result[1] the month, result[2] a two-digit day and result[3] the time.
			Date horaActual = new Date();
			horaActual.toString();
			String[] result = horaActual.toString().split("\\s"); 
			String HoraActual = result[3];
			String Hora = HoraActual.toString().split(":")[0];
			int horaRecargo = Integer.parseInt(Hora);
	           String dia = result[0];
	           String mes = result[1];
	           String numero = result[2];
			
			Log.i(APPNAME, module
					+ "  --------------------------------------------------- "+ horaRecargo);
			
			// Night window: before 04:00 in city 76001 or before 05:00 elsewhere, or from 20:00
			// on; at 04:30 the hour is 4, which is outside the window in 76001 and inside it
			// elsewhere.
			int horaRecargomin =0;
			if(CodigoCiudad == 76001){
				horaRecargomin = 4;
			}else{
				horaRecargomin = 5;
			}
			
			if (horaRecargo < horaRecargomin ) {
				flagconfNocDomFes = 1;
				recargoNocturno = 1;
				recNocFes.setImageDrawable(getResources().getDrawable(
						R.drawable.on));
				txtnoct.setText("Recargo Noc/Dom/Fes = $" + nocdomfes);
				Log.i(APPNAME, module
						+ "  --------------------------------------------------- recargoNocturno");
				
			} else if (horaRecargo >= 20) {
				flagconfNocDomFes = 1;
				recargoNocturno = 1;
				recNocFes.setImageDrawable(getResources().getDrawable(
						R.drawable.on));
				txtnoct.setText("Recargo Noc/Dom/Fes = $" + nocdomfes);
				Log.i(APPNAME, module + "recargoNocturno");
			} else if (dia.equals("Sun")) {
				// Sunday counts for the whole day and is compared with the English abbreviation
				// that Date.toString produces.
				flagconfNocDomFes = 1;
				recargoNocturno = 1;
				recNocFes.setImageDrawable(getResources().getDrawable(
						R.drawable.on));
				txtnoct.setText("Recargo Noc/Dom/Fes = $" + nocdomfes);
				Log.i(APPNAME, module + "recargoDominical");
			} else if (mes.equals("Mar"))
			{
				// This month block is reached only when neither the hour rule nor the Sunday rule
				// fired; a matching day sets the flag, and any other day turns it off only while
				// flagconfNocDomFes is 0.
				if (numero.equals("23")) {
					recargoNocturno = 1;
					Log.i(APPNAME, module + "recargoFestivo");
				}else{
			
					if(!(flagconfNocDomFes == 1)){
					recargoNocturno = 0;
					recNocFes.setImageDrawable(getResources().getDrawable(
							R.drawable.off));
					txtnoct.setText("Recargo Noc/Dom/Fes = $0");
					Log.i(APPNAME, module
							+ "  --------------------------------------------------- 0");
					}
				}
			}

		Log.i(APPNAME, module
				+ "  7777777777777777777777777777777  "+ mes +"   "+ numero);
			// The remaining month checks sit outside the hour/Sunday chain and run on every
			// refresh: a listed day string turns the surcharge on, any other day turns it off only
			// while flagconfNocDomFes is 0, and months with no block leave it unchanged.
			if (mes.equals("Apr")) {
				if (numero.equals("02") || numero.equals("03")) {
					recargoNocturno = 1;
					recNocFes.setImageDrawable(getResources().getDrawable(R.drawable.on));
					txtnoct.setText("Recargo Noc/Dom/Fes = $" + nocdomfes);
					Log.i(APPNAME, module + "recargoNocturno");
				}else{
					if(!(flagconfNocDomFes == 1)){
						recargoNocturno = 0;
						recNocFes.setImageDrawable(getResources().getDrawable(
								R.drawable.off));
						txtnoct.setText("Recargo Noc/Dom/Fes = $0");
						Log.i(APPNAME, module
								+ "  --------------------------------------------------- 0");
						}
				}
			} else if (mes.equals("May")) {
				if (numero.equals("01") || numero.equals("18")) {
					recargoNocturno = 1;
					recNocFes.setImageDrawable(getResources().getDrawable(R.drawable.on));
					txtnoct.setText("Recargo Noc/Dom/Fes = $" + nocdomfes);
					Log.i(APPNAME, module + "recargoNocturno");
				}else{
					if(!(flagconfNocDomFes == 1)){
						recargoNocturno = 0;
						recNocFes.setImageDrawable(getResources().getDrawable(
								R.drawable.off));
						txtnoct.setText("Recargo Noc/Dom/Fes = $0");
						Log.i(APPNAME, module
								+ "  --------------------------------------------------- 0");
						}
				}
			} else if (mes.equals("Jun")) {
				if (numero.equals("08") || numero.equals("15")
						|| numero.equals("29")) {
					recargoNocturno = 1;
					recNocFes.setImageDrawable(getResources().getDrawable(R.drawable.on));
					txtnoct.setText("Recargo Noc/Dom/Fes = $" + nocdomfes);
					Log.i(APPNAME, module + "recargoNocturno");
				}else{
					if(!(flagconfNocDomFes == 1)){
						recargoNocturno = 0;
						recNocFes.setImageDrawable(getResources().getDrawable(
								R.drawable.off));
						txtnoct.setText("Recargo Noc/Dom/Fes = $0");
						Log.i(APPNAME, module
								+ "  --------------------------------------------------- 0");
						}
				}
			} else if (mes.equals("Jul")) {
				if (numero.equals("20")) {
					recargoNocturno = 1;
					recNocFes.setImageDrawable(getResources().getDrawable(R.drawable.on));
					txtnoct.setText("Recargo Noc/Dom/Fes = $" + nocdomfes);
					Log.i(APPNAME, module + "recargoNocturno");
				}else{
					if(!(flagconfNocDomFes == 1)){
						recargoNocturno = 0;
						recNocFes.setImageDrawable(getResources().getDrawable(
								R.drawable.off));
						txtnoct.setText("Recargo Noc/Dom/Fes = $0");
						Log.i(APPNAME, module
								+ "  --------------------------------------------------- 0");
						}
				}
			} else if (mes.equals("Aug")) {
				if (numero.equals("07") || numero.equals("17")) {
					recargoNocturno = 1;
					recNocFes.setImageDrawable(getResources().getDrawable(R.drawable.on));
					txtnoct.setText("Recargo Noc/Dom/Fes = $" + nocdomfes);
					Log.i(APPNAME, module + "recargoNocturno");
				}else{
					if(!(flagconfNocDomFes == 1)){
						recargoNocturno = 0;
						recNocFes.setImageDrawable(getResources().getDrawable(
								R.drawable.off));
						txtnoct.setText("Recargo Noc/Dom/Fes = $0");
						Log.i(APPNAME, module
								+ "  --------------------------------------------------- 0");
						}
				}
			} else if (mes.equals("Oct")) {
				if (numero.equals("12")) {
					recargoNocturno = 1;
					recNocFes.setImageDrawable(getResources().getDrawable(R.drawable.on));
					txtnoct.setText("Recargo Noc/Dom/Fes = $" + nocdomfes);
					Log.i(APPNAME, module + "recargoNocturno");
				}else{
					if(!(flagconfNocDomFes == 1)){
						recargoNocturno = 0;
						recNocFes.setImageDrawable(getResources().getDrawable(
								R.drawable.off));
						txtnoct.setText("Recargo Noc/Dom/Fes = $0");
						Log.i(APPNAME, module
								+ "  --------------------------------------------------- 0");
						}
				}
			} 

			if (mes.equals("Nov")) {
				if (numero.equals("02") || numero.equals("16")) {
					recargoNocturno = 1;
					recNocFes.setImageDrawable(getResources().getDrawable(R.drawable.on));
					txtnoct.setText("Recargo Noc/Dom/Fes = $" + nocdomfes);
					Log.i(APPNAME, module + "recargoNocturno");
				}else{
					if(!(flagconfNocDomFes == 1)){
						recargoNocturno = 0;
						recNocFes.setImageDrawable(getResources().getDrawable(
								R.drawable.off));
						txtnoct.setText("Recargo Noc/Dom/Fes = $0");
						Log.i(APPNAME, module
								+ "  --------------------------------------------------- 0");
						}
				}
			} else if (mes.equals("Dec")) {
				if (numero.equals("08") || numero.equals("25")) {
					recargoNocturno = 1;
					recNocFes.setImageDrawable(getResources().getDrawable(R.drawable.on));
					txtnoct.setText("Recargo Noc/Dom/Fes = $" + nocdomfes);
					Log.i(APPNAME, module + "recargoNocturno");
				}else{
					if(!(flagconfNocDomFes == 1)){
						recargoNocturno = 0;
						recNocFes.setImageDrawable(getResources().getDrawable(
								R.drawable.off));
						txtnoct.setText("Recargo Noc/Dom/Fes = $0");
						Log.i(APPNAME, module
								+ "  --------------------------------------------------- 0");
						}
				}
			} 
	}
	
	public void ClickPuerta(View v){
	}
	
	public void ClickNocFes(View v){
	}
	
	
	
	/**
	 * Asks whether the trip picks up or drops off at the airport; SI applies the surcharge through
	 * ColocaRecargoAero, while NO and back leave it as it was, and the cancel listener only logs.
	 */
	public void MuestraPopUp() {
		 AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
		 
		 alertBuilder.setIcon(R.drawable.dialog);
		 alertBuilder.setTitle("Recargo Aeropuerto?");
		 alertBuilder.setMessage("Esta usted recogiendo o dejando un servicio en el Aeropuerto?");
		    
		 alertBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
		        public void onCancel(DialogInterface dialog) {
		            Log.i(this.getClass().getSimpleName(), "Detectada la tecla de retroceder en la pantalla de dialogo");
		            Log.i(this.getClass().getSimpleName(), "Se da por terminada la App");
		        }
		 });
		 
		 alertBuilder.setPositiveButton("SI", new DialogInterface.OnClickListener() 
		 {
		     public void onClick(DialogInterface dialog, int which) 
		     {   
		    	
		    	 
		    	 ColocaRecargoAero();

		     }
		 });

		 
		 alertBuilder.setNegativeButton("NO", new DialogInterface.OnClickListener() 
		 {
		     public void onClick(DialogInterface dialog, int which) 
		     {   
		    	

		     }
		 });
		 AlertDialog dialog = alertBuilder.create(); 
		 dialog.show();
	}

	
	/**
	 * Turns the airport surcharge on and updates its label and image; the fare picks it up on the
	 * next ColocaValores.
	 */
	public void ColocaRecargoAero() {

		recargoAeropuerto = 1;
		txtaero.setText("Recargo  Aeropuerto  =  $" + aeropuerto);
		recAero.setImageDrawable(getResources().getDrawable(R.drawable.on));
	}

	
	/**
	 * Toggles the airport surcharge only while flagRecAeropurto is 1, meaning the last refresh
	 * found the fix inside a zone; only cities 11001 and 54001 have zones, so taps do nothing
	 * elsewhere.
	 */
	public void ClickAero(View v){
		
		if (flagRecAeropurto == 1) {
			
			if (recargoAeropuerto == 0) {
				recargoAeropuerto = 1;
				txtaero.setText("Recargo  Aeropuerto  =  $" + aeropuerto);
				recAero.setImageDrawable(getResources().getDrawable(R.drawable.on));
			} else {
				recargoAeropuerto = 0;
				txtaero.setText("Recargo  Aeropuerto  =  $0");
				recAero.setImageDrawable(getResources().getDrawable(R.drawable.off));
			}
		}
	}
	
	
	
	/**
	 * Back calls appState.setNombreUsuarioTax(0) and closes the screen, consuming the key; every
	 * other key, Home included after its log line, goes to the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

			switch (keyCode) {

			case KeyEvent.KEYCODE_BACK:

				appState.setNombreUsuarioTax(0);
				finish();
				return true;

			case KeyEvent.KEYCODE_HOME:

				Log.i("Radioloco", "WorkModeSe Oprimio el Boton de Back");

			}
		return super.onKeyDown(keyCode, event);
	}


	/**
	 * Releases the wake lock taken in onCreate, resets NombreUsuarioTax and detaches the drawables
	 * under home_container so the view tree drops its references.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.i(APPNAME, module+ "Se destruye");
		wakelock.release();
		
		appState.setNombreUsuarioTax(0);
		finish();
		unbindDrawables(findViewById(R.id.home_container));
	}
	
	
	/**
	 * Walks the view tree depth-first, clearing each background's callback and emptying every
	 * ViewGroup after its children are handled, so drawables no longer point back to the views.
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

	/**
	 * From API 33 the receiver is registered with RECEIVER_NOT_EXPORTED, so broadcasts from other
	 * apps are not delivered; older versions use the plain overload.
	 */
	private void registerTaxReceiver() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, filter);
		}
	}

	/**
	 * Registers the receiver each time the screen comes to the front; onPause is its counterpart.
	 */
	@Override
	public void onResume() {
		super.onResume();
		Log.i(APPNAME, module + "resumeeeen");
		registerTaxReceiver();
	}

	/**
	 * Unregisters the receiver and finishes the activity, so the screen closes whenever it leaves
	 * the foreground, for example when MuestraAlertaTotal opens the browser, and refresh
	 * broadcasts stop reaching it.
	 */
	@SuppressWarnings("deprecation")
	@Override
	protected void onPause() {
		super.onPause();
		System.gc();

		Log.i(APPNAME, module + "Pausaaaaaaa");

		unregisterReceiver(receiver);

		finish();

	}
	 


    /**
     * Handles broadcasts with action TAX by their int CMD extra, which is 0 when missing: 1
     * refreshes the fare, C.CREAR_SERVICIO marks the new service as started, C.RTA_VALE passes the
     * voucher answer to MuestraRtaVale, and other values are ignored.
     */
    public final BroadcastReceiver receiver = new BroadcastReceiver() {
        
		@Override
		public void onReceive(Context context, Intent intent) {
	      Integer cmd = intent.getIntExtra("CMD", 0);
	      
	      switch (cmd) {
			case 1:
					
				ColocaValores();
				
				break;

			// The server accepted the service from CrearServicio: the meter starts, pd closes, the
			// button switches to finishing and the state becomes FIN_SERVICIO, so the next Stop
			// asks for the final fare. flagtaximetro 1 and flagcolortax 7, together with
			// CreaServicioPtaPta 1, keep the door-to-door surcharge off in ProcessRecargos.
			case C.CREAR_SERVICIO:
				appState.setNombreUsuarioTax(1);
				appState.setTaximetroAct(true);
			    appState.setSegundos(0);
			    appState.setFlagtaximetro(1);
			    appState.setFlagcolortax(7);
				pd.dismiss();
				CreaServicioPtaPta=1;
				finalizar.setText("FINALIZAR SERVICIO");
				finalizar.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_red));
				
				if (appState.getValeEfectivo()==4) {
					metpago.setImageResource(R.drawable.mettc);
				} else if (appState.getValeEfectivo()==3) {
					metpago.setImageResource(R.drawable.metvaled);
				} else if (appState.getValeEfectivo()==1) {
					metpago.setImageResource(R.drawable.metvalef);
				} else if (appState.getValeEfectivo()==0) {
					metpago.setImageResource(R.drawable.metefect);
				}
				appState.setEstadoUnidad(EstadosUnidad.FIN_SERVICIO);
				appState.setMetrosRecorridos(0);
				
				 // Clearing flagrecargo means digit rounding resumes only once the counter passes
				 // minUnidades again.
				 recargoDominical = 0;
				 recargoFestivo = 0;
				 flagrecargo =0;
					// The meter starts at the city's iniUnidad units and normal pesos, as in Iniciar.
					appState.setContax(iniUnidad); 
					appState.setValorCarrera(normal);
				break;

				// Closes the voucher progress dialog before MuestraRtaVale may open the next
				// prompt; any exception is only printed.
				case C.RTA_VALE:
					try {
						pd.dismiss();
						MuestraRtaVale();
					} catch (Exception e) {
						e.printStackTrace();
					}
				break;

			default:
				break;
			}
	    
		
		}
	  };	
	
	
	
}
