/*
 * Runs the screen a taxi driver sees during an active service: it shows the pickup address and a
 * running timer, opens navigation, reports arrival, checks the service password or voucher, sends
 * messages, and cancels with a reason. It talks to the background services only through broadcasts
 * with the actions "CONTROLLER", "TTS" and "COM", and through the shared appState object. Values
 * such as the destination and text of a message are written into appState before the broadcast
 * that announces them. The field destmensaje is set by a chooser button before the typed, voice or
 * template dialogs read it. The receiver is registered in onResume and unregistered in onPause, so
 * address, cancel and timer updates arrive only while the screen is in front.
 */
package com.dranonor.radioloco.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.method.DigitsKeyListener;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dranonor.radioloco.C;
import com.dranonor.radioloco.EstadosUnidad;
import com.dranonor.radioloco.MI;
import com.dranonor.radioloco.RLPlus;
import com.dranonor.radioloco.activities.sucursales.ATaximeManizales;
import com.dranonor.radioloco.activities.sucursales.ATaximeMedellin;
import com.dranonor.radioloco.bd.MensajesUsuario;
import com.dranonor.radioloco.services.Controller;
import com.dranonor.radioloco.services.SLocation;
import com.dranonor.radioloco.services.SSocketTCP;
import com.dranonor.radioloco.services.STemporizador;
import com.dranonor.radioloco.services.STextToSpeech;
import com.dranonor.tablet.R;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class ADirServicio extends Activity	{

	/**
	 * Serves as the action that the receiver's filter listens for and as the prefix of every log
	 * line from this screen.
	 */
	protected String module = "DIRSERVI";
	private IntentFilter filter;
	private RLPlus appState;
	private TextView direccion, cronometro;
	private Button bwaze, bclave, bmsg, batras;
	/**
	 * ubicacionfalsas is written by RevisaUbiFasas and read right after it in SendHr: 0 lets the
	 * arrival report go ahead, 1 sends the driver to the settings screens instead.
	 */
	private int pinunidad, ubicacionfalsas;
	/**
	 * Message target picked by the chooser buttons: 1 maps to destination "000000" and the central
	 * templates, 2 maps to "000001" and the user templates.
	 */
	private int destmensaje;
	/**
	 * Text built by MuestraCronometro and shown in the timer view.
	 */
	private String TiempoService;
	private static final String TAG = "RLPlus";
	/**
	 * Matches the voice recognizer's result to this request in onActivityResult.
	 */
	private static final int VOICE_RECOGNITION_REQUEST_CODE = 1234;
	ArrayAdapter<String> listAdapter;
	/**
	 * Holds the chooser dialog currently open, so the click listeners inside it can dismiss it.
	 * Mensaje and MensajeUsuario both overwrite it.
	 */
	AlertDialog alert;
	MensajesUsuario db3;
	int contadorService;
	/**
	 * Working copy of the password attempt counter; the value that lasts between dialogs is the
	 * one kept in appState.
	 */
	private int intentos = 0;
	private boolean initialized = false;
	private  String Mensaje;
	/**
	 * Template texts filled by MsgPredefinidos and read again when a list item is clicked. They
	 * keep their last values between calls.
	 */
	String Mensaje1=null,Mensaje2=null,Mensaje3=null,Mensaje4=null; 

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires a custom title to be requested before setContentView, which throws
		// otherwise; the title layout can only be set after the content view exists.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.dirservicio);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.barratitle);
		appState = ((RLPlus) getApplicationContext());

		direccion=(TextView)findViewById(R.id.direccionServicio);
		cronometro = (TextView)findViewById(R.id.cronometro);
		bwaze=(Button)findViewById(R.id.button_waze);
		bclave=(Button)findViewById(R.id.button_clave);
		bmsg=(Button)findViewById(R.id.button_msg);
		batras=(Button)findViewById(R.id.button_atras);
		int size100, size20;
		DisplayMetrics metrics=new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// The address text size is a tenth of the screen width in pixels, so a 720 px wide screen
		// gives 72 px text.
		size100=(metrics.widthPixels /10);
		DisplayMetrics metrics35=new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics35);
		int alto1 = metrics35.heightPixels;
		int ancho1 = metrics35.widthPixels;
		int densidad = metrics35.densityDpi;
		int ancho = getWindowManager().getDefaultDisplay().getWidth(); 
		int alto = getWindowManager().getDefaultDisplay().getHeight();
		
		cronometro.setTextColor(Color.WHITE);

		// Screens of at most 480×320 at 160 dpi or less get 15 px text on all four buttons and the
		// timer. A density of exactly 320 gets a 90 px timer and anything above 330 gets 120 px.
		// Every other density, including 321 to 330, keeps the sizes from the layout.
		if(ancho<=480 && alto<=320 && densidad<=160){
			size20= 15;
			bwaze.setTextSize(TypedValue.COMPLEX_UNIT_PX, size20);
			bclave.setTextSize(TypedValue.COMPLEX_UNIT_PX, size20);
			bmsg.setTextSize(TypedValue.COMPLEX_UNIT_PX, size20);
			batras.setTextSize(TypedValue.COMPLEX_UNIT_PX, size20);
			cronometro.setTextSize(TypedValue.COMPLEX_UNIT_PX, size20);
		}else if(densidad==320){			
			cronometro.setTextSize(TypedValue.COMPLEX_UNIT_PX, 90);
		}else if(densidad>330){			
			cronometro.setTextSize(TypedValue.COMPLEX_UNIT_PX, 120);
		}

		String Direccion=appState.getDireccionServicio();
		// Swaps the VALEF and VALED tokens in the address for spelled-out wording. The receiver
		// repeats the same step when the address changes.
		Direccion=Direccion.replace("VALEF", "CON VALE FISICO");
		Direccion=Direccion.replace("VALED", "CON VALE DIGITAL");
		direccion.setTextSize(TypedValue.COMPLEX_UNIT_PX, size100);
		direccion.setText(Direccion+" Nombre: "+appState.getNombreUsuario());

		// The receiver gets only broadcasts whose action equals module; registration waits until
		// onResume.
		filter=new IntentFilter();
		filter.addAction(module);
		Log.i(TAG, module+"Sale del Oncreate");
		// With appmovil 7 the back button cancels the service, which matches the branch taken in
		// Atras.
		if(appState.getAppmovil() == 7){
			batras.setText("CANCELAR SERV.");
			
		}

		// Starts the location, speech, controller, timer and socket services. Starting a service
		// that is already running delivers another start command to it rather than creating a
		// second instance. An exception here is only logged, so the screen still opens.
		try {
			if (!this.initialized) {
				Log.i(TAG, module+": SERVICES INITIALIZATION");
				Intent intentLocation = new Intent(this, SLocation.class);
				startService(intentLocation);
				Intent intentSpeech = new Intent(this, STextToSpeech.class);
				startService(intentSpeech );
				Intent intentController = new Intent(this, Controller.class);
				startService(intentController);
				Intent intentTempo = new Intent(this, STemporizador.class);
				startService(intentTempo);
				Intent intentComunication = new Intent(this, SSocketTCP.class);
				startService(intentComunication);
				this.initialized = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.i(TAG, module+": "+e.getMessage());
		}
	}


	public void Waze (View v){

		// Analytics hit; any failure is swallowed so navigation still runs.
		try{

			// Get tracker.
			Tracker t = ((RLPlus) getApplication()).getTracker(RLPlus.TrackerName.APP_TRACKER);
			// Set screen name.
			t.setScreenName("Taxista Oprimio Waze en Servicio");

			// Send a screen view.
			t.send(new HitBuilders.AppViewBuilder().build());


		} catch (Exception e) {
			e.printStackTrace();
		}

		// Navigation is offered only while the service is accepted or assigned; in any other state
		// the screen closes.
		if(appState.getEstadoUnidad().equals(EstadosUnidad.SERVICIO_ACEPTADO) || appState.getEstadoUnidad().equals(EstadosUnidad.SERVICIO_ASIGNADO)){
			// The first two characters of the pin decide the route choice: a pin such as "20xxxx"
			// parses to 20 and gets a Waze or Google Maps dialog, and any other prefix goes
			// straight to Waze.
			String PinUnidad=appState.getPin().substring(0,2);
			pinunidad = Integer.parseInt(PinUnidad);
			Log.i(TAG, module+"/////////////////////"+pinunidad); 

			if(pinunidad == 20){

				
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage("Confirma la accion seleccionada?")
				.setTitle("RUTA DEL SERVICIO!!!")
				.setPositiveButton("WAZE", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						Log.i("Dialogos", "Confirmacion Aceptada.");
						MuestraWaze();
						dialog.cancel();

					}
				})
				.setNegativeButton("GOOGLE MAPS", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						Log.i("Dialogos", "Confirmacion Cancelada.");
						MuestraGooglemaps();
						dialog.cancel();

					}
				});
				builder.show();

			}else{

				try{

					// The waze: URL carries the service coordinates, and navigate=yes asks Waze to
					// begin routing at once.
					String url = "waze://?ll=" + appState.getServiceLat() + "," + appState.getServiceLon() +"&navigate=yes"; 
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					startActivity(intent);            


				}catch (Exception e) {

					Intent tomar = new Intent();
					tomar.setAction("TTS");
					tomar.setPackage(getPackageName());
					tomar.putExtra("CMD",C.SAY);
					tomar.putExtra("TEXT", "Es necesario que tenga instalado elwweis");
					sendBroadcast(tomar);
					Toast.makeText(getApplicationContext(), "ES NECESARIO QUE TENGA INSTALADO EL WAZE..", Toast.LENGTH_LONG).show();



				}
			}




		}else{

			finish();


		}

	}


	/**
	 * Same Waze launch and fallback as in the non-20 branch of Waze, called from the route choice
	 * dialog.
	 */
	public void MuestraWaze(){

		try{
			String url = "waze://?ll=" + appState.getServiceLat() + "," + appState.getServiceLon() +"&navigate=yes"; 
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			startActivity(intent);            


		}catch (Exception e) {

			Intent tomar = new Intent();
			tomar.setAction("TTS");
			tomar.setPackage(getPackageName());
			tomar.putExtra("CMD",C.SAY);
			tomar.putExtra("TEXT", "Es necesario que tenga instalado elwweis");
			sendBroadcast(tomar);
			Toast.makeText(getApplicationContext(), "ES NECESARIO QUE TENGA INSTALADO EL WAZE..", Toast.LENGTH_LONG).show();



		}
	}


	public void MuestraGooglemaps(){

		try{        

			// The route starts at the driver's last location in appState and ends at the service
			// coordinates.
			String uri = "http://maps.google.com/maps?saddr=" + appState.getLocation().getLatitude() + "," + appState.getLocation().getLongitude()+
					"&daddr=" + appState.getServiceLat() + "," + appState.getServiceLon();
			Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(uri));
			// Setting the class name sends the intent to the Maps app only, so a device without it
			// throws and reaches the fallback notice.
			intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
			startActivity(intent);

		}catch (Exception e) {

			Intent tomar = new Intent();
			tomar.setAction("TTS");
			tomar.setPackage(getPackageName());
			tomar.putExtra("CMD",C.SAY);
			tomar.putExtra("TEXT", "Es necesario que tenga instalado GoogleMaps");
			sendBroadcast(tomar);
			Toast.makeText(getApplicationContext(), "ES NECESARIO QUE TENGA INSTALADO GoogleMaps..", Toast.LENGTH_LONG).show();



		}
	}


	/**
	 * Distance between the service and the taxi, found with the spherical law of cosines. The
	 * angle between the points in degrees is multiplied by 111.302 and by 1000. Worked case: same
	 * longitude, latitudes 0.01 degrees apart, so the angle is 0.01 and the result is 111.302 ×
	 * 0.01 × 1000 = 1113.02, returned as 1113.
	 */
	public Integer restarCoordenadas (double LatSrv, double LonSrv, double LatTaxi, double LonTaxi){

		double lon = LonTaxi - LonSrv;
		// 0.01745329 turns degrees into radians before the trig calls.
		double res = Math.sin(0.01745329 *LatSrv ) * Math.sin(0.01745329 * LatTaxi) + Math.cos(0.01745329 * LatSrv) * Math.cos(0.01745329 * LatTaxi) * Math.cos(0.01745329 * lon);
		// acos gives the central angle in radians; 57.29577951 turns it back into degrees.
		double res1 = (Math.acos(res)) * 57.29577951;
		Double metros = 111.302 * res1 * 1000;
		// intValue drops the fraction instead of rounding, so 1113.9 becomes 1113.
		return metros.intValue();

	}

	/**
	 * Arrival report. After the state and acceptance checks it measures the distance to the pickup
	 * and checks the mock-location setting, then tells the controller and opens the password
	 * dialog.
	 */
	public void SendHr(View v){


		if(appState.getEstadoUnidad().equals(EstadosUnidad.SERVICIO_ACEPTADO) || appState.getEstadoUnidad().equals(EstadosUnidad.SERVICIO_ASIGNADO)){

			// Flag value 7 in appState marks the acceptance reply as received; without it only a
			// toast is shown.
			if(appState.getFlagAceptacionServicio()==7){
				try{

					// If the coordinates fail to parse or the location lookup throws, the catch
					// goes straight to the password dialog with no distance or mock-location
					// check.
					Double LatServicio= Double.parseDouble(appState.getServiceLat());
					Double LonServicio= Double.parseDouble(appState.getServiceLon());
					int metros = restarCoordenadas(LatServicio,LonServicio,appState.getLocation().getLatitude(), appState.getLocation().getLongitude());
					appState.setMetros(metros);
					Log.i(TAG, module+"Metros de diferenciaaaa: "+appState.getMetros());


				}
				catch (Exception e) {
					e.printStackTrace();
					sendPassword(appState.getClaveServicio());
					return;
				}

				// Only the side effect on ubicacionfalsas is used here; the boolean result is
				// ignored.
				RevisaUbiFasas();

				if(ubicacionfalsas==0){
					// Within 1000 m: flag 7, stop the timer, report arrival, then ask for the
					// password. Using the worked case in restarCoordenadas, 1113 m falls to the
					// next branch.
					if(appState.getMetros()<=1000){	

						appState.setFlagService(7);
						Intent stop = new Intent();
						stop.setAction("CONTROLLER");
						stop.setPackage(getPackageName());
						stop.putExtra("CMD", "INTERNO");
						stop.putExtra("EVENT",MI.CRONOMETRO_STOP.name());
						sendBroadcast(stop);
						Log.i(TAG, module+"para el cronometro ");	

						Intent alfrente = new Intent();
						alfrente.setAction("CONTROLLER");
						alfrente.setPackage(getPackageName());
						alfrente.putExtra("CMD", "INTERNO");
						alfrente.putExtra("EVENT", MI.MOVIL_AL_FRENTE.name());
						sendBroadcast(alfrente); 

						Intent talk = new Intent();
						talk.setAction("TTS");
						talk.setPackage(getPackageName());
						talk.putExtra("CMD",C.SAY);
						talk.putExtra("TEXT",  "Enviando reporte movil alfrente");
						sendBroadcast(talk);
						Toast.makeText(getApplicationContext(), "ENVIANDO REPORTE DE MOVIL AL FRENTE", Toast.LENGTH_LONG).show();

						Log.i(TAG, module+"TIEMPO EN QUE QUEDO: "+(appState.getMinutossservice()));

						sendPassword(appState.getClaveServicio());

					}else if(appState.getMetros()>1000){
						appState.setFlagService(0);
						Intent alfrente = new Intent();
						alfrente.setAction("CONTROLLER");
						alfrente.setPackage(getPackageName());
						alfrente.putExtra("CMD", "INTERNO");
						alfrente.putExtra("EVENT", MI.MOVIL_AL_FRENTE.name());
						sendBroadcast(alfrente); 

						sendPassword(appState.getClaveServicio());


						Intent i = new Intent();
						i.setAction("CONTROLLER");
						i.setPackage(getPackageName());
						i.putExtra("CMD","INTERNO");
						i.putExtra("EVENT",MI.REPORTA_UBICACION.name());
						sendBroadcast(i);				

					}
				}else{
					if(ubicacionfalsas==1){
						// para las ubicaciones falsas.

						Intent talk = new Intent();
						talk.setAction("TTS");
						talk.setPackage(getPackageName());
						talk.putExtra("CMD",C.SAY);
						talk.putExtra("TEXT",  "Por favor deshabilite las ubicaciones falsas");
						sendBroadcast(talk);


						// Before API 14 the general application settings screen opens; from then
						// on the development settings screen opens.
						if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {

							Toast.makeText(getApplicationContext(), "POR FAVOR DESHABILITE LAS UBICACIONES FALSAS", Toast.LENGTH_LONG).show();
							try{

								Intent myIntent = new Intent("android.settings.APPLICATION_SETTINGS");
								startActivity(myIntent);

							}	catch (Exception e) {
								e.printStackTrace();    
							}

						} else {

							Toast.makeText(getApplicationContext(), "POR FAVOR DESHABILITE LAS UBICACIONES FALSAS", Toast.LENGTH_LONG).show();

							Intent myIntent = new Intent("android.settings.APPLICATION_DEVELOPMENT_SETTINGS");
							startActivity(myIntent);
						}

					}
				}
			}else{

				Toast.makeText(getApplicationContext(), "NO SE HA RECIBIDO RESPUESTA DE ACEPTACION...", Toast.LENGTH_LONG).show();

			}

		}else{

			finish();

		}

	}

	/**
	 * 
	 * Mensaje al usuario,
	 * escribir, base o telefono.
	 */

	public void Mensaje(View v){

		try{

			// Get tracker.
			Tracker t = ((RLPlus) getApplication()).getTracker(RLPlus.TrackerName.APP_TRACKER);
			// Set screen name.
			t.setScreenName("Taxista Oprimio Mensaje en Servicio");

			// Send a screen view.
			t.send(new HitBuilders.AppViewBuilder().build());


		} catch (Exception e) {
			e.printStackTrace();
		}

		if(appState.getEstadoUnidad().equals(EstadosUnidad.SERVICIO_ACEPTADO) || appState.getEstadoUnidad().equals(EstadosUnidad.SERVICIO_ASIGNADO)){

			// The historicodialog layout is reused as a two-button chooser by relabelling its
			// buttons; MensajeUsuario does the same.
			View dialogview = LayoutInflater.from(this).inflate(R.layout.historicodialog, null);
			AlertDialog.Builder dialogbuilder = new AlertDialog.Builder(getApplicationContext());

			dialogbuilder.setTitle("Nuevo Mensaje");
			dialogbuilder.setIcon(R.drawable.dialog);
			dialogbuilder.setView(dialogview);
			Button btn1 = (Button)dialogview.findViewById(R.id.button_msg1);
			btn1.setText(" CENTRAL");
			// CENTRAL sets destmensaje to 1 before opening the typed dialog, so that dialog and
			// its template list use the central target.
			btn1.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					alert.dismiss();
					destmensaje=1;
					AlertShow();


				}
			});

			Button btn2 = (Button)dialogview.findViewById(R.id.button_msg2);
			btn2.setText("USUARIO");
			btn2.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {

					// Only services with appmovil 7 can message the user; other services get a
					// spoken and toast explanation.
					if(appState.getAppmovil() == 7){
						
						alert.dismiss();
						MensajeUsuario();	
						
					}else{
						alert.dismiss();
						Intent talk= new Intent();
						talk.setAction("TTS");
						talk.setPackage(getPackageName());
						talk.putExtra("CMD",C.SAY);
						talk.putExtra("TEXT","El Servicio no fue generado por aplicacion, fue por telefono.");
						sendBroadcast(talk);
						Toast.makeText(getApplicationContext(), "El Servicio no fue generado por aplicacion, fue por telefono.", Toast.LENGTH_LONG).show();
						
					}
				}
			});
			// The listeners above read the field alert when clicked, which is after this
			// assignment, so they dismiss this dialog.
			alert = dialogbuilder.create();
			// The builder uses the application context, which has no activity window. Setting
			// TYPE_SYSTEM_ALERT shows the dialog as a system-level window instead.
			alert.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
			alert.getWindow().getAttributes().gravity=Gravity.CENTER;
			alert.show();
		}else{

			finish();

		}
	}


	public void MensajeUsuario(){

		// Checks the service state and appmovil again because this method is public and is also
		// reached from the USUARIO button.
		if(appState.getEstadoUnidad().equals(EstadosUnidad.SERVICIO_ACEPTADO) || appState.getEstadoUnidad().equals(EstadosUnidad.SERVICIO_ASIGNADO)){

			if(appState.getAppmovil() == 7){

				View dialogview = LayoutInflater.from(this).inflate(R.layout.historicodialog, null);
				AlertDialog.Builder dialogbuilder = new AlertDialog.Builder(getApplicationContext());

				dialogbuilder.setTitle("Nuevo Mensaje");
				dialogbuilder.setIcon(R.drawable.dialog);
				dialogbuilder.setView(dialogview);
				Button servicios = (Button)dialogview.findViewById(R.id.button_msg1);
				servicios.setText("  VOZ  ");
				// VOZ: sets the user target, then starts speech recognition. If starting it
				// throws, the typed dialog opens instead. The chooser is dismissed in both cases.
				servicios.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {

						destmensaje=2;
						try{

							startVoiceRecognitionActivity();
							alert.dismiss();

						} catch (Exception e) {
							e.printStackTrace();
							AlertShow();
							alert.dismiss();

						}

					}
				});

				Button mensaje = (Button)dialogview.findViewById(R.id.button_msg2);
				mensaje.setText("TECLADO");
				// TECLADO: sets the user target and opens the typed dialog.
				mensaje.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {

						destmensaje=2;
						AlertShow();
						alert.dismiss();


					}
				});
				alert = dialogbuilder.create();
				alert.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
				alert.getWindow().getAttributes().gravity=Gravity.CENTER;
				alert.show();
			
			}else{

				Intent talk= new Intent();
				talk.setAction("TTS");
				talk.setPackage(getPackageName());
				talk.putExtra("CMD",C.SAY);
				talk.putExtra("TEXT","El Servicio no fue generado por aplicacion, fue por telefono.");
				sendBroadcast(talk);
				Toast.makeText(getApplicationContext(), "El Servicio no fue generado por aplicacion, fue por telefono.", Toast.LENGTH_LONG).show();
				
			}
		}else{

			finish();

		}
	}

	/**
	 * AlertDialog para enviar los mensajes.
	 * escribir, por voz o predefinidos.
	 * 
	 */

	public void AlertShow(){

		// This local builder hides the field of the same name; the field still points at the
		// chooser dialog.
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle( "ENVIO DE MENSAJES...");
		// Set an EditText view to get user input 
		final EditText input = new EditText(this);
		alert.setView(input);
		alert.setPositiveButton("ENVIAR", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {

				String mensaje = input.getText().toString().trim();
				try {
					// Starts at "000001" and changes only when destmensaje is 1. Both possible
					// values pass the six-digit check, so only an empty trimmed message blocks
					// sending.
					String destino="000001";
					if (destmensaje == 1){
						destino="000000";
					}else if(destmensaje == 2){
						destino="000001";
					}
					Log.i(TAG, "Mensaje "+ mensaje + "Destino "+ destino);
					if (destino.matches("[0-9]{6}") && !mensaje.equals("")) {
						// The destination and text go into appState first. The CONTROLLER
						// broadcast carries only the event name, so appState is the only carrier
						// of the message itself.
						appState.setDestinoMensaje(destino);
						appState.setTextoMensaje(mensaje);

						Intent i1 = new Intent();
						i1.setAction("CONTROLLER");
						i1.setPackage(getPackageName());
						i1.putExtra("CMD","INTERNO");
						i1.putExtra("EVENT",MI.MENSAJE_PIN_TO_PIN.name());
						sendBroadcast(i1);
						Intent intent55 = new Intent();
						intent55.setAction("TTS");
						intent55.setPackage(getPackageName());
						intent55.putExtra("CMD",C.SAY);
						intent55.putExtra("TEXT","Mensaje enviado correctamente");
						sendBroadcast(intent55);
						Toast.makeText(getApplicationContext(), "MENSAJE ENVIADO CORRECTAMENTE ", Toast.LENGTH_LONG).show();
					} else {
						Log.i(TAG, "Mensaje No se Envia");
					}
				}catch(Exception e){
					Log.i(TAG, "Esta es la causa: " + e.getCause());
					e.printStackTrace();
				}
			}
		});
		// PREDEFINIDOS opens the template list for the same destmensaje.
		alert.setNegativeButton("PREDEFINIDOS", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				MsgPredefinidos();

			}
		});

		alert.show();
	}

	private void MsgPredefinidos() {
		ArrayList<String> mensajes=new ArrayList<String>();
		// Picks the central or the user template set. When destmensaje is neither 1 nor 2 the four
		// fields keep their earlier values, which are null before the first pick.
		if(destmensaje==1){
			Mensaje1="Usuario No Atiende.";
			Mensaje2="Problemas con el Vehiculo.";
			Mensaje3="Demora por Trafico.";
			Mensaje4="Mas Datos de la Direcci\u00f3n.";


		}else if(destmensaje==2){
			Mensaje1="Voy en camino.";
			Mensaje2="Trafico congestionado, Voy en camino.";
			Mensaje3="Por favor Orienteme, estoy perdido.";
			Mensaje4="Me encuentro alfrente, lo estoy esperando.";

		}

		mensajes.add(Mensaje1); mensajes.add(Mensaje2);mensajes.add(Mensaje3);mensajes.add(Mensaje4);
		mensajes.get(3);


		final Dialog dialog = new Dialog(this);
		dialog.setContentView(R.layout.list);

		AlertDialog.Builder builderSingle = new AlertDialog.Builder(this);
		builderSingle.setTitle("Mensaje Predefinidos");

		final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this, android.R.layout.select_dialog_singlechoice);

		int contadorDir=0;

		// Copies the four templates into the list in order, so a list index from 0 to 3 matches
		// Mensaje1 to Mensaje4 in the click switch.
		for(contadorDir = 0; contadorDir < 4; contadorDir ++){
			arrayAdapter.add(mensajes.get(contadorDir));				
		}		

		builderSingle.setNegativeButton("Salir", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		builderSingle.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

				// The chosen template opens in an editable confirmation dialog instead of being
				// sent straight away.
				switch (which) {

				case  0:
					MsgPredefinidosOK(Mensaje1);
					break;
				case  1:
					MsgPredefinidosOK(Mensaje2);
					break;
				case  2:
					MsgPredefinidosOK(Mensaje3);
					break;
				case  3:
					MsgPredefinidosOK(Mensaje4);
					break;

				}
			}
		});
		builderSingle.show();
	}




	private void MsgPredefinidosOK( String mensajePredefinido) {

		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);

		alertDialog.setTitle( "ENVIO DE MENSAJES...");
		// Set an EditText view to get user input 
		final EditText input = new EditText(this);

		LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

		input.setLayoutParams(lp);

		alertDialog.setView(input);
		// The template is only pre-filled, so the driver can edit it before sending.
		input.setText(mensajePredefinido);

		Log.i(TAG, module+"-------------------"+Mensaje+"----------------------------------------------------------------");



		alertDialog.setPositiveButton("ENVIAR", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {

				String mensaje = input.getText().toString().trim();
				try {
					// Same destination rule and empty check as AlertShow; only the confirmation
					// text differs.
					String destino = "000001";
					if (destmensaje == 1){
						destino = "000000";
					} else if(destmensaje == 2) {
						destino = "000001";
					}
					Log.i(TAG, "Mensaje "+ mensaje + "Destino "+ destino);
					if (destino.matches("[0-9]{6}") && !mensaje.equals("")) {						
						appState.setDestinoMensaje(destino);
						appState.setTextoMensaje(mensaje);
						Intent i2 = new Intent();
						i2.setAction("CONTROLLER");
						i2.setPackage(getPackageName());
						i2.putExtra("CMD","INTERNO");
						i2.putExtra("EVENT",MI.MENSAJE_PIN_TO_PIN.name());
						sendBroadcast(i2);	
						Intent intent56 = new Intent();
						intent56.setAction("TTS");
						intent56.setPackage(getPackageName());
						intent56.putExtra("CMD",C.SAY);
						intent56.putExtra("TEXT","Mensaje enviado al usuario correctamente");
						sendBroadcast(intent56);
						Toast.makeText(getApplicationContext(), "MENSAJE ENVIADO AL USUARIO CORRECTAMENTE ", Toast.LENGTH_LONG).show();
					} else {
						Log.i(TAG, "Mensaje No se Envia");
					}
				}catch(Exception e){
					Log.i(TAG, "Esta es la causa: " + e.getCause());
					e.printStackTrace();
				}
			}
		});
		// CANCELAR does nothing, so the dialog closes and nothing is sent.
		alertDialog.setNegativeButton("CANCELAR", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {

			}
		});

		// Showing Alert Message
		alertDialog.show();


	}

	/**
	 * Fire an intent to start the voice recognition activity.
	 */
	private void startVoiceRecognitionActivity() {
		// Free-form model with a spoken prompt. The result comes back through onActivityResult
		// under VOICE_RECOGNITION_REQUEST_CODE.
		Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
		intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "Diga, Su Mensaje para envio...");
		startActivityForResult(intent, VOICE_RECOGNITION_REQUEST_CODE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled or failed recognition, or another request code, falls to the toast branch.
		// super is called after either branch.
		if (requestCode == VOICE_RECOGNITION_REQUEST_CODE && resultCode == RESULT_OK) {
			ArrayList<String> matches = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);

			alertDialog.setTitle( "ENVIO DE MENSAJES...");
			// Set an EditText view to get user input 
			final EditText input = new EditText(this);

			LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

			input.setLayoutParams(lp);

			alertDialog.setView(input);

			// Only the first recognized phrase is placed in the editable field.
			input.setText((matches.get(0)).toString());

			Log.i(TAG, module+"-------------------"+Mensaje+"----------------------------------------------------------------");



			alertDialog.setPositiveButton("ENVIAR", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {

					String mensaje = input.getText().toString().trim();
					try {
						// The destination is fixed to the user, since recognition starts only from
						// the user chooser, which has already set destmensaje to 2.
						String destino = "000001";
						Log.i(TAG, "Mensaje "+ mensaje + "Destino "+ destino);
						if (destino.matches("[0-9]{6}") && !mensaje.equals("")) {						
							appState.setDestinoMensaje(destino);
							appState.setTextoMensaje(mensaje);							
							Intent i2 = new Intent();
							i2.setAction("CONTROLLER");
							i2.setPackage(getPackageName());
							i2.putExtra("CMD","INTERNO");
							i2.putExtra("EVENT",MI.MENSAJE_PIN_TO_PIN.name());
							sendBroadcast(i2);	
							Intent intent56 = new Intent();
							intent56.setAction("TTS");
							intent56.setPackage(getPackageName());
							intent56.putExtra("CMD",C.SAY);
							intent56.putExtra("TEXT","Mensaje enviado al usuario correctamente");
							sendBroadcast(intent56);
							Toast.makeText(getApplicationContext(), "MENSAJE ENVIADO AL USUARIO CORRECTAMENTE ", Toast.LENGTH_LONG).show();
						} else {
							Log.i(TAG, "Mensaje No se Envia");
						}
					}catch(Exception e){
						Log.i(TAG, "Esta es la causa: " + e.getCause());
						e.printStackTrace();
					}
				}
			});
			// The template list follows destmensaje, which is 2 on this path, so it shows the user
			// templates.
			alertDialog.setNegativeButton("PREDEFINIDOS", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					MsgPredefinidos();

				}


			});

			// Showing Alert Message
			alertDialog.show();

		} else {

			Toast.makeText(getApplicationContext(), "No se reconoce nada", Toast.LENGTH_LONG).show();

		}
		super.onActivityResult(requestCode, resultCode, data);

	}

	public void Atras(View v){

		// Services with appmovil 7 get the cancel reason list; any other service just closes the
		// screen.
		if(appState.getAppmovil() == 7){

			CancelarServicio();

		} else {

			finish();

		}

	}

	/**
	 * Cancelar el servicio, seleccionando la razon.*/
	public void CancelarServicio(){

		ArrayList<String> mensajes=new ArrayList<String>();

		// List position doubles as the reason code: "Tengo otro Servicio" is sent as "0" and "Me
		// vare" as "3".
		mensajes.add("Tengo otro Servicio");
		mensajes.add("Usuario No Responde Msg");
		mensajes.add("Usuario Se fue");
		mensajes.add("Me vare");

		mensajes.get(3);

		final Dialog dialog = new Dialog(this);
		dialog.setContentView(R.layout.list);

		AlertDialog.Builder builderSingle = new AlertDialog.Builder(this);
		builderSingle.setTitle("Razon de Cancelar el Servicio");

		final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this, android.R.layout.select_dialog_singlechoice);

		int contadorDir=0;

		for(contadorDir = 0; contadorDir < 4; contadorDir ++){

			arrayAdapter.add(mensajes.get(contadorDir));				

		}		

		builderSingle.setNegativeButton("Salir", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				dialog.dismiss();

			}
		});
		builderSingle.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				// Maps the tapped row to its code as a string and sends it at once, with no
				// confirmation step.
				switch (which) {

				case  0:

					SendCancelar("0");

					break;
				case  1:
					SendCancelar("1");
					break;
				case  2:
					SendCancelar("2");
					break;
				case  3:
					SendCancelar("3");
					break;

				}

			}

		});
		builderSingle.show();

	}

	public void SendCancelar(String razon){

		// Builds the cancel frame as "{" + pin + "c|" + service id + "|" + reason + "|" + GPS
		// frame + "}". For example pin "300000", id "123", reason "2" and GPS frame G give
		// "{300000c|123|2|G}".
		String cancelar="{"+ appState.getPin() +"c|"+ appState.getIdServicio() +"|"+ razon +"|"+ appState.getTramaGPS() +"}";


		// The frame goes to the communication service through a "COM" broadcast with SEND in CMD
		// and the frame in DATA. This method does not close the screen or change the unit state.
		Intent can = new Intent();
		can.setPackage(getPackageName());
		can.putExtra("CMD",C.SEND);
		can.putExtra("DATA", cancelar);
		can.setAction("COM");
		getApplicationContext().sendBroadcast(can);


		try{

			// Get tracker.
			Tracker t = ((RLPlus) getApplication()).getTracker(RLPlus.TrackerName.APP_TRACKER);
			// Set screen name.
			t.setScreenName("Taxista Oprimio Cancelar Servicio");

			// Send a screen view.
			t.send(new HitBuilders.AppViewBuilder().build());


		} catch (Exception e) {
			e.printStackTrace();
		}


	}

	/**
	 * Reads the secure setting for mock locations and sets ubicacionfalsas. It returns true
	 * whenever the setting is not "0".
	 */
	private boolean RevisaUbiFasas(){

		boolean resultado=false;

		String   mockLoc = Settings.Secure.getString(getContentResolver(),Settings.Secure.ALLOW_MOCK_LOCATION);

		// "0" means mock locations are turned off.
		if(mockLoc.equals("0")) {

			Log.i(TAG, module+"********************TIENE DESACTIVADO LAS UBICACIONES FALSAS***********************");

			// The six listed pins get the opposite result. With mocks off they get 1 and every
			// other pin gets 0. With mocks on they get 0 and every other pin gets 1. So pin
			// "300000" with mocks on still gets past the check in SendHr.
			if(appState.getPin().equals("300000") || appState.getPin().equals("300001") || appState.getPin().equals("300002") || appState.getPin().equals("500000") || appState.getPin().equals("200004") || appState.getPin().equals("300013")){

				ubicacionfalsas=1;

			}else{

				ubicacionfalsas=0;

			}

		}else{

			Log.i(TAG, module+"+++++++++++++++++++++++TIENE ACTIVADO LAS UBICACIONES FALSAS++++++++++++++++++++");

			if(appState.getPin().equals("300000") || appState.getPin().equals("300001") || appState.getPin().equals("300002") || appState.getPin().equals("500000") || appState.getPin().equals("200004") || appState.getPin().equals("300013")){

				ubicacionfalsas=0;

				resultado=true;

			}else{

				ubicacionfalsas=1;

				resultado=true;

			}




		}
		return resultado;

	}


	/**
	 * Asks for the two-digit service password, or for a seven-digit voucher number when the
	 * service type is "V". The OK handler checks the socket, counts the attempt, then either
	 * stores the voucher or compares the password with clave.
	 */
	private void sendPassword(final int clave){
		String titulo, mensaje; 
		titulo="CLAVE DEL SERVICIO";
		mensaje="ESCRIBA LOS DOS DIGITOS DE LA CLAVE DEL SERVICIO";
		InputFilter[] FilterArray = new InputFilter[1];
		FilterArray[0] = new InputFilter.LengthFilter(2);


		if(appState.getTipoServicio().equals("V")){

			titulo="NUMERO DE VALE";
			mensaje="ESCRIBA LOS 7 DIGITOS DEL NUMERO DE VALE";
			FilterArray[0] = new InputFilter.LengthFilter(7);


		}

		// DigitsKeyListener(true, true) also allows a sign and a decimal point. Text such as "1.5"
		// then fails parseInt and only gets a log line.
		DigitsKeyListener MyDigitKeyListener = new DigitsKeyListener(true, true); 

		final EditText input = new EditText(this);
		input.setFilters(FilterArray);	
		input.setKeyListener(MyDigitKeyListener);
		input.setTextSize(40);

		AlertDialog.Builder alert = new AlertDialog.Builder(this);

		alert.setTitle( titulo);
		alert.setMessage(mensaje);

		// Set an EditText view to get user input 

		alert.setView(input);


		alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {	

				// With no socket connection the attempt is not counted; the same dialog opens
				// again with the same password and a toast about the missing signal.
				if (appState.isSocketConnected()){

					final Intent intent = new Intent();
					intent.setPackage(getPackageName());
					// The counter lives in appState and goes up before the check, so attempts add
					// up across dialogs that reopen. Pressing Cancel counts nothing.
					intentos = appState.getIntentosClave();
					intentos++;
					appState.setIntentosClave(intentos);
					try {		

						int password = Integer.parseInt(input.getText().toString());

						// A voucher number is stored as typed and the unit becomes OCUPADO without
						// any comparison.
						if(appState.getTipoServicio().equals("V")){

							appState.setNumeroVale(password);
							appState.setEstadoUnidad(EstadosUnidad.OCUPADO);

						}else{

							Log.i(TAG, module+" PASSWORD VERIFICATION");

							if (password == clave) {	

								try{
									intentos = 0;
									appState.setFlagSendHr(3);                    
									appState.setIntentosClave(intentos);


									appState.setEstadoUnidad(EstadosUnidad.FIN_SERVICIO);



									intent.setAction("CONTROLLER");
									intent.putExtra("CMD","INTERNO");
									intent.putExtra("EVENT",MI.HR_VERDADERO.name());
									// A copy is broadcast because the same intent object is then
									// overwritten with the TTS action and extras.
									sendBroadcast(new Intent(intent));

									intent.setAction("TTS");
									intent.putExtra("CMD", C.SAY);
									intent.putExtra("TEXT", "Clave correcta.");
									sendBroadcast(intent);
									
									appState.setFlagicono(2);
									appState.setFlagAceptacionServicio(7);

									// The taximeter screen depends on the city code: "5001" opens
									// the Medellin meter, "17001" opens the Manizales meter with a
									// starting fare of 2052, and any other city opens the generic
									// meter unless ModoPago is 2. With ModoPago 2 the screen stays
									// open.
									if(appState.getCodciudad().equals("5001")){                                   

										Toast.makeText(getApplicationContext(), "Taximetro de Medellin", Toast.LENGTH_LONG).show();

										Log.i(TAG, module+": TAXIMETER CLICKED");                                
										Intent intentmed = new Intent();
										intentmed.setClass(getApplicationContext(), ATaximeMedellin.class);
										startActivity(intentmed);
										appState.setTaximetroAct(true);
										appState.setSegundos(0);
										appState.setContax(0);
										appState.setFlagtaximetro(1);
										appState.setFlagcolortax(1);
										finish();

									}else if(appState.getCodciudad().equals("17001")){

										// flagpin, the first three pin digits, is only logged.
										String PinUnidad=appState.getPin().substring(0,3);
										int flagpin = Integer.parseInt(PinUnidad);
										Log.i(TAG, module+"/////////////////////"+flagpin); 

										Intent taximetroma = new Intent();
										taximetroma.setClass(getBaseContext(), ATaximeManizales.class);
										startActivity(taximetroma);
										appState.setTaximetroAct(true);
										appState.setSegundos(0);
										appState.setContax(0);
										appState.setFlagtaximetro(1);
										appState.setValorCarrera(2052);
										finish();

									}else if(appState.getModoPago()!=2){

										if(appState.getModoPago()==3 || appState.getModoPago()==1){

											// Payment modes 1 and 3 set FIN_SERVICIO again before
											// the generic meter opens.
											appState.setEstadoUnidad(EstadosUnidad.FIN_SERVICIO);

										}

										appState.setNombreUsuarioTax(1);
										Intent taximetro = new Intent();
										taximetro.setClass(getBaseContext(), ATaximeter.class);
										startActivity(taximetro);
										appState.setTaximetroAct(true);
										appState.setSegundos(0);
										appState.setFlagtaximetro(1);										
										appState.setFlagcolortax(7);
										finish();

									}								

								}catch(Exception e){
									e.printStackTrace();
								}

							} else {

								intent.setAction("TTS");
								intent.putExtra("CMD", C.SAY);
								intent.putExtra("TEXT", "Clave errada");
								sendBroadcast(new Intent(intent));
								Toast.makeText(getApplicationContext(), "CLAVE ERRADA", Toast.LENGTH_LONG).show();

								// Reads back the count that was already raised for this try, so
								// the third wrong entry gives 3 and triggers HR_FALSO, resets the
								// counter and closes the screen.
								intentos = appState.getIntentosClave();

								if (intentos >= 3) {
									
									appState.setFlagicono(2);
									appState.setSendHrFalso(7);
									
									intent.setAction("CONTROLLER");
									intent.putExtra("CMD","INTERNO");
									intent.putExtra("EVENT",MI.HR_FALSO.name());
									sendBroadcast(intent);

									intentos = 0;


									appState.setIntentosClave(intentos);

									finish();

								}

							}

						}

					}catch (NumberFormatException ne) {
						Log.e(TAG, module+": ERROR CLAVE "+ne.getMessage());
					} 
				}else{

					sendPassword(appState.getClaveServicio());
					Toast.makeText(getApplicationContext(), "POR FAVOR INTENTE DE NUEVO, NO SE ENCUENTRA SE\u00d1AL", Toast.LENGTH_LONG).show();

				}
			}
		});

		alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// Canceled.
			}
		});

		alert.show();
	}

	private void MuestraCronometro(){                       

		// Seconds below 10 get a leading zero: 4 minutes 7 seconds shows as "4:07", 4 minutes 12
		// seconds as "4:12". Minutes are never padded.
		if(appState.getSegundosservice()<10){
			try{   
				TiempoService=(appState.getMinutossservice())+":"+"0"+(appState.getSegundosservice());
			}catch (Exception e) {
				e.printStackTrace();    
			}
		}else{
			TiempoService=(appState.getMinutossservice())+":"+(appState.getSegundosservice());

		}

		cronometro.setText(TiempoService);

		// When the minutes reach 0, the controller is told to stop the timer.
		if(appState.getMinutossservice()==0){

			Intent stop = new Intent();
			stop.setAction("CONTROLLER");
			stop.setPackage(getPackageName());
			stop.putExtra("CMD", "INTERNO");
			stop.putExtra("EVENT",MI.CRONOMETRO_STOP.name());
			sendBroadcast(stop);
			Log.i(TAG, module+"para el cronometro ");
		}
		if(appState.getMinutossservice()==0){

			Intent stop = new Intent();
			stop.setAction("CONTROLLER");
			stop.setPackage(getPackageName());
			stop.putExtra("CMD", "INTERNO");
			stop.putExtra("EVENT",MI.CRONOMETRO_STOP.name());
			sendBroadcast(stop);
			Log.i(TAG, module+"para el cronometro ");

		}

	}


	/**
	 * Asks for the fare by hand. Cancelling with back or an outside tap opens the dialog again, so
	 * it can only be left by confirming a value.
	 */
	private void DigitarValor() {

		AlertDialog.Builder alert = new AlertDialog.Builder(this);

		alert.setTitle("TOTAL DE LA CARRERA");
		alert.setMessage("Por favor digite el valor del servicio.");

		final EditText input = new EditText(this);
		input.setInputType(InputType.TYPE_CLASS_NUMBER);
		alert.setView(input);

		alert.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {

				DigitarValor();		

			}
		});
		alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {

				Editable value = input.getText();
				String valordigitado =""+value;

				// After the string concatenation the value is never null, so in practice only an
				// empty entry is rejected and the dialog reopens.
				if(valordigitado != null && !valordigitado.equals(null) && !valordigitado.equals("null") && !valordigitado.equals("")){

					ConfirSendUnidades(valordigitado);

				}else{

					DigitarValor();
					Toast.makeText(getApplicationContext(), "Por Favor Digite un valor Correcto!!! ", Toast.LENGTH_LONG).show();
				}



			}
		});

		alert.show();
	}

	public void ConfirSendUnidades(final String valordigitado){

		// parseInt limits the fare to int range. With a comma-grouping locale, 12500 is shown as
		// "$12,500"; the grouping mark follows the default locale.
		int preciofinal = Integer.parseInt(valordigitado);
		DecimalFormat precio = new DecimalFormat("$###,###");
		String valor = precio.format(preciofinal );

		AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);

		alertBuilder.setIcon(R.drawable.dialog);
		alertBuilder.setTitle("CONFIRMACI\u00d3N UNIDADES!");
		alertBuilder.setMessage("El Valor que usted digito es: \n"+ valor + " ?");

		// Cancelling the confirmation goes back to fare entry instead of sending anything.
		alertBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {

				DigitarValor();

			}
		});

		alertBuilder.setPositiveButton("Correcto", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {	

				// Marks the unit OCUPADO and stores the fare as "0,<fare>,0,0,0", for example
				// "0,12500,0,0,0", before FINALIZA_SERVICIO tells the controller to finish the
				// service.
				appState.setEstadoUnidad(EstadosUnidad.OCUPADO);					
				appState.setTotalcarrera("0,"+valordigitado+",0,0,0");					
				
				Intent intent = new Intent();
				intent.setAction("TTS");
				intent.setPackage(getPackageName());
				intent.putExtra("CMD", C.SAY);
				intent.putExtra("TEXT", "Finalizando el Servicio, espere un momento...");
				sendBroadcast(intent);
				Toast.makeText(getApplicationContext(), "Finalizando el Servicio, espere un momento...", Toast.LENGTH_LONG).show();

				Intent finaliza = new Intent();
				finaliza.setAction("CONTROLLER");
				finaliza.setPackage(getPackageName());
				finaliza.putExtra("CMD","INTERNO");
				finaliza.putExtra("EVENT",MI.FINALIZA_SERVICIO.name());
				sendBroadcast(finaliza);

				finish();	
			}
		});

		// Incorrecto opens fare entry again.
		alertBuilder.setNegativeButton("Incorrecto", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

				DigitarValor();

			}
		});                         

		AlertDialog dialog = alertBuilder.create();
		dialog.show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean consume;
		switch(keyCode){
		// Back closes the screen and reports the key as handled.
		case KeyEvent.KEYCODE_BACK:
			finish();
			consume = true;
			break;

		// HOME is logged and then falls through to the default case, so the superclass still
		// handles it.
		case KeyEvent.KEYCODE_HOME:
			Log.i(TAG, module+"Se Oprimio el Boton de Back");

		default:
			consume = super.onKeyDown(keyCode, event);
			break;
		}
		return consume;
	}

	/**
	 * Recibe los comandos del servicio: 1 actualiza la direccion,
	 * 2 servicio cancelado, 3 actualiza el cronometro.
	 */
	public final BroadcastReceiver receiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {

			// CMD defaults to 0 when the extra is missing, which falls into the default case and
			// does nothing.
			Integer cmd = intent.getIntExtra("CMD", 0);

			switch (cmd) {

			// Refreshes the address with the same token swap as onCreate, keeping the text size
			// set there.
			case C.DATOSSERVI:

				String Direccion=appState.getDireccionServicio();
				Direccion=Direccion.replace("VALEF", "CON VALE FISICO");
				Direccion=Direccion.replace("VALED", "CON VALE DIGITAL");
				direccion.setText(Direccion+" Nombre: "+appState.getNombreUsuario());

				break;


			case C.SERVICANCEL:

				direccion.setText(" SERVICIO CANCELADO... ");
				// Shows the cancel notice and closes the screen 3000 ms later. A Handler created
				// here posts to the main thread, where onReceive runs for this registration.
				new Handler().postDelayed(new Runnable()
				
				{
					public void run()
					
					{

						finish();
					}

				}, (3000));

				break;


			case C.CRONOMETRO:
				MuestraCronometro();
				break;

			default:
				break;
			}

		}
	};

	@Override
	public void onStart() {

		super.onStart();
		Log.i(TAG, module+"Inicio On STARTTTTTTTT DE MAIN MENI");
	}

	@Override
	public void onResume(){
		super.onResume();
		// Flagcuadros is reset to 0 on every return to the screen.
		appState.setFlagcuadros(0);
		Log.i(TAG, module+"resumeeeen");
		// Paired with unregisterReceiver in onPause. Keeping the two calls paired matters because
		// unregistering a receiver that is not registered throws IllegalArgumentException.
		registerReceiver(receiver, filter);

	}

	@Override
	protected void onPause(){
		super.onPause();
		System.gc();

		Log.i(TAG, module+"Pausaaaaaaa--------------------------------------------");
		unregisterReceiver(receiver);

	}

	@Override
	public void onDestroy() {                
		super.onDestroy();
		Log.i(TAG, module+"Sale por el OnDestroy");
		finish();
	}
}
