/*
 * Runs the driver-registration menu: it captures eight document photos with the camera app, checks
 * they exist, shrinks them and hands them to an email app, and lets the driver toggle between
 * listening for service requests or not. Camera captures land as fixed "…1.jpg" or "…12.jpg" files
 * under ruta_fotos, and an empty file counts as not yet taken. On send, BorrarYComprimir rewrites
 * each capture as a smaller JPEG under a base name, deletes the capture, and the email attaches
 * those base-name files. onResume fills Ciudad from a reverse-geocoding request on a worker
 * thread, and the send step reads it to choose the CC list. The listen toggles read and write the
 * unit state held in the shared RLPlus object and announce changes through "COMCOMERCIAL" and
 * "TTS" broadcasts.
 */
package com.dranonor.radioloco.comercial;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.Toast;

import com.dranonor.radioloco.C;
import com.dranonor.radioloco.EstadosUnidad;
import com.dranonor.radioloco.RLPlus;
import com.dranonor.radioloco.services.Controller;
import com.dranonor.radioloco.services.SLocation;
import com.dranonor.radioloco.services.SSocketTCP;
import com.dranonor.radioloco.services.STemporizador;
import com.dranonor.radioloco.services.STextToSpeech;
import com.dranonor.tablet.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class AMenu extends Activity implements View.OnClickListener {
	/**
	 * All ten buttons send their clicks to this activity's onClick, which tells them apart by view
	 * id.
	 */
	private ImageButton pase,cedula,cedula2,fotou,tpropiedad,tpropiedad2,toperacion,fotov,enviar,instrucciones;
	/**
	 * Ends in "/", so every photo path below is built by appending a bare file name to it.
	 */
	private final String ruta_fotos = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/Taxi Ejemplo Doc/";
	/**
	 * Created in onCreate by mkdirs, which must happen before any capture file is created inside
	 * it.
	 */
	private File file = new File(ruta_fotos);
	/**
	 * One missing-document message per photo, filled or cleared by the send step and joined by
	 * AvisoFaltaDoc.
	 */
	private String mensaje="", mensaje2="",mensaje3="",mensaje4="",mensaje5="",mensaje6="",mensaje7="",mensaje8="";
	/**
	 * Application-wide state shared with the services: unit state, cedula, GPS frame, location and
	 * IMEI.
	 */
	private RLPlus appState;
	/**
	 * Built in a field initializer, so it is bound to the main thread's looper and its delayed
	 * runnable may build dialogs; onDestroy clears it.
	 */
	private Handler processdialod = new Handler();
	/**
	 * Stays null until ProcessDialog creates it; the delayed send runnable dismisses it.
	 */
	private ProgressDialog progDailog = null;
	/**
	 * Written by the worker thread started in onResume and read on the UI thread when the email is
	 * built; it stays null until a lookup succeeds.
	 */
	private String Ciudad;

	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, and setFeatureInt only works
		// after it, so these three calls must keep this order.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.menucomercial);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,R.layout.barratitle);
		// The cast holds only if the manifest declares RLPlus as the application class.
		appState = ((RLPlus)getApplicationContext());

		try {
			cedula = (ImageButton) findViewById(R.id.btncedula);
			cedula2 = (ImageButton) findViewById(R.id.btncedula2);
			pase = (ImageButton) findViewById(R.id.btnlicencia);
			fotou = (ImageButton) findViewById(R.id.btnfotou);
			tpropiedad = (ImageButton) findViewById(R.id.btntpropiedad);
			tpropiedad2 = (ImageButton) findViewById(R.id.btntpropiedad2);
			toperacion = (ImageButton) findViewById(R.id.btntoperacion);
			fotov = (ImageButton) findViewById(R.id.btnfotov);
			enviar = (ImageButton) findViewById(R.id.btnsend);
			instrucciones = (ImageButton) findViewById(R.id.btninstruc);
			pase.setOnClickListener(this);
			cedula.setOnClickListener(this);
			cedula2.setOnClickListener(this);
			fotou.setOnClickListener(this);
			tpropiedad.setOnClickListener(this);
			tpropiedad2.setOnClickListener(this);
			toperacion.setOnClickListener(this);
			fotov.setOnClickListener(this);
			enviar.setOnClickListener(this);
			instrucciones.setOnClickListener(this);

			// Makes the photo folder and any missing parents; it returns false and changes nothing
			// if the folder already exists.
			file.mkdirs();

		} catch (Exception e) {e.printStackTrace();}
	}

	/**
	 * The unused View parameter gives the signature Android requires for a handler named in a
	 * layout's onClick attribute. Confirming moves the unit from OCUPADO to LIBRE; any other state
	 * only repeats a spoken and toast notice.
	 */
	public void Enturnar(View view)
	{ 
		try {
			AlertDialog.Builder alert = new AlertDialog.Builder(this);
			alert.setTitle("TAXI EJEMPLO LOS NÚMERO UNO");
			alert.setMessage("¿Desea Escuchar Servicios?");
			alert.setPositiveButton("SI", new DialogInterface.OnClickListener() { //Yes Click
				public void onClick(DialogInterface dialog, int which) {
					if(appState.getEstadoUnidad().equals(EstadosUnidad.OCUPADO))
					{
						Intent servicio = new Intent();
						// The frame carries the cedula between braces after the "999999U|" prefix,
						// for example "{999999U|12345}".
						String cmdSend = "{999999U|"+appState.getCedula()+"}";
						servicio.setAction("COMCOMERCIAL");
						servicio.putExtra("CMD", C.SEND);
						servicio.putExtra("DATA", cmdSend);
						sendBroadcast(servicio);
						Log.i("CO;ERCIAL", "Debe enviarrrrrrrr");


						// The state is changed before the spoken notice is sent, so anything
						// reading appState afterwards already sees LIBRE.
						appState.setEstadoUnidad(EstadosUnidad.LIBRE);

						// The same Intent is reused: the action and CMD are replaced, but the DATA
						// extra from the send broadcast also travels with this TTS broadcast.
						servicio.setAction("TTS");
						servicio.putExtra("CMD", C.SAY);
						servicio.putExtra("TEXT", "USTED ESTA ENTURNADO PARA ESCUCHAR...");
						sendBroadcast(servicio);
						Toast.makeText(getApplicationContext(),"USTED ESTA ENTURNADO PARA ESCUCHAR...", Toast.LENGTH_LONG).show();

					}else{
						Intent intent = new Intent();
						intent.setAction("TTS");
						intent.putExtra("CMD", C.SAY);
						intent.putExtra("TEXT", "Yase encuentra enturnado para escuchar");
						sendBroadcast(intent);
						Toast.makeText(getApplicationContext(),"Ya se encuentra enturnado para escuchar", 
								Toast.LENGTH_LONG).show();


					}
				}
			});
			alert.setNegativeButton("NO",new DialogInterface.OnClickListener() { // NO Click
				public void onClick(DialogInterface dialog, int whichButton) {

				}
			});
			alert.setIcon(R.drawable.dialog);
			alert.show();
		} catch (Exception e) {
			Log.e("COMERCIAL", "Eroooooooe"+e.getCause());
		}
	}

	/**
	 * The toast appears as soon as the method runs, before the driver answers the dialog.
	 * Confirming moves the unit from LIBRE to OCUPADO and sends a "999999C" frame.
	 */
	public void Desenturnar(View view)
	{ 
		Toast.makeText(getApplicationContext(),"Tiene Que Desenturnar", Toast.LENGTH_LONG).show();

		try {
			AlertDialog.Builder alert = new AlertDialog.Builder(this);
			alert.setTitle("TAXI EJEMPLO LOS NÚMERO UNO");
			alert.setMessage("¿Desea dejar de Escuchar Servicios?");
			alert.setPositiveButton("SI", new DialogInterface.OnClickListener() {//Yes Click
				public void onClick(DialogInterface dialog, int which) {
					Log.i("COMERCIAL", "Le dio SI");
					if(appState.getEstadoUnidad().equals(EstadosUnidad.LIBRE))
					{
						Log.i("COMERCIAL", "Se tiene que desenturnar");
						Intent intent1 = new Intent(); //Intent a TTS
						appState.setEstadoUnidad(EstadosUnidad.OCUPADO);
						// Wraps the current GPS frame from appState, for example
						// "{999999C|<trama>}"; the state is already OCUPADO when the frame is
						// built.
						String DENTRA = "{999999C|"+appState.getTramaGPS()+"}";
						Intent intent = new Intent();
						intent.putExtra("CMD", C.SEND);
						intent.putExtra("DATA", DENTRA);
						intent.setAction("COMCOMERCIAL");
						// Sent through the application context, but the broadcast and action match
						// the one Enturnar sends from the activity.
						getApplicationContext().sendBroadcast(intent);


						intent1.setAction("TTS");
						intent1.putExtra("CMD", C.SAY);
						intent1.putExtra("TEXT", "USTED ESTA DESENTURNADO...");
						sendBroadcast(intent1);
						Toast.makeText(getApplicationContext(),"DESENTURNADO", Toast.LENGTH_LONG).show();


					}else {
						Intent intent = new Intent();
						intent.setAction("TTS");
						intent.putExtra("CMD", C.SAY);
						intent.putExtra("TEXT", "Yase encuentra desenturnado");
						sendBroadcast(intent);
						Toast.makeText(getApplicationContext(),"Ya se encuentra desenturnado", 
								Toast.LENGTH_LONG).show();


					}
				}
			});
			alert.setNegativeButton("NO",new DialogInterface.OnClickListener() { // NO Click
				public void onClick(DialogInterface dialog, int whichButton) {

				}
			});
			alert.setIcon(R.drawable.dialog);
			alert.show();
		} catch (Exception e) {
			Log.e("COMERCIAL", "Eroooooooe"+e.getCause());
		}
	}

	/**
	 * Unlike the back-key exit, this path stops the timer service and leaves both the unit state
	 * and the location service as they are.
	 */
	public void onLogoutClicked(View view){
		AlertDialog.Builder dlgSalir = new AlertDialog.Builder(this);

		dlgSalir.setTitle("CERRAR APLICACION...");
		dlgSalir.setMessage("¿Confirma que desea Salir...?");
		// The four services are stopped by class before finish() closes only this activity.
		dlgSalir.setPositiveButton("SI", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Log.i("Dialogos", "Confirmacion Aceptada.");
				//Termina servicios speech
				stopService(new Intent(AMenu.this, STextToSpeech.class));
				stopService(new Intent(AMenu.this, SSocketTCP.class));
				stopService(new Intent(AMenu.this, Controller.class));
				//Termina Servicio Temporizador
				stopService(new Intent(AMenu.this, STemporizador.class));

				finish();
			}
		});

		dlgSalir.setNegativeButton("NO", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Log.i("Dialogos", "Confirmacion Cancelada.");
				dialog.cancel();
			}
		});
		dlgSalir.show();
	}

	/**
	 * Back is consumed (returns true) so the activity stays open until the driver confirms in the
	 * dialog; every other key falls through to the default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event){
		boolean  b;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:{
			AlertDialog.Builder dlgSalir = new AlertDialog.Builder(AMenu.this);

			dlgSalir.setTitle("CERRAR APLICACION...");
			dlgSalir.setMessage("¿Confirma que desea Salir...?");

			dlgSalir.setPositiveButton("SI", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					Log.i("Dialogos", "Confirmacion Aceptada.");
					// Marking the unit OCUPADO before stopping the services means the shared state
					// no longer shows it as listening after the exit.
					appState.setEstadoUnidad(EstadosUnidad.OCUPADO);
					//Termina servicios speech
					stopService(new Intent(AMenu.this, STextToSpeech.class));
					stopService(new Intent(AMenu.this, SSocketTCP.class));
					stopService(new Intent(AMenu.this, Controller.class));
					//Termina Servicio GPS
					stopService(new Intent(AMenu.this, SLocation.class));

					finish();
				}
			});

			dlgSalir.setNegativeButton("NO", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					Log.i("Dialogos", "Confirmacion Cancelada.");
					dialog.cancel();
				}
			});
			dlgSalir.show();
			// Returning true here stops the system from finishing the activity on its own.
			b=true;
		}
		break;
		default:
			b = super.onKeyDown(keyCode, event);
			break;
		}
		return b;
	}

	public void onStart(){
		super.onStart();
		Log.i("COMERCIAL ", "Inicio On Create");
	}
	@Override
	public void onResume(){
		super.onResume();

		// BuscaCiudad performs a network request, which Android refuses on the main thread, so it
		// runs on a new thread each time the activity resumes.
		Thread t = new Thread (new Runnable()
		{
			public void run ()
			{
				try {
					BuscaCiudad();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		t.start();

	}
	@Override
	protected void onPause() {
		super.onPause();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops the pending five-second send runnable so it cannot build dialogs on this activity
		// after it is destroyed.
		processdialod.removeCallbacksAndMessages(null);
	}


	/**
	 * Compares against ids fetched through findViewById; each of the eight photo branches differs
	 * only in the capture file name, and those names must match the ones the send step and
	 * BorrarYComprimir look for.
	 */
	public void onClick(View v) {
		if (v.getId() == findViewById(R.id.btncedula).getId()) {
			Log.i("Comercial", " Se Pulsa el Boton de Cedula");
			// The "…1.jpg" name marks a raw capture; BorrarYComprimir later writes the reduced
			// copy as "Cedula.jpg".
			String file = ruta_fotos+"Cedula1" +".jpg";
			File mi_foto = new File( file );
			try {
				// An empty placeholder is created first; it only gains a length once the camera
				// writes into it, which is how the send step tells a missing photo from a taken
				// one.
				mi_foto.createNewFile();
			} catch (IOException ex) {
				Log.e("ERROR ", "Error:" + ex);
			}
			// Passed as EXTRA_OUTPUT so the camera app writes the full-size image into this file
			// instead of returning a thumbnail.
			Uri uri = Uri.fromFile(mi_foto);
			//Abre la camara para tomar la foto
			Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			//Guarda imagen
			cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
			// Request code 0 is shared by all eight branches; completion is judged later by file
			// length, not by the result.
			startActivityForResult(cameraIntent, 0);

		}else if (v.getId() == findViewById(R.id.btncedula2).getId()) {
			Log.i("Comercial", " Se Pulsa el Boton de Cedula2");
			// The second side of the cedula uses the "12" suffix, and its reduced copy is named
			// "Cedula 2.jpg".
			String file = ruta_fotos+"Cedula12" +".jpg";
			File mi_foto = new File( file );
			try {
				mi_foto.createNewFile();
			} catch (IOException ex) {
				Log.e("ERROR ", "Error:" + ex);
			}
			Uri uri = Uri.fromFile(mi_foto);
			//Abre la camara para tomar la foto
			Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			//Guarda imagen
			cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
			startActivityForResult(cameraIntent, 0);
		}else if (v.getId() == findViewById(R.id.btnlicencia).getId()){
			Log.i("Comercial", " Se Pulsa el Boton de Pase");
			String file = ruta_fotos+"Licencia de Conducción1" +".jpg";
			File mi_foto = new File( file );
			try {
				mi_foto.createNewFile();
			} catch (IOException ex) {
				Log.e("ERROR ", "Error:" + ex);
			}
			Uri uri = Uri.fromFile(mi_foto);
			//Abre la camara para tomar la foto
			Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			//Guarda imagen
			cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
			startActivityForResult(cameraIntent, 0);

		}else if (v.getId() == findViewById(R.id.btnfotou).getId()){
			Log.i("Comercial", " Se Pulsa el Boton de Foto Usuario");
			String file = ruta_fotos+"Foto Usuario1" +".jpg";
			File mi_foto = new File( file );
			try {
				mi_foto.createNewFile();
			} catch (IOException ex) {

				Log.e("ERROR ", "Error:" + ex);
			}
			Uri uri = Uri.fromFile(mi_foto);
			//Abre la camara para tomar la foto
			Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			//Guarda imagen
			cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
			startActivityForResult(cameraIntent, 0);

		}else if (v.getId() == findViewById(R.id.btntpropiedad).getId()){
			Log.i("Comercial", " Se Pulsa el Boton de Tarjeta de propiedad");
			String file = ruta_fotos+"Tarjeta de Propiedad1" +".jpg";
			File mi_foto = new File( file );
			try {
				mi_foto.createNewFile();
			} catch (IOException ex) {
				Log.e("ERROR ", "Error:" + ex);
			}
			Uri uri = Uri.fromFile(mi_foto);
			//Abre la camara para tomar la foto
			Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			//Guarda imagen
			cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
			startActivityForResult(cameraIntent, 0);

		}else if (v.getId() == findViewById(R.id.btntpropiedad2).getId()){
			Log.i("Comercial", " Se Pulsa el Boton de Tarjeta de propiedad2");
			// Second side of the property card, reduced later to "Tarjeta de Propiedad 2.jpg".
			String file = ruta_fotos+"Tarjeta de Propiedad12" +".jpg";
			File mi_foto = new File( file );
			try {
				mi_foto.createNewFile();
			} catch (IOException ex) {
				Log.e("ERROR ", "Error:" + ex);
			}
			Uri uri = Uri.fromFile(mi_foto);
			//Abre la camara para tomar la foto
			Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			//Guarda imagen
			cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
			startActivityForResult(cameraIntent, 0);


		}else if (v.getId() == findViewById(R.id.btntoperacion).getId()){
			Log.i("Comercial", " Se Pulsa el Boton de Tarjeta de Operacion");
			String file = ruta_fotos+"Tarjeta de Operacion1" +".jpg";
			File mi_foto = new File( file );
			try {
				mi_foto.createNewFile();
			} catch (IOException ex) {
				Log.e("ERROR ", "Error:" + ex);
			}
			Uri uri = Uri.fromFile(mi_foto);
			//Abre la camara para tomar la foto
			Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			//Guarda imagen
			cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
			startActivityForResult(cameraIntent, 0);

		}else if (v.getId() == findViewById(R.id.btnfotov).getId()){
			Log.i("Comercial", " Se Pulsa el Boton de Foto del vehiculo");
			String file = ruta_fotos+"Foto Vehiculo1" +".jpg";
			File mi_foto = new File( file );
			try {
				mi_foto.createNewFile();
			} catch (IOException ex) {
				Log.e("ERROR ", "Error:" + ex);
			}
			Uri uri = Uri.fromFile(mi_foto);
			//Abre la camara para tomar la foto
			Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			//Guarda imagen
			cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
			startActivityForResult(cameraIntent, 0);

		}else if(v.getId() == findViewById(R.id.btnsend).getId()){

			try {
				// The spinner is created and shown here on the UI thread, before the worker thread
				// starts.
				ProcessDialog();
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			new Thread(new Runnable() {
				public void run() {
					// The worker only posts to the main-thread handler, so after a fixed 5000 ms
					// the spinner closes and the terms dialog opens on the UI thread; no checking
					// happens during the wait.
					processdialod.postDelayed(new Runnable() {			
						public void run() {
							// Dismissing is still called if the driver has already cancelled the
							// spinner, since it was made cancelable.
							progDailog.dismiss();
							AlertDialog.Builder alert = new AlertDialog.Builder(AMenu.this);
							alert.setTitle("TAXI EJEMPLO LOS NÚMERO UNO");
							alert.setMessage(getString(R.string.Terminos_Condiciones));
							alert.setPositiveButton("ACEPTAR", new DialogInterface.OnClickListener() {//Yes Click
								public void onClick(DialogInterface dialog, int which) {
									TelephonyManager tm;

									try {
										// Reading the device id can throw, for instance without
										// the phone-state permission; the exception is only
										// printed and appState keeps its previous IMEI.
										tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
										String imei = tm.getDeviceId();
										appState.setImei(imei);
									} catch (Exception e) {
										e.printStackTrace();
									}
									//Rutas donde se encuentran todos los documentos en un principio no existia
									String Pase = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/Taxi Ejemplo Doc/Licencia de Conducción1"+".jpg";
									File fichero1 = new File(Pase);      
									String Cedula = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/Taxi Ejemplo Doc/Cedula1"+".jpg";
									File fichero2 = new File(Cedula);

									String FotoU = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/Taxi Ejemplo Doc/Foto Usuario1"+".jpg";
									File fichero3 = new File(FotoU);

									String TPropiedad = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/Taxi Ejemplo Doc/Tarjeta de Propiedad1"+".jpg";
									File fichero4 = new File(TPropiedad);

									String TOperacion = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/Taxi Ejemplo Doc/Tarjeta de Operacion1"+".jpg";
									File fichero5 = new File(TOperacion);

									String FotoV = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/Taxi Ejemplo Doc/Foto Vehiculo1"+".jpg";
									File fichero6 = new File(FotoV);
									
									String Cedula2 = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/Taxi Ejemplo Doc/Cedula12"+".jpg";
									File fichero7 = new File(Cedula2);

									String TPropiedad2 = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/Taxi Ejemplo Doc/Tarjeta de Propiedad12"+".jpg";
									File fichero8 = new File(TPropiedad2);

									// Si algún fichero existe y no está vacío cambiar su valor de 0 a 1
									int Intpase=0, Intcedula=0,Intfotou=0,Intpropiedad=0,Intoperacion=0, Intfotov=0,
											Intcedula2=0,Intpropiedad2=0;
									// length() is 0 both for a missing file and for an empty
									// placeholder never filled by the camera, so each flag is 1
									// only for a photo that was really taken.
									if (fichero1.length() > 0)
									{Intpase = 1;
									}
									if (fichero2.length() > 0)
									{ Intcedula = 1;
									}
									if (fichero3.length() > 0)
									{ Intfotou = 1;
									}
									if (fichero4.length() > 0)
									{ Intpropiedad = 1;
									}
									if (fichero5.length() > 0)
									{ Intoperacion = 1;
									}
									if (fichero6.length() > 0)
									{ Intfotov = 1;
									}
									if (fichero7.length() > 0)
									{ Intcedula2 = 1;
									}
									if (fichero8.length() > 0)
									{ Intpropiedad2 = 1;
									}

									//si todos los ficheros existen enviar mensaje 
									if (Intpase==1 && Intcedula==1 && Intfotou==1 && Intpropiedad==1 &&Intoperacion==1 && Intfotov==1 && Intcedula2==1 && Intpropiedad2==1)
									{	  //CONFIRMA ENVIO EL MAIL TECNICA-COMERCIAL
										// ACTION_SEND_MULTIPLE with a list of stream Uris is what
										// lets the eight photos go as separate attachments.
										Intent email = new Intent(Intent.ACTION_SEND_MULTIPLE);
										// The "message/rfc822" type limits the chooser to apps
										// that handle email messages.
										email.setType("message/rfc822");
										email.putExtra(Intent.EXTRA_EMAIL  , new String[]{"activaciones@mail.example"});
										try {
										// The second address part keeps the space that followed
										// the comma, so the comparisons include it; a null Ciudad
										// throws here and the catch falls back to the single CC
										// address.
										if (Ciudad.equals(" Manizales"))
										{
											email.putExtra(Intent.EXTRA_CC, new String[]{"servicioalcliente@mail.example","comercial.manizales@ventas.example"});
										}else if(Ciudad.equals(" Medellin"))
										{
											email.putExtra(Intent.EXTRA_CC, new String[]{"servicioalcliente@mail.example","comercial.medellin@ventas.example"});
										}else{
											email.putExtra(Intent.EXTRA_CC, new String[]{"servicioalcliente@mail.example"});
										}
										} catch (Exception e) {
											e.printStackTrace();
											email.putExtra(Intent.EXTRA_CC, new String[]{"servicioalcliente@mail.example"});
										}
										
										email.putExtra(Intent.EXTRA_SUBJECT, "Documentos de Inscripción");
										// The body carries the IMEI stored above, the cedula from
										// appState and Ciudad as it stands, which may still be
										// null.
										email.putExtra(Intent.EXTRA_TEXT, "Anexo los documentos requeridos, gracias."
												+"\nEl Imei de la Tablet es: "+appState.getImei()
												+"\nMi número de Movil es: "+appState.getCedula()
												+"\nMe Encuentro en la Ciudad de: "+Ciudad);
										// These are the reduced base-name files, which exist only
										// after BorrarYComprimir succeeds below.
										ArrayList<Uri> uris = new ArrayList<Uri>();
										uris.add(Uri.fromFile(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/Taxi Ejemplo Doc/Licencia de Conducción"+".jpg")));
										uris.add(Uri.fromFile(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/Taxi Ejemplo Doc/Cedula"+".jpg")));
										uris.add(Uri.fromFile(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/Taxi Ejemplo Doc/Foto Usuario"+".jpg")));
										uris.add(Uri.fromFile(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/Taxi Ejemplo Doc/Tarjeta de Propiedad"+".jpg")));
										uris.add(Uri.fromFile(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/Taxi Ejemplo Doc/Tarjeta de Operacion"+".jpg")));
										uris.add(Uri.fromFile(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/Taxi Ejemplo Doc/Foto Vehiculo"+".jpg")));
										uris.add(Uri.fromFile(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/Taxi Ejemplo Doc/Cedula 2"+".jpg")));
										uris.add(Uri.fromFile(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/Taxi Ejemplo Doc/Tarjeta de Propiedad 2"+".jpg")));

										email.putExtra(Intent.EXTRA_STREAM, uris);
										try {

											// The chooser opens only when all eight reduced copies
											// were written; on failure BorrarYComprimir has
											// already reported the problem or printed the error.
											if (BorrarYComprimir()) {
												startActivity(Intent.createChooser(email, "Choose an email client from..."));

												// The confirmation opens right after the chooser is
												// started, without waiting for the email to be sent.
												AvisoConfirmacion();
											}
										} catch (ActivityNotFoundException ex) {
											Toast.makeText(AMenu.this, "No email client installed.", Toast.LENGTH_LONG).show();
										}


									}else{//Muestra cuales falta

										// Each message is set or cleared on every attempt, so a
										// photo taken since the last attempt no longer shows as
										// missing.
										if(Intpase==0){mensaje = "Falta la foto de la Licencia de Conducción";}else{ mensaje = "";}
										if(Intcedula==0){mensaje2 = "Falta la foto Cedula de Cuidadania";}else{ mensaje2 = "";}
										if(Intfotou==0){mensaje3 = "Falta la foto del Usuario";}else{ mensaje3 = "";}
										if(Intpropiedad==0){mensaje4 = "Falta la foto de la Tarjeta de Propiedad";}else{ mensaje4 = "";}
										if(Intoperacion==0){mensaje5 = "Falta la foto de la Tarjeta de Operación";}else{ mensaje5 = "";}
										if(Intfotov==0){mensaje6 = "Falta la foto del Vehiculo";}else{ mensaje6 = "";}
										if(Intcedula2==0){mensaje7 = "Falta la foto Cedula de Cuidadania 2";}else{ mensaje7 = "";}
										if(Intpropiedad2==0){mensaje8 = "Falta la foto de la Tarjeta de Propiedad 2";}else{ mensaje8 = "";}
										// Called in the same branch, so the dialog always reflects
										// the checks just made.
										AvisoFaltaDoc();
									}

								}
							});
							alert.setNegativeButton("RECHAZAR",new DialogInterface.OnClickListener() { // NO Click
								public void onClick(DialogInterface dialog, int whichButton) {

								}
							});
							alert.setIcon(R.drawable.dialog);
							alert.show();
						}
					}, 5000);
				}
			}).start();

		} else if(v.getId() == findViewById(R.id.btninstruc).getId()){
			// FLAG_ACTIVITY_NEW_TASK is required because the start goes through the application
			// context rather than an activity; this menu then finishes.
			Intent volver = new Intent();
			volver.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			volver.setClass(getApplicationContext(), AInstrucciones.class);
			getApplicationContext().startActivity(volver);
			this.finish();
		}

	}
	public void ProcessDialog(){

		// A new dialog is made on every send press, replacing the reference to any earlier one.
		progDailog = new ProgressDialog(this);
		progDailog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progDailog.setTitle("Revisando que los documentos esten Completos... ");
		progDailog.setMessage("Espere Por favor!!! ");
		progDailog.setCancelable(true);
		progDailog.show();
	}

	public void BuscaCiudad(){
		try {
			Log.i("Comercial", "La ubicacion seria esta la Latitud:  "+appState.getLocation().getLatitude() +"  y la Longitud:  "+appState.getLocation().getLongitude());
			JSONObject ubicacion;
			// Reads the location twice more after the log call; any exception, including one from
			// the lookup or a missing location, only gets printed and leaves Ciudad unchanged.
			ubicacion = getLocationInfo(appState.getLocation().getLatitude(), appState.getLocation().getLongitude());
			// Takes the first result's formatted_address and splits it on commas; a JSON object
			// with no "results" or an address without a comma throws before Ciudad is set.
			String[] addressData = ubicacion.getJSONArray("results").getJSONObject(0).getString("formatted_address").split(",");         
			Log.i("Comercial", addressData[0] + "   " + addressData[1]);
			// Element 1 keeps its leading space: "Calle 1, Manizales, Caldas" splits to "Calle 1",
			// " Manizales" and " Caldas", which is why the send step compares against "
			// Manizales".
			Ciudad = quitarCaracteresEsp(addressData[1]);
			Log.e("Comercial", "-----------  La ciudad es ----------------" +Ciudad);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Reemplaza vocales acentuadas, eñes y cedillas por su equivalente sin tilde
	public static String quitarCaracteresEsp(String input) {
		// The two strings are matched by position, so they must stay the same length (35
		// characters each); a shorter ascii string would make charAt throw.
		String original = "áàäéèëíìïóòöúùuñÁÀÄÃÉÈËÍÌÏÓÒÖÚÙÜÑçÇ";
		String ascii = "aaaeeeiiiooouuunAAAaEEEIIIOOOUUUNcC";
		String output = input;
		for (int i = 0; i < original.length(); i++) {
			// Each pass replaces every occurrence of one accented character; for example "
			// Medellín" becomes " Medellin" when 'í' at index 6 is swapped for 'i'.
			output = output.replace(original.charAt(i), ascii.charAt(i));
		}
		return output;
	}

	public JSONObject getLocationInfo( double lat, double lng) {

		// The coordinates are concatenated as Java doubles into a reverse-geocoding JSON request
		// with sensor=false.
		HttpGet httpGet = new HttpGet("https://maps.google.com/maps/api/geocode/json?latlng="+lat+","+lng+"&sensor=false");
		HttpClient client = new DefaultHttpClient();
		HttpResponse response;
		StringBuilder stringBuilder = new StringBuilder();

		try {
			// Runs a blocking network call, which is why the caller runs on a worker thread.
			response = client.execute(httpGet);
			HttpEntity entity = response.getEntity();
			// The body is decoded as UTF-8 and copied one character at a time until read() returns
			// -1.
			Reader stream = new InputStreamReader(entity.getContent(), "UTF-8");
			int b;
			while ((b = stream.read()) != -1) {
				stringBuilder.append((char) b);
			}
			stream.close();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Runs whether or not the request succeeded, releasing the client's connections.
		client.getConnectionManager().shutdown();

		JSONObject jsonObject = new JSONObject();
		try {
			// An empty or partial body fails to parse, so the caller then receives the empty
			// object created above and its lookup of "results" throws.
			jsonObject = new JSONObject(stringBuilder.toString());
		} catch (JSONException e) {

			e.printStackTrace();
		}

		return jsonObject;
	}
	// Borra las Imagenes y las Comprime al hacer clic sobre el boton enviar; devuelve false si alguna falla
	private boolean BorrarYComprimir(){		
		//Comprime las fotos que se almacenan en .../Taxi Ejemplo Doc/
		Bitmap lccomp = getResizedBitmap(400, 400, ruta_fotos+"Licencia de Conducción1" +".jpg");
		Bitmap cedcomp = getResizedBitmap(400, 400, ruta_fotos+"Cedula1" +".jpg");
		Bitmap cedcomp2 = getResizedBitmap(400, 400, ruta_fotos+"Cedula12" +".jpg");
		Bitmap fucomp = getResizedBitmap(400, 400, ruta_fotos+"Foto Usuario1" +".jpg");
		Bitmap tpcomp = getResizedBitmap(400, 400, ruta_fotos+"Tarjeta de Propiedad1" +".jpg");
		Bitmap tpcomp2 = getResizedBitmap(400, 400, ruta_fotos+"Tarjeta de Propiedad12" +".jpg");
		Bitmap tocomp = getResizedBitmap(400, 400, ruta_fotos+"Tarjeta de Operacion1" +".jpg");
		Bitmap fvcomp = getResizedBitmap(400, 400, ruta_fotos+"Foto Vehiculo1" +".jpg");

		try {
			//Almacena las fotos comprimidas con el nombre principal y las que se encuentran con el 1 al lado las borra 
			OutputStream fOut1 = new FileOutputStream(ruta_fotos+"Licencia de Conducción" +".jpg"); 
			// Quality 100 keeps JPEG quality at its highest; the size reduction comes only from
			// the sampled decode in getResizedBitmap. A bitmap that could not be decoded is null,
			// so compress throws and control reaches the generic catch.
			lccomp.compress(Bitmap.CompressFormat.JPEG, 100, fOut1);
			fOut1.close();
			OutputStream fOut2 = new FileOutputStream(ruta_fotos+"Cedula" +".jpg"); 
			cedcomp.compress(Bitmap.CompressFormat.JPEG, 100, fOut2);
			fOut2.close();
			OutputStream fOut3 = new FileOutputStream(ruta_fotos+"Foto Usuario" +".jpg"); 
			fucomp.compress(Bitmap.CompressFormat.JPEG, 100, fOut3);
			fOut3.close();
			OutputStream fOut4 = new FileOutputStream(ruta_fotos+"Tarjeta de Propiedad" +".jpg"); 
			tpcomp.compress(Bitmap.CompressFormat.JPEG, 100, fOut4);
			fOut4.close();
			OutputStream fOut5 = new FileOutputStream(ruta_fotos+"Tarjeta de Operacion" +".jpg"); 
			tocomp.compress(Bitmap.CompressFormat.JPEG, 100, fOut5);
			fOut5.close();
			OutputStream fOut6 = new FileOutputStream(ruta_fotos+"Foto Vehiculo" +".jpg"); 
			fvcomp.compress(Bitmap.CompressFormat.JPEG, 100, fOut6);
			fOut6.close();
			// The second-side captures ("Cedula12", "Tarjeta de Propiedad12") are saved under
			// names with " 2", matching the attachments built in onClick.
			OutputStream fOut7 = new FileOutputStream(ruta_fotos+"Cedula 2" +".jpg"); 
			cedcomp2.compress(Bitmap.CompressFormat.JPEG, 100, fOut7);
			fOut7.close();
			OutputStream fOut8 = new FileOutputStream(ruta_fotos+"Tarjeta de Propiedad 2" +".jpg"); 
			tpcomp2.compress(Bitmap.CompressFormat.JPEG, 100, fOut8);
			fOut8.close();

			//Borra fotos que se tomaron originales
			File f1 = new File(ruta_fotos+"Licencia de Conducción1"+".jpg");f1.delete(); 
			File f2 = new File(ruta_fotos+"Cedula1"+".jpg");f2.delete(); 
			File f3 = new File(ruta_fotos+"Foto Usuario1"+".jpg");f3.delete();
			File f4 = new File(ruta_fotos+"Tarjeta de Propiedad1"+".jpg");f4.delete();
			File f5 = new File(ruta_fotos+"Tarjeta de Operacion1"+".jpg");f5.delete();
			File f6 = new File(ruta_fotos+"Foto Vehiculo1"+".jpg");f6.delete(); 
			File f7 = new File(ruta_fotos+"Cedula12"+".jpg");f7.delete(); 
			File f8 = new File(ruta_fotos+"Tarjeta de Propiedad12"+".jpg");f8.delete();
			// The raw captures are deleted only after all eight writes succeeded, so any failure
			// above leaves them in place for another attempt.
			return true;

		} catch (FileNotFoundException e1) {
			// A file that cannot be opened for writing returns false with only a printed trace and
			// no dialog.
			e1.printStackTrace();
		}catch(Exception e){
			// Any other failure, such as a photo that could not be decoded, shows this dialog and
			// returns false.
			e.printStackTrace();
			AlertDialog.Builder alert = new AlertDialog.Builder(this);
			alert.setTitle("Falla de Envio");
			alert.setMessage("Por Favor verifique falta algun documento...");
			alert.setPositiveButton("ACEPTAR", new DialogInterface.OnClickListener() {//Yes Click
				public void onClick(DialogInterface dialog, int which) {


				}
			});
			alert.setIcon(R.drawable.dialog);
			alert.show();

		}
		return false;
	}
	//comprime imagenes
	public Bitmap getResizedBitmap(int targetW, int targetH, String imagePath) {

		// carga un bitmap del archivo y lo escala a las dimensiones targetW y targetH ojo garantiza dimensiones mayores
		// Get the dimensions of the bitmap
		BitmapFactory.Options bmOptions = new BitmapFactory.Options();
		// With inJustDecodeBounds set, decodeFile reads only the image size into outWidth and
		// outHeight and allocates no pixels.
		bmOptions.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(imagePath, bmOptions);
		// For a file that is missing or not an image the bounds come back as -1, which leads the
		// full decode below to return null.
		int photoW = bmOptions.outWidth;
		int photoH = bmOptions.outHeight;

		// Determina el factor de escala
		int scaleFactor = Math.min(photoW / targetW, photoH / targetH);

		// Decodifica la imagen a un bitmap con inSampleSize
		bmOptions.inJustDecodeBounds = false;
		// The smaller of the two ratios keeps both sides at or above the target: a 3264x2448 photo
		// with a 400x400 target gives min(8, 6) = 6, so it decodes at about 544x408. A photo
		// smaller than the target gives 0, which the decoder treats as 1 and decodes at full size.
		bmOptions.inSampleSize = scaleFactor;
		// Lets the system reclaim the pixel memory of the decoded bitmap when memory is low, on
		// the Android versions that honour this flag.
		bmOptions.inPurgeable = true;

		return BitmapFactory.decodeFile(imagePath, bmOptions);
	}
	/**
	 * Joins all eight messages with spaces, so entries for photos that are present leave only
	 * blank gaps in the text.
	 */
	private void AvisoFaltaDoc(){
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle("LA DOCUMENTACION ESTA INCOMPLETA...");
		alert.setMessage("NO ES POSIBLE ENVIAR: "+"\n"+mensaje +" "+mensaje2+" "
				+mensaje3 +" "+mensaje4+" "
				+mensaje5 +" "+mensaje6+" "
				+mensaje7+" "+mensaje8);
		alert.setPositiveButton("ACEPTAR", new DialogInterface.OnClickListener() {//Yes Click
			public void onClick(DialogInterface dialog, int which) {

			}
		});
		alert.setIcon(R.drawable.dialog);
		alert.show();
	}
	@SuppressWarnings("unused")
	private void AvisoInicial(){
		// Shows the text of the MsgIniComercial string resource with a button that only closes the
		// dialog.
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle("QUIERE ADQUIRIR ESTA APLICACION, DESEA PROBARLA??");
		alert.setMessage(getString(R.string.MsgIniComercial));
		alert.setPositiveButton("ACEPTAR", new DialogInterface.OnClickListener() {//Yes Click
			public void onClick(DialogInterface dialog, int which) {

			}
		});
		alert.setIcon(R.drawable.dialog);
		alert.show();
	}

	/**
	 * Shown after the email chooser starts; accepting stops the speech and location services and
	 * closes this activity.
	 */
	private void AvisoConfirmacion(){
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle("CONFIRMACION");
		alert.setMessage("Dentro de Poco estará recibiendo un correo de confirmacion donde se le explicará los pasos siguientes para que pueda trabajar "
				+" con la empresa número 1 'Taxi Ejemplo'");
		alert.setPositiveButton("ACEPTAR", new DialogInterface.OnClickListener() {//Yes Click
			public void onClick(DialogInterface dialog, int which) {
				//Termina servicios speech
				stopService(new Intent(AMenu.this, STextToSpeech.class));
				//Termina Servicio GPS
				stopService(new Intent(AMenu.this, SLocation.class));

				finish();
			}
		});
		alert.setIcon(R.drawable.dialog);
		alert.show();
	}
}
