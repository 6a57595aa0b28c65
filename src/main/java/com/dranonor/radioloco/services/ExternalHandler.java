/*
 * Turns incoming pipe-delimited text messages into app state changes, spoken announcements,
 * toasts, system-alert dialogs, activity launches and broadcasts. processEvent does a few prefix
 * checks on the raw text and then tries each ME pattern in order. It hands the first full match to
 * responderAEvento, which switches on the pattern type and calls one handler per kind of event.
 * All handlers share the RLPlus application state, the reusable Intent sent through sendIntent,
 * and fields such as Mensaje, Elbarrio and the four postulado slot flags. Several handlers defer
 * their UI work by 500 ms or 7000 ms on Handlers bound to the thread that built this object.
 */
package com.dranonor.radioloco.services;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Handler;
import android.os.PowerManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dranonor.radioloco.C;
import com.dranonor.radioloco.EstadosUnidad;
import com.dranonor.radioloco.ME;
import com.dranonor.radioloco.MI;
import com.dranonor.radioloco.RLPlus;
import com.dranonor.radioloco.activities.ADirServicio;
import com.dranonor.radioloco.activities.AMainMenu;
import com.dranonor.radioloco.activities.AMuestraServicios;
import com.dranonor.radioloco.activities.AServicio;
import com.dranonor.radioloco.bd.DBController;
import com.dranonor.radioloco.bd.DBController2;
import com.dranonor.radioloco.bd.MensajesUsuario;
import com.dranonor.tablet.R;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ExternalHandler{
	protected String TAG =  "RLPlus";
	private Context context;
	private static final String module =  "EXTERNAL_HANDLER";
	private RLPlus appState;
	/**
	 * Outgoing intent shared by every sendIntent call. Extras are put on it and never cleared, so
	 * each broadcast also carries any key an earlier send set and this one did not overwrite; for
	 * example, a TTS broadcast sent right after a CONTROLLER one still holds the EVENT extra.
	 */
	private Intent i = null;
	private DBController db;
	private DBController2 db2;
	/**
	 * Player for the sound of the last heard service. ColocaServicios releases it before creating
	 * the next one, so at most one player is held at a time.
	 */
	private MediaPlayer mp;
	private MensajesUsuario db3;
	/**
	 * Text of the last user message stored by MensajeUsuario. The reply dialogs read it when they
	 * are built, not when the message arrived, so a newer message replaces what they show.
	 */
	private String Mensaje;
	/**
	 * Neighbourhood text of the last heard service, taken from the second "|" field in
	 * ColocaServicios. The delayed speech runnable later rewrites it in place.
	 */
	private String Elbarrio;
	/**
	 * Most handlers store the dialog they create here, and each new one overwrites the reference,
	 * so it only ever points at the most recent dialog.
	 */
	public AlertDialog alert;
	/**
	 * Title and payment-type text for the postulado popups. ColocaServicios sets it just before
	 * calling one of the AvvisoPersonal methods, which read it.
	 */
	private String barriopostu;
	 /**
	  * A Handler created without a Looper argument binds to the thread that builds this object.
	  * That thread therefore needs a Looper, and every delayed dialog and speech runnable runs on
	  * it.
	  */
	 Handler HandlerHabla = new Handler(); 
	 Handler HandlerMsg = new Handler();
	 /**
	  * Occupancy of the four postulado popup slots: 1 while a popup is up, 0 once it is accepted,
	  * rejected or timed out. ColocaServicios takes the first slot whose flag is 0.
	  */
	 private int flagpostu1, flagpostu2, flagpostu3, flagpostu4;
	 /**
	  * One Handler per slot, used only for that slot's auto-dismiss timer.
	  */
	 Handler HandlerPostulado1 = new Handler();
	 Handler HandlerPostulado2 = new Handler();
	 Handler HandlerPostulado3 = new Handler();
	 Handler HandlerPostulado4 = new Handler();
	 /**
	  * Milliseconds a postulado popup stays up before its timer frees the slot and dismisses it.
	  */
	 private int ContadorServ=7000;
	/**
	 * The context is cast to RLPlus, so any other Context type throws ClassCastException here. The
	 * single Intent created here is reused for the whole life of the object.
	 */
	public ExternalHandler(Context con){
		context =  con;
		appState = (RLPlus)context;
		this.i = new Intent();
	}
	/**
	 * Returns the first ME matcher whose pattern matches the whole message. It returns null when
	 * nothing matches or when any exception is raised, including one thrown by a handler, because
	 * responderAEvento runs inside this try. With test true the match is only reported: no handler
	 * runs and no message name is stored. Patterns are compiled on every call and tried in
	 * declaration order, so a message that fits two patterns always goes to the earlier one.
	 */
	public Matcher processEvent(String message, boolean test) {
		try{
			// The pipe is escaped because split takes a regex. result is not recomputed after
			// message is padded below, so every check uses the original fields.
			String[] result = message.split("\\|");
			
			int tamano = result.length;
			appState.getFlagupdateApp();
		// For "{RW|H|zona|postulados|distance" the three numbers go into appState. The length
		// check only guarantees field 1, so a missing or non-numeric field 2 to 4 throws and ends
		// processing with null before any pattern is tried.
		if(result[0].equals("{RW")&&(result.length)>1){
			if((result[1].equals("H"))) {
				 Log.i(TAG,  "EXTERNAL_HANDLER: HHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHH");					
	             appState.setFlagzona(Integer.parseInt(result[2]));
				 appState.setFlagpostulado(Integer.parseInt(result[3]));
				 appState.setFlagdistanciaPos(Integer.parseInt(result[4]));
				 // Clamp: a distance of 4500 is stored as 3000. Values at or below 3000, including
				 // negative ones, are kept as they are.
				 if(appState.getFlagdistanciaPos()>3000){
					 appState.setFlagdistanciaPos(3000); 
				 }
				 Log.i(TAG,  "EXTERNAL_HANDLERZonas: "+appState.getFlagzona()+" Postulados: "+appState.getFlagpostulado()+" Distancia: "+appState.getFlagdistanciaPos() );
			 }else if((result[1].equals("G"))) {
				 	 Log.i(TAG,  "EXTERNAL_HANDLER: GGGGGGGGGGGGGGGGGGGGGGGGGGGGGGGGGGGGGGGGGGGGGGGG");
					 i.putExtra("CMD", C.SAY);
					 i.putExtra("TEXT", "Modo de trabajo confirmado");
					 sendIntent("TTS");
					 Toast.makeText(context, "MODO DE TRABAJO CONFIRMADO...", Toast.LENGTH_LONG).show();
			 }
		}
		// A "{RS" message with six or fewer fields gets two "0.0" fields appended, so
		// "{RS|a|b|c|d|e" becomes eight fields. The padded text is what gets stored and matched
		// below.
		if(result[0].equals("{RS")&&tamano<=6){
			message = message+"|0.0|0.0";

		}
		 // "{RA" reads result[1] as a status code: any value other than 12 sends the "{RO|" event
		 // to CONTROLLER, and 12 announces QRT. The log line reads result[2], so a message without
		 // a third field throws first. Only messages that are not "{RA" are kept as the screen
		 // message.
		 if(result[0].equals("{RA")){
					 Log.i(TAG,  "EXTERNAL_HANDLER PARA EL STATUS   : "+result[1]+" y mirar "+result[2]);
			 		if((Integer.parseInt(result[1])) !=12){
			 			Log.i(TAG,  "EXTERNAL_HANDLER: DEBE ESTAR QAP SIEMPRE" );
						i.putExtra("CMD", "EXTERNO");
						i.putExtra("EVENT", "{RO|");
						sendIntent("CONTROLLER");
			 		
					}else{
						Log.i(TAG,  "EXTERNAL_HANDLER: ESTA QRT RE PICHU" );
						i.putExtra("CMD", C.SAY);
						i.putExtra("TEXT", "En este momento se encuentra QRT");
						sendIntent("TTS");
					 Toast.makeText(context, "EN ESTE MOMENTO USTED SE ENCUENTRA QRT...", Toast.LENGTH_LONG).show();
				}
			}else{
						appState.setMensajepantalla(message);
		     }

			 // Every message that reaches this point is stored, with any "{RS" padding and even if
			 // it then matches no pattern.
			 appState.setFlagactualizacion(message);
		 	ME[] mes = ME.values();
		 	               
		 	for (ME tipo : mes) {
		 		String patron = tipo.patron();
		 		Pattern p = Pattern.compile(patron);
		 		Matcher matcher = p.matcher(message);
		 			

		 		// matches() needs the pattern to cover the entire string; a match on a prefix is
		 		// not enough.
		 		if (matcher.matches()) {
		 			if (!test) {
		 				responderAEvento(tipo, matcher);
		 				// The type name is stored only after its handler returns normally. If the
		 				// handler throws, the catch below runs and the name is not recorded.
		 				appState.setLastMessageReceived(tipo.name());
		 			}
		 			
		 			return matcher;
		 		}
		 	}
			 
		 	} catch (Exception e) {
		 		e.printStackTrace();
		 		Log.e(TAG,  "EXTERNAL_HANDLER: ERROR - '" + e.getMessage() + "'");
			 }
		 	return null;
	 }

	public void servicioAsignadoSinTurno() {
		
	}
	//Cálculo de Distancia entre dos Coordenadas
		public Integer restarCoordenadas (double latSrv, double lonSrv, double latTaxi, double lonTaxi){
			
			double lon = (lonTaxi - lonSrv);
			double res = ((Math.sin(0.01745329 * latSrv)) * (Math.sin(0.01745329 * latTaxi))) 
					+ ((Math.cos(0.01745329 * latSrv)) * (Math.cos(0.01745329 * latTaxi))) 
					* (Math.cos(0.01745329 * lon));
			
			res = (Math.acos(res)) * 57.29577951;
			
			Double metros = res * 111.302 * 1000;
			return metros.intValue();
			
		}
	
	
/**
 * Every matched event first zeroes the reconnection counter and enviarU, then gets its
 * type-specific handling. Types with no case here fall through to default and do nothing more.
 */
private void responderAEvento(ME type, Matcher matcher) {
		
		appState.setContreconexion(0);
		appState.setEnviarU(0);
		switch(type){
			case CONFIRMACION: 
				confirmacion(matcher); 
				break;
			// Acceptance only sets the state and a flag of 7; nothing is announced here.
			case ACEPTACION_SERVICIO:
				appState.setEstadoUnidad(EstadosUnidad.SERVICIO_ACEPTADO);
				appState.setFlagAceptacionServicio(7);
				break;
			case SEND_HR: 
				appState.setFlagSendHrConfirm(7);
				appState.setFlagSendHr(1);
				break;
			case KEEP_ALIVE:
				reconexion(matcher); 
				break;
			case KEEP_ALIVE2:
				estadoUnidad(matcher); 
				break;
			case RESPUESTA_ENTURNADO: 
				turnoConfirmado(matcher); 
				break;
			// Assigned services set serviZonas to 1 and heard services set it to 0, in each case
			// before the handler runs.
			case SERVICIO_ASIGNADO_NORMAL: 
				appState.setServiZonas(1);
				servicioAsignado(matcher); 
				break;  
			case SERVICIOS_ESCUCHADOS:
				appState.setServiZonas(0);
				// Heard services are shown only while the unit is LIBRE or SERVICIO_SIN_TURNO. A
				// stored distance of 0 is first replaced by 2000; any other value is kept.
				if(appState.getEstadoUnidad().equals(EstadosUnidad.LIBRE)|| appState.getEstadoUnidad().equals(EstadosUnidad.SERVICIO_SIN_TURNO)){
					if(appState.getFlagdistanciaPos()==0){
				     	appState.setFlagdistanciaPos(2000);
				     	}
					ColocaServicios(matcher);
				}
				break;
			case MENSAJE_RECIBIDO: 
				ActualizaTurno(matcher); 
				break;
			case SERVICIO_CANCELADO: 
				cancelarServicio(matcher); 
				break;
			case PETICION_UBICACION: 
				peticionUbicacion(matcher);
			break;
			case LIMITE_ZONA: 
				manejarLimiteZona(matcher);
			break;
			case SANCIONADO: 
				notificarSancion(matcher);
			break;
			case TODO_BIEN: 
				levantarSancion(matcher);
			break;
			case TODO_BIEN_AUTO: 
				levantarSancion(matcher);
			break;
			case MENSAJE_USUARIO: 
				MensajeUsuario(matcher);
			break;
			case MENSAJE_RECIBIDO_EN_SERVICIO:
				mensajeRecibido(matcher);
			break;
			case CONFIGURAR:
				// The pin stored here is later parsed as an int in estadoUnidad, cases 1 and 5.
				appState.setPin(matcher.group(1));				
				break;
			case RESPUESTA_LLAMADA:
				rtallamada(matcher);
				break;
			case RESPUESTA_CEDULA: 
				revisarCedula(matcher);
				break;
			case RESPUESTA_LTCAJEROS: 
				// group(1) is split on "|". A first field other than "0" shows the no-ATM dialog,
				// while "0" forwards result[1] to MENU as LIST_CAJEROS. A bare "0" with no second
				// field therefore throws into processEvent's catch.
				String[] result = matcher.group(1).split("\\|");
				if(!result[0].equals("0")){
					AlertDialog.Builder dialogbuilder = new AlertDialog.Builder(context);
					dialogbuilder.setTitle("Mensaje de Servidor");
					dialogbuilder.setIcon(R.drawable.dialog);
					dialogbuilder.setMessage("No hay Cajeros en esta Ciudad...");
					dialogbuilder.setPositiveButton("Aceptar",new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,int whichButton) {
							dialog.dismiss();
						}});
					alert=dialogbuilder.create();
					// TYPE_SYSTEM_ALERT lets the dialog appear from this non-activity context
					// above other windows; it needs the system alert window permission.
					alert.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
					alert.show();
				}else{
					i.putExtra("CMD", C.LIST_CAJEROS);
					i.putExtra("TEXT", result[1]);
					sendIntent("MENU");
				}
				break;
			case RESPUESTA_OTP: 
				RespuestaOTP(matcher);
				break;
			case RESPUESTA_CREAR_SERVICIO: 
				// The whole matched text, group(0), is split on "|". A field 1 of "0" shows fields
				// 1 and 2 in a dialog; any other value broadcasts CREAR_SERVICIO on action TAX.
				String[] resultado = matcher.group(0).split("\\|");
				if (resultado[1].equals("0")) {
					AlertDialog.Builder dialogbuilder = new AlertDialog.Builder(context);
					dialogbuilder.setTitle("Mensaje de Servidor");
					dialogbuilder.setIcon(R.drawable.dialog);
					dialogbuilder.setMessage(resultado[1]+"  "+resultado[2]);
					dialogbuilder.setPositiveButton("Aceptar",new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,int whichButton) {
							dialog.dismiss();
						}});
					alert=dialogbuilder.create();
					alert.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
					alert.show();
				}else{
					Intent finishDialog = new Intent();
					finishDialog.putExtra("CMD", C.CREAR_SERVICIO);
					finishDialog.setAction("TAX");
					context.sendBroadcast(finishDialog);
				}
				break;
			case RESPUESTA_CONFIR_VALE: 
				// Code pairs map as follows: "0|OK" gives 0, "1|1" gives 1, "1|0" gives 2,
				// "2|text" gives 3 with a dialog, "3|OK" gives 4, and "4|text" gives 5 with a
				// dialog. Any other pair leaves rtaVale unchanged. The RTA_VALE broadcast at the
				// end goes out whatever the branch, including when rtaVale was not changed.
				String[] rtaVale = matcher.group(0).split("\\|");
				if(rtaVale[1].equals("0") && (rtaVale[2].equals("OK"))){
					appState.setRtaVale(0);
				}else if(rtaVale[1].equals("1") && (rtaVale[2].equals("1"))){					
					appState.setRtaVale(1);					
				}else if(rtaVale[1].equals("1") && (rtaVale[2].equals("0"))){
					appState.setRtaVale(2);			
				}else if(rtaVale[1].equals("2")){
					appState.setRtaVale(3);
					AlertDialog.Builder dialogbuilder = new AlertDialog.Builder(context);
					dialogbuilder.setTitle("Mensaje de Servidor");
					dialogbuilder.setIcon(R.drawable.dialog);
					dialogbuilder.setMessage("  "+rtaVale[2]);
					dialogbuilder.setPositiveButton("Aceptar",new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,int whichButton) {
							dialog.dismiss();
						}});
					alert=dialogbuilder.create();
					alert.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
					alert.show();
				}else if(rtaVale[1].equals("3") && (rtaVale[2].equals("OK"))){
					appState.setRtaVale(4);
				}else if(rtaVale[1].equals("4")){
					appState.setRtaVale(5);
					AlertDialog.Builder dialogbuilder = new AlertDialog.Builder(context);
					dialogbuilder.setTitle("Mensaje de Servidor");
					dialogbuilder.setIcon(R.drawable.dialog);
					dialogbuilder.setMessage("  "+rtaVale[2]);
					dialogbuilder.setPositiveButton("Aceptar",new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,int whichButton) {
							dialog.dismiss();
						}});
					alert=dialogbuilder.create();
					alert.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
					alert.show();
				}
				Intent finishDialog = new Intent();
				finishDialog.putExtra("CMD", C.RTA_VALE);
				finishDialog.setAction("TAX");
				context.sendBroadcast(finishDialog);
				break;
			case RESPUESTA_DOCUMENTOS:
				try{
				// The inner try keeps a message with no second field from reaching processEvent's
				// catch. The exception is only printed, and no broadcast is sent.
				String[] rtaDoc = matcher.group(0).split("\\|");
				Intent doc = new Intent();
				doc.putExtra("CMD", C.RTA_DOCUMENTOS);
				doc.putExtra("DOC", rtaDoc[1]);
				doc.setAction("MENU");
				context.sendBroadcast(doc);
				}catch (Exception e) {
					e.printStackTrace();
				}
				break;
			default: break;
		}
		
	}
	/**
	 * Wakes the screen by acquiring and immediately releasing a full wake lock; nothing here
	 * touches the keyguard. ColocaServicios calls it for each heard service.
	 */
	private void unlockScreen() {
		
		  PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);  
	        PowerManager.WakeLock wl = pm.newWakeLock( PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "tag");  
	        wl.acquire(); 
	        wl.release(); // la pantalla ya encendio; ON_AFTER_RELEASE la deja encendida un rato
		
	}
	/**
	 * Announces a fixed text; the matcher is not read.
	 */
	private void mensajeusurio(Matcher matcher) {
		 i.putExtra("CMD", C.SAY);
		 i.putExtra("TEXT", "Nuevo mensaje ");
		 sendIntent("TTS");		
	}
	/**
	 * From LIBRE the unit moves to OCUPADO and an ACK goes to CONTROLLER. btnEnturnado is set to 1
	 * around the two sends and back to 0 right after them. From any other state the driver is told
	 * to relocate, and the MENU turn dialog is closed.
	 */
	private void manejarLimiteZona(Matcher matcher) {
		if(appState.getEstadoUnidad().equals(EstadosUnidad.LIBRE)){
			appState.setEstadoUnidad(EstadosUnidad.OCUPADO);
			appState.setBtnEnturnado(1);
			i.putExtra("CMD", "INTERNO");
			i.putExtra("EVENT", MI.ACK.name());
			sendIntent("CONTROLLER");
			i.putExtra("CMD", C.SAY);
			i.putExtra("TEXT", "Desenturnado");
			sendIntent("TTS");
			appState.setBtnEnturnado(0);
		}else{
			i.putExtra("CMD", C.SAY);
			i.putExtra("TEXT", "Por favor reubiquese");
			sendIntent("TTS");
			
			Intent finishDialog = new Intent();
			finishDialog.putExtra("CMD", C.FINISH_DIALOGENTURNA);
			finishDialog.setAction("MENU");
			context.sendBroadcast(finishDialog);
			 Toast.makeText(context, "Por favor reubiquese", Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Puts the unit in SANCIONADO, announces it and ACKs to CONTROLLER. The icon is set to 2
	 * before MENU is asked to recolour, so a receiver that reads it on CAMBIA_COLOR sees the new
	 * value.
	 */
	private void notificarSancion(Matcher matcher) {
		appState.setBtnEnturnado(0);
		appState.setEstadoUnidad(EstadosUnidad.SANCIONADO);
		i.putExtra("CMD", C.SAY);
		i.putExtra("TEXT", "Sancionado desde central");
		sendIntent("TTS");
		
		 i.putExtra("CMD", "INTERNO");
		 i.putExtra("EVENT", MI.ACK.name());
		 sendIntent("CONTROLLER");	
		 
		 
		 appState.setFlagicono(2);
		 Intent color = new Intent();
		 color.putExtra("CMD", C.CAMBIA_COLOR);
		 color.setAction("MENU");
		 context.sendBroadcast(color);
	}

	private void levantarSancion(Matcher matcher) {
		appState.setEstadoUnidad(EstadosUnidad.OCUPADO);
		appState.setBtnEnturnado(0);
		i.putExtra("CMD", C.SAY);
		i.putExtra("TEXT", "Sancion levantada");
		sendIntent("TTS");
		
		i.putExtra("CMD", "INTERNO");
		i.putExtra("EVENT", MI.ACK.name());
		sendIntent("CONTROLLER");	
		
		 Toast.makeText(context, "SANCION LEVANTADA. QAP!!!", Toast.LENGTH_LONG).show();
		 
		 appState.setFlagicono(2);
		 Intent color = new Intent();
		 color.putExtra("CMD", C.CAMBIA_COLOR);
		 color.setAction("MENU");
		 context.sendBroadcast(color);
	}
	
	/**
	 * actualizacion is reset to "NoHay" first in every case. Only a remote number in group(1)
	 * strictly higher than the installed versionCode triggers the rest: downloading RLPlus.apk
	 * over HTTP from the host's /rlplus/ path into app files, checking its signature, and opening
	 * the package installer. An equal or lower remote version does nothing more. Each kind of
	 * failure is only logged.
	 */
	private void actualizar(Matcher matcher) {
		String fileName = "RLPlus.apk";
		
		try {
			appState.setActualizacion("NoHay");
			int localVersion = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionCode;
			int remoteVersion = Integer.parseInt(matcher.group(1));
			Log.e(TAG, "EXTERNAL_HANDLER - UPDATE: LOCAL VERSION '"
					+ localVersion + "' VS REMOTE VERSION '" + remoteVersion
					+ "'" + context);

			if (localVersion < remoteVersion) {
				URL url = new URL("http://" + appState.getHost() + "/rlplus/"
						+ fileName);
				HttpURLConnection connection = (HttpURLConnection) url
						.openConnection();
				connection.setRequestMethod("GET");
				connection.setDoOutput(true);
				connection.connect();

				FileOutputStream fos = context.openFileOutput(fileName,
						Context.MODE_WORLD_READABLE);
				InputStream input = connection.getInputStream();

				byte[] buffer = new byte[1024];
				int bytesRead = 0;

				// Copies the download in 1024-byte chunks until read returns -1 at end of stream.
				// Each chunk is written with the byte count actually read.
				while ((bytesRead = input.read(buffer)) != -1) {
					fos.write(buffer, 0, bytesRead);
				}

				fos.close();
				input.close();

				File apk = new File(context.getFilesDir() + "/" + fileName);
				// A file whose signatures differ from the installed app is deleted, and no install
				// is offered.
				if (!firmaCoincide(apk.getAbsolutePath())) {
					Log.e(TAG, "EXTERNAL_HANDLER - UPDATE: FIRMA DEL APK NO COINCIDE");
					apk.delete();
					return;
				}

				// Lanza el instalador con el APK descargado
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.fromFile(apk),
						"application/vnd.android.package-archive");
				// NEW_TASK is needed because startActivity is called from a non-activity context.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(TAG, "EXTERNAL_HANDLER: PACKAGE MANAGER " + e.getMessage());
		} catch (NumberFormatException nf) {
			Log.e(TAG, "EXTERNAL_HANDLER: VERSION NUMBER " + nf.getMessage());
		} catch (MalformedURLException mu) {
			Log.e(TAG, "EXTERNAL_HANDLER: URL " + mu.getMessage());
		} catch (ProtocolException pe) {
			Log.e(TAG, "EXTERNAL_HANDLER: PROTOCOL " + pe.getMessage());
		} catch (IOException io) {
			Log.e(TAG, "EXTERNAL_HANDLER: IO " + io.getMessage());
		}
	}
	
	/**
	 * Returns true only when the downloaded archive parses, declares the same package name as this
	 * app, has at least one signature, and the installed signature array equals it element by
	 * element in the same order. Any missing data or failed lookup yields false.
	 */
	private boolean firmaCoincide(String apkPath) {
		PackageManager pm = context.getPackageManager();
		PackageInfo archivo = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
		if (archivo == null || archivo.signatures == null || archivo.signatures.length == 0
				|| !context.getPackageName().equals(archivo.packageName)) {
			return false;
		}
		try {
			Signature[] instaladas = pm.getPackageInfo(context.getPackageName(),
					PackageManager.GET_SIGNATURES).signatures;
			return instaladas != null && Arrays.equals(instaladas, archivo.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
	
	/**
	 * Asks CONTROLLER to report the unit's location; the matcher content is not used.
	 */
	private void peticionUbicacion(Matcher matcher) {
		i.putExtra("CMD", "INTERNO");
		i.putExtra("EVENT", MI.REPORTA_UBICACION.name());
		sendIntent("CONTROLLER");
	}
	
	/**
	 * group(1) is stored as the turn text and split on single whitespace. A "TIENE" text is spoken
	 * as the first word, a space, then the second and third words joined. A third word longer than
	 * two characters is cut to its first character, so "TIENE TURNO 123" is spoken as "TIENE
	 * TURNO1" while "TIENE TURNO 12" gives "TIENE TURNO12". Fewer than three words, or an empty
	 * third token from a double space, throws into processEvent's catch after the turn text is
	 * stored.
	 */
	private void ActualizaTurno(Matcher matcher) { 
		appState.setBtnEnturnado(0);
		 appState.setEnturnado(matcher.group(1));
		 String[] result = matcher.group(1).split("\\s");
		 if((result[0]).equals("TIENE")){
			 i.putExtra("CMD", C.SAY); 
			 char primero = result[2].charAt(0);
			 int ndatos = result[2].length();
			 if(ndatos == 1){
				 i.putExtra("TEXT", result[0]+" "+result[1]+result[2]); 
			 }else if(ndatos == 2){
				 i.putExtra("TEXT", result[0]+" "+result[1]+result[2]); 
			 }else if(ndatos > 2){
				 i.putExtra("TEXT", result[0]+" "+result[1]+primero); 
			 }			 
			 sendIntent("TTS");
		 }else if((result[0]).equals("QRT")){
			 i.putExtra("CMD", C.SAY); 
			 i.putExtra("TEXT", "Usted se encuentra QRT"); 
			 sendIntent("TTS");			 
		 }else{
			 i.putExtra("CMD", C.SAY); 
			 // Any other text is spoken, or replaced by "Mensaje Con Link" when it contains "&",
			 // and then saved with origin "EXTERNO" through a new DBController. A first word of
			 // "MOVIL" also closes the MENU turn dialog.
			 if(matcher.group(1).contains("&")){
				 i.putExtra("TEXT", "Mensaje Con Link"); 
			 }else{
				 i.putExtra("TEXT", matcher.group(1)); 
			 }
			 
			 sendIntent("TTS");
			 
			 db = new DBController(context);
				String mensaje = matcher.group(1);
				 db.insertMessage(mensaje, "EXTERNO");
			 if((result[0]).equals("MOVIL")){
				 Intent finishDialog = new Intent();
					finishDialog.putExtra("CMD", C.FINISH_DIALOGENTURNA);
					finishDialog.setAction("MENU");
					context.sendBroadcast(finishDialog);
			 }
		 }			 
		
	}
	
	/**
	 * Saves the text, keeps it in Mensaje and speaks it. After 500 ms it shows a dialog with
	 * RESPONDER, which opens ResponderMsg, and OK. The dialog reads Mensaje when the runnable
	 * runs, so two messages arriving within 500 ms both show the newer text.
	 */
	private void MensajeUsuario(Matcher matcher) {
		db3 = new MensajesUsuario(context);
		String Mensajeusu = matcher.group(1);
		 db3.insertService(Mensajeusu, "EXTERNO");
		 Mensaje = matcher.group(1);
		 i.putExtra("CMD", C.SAY);
		 i.putExtra("TEXT", matcher.group(1));
		 sendIntent("TTS");
		 HandlerMsg.postDelayed(new Runnable() 
	    {
	        public void run() 
	        {
	        	// Errors while building or showing the dialog are only printed.
	        	try{
	    			
	    			AlertDialog.Builder dialogbuilder = new AlertDialog.Builder(context);
	    			dialogbuilder.setTitle("Mensaje!!!");
	    			dialogbuilder.setIcon(R.drawable.dialog);
	    			
	    			dialogbuilder.setMessage(Mensaje);
	    			dialogbuilder.setPositiveButton("RESPONDER",new DialogInterface.OnClickListener() {
	    				public void onClick(DialogInterface dialog,int whichButton) {

	    					ResponderMsg();
	    					dialog.dismiss();			           
	    				}});

	    			dialogbuilder.setNegativeButton("OK",new DialogInterface.OnClickListener() {
	    				public void onClick(DialogInterface dialog,int whichButton) {
	    				
	    					dialog.dismiss();			           
	    				}});	
	    			alert=dialogbuilder.create();
	    			alert.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
	    			alert.show();
	    					}

	    					catch(Exception ex){
	    						ex.printStackTrace();
	    					}
	            
	              
	        }
	    },500);
		
	}
	/**
	 * Shows the received text above an input box. ENVIAR trims the input; blank text is logged and
	 * nothing is sent. Otherwise the destination and text go into appState before the
	 * MENSAJE_PIN_TO_PIN event reaches CONTROLLER, and then a confirmation is spoken.
	 * PREDETERMINADOS closes this dialog and opens the preset list.
	 */
	private void ResponderMsg(){
		
		try{
			AlertDialog.Builder dialogbuilder = new AlertDialog.Builder(context);
			dialogbuilder.setTitle("Mensaje!!!");
			dialogbuilder.setIcon(R.drawable.dialog);

			dialogbuilder.setMessage(Mensaje);
			
		    final EditText input = new EditText(context);
		    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
		    	        LinearLayout.LayoutParams.MATCH_PARENT,
		    	        LinearLayout.LayoutParams.MATCH_PARENT);
		    	    input.setLayoutParams(lp);   
		    	    dialogbuilder.setView(input);

			dialogbuilder.setPositiveButton("ENVIAR",new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int whichButton) {
					String mensaje2 = input.getText().toString().trim();
					try{
							String destino="000001";
									
									Log.i(TAG,  "Mensaje "+mensaje2+"Destino "+destino );
									// The destination is the fixed "000001", which passes the
									// six-digit check. A different destination would also have to
									// be exactly six digits to be sent.
									if(destino.matches("[0-9]{6}")){
										
										if(mensaje2.equals("")){
											Log.i(TAG,  "Mensaje No se Envia" );
											
										}else{
										 appState.setDestinoMensaje(destino);
											appState.setTextoMensaje(mensaje2);
											// sendIntent sets the action again from its argument,
											// so the broadcast goes to the action passed to it.
											i.setAction("CONTROLLER");
											i.putExtra("CMD", "INTERNO");
											i.putExtra("EVENT", MI.MENSAJE_PIN_TO_PIN.name());
											sendIntent("CONTROLLER");
											i.setAction("TTS");
											i.putExtra("CMD", C.SAY);
											i.putExtra("TEXT", "Mensaje enviado al usuario correctamente");
											sendIntent("TTS");									
										}					
								   } else{
									   
									   Log.i(TAG,  "Mensaje No se Envia" );
								   }
					                   }catch(Exception ex){

							    		Log.i(TAG,  "Esta es la causa: "+ex.getCause());
							    		ex.printStackTrace();
							    	}
					    dialog.dismiss();
					}});

			dialogbuilder.setNegativeButton("PREDETERMINADOS",new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int whichButton) {
					
					dialog.dismiss();
					MsgPredefinidos();
				}});	
					alert=dialogbuilder.create();
					alert.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
					alert.show();
		}
			
					catch(Exception ex){
						ex.printStackTrace();
					}
		
	}
	/**
	 * Builds four fixed replies and, 500 ms later, shows them in a single-choice list. Picking one
	 * opens MsgPredefinidosOK with the same text. The switch repeats the strings instead of
	 * reading the list, so adding or editing a preset means changing the list, the switch and the
	 * loop bound of 4.
	 */
	private void MsgPredefinidos() {
		//Mensajes Predefinidos
		final ArrayList<String> mensajes = new ArrayList<String>();
		mensajes.add("Voy en camino.");
		mensajes.add("Trafico congestionado, Voy en camino.");
		mensajes.add("Por favor Orienteme, estoy perdido.");
		mensajes.add("Me encuentro alfrente, lo estoy esperando.");
		
		mensajes.get(3);
		
		//Declaro el dialogo.
		Dialog dialog = new Dialog(context);
				 dialog.setContentView(R.layout.list);

		HandlerMsg.postDelayed(new Runnable()
		{
		    public void run()
		    {

				AlertDialog.Builder builderSingle = new AlertDialog.Builder(context);
				builderSingle.setTitle("Mensaje Predefinidos");
				
				final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(
						context, 
						android.R.layout.select_dialog_singlechoice);
				
				int contadorDir=0;
				
				// Adds indices 0 to 3 to the adapter, matching the four entries added above.
				while(contadorDir<4){
					arrayAdapter.add(mensajes.get(contadorDir));
						contadorDir++;}
				
				builderSingle.setNegativeButton("Salir",new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							
						}
					});
				// which is the position tapped in the list. Positions 0 to 3 send the matching
				// preset, and any other value does nothing.
				builderSingle.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// which es el item que se eligio.
				    	switch (which) 
				    	{

						case 0:
							
							MsgPredefinidosOK("Voy en camino.");
							
							break;
						case 1:
							MsgPredefinidosOK("Trafico congestionado, Voy en camino.");

							break;
						case 2:
							MsgPredefinidosOK("Por favor Orienteme, estoy perdido.");

							break;
						case 3:
							
							MsgPredefinidosOK("Me encuentro alfrente, lo estoy esperando.");

							break;

						default:

							break;
						}
					}
		});
				alert=builderSingle.create();
				alert.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
				alert.show();

				
		    }
		},500);
				
		  }
			/********************************************************************************************/
	private void MsgPredefinidosOK(String mensajePredefinido) 
		{
			//Creamos un AlertDialog con un textbox
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
			// Shows the preset text in an editable box under the last received message. ENVIAR
			// follows the same rules as in ResponderMsg: the fixed "000001" destination, and
			// nothing sent for blank text. CANCELAR only closes. Both buttons rely on AlertDialog
			// closing itself after a button click.
			alertDialog.setTitle("ENVIO DE MENSAJES...");
			alertDialog.setMessage(Mensaje);
			
			final EditText input = new EditText(context);
	    	LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
	    	        LinearLayout.LayoutParams.MATCH_PARENT,
	    	        LinearLayout.LayoutParams.MATCH_PARENT);
	    	    input.setLayoutParams(lp);
	    	    alertDialog.setView(input);
	    
			//Asignamos un Item selecionado desde la lista
			input.setText(mensajePredefinido);
			
			// Mensaje is the last message stored by MensajeUsuario, not the preset being sent.
			Log.i(TAG,  "EXTERNAL_HANDLER-------------------"+Mensaje+"----------------------------------------------------------------");
			alertDialog.setPositiveButton("ENVIAR", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int whichButton) {
				String mensaje = input.getText().toString().trim();
				try{
						String destino="000001"; 
								
								Log.i(TAG,  "Mensaje "+mensaje+"Destino "+destino );
								if(destino.matches("[0-9]{6}")){
									
									if(mensaje.equals("")){
										Log.i(TAG,  "Mensaje No se Envia" );
										
									}else{
									 appState.setDestinoMensaje(destino);
										appState.setTextoMensaje(mensaje);
										i.setAction("CONTROLLER");
										i.putExtra("CMD", "INTERNO");
										i.putExtra("EVENT", MI.MENSAJE_PIN_TO_PIN.name());
										sendIntent("CONTROLLER");
										i.setAction("TTS");
										i.putExtra("CMD", C.SAY);
										i.putExtra("TEXT", "Mensaje enviado al usuario correctamente");
										sendIntent("TTS");									
									}					
							   } else{
								   
								   Log.i(TAG,  "Mensaje No se Envia" );
							   }
				                   }catch(Exception ex){

						    		Log.i(TAG,  "Esta es la causa: "+ex.getCause());
						    		ex.printStackTrace();
						    	}
				
			}});

			alertDialog.setNegativeButton("CANCELAR", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {

			}});
			
			alert=alertDialog.create();
			alert.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
			alert.show();

		}
		
		/************************************************************************************/
		private void mensajeRecibido(Matcher matcher) {
			// In SERVICIO_ACEPTADO the text is pushed to MENU and spoken in full. In any other
			// state only "Nuevo mensaje" is spoken and the text is not kept. btnEnturnado is reset
			// in both cases.
			appState.setBtnEnturnado(0);
			
			if(appState.getEstadoUnidad().equals(EstadosUnidad.SERVICIO_ACEPTADO))
			{
				 i.putExtra("CMD", C.NOTIFICAR_MENSAJEUSUARIOMENU);
				 i.putExtra("TEXT", matcher.group(1));				
				 sendIntent("MENU");
				 
				 i.putExtra("CMD", C.SAY);
				 i.putExtra("TEXT", matcher.group(1));
				 sendIntent("TTS");
			}else{
				 i.putExtra("CMD", C.SAY);
				 i.putExtra("TEXT", "Nuevo mensaje");
				 sendIntent("TTS");		
			}
			
		}
		
		/**
		 * Accepts an assigned service only from LIBRE or SERVICIO_SIN_TURNO. It closes the service
		 * list via MOSSER, stores groups 1 to 8 in appState and measures the distance from the
		 * unit's location. Under 7000 the service is taken and AServicio opens; otherwise it is
		 * handed back to CONTROLLER.
		 */
		private void servicioAsignado(Matcher matcher) 
		{
				Log.i(TAG, "EXTERNAL_HANDLER ESTADO DE LA UNIDAD:  "+appState.getEstadoUnidad());
			// The outer test is implied by the inner one, so only LIBRE and SERVICIO_SIN_TURNO
			// lead anywhere. Any other state ignores the assignment and sends no reply.
			if(!(appState.getEstadoUnidad().equals(EstadosUnidad.SERVICIO_ASIGNADO))&&!(appState.getEstadoUnidad().equals(EstadosUnidad.SERVICIO_ACEPTADO))){
				if(appState.getEstadoUnidad().equals(EstadosUnidad.LIBRE)||appState.getEstadoUnidad().equals(EstadosUnidad.SERVICIO_SIN_TURNO))
				{
				 i.putExtra("CMD", C.CLOSE_ACTIVITYSERVICES);
				sendIntent("MOSSER");
					appState.setTipoServicio(matcher.group(1));		
					appState.setDireccionServicio(matcher.group(2));
					// Groups 3, 5 and 6 must be numeric. A bad value throws into processEvent's
					// catch after the earlier setters have run, leaving those fields updated.
					appState.setIdServicio(Long.parseLong(matcher.group(3)));
					appState.setNombreUsuario(matcher.group(4));
					appState.setClaveServicio(Integer.parseInt(matcher.group(5)));
					appState.setTiempoServicio(Integer.parseInt(matcher.group(6)));
					// Both coordinates equal to a single space mean none were sent. They become
					// "0.00000", and the distance below becomes 0, so such a service always passes
					// the 7000 check.
					if(matcher.group(7).equals(" ") && matcher.group(8).equals(" ")){
						appState.setServiceLat("0.00000");
	     				appState.setServiceLon("0.00000");
					}else{
					appState.setServiceLat(matcher.group(7));
					appState.setServiceLon(matcher.group(8));
					}
					Double LatServicio=Double.parseDouble(appState.getServiceLat());
					Double LonServicio=Double.parseDouble(appState.getServiceLon());
					// sin coordenadas del servicio no hay distancia que medir
					int metros=(LatServicio==0 && LonServicio==0) ? 0 : restarCoordenadas(appState.getLocation().getLatitude(), appState.getLocation().getLongitude(), LatServicio, LonServicio);
					appState.setMetros(metros);
					
					Log.i(TAG, "EXTERNAL_HANDLERLa distancia entre taxi y Servicio es:  "+appState.getMetros()+"  mtrs");
					appState.setNombreenTax(appState.getNombreUsuario());//nombre del Servicio que viene del servidor
					
					// A distance under 7000 takes the service, with minutes set to time minus one;
					// a time of 5 gives 4. Otherwise DEVOLVER_SERVICIO_LEJANO goes to CONTROLLER
					// and the state is left unchanged.
					if(appState.getMetros()<7000)
					{
						appState.setMinutossservice(appState.getTiempoServicio()-1);//Tiempo del Servicio que viene del Servidor
						appState.setEstadoUnidad(EstadosUnidad.SERVICIO_ASIGNADO);
						Log.i(TAG, "EXTERNAL_HANDLER SERVICIO ASIGNADO");
						try{
							i.putExtra("CMD", "INTERNO");
							i.putExtra("EVENT", MI.ACK.name());
							sendIntent("CONTROLLER");
								
							i.putExtra("CMD", C.SAY);
							i.putExtra("TEXT", "Servicio Asignado");
							sendIntent("TTS");
							
							appState.setBtnEnturnado(0);
							appState.setTimeAcepta(0);
							
							
							// NEW_TASK is needed to start AServicio from a non-activity context.
							// Failures inside this try are only logged.
							Intent volver = new Intent();
							volver.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							volver.setClass(this.context, AServicio.class);
							this.context.startActivity(volver);
						
						} catch (Exception e) {
							Log.i(TAG, "EXTERNAL_HANDLER ERROR+ "+e);
						}
						// flagNoasignar is set to 7 whether or not the try block succeeded.
						// estadoUnidad case 4 skips its update while this value is 7.
						appState.setFlagNoasignar(7);	
					}
					else{
							Log.d(TAG, "EXTERNAL_HANDLERMARCOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOO 2");
							i.putExtra("CMD", "INTERNO");
							i.putExtra("EVENT", MI.DEVOLVER_SERVICIO_LEJANO.name());
							sendIntent("CONTROLLER");
							Log.i(TAG, "EXTERNAL_HANDLER SE DEVUELVE EL SERVICIO MUY LEJOS...   ");
					}
					
				}
			}	
				}

		/**
		 * Handles a heard service. It plays a sound, wakes the screen, sets SERVICIO_SIN_TURNO and
		 * stores the address, id, neighbourhood and coordinates. It then announces the service
		 * and, depending on modovisualizar, shows it in the services screen or in one of four
		 * postulado popups.
		 */
		private void ColocaServicios(Matcher matcher){
			

//RECONOCER SERVICIO NORMAL VALE Y TARJETA,,, Y EL RINGToNE DE LA DIRECCION

			if(mp!=null){
				mp.release(); // el sonido del servicio anterior
			}
			// An address with "^" or "*" after its first character plays the default notification
			// sound; any other address plays the bundled sound. indexOf greater than 0 means a
			// symbol at position 0 does not count.
			if((matcher.group(2).indexOf("^")>0)||(matcher.group(2).indexOf("*")>0)){				
				Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
				mp = MediaPlayer.create(context, soundUri);
			}else{
				mp = MediaPlayer.create(context, R.raw.sonido);  
			}			
				mp.start(); 
		
			Log.i(TAG, "EXTERNAL_HANDLER****************************MARCO*****************************");
			unlockScreen();		
			appState.setEstadoUnidad(EstadosUnidad.SERVICIO_SIN_TURNO);
	     	// A non-numeric id is only printed, so the service goes ahead with the id stored by
	     	// the previous service.
	     	try { appState.setDireccionServicio(matcher.group(2));
	     		
			appState.setIdServicio(Integer.parseInt(matcher.group(3)));
	     		} catch (Exception e) { 
			    e.printStackTrace(); }
	     	
	    	 // "CALLE 1|CENTRO" gives "CENTRO", and an address with no "|" gives "Sin Barrio".
	    	 // Fields after the second one are ignored.
	    	 String[] Barrio = (matcher.group(2)).split("\\|");
	    	 if(Barrio.length==1){
	    		 Elbarrio="Sin Barrio";
	    	 }else{
	    	 Elbarrio=Barrio[1];
	    	 }
	    	 if(matcher.group(4).equals(" ") && matcher.group(5).equals(" ")){
					appState.setServiceLat("0.00000");
     				appState.setServiceLon("0.00000");
				}else{
	     		appState.setServiceLat(matcher.group(4));
	     		appState.setServiceLon(matcher.group(5));
				}
	     	appState.setFlagNoasignar(0);
	     	 // Everything below, meaning the speech, the screen and the popups, runs only if at
	     	 // least one of the four pantalla flags is 0. With all four non-zero the service is
	     	 // stored but neither shown nor announced.
	     	 if((appState.getFlagPantalla1()==0)||(appState.getFlagPantalla2()==0)||(appState.getFlagPantalla3()==0)||(appState.getFlagPantalla4()==0)){
		     	 Log.i(TAG, "??????????????"+appState.getFlagPantalla1()+appState.getFlagPantalla2()+appState.getFlagPantalla3()+appState.getFlagPantalla4());

	      // After 500 ms Elbarrio is rewritten for speech: "*" becomes a space, and VALEF and
	      // VALED become spoken phrases. With flagEscucha at 0 only the neighbourhood is spoken;
	      // otherwise the first "-" part of the address is spoken directly followed by it, with no
	      // separator.
	      HandlerHabla.postDelayed(new Runnable() 
	      {
	          public void run() 
	          {
					 Elbarrio =Elbarrio.replace("*", " ");
					 Elbarrio =Elbarrio.replace("VALEF", "CON VALE FISICO");
					 Elbarrio =Elbarrio.replace("VALED", "CON VALE DIGITAL");
				     Log.i(TAG, "==================  Deberia Hablar ======================");
				     String[] direccion = appState.getDireccionServicio().split("\\-");
					 Intent habla = new Intent();
				     habla.putExtra("CMD", C.SAY);
					 if(appState.getFlagEscucha()==0){
				     	habla.putExtra("TEXT", Elbarrio);
				     }else if(appState.getFlagEscucha()!=0){
				    	 habla.putExtra("TEXT", direccion[0]+Elbarrio);
				     }
				     Log.i(TAG, "EXTERNAL_HANDLER1: "+direccion[0]+" 2: "+Elbarrio);
				     habla.setAction("TTS");
				     context.sendBroadcast(habla);
	          } 
	    		
	      } ,500);
		
			
					// This block runs before the delayed rewrite, so setBarrio receives the raw
					// text with its "*" and codes still in it. The payment checks below depend on
					// that.
					if(appState.getModovisualizar()==7){
						appState.setBarrio(Elbarrio);
						Log.e(TAG, "EXTERNAL_HANDLERJJJJJJJJJJJJJJJJJJJJJJJJJJJJJJJJJJJJJJJJJJ   "+appState.getBarrio());
						Log.e(TAG, "EXTERNAL_HANDLER CCCCCCCCCCCCCCCCCCCCCCCCCCCCCCCCCCCCCCC"+appState.getBarrio().indexOf("{"));
						// The payment type is read only when "*" appears after the first
						// character: VALED gives 3, VALEF gives 1, TARJETA DE CREDITO gives 4, and
						// anything else gives 0. VALED is checked first, so text containing both
						// codes gives 3.
						if(appState.getBarrio().indexOf("*")>0){
							Log.d(TAG, "EXTERNAL_HANDLERVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVV"+appState.getBarrio().indexOf("EMPRESARIAL")+"***************"+appState.getBarrio());
							if(appState.getBarrio().contains("VALED")){
								Log.e(TAG, "EXTERNAL_HANDLER----------NORMALLLLLLL--------------     DIGITALLLLLLL");
								appState.setValeEfectivo(3);
							}
							else if(appState.getBarrio().contains("VALEF")){
								Log.d(TAG, "EXTERNAL_HANDLER----------NORMALLLLLLL--------------       FISICOOOOOOO");
								appState.setValeEfectivo(1);
							}
							else if(appState.getBarrio().contains("TARJETA DE CREDITO")){
								Log.d(TAG, "EXTERNAL_HANDLER----------TARJETA DE CREDITO--------------");
								// The tip is found by splitting the barrio on "*", splitting the
								// third piece on single spaces and parsing its third word; a third
								// piece "A B 2000" yields 2000. Any failure is only printed, and
								// valeEfectivo is still set to 4.
								if(appState.getBarrio().contains("PROPINA")){
									try {
										Log.d(TAG, "EXTERNAL_HANDLER------------------------  "+appState.getBarrio());
										String[] separaPropina = appState.getBarrio().split("\\*");
										Log.d(TAG, "EXTERNAL_HANDLER------------------------  "+separaPropina[0]);
										Log.d(TAG, "EXTERNAL_HANDLER------------------------  "+separaPropina[1]);
										Log.d(TAG, "EXTERNAL_HANDLER------------------------  "+separaPropina[2]);
										String[] Propina = separaPropina[2].split("\\ ");
										Log.d(TAG, "EXTERNAL_HANDLER--------  ESTA ES LA PROPINA ----------------  "+Propina[2]);
										String LaPropina =Propina[2].replace(" ", "");
										appState.setPropinaServicio(Integer.parseInt(LaPropina));
									} catch (Exception e) {
										e.printStackTrace();
										
									}
								}
								appState.setValeEfectivo(4);
							}
							else {
								Log.d(TAG, "EXTERNAL_HANDLER----------NORMALLLLLLL--------------");
								appState.setValeEfectivo(0);
							}
						}else{
							Log.d(TAG, "EXTERNAL_HANDLER------------------   OJO SE DEJA DE NUEVO EN 0 -----------------------");
							appState.setValeEfectivo(0);
						}
						// A flagcuadros of 1 means the services screen is treated as already open,
						// so only RECEIVE_SERVICE is broadcast to MOSSER. Any other value starts
						// AMuestraServicios.
						if(!(appState.getFlagcuadros()==1)){//Envia al Activity la Info que se tiene en memoria
					     	Intent services = new Intent();
					     	services.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					     	services.setClass(this.context, AMuestraServicios.class);
		                    context.startActivity(services);
			                Log.i(TAG, "EXTERNAL_HANDLEREntra al envio del Activity");
							}else if(appState.getFlagcuadros()==1){//Si la Activity ya esta Arriba solo actualiza la Info
								Intent muestra = new Intent();
								muestra.putExtra("CMD", C.RECEIVE_SERVICE);
								muestra.setAction("MOSSER");
								context.sendBroadcast(muestra);
						        Log.i(TAG, "EXTERNAL_HANDLERYa esta en la Activity");
									}
						} else {
							//manejo de postulados: cada servicio ocupa el primer aviso libre de los cuatro
									String[] Postulado = (matcher.group(2)).replace(">", "\nDIST: ").split("\\|");
									
									// ">" becomes "\nDIST: " before the split, so "CALLE
									// 1>350|CENTRO" shows "CALLE 1" and "DIST: 350" on two lines,
									// with "CENTRO" as the title.
									barriopostu= Postulado.length==1 ? "Sin Barrio" : Postulado[1];
									appState.setServiPostulado(Postulado[0]);
									// When all four flags are 1 the service gets no popup,
									// although its address and id were already stored in appState
									// above.
									if(flagpostu1==0){
										flagpostu1=1;
										  AvvisoPersonal1(Postulado[0]);
									}else if(flagpostu2==0){
										flagpostu2=1;
										  AvvisoPersonal2(Postulado[0]);	
									}else if(flagpostu3==0){
										flagpostu3=1;
										  AvvisoPersonal3(Postulado[0]);
									}else if(flagpostu4==0){
										flagpostu4=1;
										  AvvisoPersonal4(Postulado[0]);
									}
						}
		
			 }
		}private void AvvisoPersonal1(final String msg) {
				
				try{
					appState.setServiceone(appState.getDireccionServicio());
					appState.setIdServicio1(appState.getIdServicio());
					final String DestinoVale="";
							
			  View dialogview = LayoutInflater.from(context).inflate(R.layout.alertcustom, null);
		      final TextView service = (TextView) dialogview.findViewById(R.id.text);
		      final RelativeLayout fondo = (RelativeLayout) dialogview.findViewById(R.id.fondoservice); 
		      service.setTextSize(30);
		      // valeEfectivo is set when the popup is shown, so the last popup displayed decides
		      // the value, whichever slot the driver then picks.
		      if(barriopostu.contains("VALED")){
					Log.e(TAG, "EXTERNAL_HANDLER----------NORMALLLLLLL--------------     DIGITALLLLLLL");
					appState.setValeEfectivo(3);
					fondo.setBackgroundResource(R.drawable.bordevaled);
				}
				else if(barriopostu.contains("VALEF")){
					Log.d(TAG, "EXTERNAL_HANDLER----------NORMALLLLLLL--------------       FISICOOOOOOO");
					appState.setValeEfectivo(1);
					fondo.setBackgroundResource(R.drawable.bordevalef);
				}
				else if(barriopostu.contains("TARJETA DE CREDITO")){
					Log.d(TAG, "EXTERNAL_HANDLER----------TARJETA DE CREDITO--------------");
					appState.setValeEfectivo(4);
					fondo.setBackgroundResource(R.drawable.bordetc);
				}
				else {
					Log.d(TAG, "EXTERNAL_HANDLER----------NORMALLLLLLL--------------");
					appState.setValeEfectivo(0);
					fondo.setBackgroundResource(R.drawable.borde2);

				}
		      service.setText(DestinoVale+msg);
									
		      final AlertDialog dialog = new AlertDialog.Builder(context)
		                                          .setTitle(barriopostu).setView(dialogview)
		                                          .setIcon(R.drawable.dialog).create();

		        dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		        // Each slot has its own corner: 1 top-left, 2 top-right, 3 bottom-left and 4
		        // bottom-right, so up to four popups appear in different corners.
		        dialog.getWindow().getAttributes().gravity=Gravity.TOP | Gravity.LEFT;

		        dialog.show();
		        Button postular = (Button) dialogview.findViewById(R.id.postularse);			      
				postular.setOnClickListener(new View.OnClickListener() {
	
					@Override
					public void onClick(View v) {
						   Log.d(TAG, "EXTERNAL_HANDLER----------*****************++++++++++++++--------------");
						   flagpostu1=0;
						   dialog.dismiss();
							// Restores this slot's id into idServicio before QUIERO_IR is sent,
							// because later heard services overwrite the shared id.
							appState.setIdServicio(appState.getIdServicio1());
							i.putExtra("CMD", "INTERNO");
							i.putExtra("EVENT", MI.QUIERO_IR.name());
							sendIntent("CONTROLLER");
				     		 Toast.makeText(context, "Postulando Para el Servicio: " + appState.getServiceone(), Toast.LENGTH_LONG).show();

				     		 try {        	  
		                    	  Tracker t = ((RLPlus) context).getTracker(RLPlus.TrackerName.APP_TRACKER);
								  t.setScreenName("Taxista se Postula para Servicio"); 
								  t.send(new HitBuilders.AppViewBuilder().build());	
								  } catch (Exception e) { 
									  e.printStackTrace(); 
									  }	 
					}
				});
					Button rechazar = (Button) dialogview.findViewById(R.id.rechazarse);			      
					rechazar.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							   flagpostu1=0;
							   dialog.dismiss();
					
						}
					});
					// The timer is not cancelled by the buttons. It fires ContadorServ ms after
					// the popup is shown, even if a button already closed it, and sets flagpostu1
					// to 0 at that moment.
					HandlerPostulado1.postDelayed(new Runnable() 
				      {
				          public void run() 
				          {
				        			flagpostu1=0;
				        			dialog.dismiss();
				        			
				          } 
				    		
				      } ,ContadorServ);
			      
				}catch(Exception ex){
					ex.printStackTrace();
			}
		}
		/**
		 * Same as AvvisoPersonal1, for slot 2: it uses servicetwo, idServicio2, flagpostu2 and
		 * HandlerPostulado2, and the popup sits at the top right.
		 */
		private void AvvisoPersonal2(final String msg) {
			
			try{
				appState.setServicetwo(appState.getDireccionServicio());
				appState.setIdServicio2(appState.getIdServicio());
				final String DestinoVale="";
						
		  View dialogview = LayoutInflater.from(context).inflate(R.layout.alertcustom, null);
	      final TextView service = (TextView) dialogview.findViewById(R.id.text);
	      final RelativeLayout fondo = (RelativeLayout) dialogview.findViewById(R.id.fondoservice); 

	      service.setTextSize(30);
	      if(barriopostu.contains("VALED")){
				Log.e(TAG, "EXTERNAL_HANDLER----------NORMALLLLLLL--------------     DIGITALLLLLLL");
				appState.setValeEfectivo(3);
				fondo.setBackgroundResource(R.drawable.bordevaled);
			}
			else if(barriopostu.contains("VALEF")){
				Log.d(TAG, "EXTERNAL_HANDLER----------NORMALLLLLLL--------------       FISICOOOOOOO");
				appState.setValeEfectivo(1);
				fondo.setBackgroundResource(R.drawable.bordevalef);
			}
			else if(barriopostu.contains("TARJETA DE CREDITO")){
				Log.d(TAG, "EXTERNAL_HANDLER----------TARJETA DE CREDITO--------------");
				appState.setValeEfectivo(4);
				fondo.setBackgroundResource(R.drawable.bordetc);
			}
			else {
				Log.d(TAG, "EXTERNAL_HANDLER----------NORMALLLLLLL--------------");
				appState.setValeEfectivo(0);
				fondo.setBackgroundResource(R.drawable.borde2);

			}
	      service.setText(DestinoVale+msg);
								
	      final AlertDialog dialog = new AlertDialog.Builder(context)
	                                          .setTitle(barriopostu).setView(dialogview)
	                                          .setIcon(R.drawable.dialog).create();

	        dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
	        dialog.getWindow().getAttributes().gravity=Gravity.TOP | Gravity.RIGHT;
	        dialog.show();
	        Button postular = (Button) dialogview.findViewById(R.id.postularse);			      
			postular.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					   Log.d(TAG, "EXTERNAL_HANDLER----------*****************++++++++++++++--------------");
					   flagpostu2=0;
					   dialog.dismiss();
					   // Restores slot 2's id before QUIERO_IR, as in slot 1.
					   appState.setIdServicio(appState.getIdServicio2());
					   i.putExtra("CMD", "INTERNO");
					   i.putExtra("EVENT", MI.QUIERO_IR.name());
					   sendIntent("CONTROLLER");
			     		 Toast.makeText(context, "Postulando Para el Servicio: " + appState.getServicetwo(), Toast.LENGTH_LONG).show();
			     		 try {        	  
	                   	  Tracker t = ((RLPlus) context).getTracker(RLPlus.TrackerName.APP_TRACKER);
							  t.setScreenName("Taxista se Postula para Servicio"); 
							  t.send(new HitBuilders.AppViewBuilder().build());	
							  } catch (Exception e) { 
								  e.printStackTrace(); 
								  }	 
				}
			});
				Button rechazar = (Button) dialogview.findViewById(R.id.rechazarse);			      
				rechazar.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						   flagpostu2=0;
						   dialog.dismiss();
				
					}
				});
					// Runs 7000 ms after display and clears flagpostu2 whether or not a button
					// already did.
					HandlerPostulado2.postDelayed(new Runnable() 
				      {
				          public void run() 
				          {
				        			flagpostu2=0;
				        			dialog.dismiss();
				          } 
				    		
				      } ,ContadorServ);
		      
			}catch(Exception ex){
				ex.printStackTrace();
		}
		}
	/**
	 * Same as AvvisoPersonal1, for slot 3: it uses servicethree, idServicio3, flagpostu3 and
	 * HandlerPostulado3, and the popup sits at the bottom left.
	 */
	private void AvvisoPersonal3(final String msg) {
			
			try{
				appState.setServicethree(appState.getDireccionServicio());
				appState.setIdServicio3(appState.getIdServicio());
				final String DestinoVale="";
						
		  View dialogview = LayoutInflater.from(context).inflate(R.layout.alertcustom, null);
	      final TextView service = (TextView) dialogview.findViewById(R.id.text);
	      final RelativeLayout fondo = (RelativeLayout) dialogview.findViewById(R.id.fondoservice); 
	      service.setTextSize(30);
	      if(barriopostu.contains("VALED")){
				Log.e(TAG, "EXTERNAL_HANDLER----------NORMALLLLLLL--------------     DIGITALLLLLLL");
				appState.setValeEfectivo(3);
				fondo.setBackgroundResource(R.drawable.bordevaled);
			}
			else if(barriopostu.contains("VALEF")){
				Log.d(TAG, "EXTERNAL_HANDLER----------NORMALLLLLLL--------------       FISICOOOOOOO");
				appState.setValeEfectivo(1);
				fondo.setBackgroundResource(R.drawable.bordevalef);
			}
			else if(barriopostu.contains("TARJETA DE CREDITO")){
				Log.d(TAG, "EXTERNAL_HANDLER----------TARJETA DE CREDITO--------------");
				appState.setValeEfectivo(4);
				fondo.setBackgroundResource(R.drawable.bordetc);
			}
			else {
				Log.d(TAG, "EXTERNAL_HANDLER----------NORMALLLLLLL--------------");
				appState.setValeEfectivo(0);
				fondo.setBackgroundResource(R.drawable.borde2);

			}
	      service.setText(DestinoVale+msg);
								
	      final AlertDialog dialog = new AlertDialog.Builder(context)
	                                          .setTitle(barriopostu).setView(dialogview)
	                                          .setIcon(R.drawable.dialog).create();

	        dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
	        dialog.getWindow().getAttributes().gravity=Gravity.BOTTOM | Gravity.LEFT;
	        dialog.show();
	        Button postular = (Button) dialogview.findViewById(R.id.postularse);			      
			postular.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					   Log.d(TAG, "EXTERNAL_HANDLER----------*****************++++++++++++++--------------");
					   flagpostu3=0;
					   dialog.dismiss();
					   // Restores slot 3's id before QUIERO_IR.
					   appState.setIdServicio(appState.getIdServicio3());
					   i.putExtra("CMD", "INTERNO");
					   i.putExtra("EVENT", MI.QUIERO_IR.name());
					   sendIntent("CONTROLLER");
			     		 Toast.makeText(context, "Postulando Para el Servicio: " + appState.getServicethree(), Toast.LENGTH_LONG).show();
			     		 try {        	  
	                   	  Tracker t = ((RLPlus) context).getTracker(RLPlus.TrackerName.APP_TRACKER);
							  t.setScreenName("Taxista se Postula para Servicio"); 
							  t.send(new HitBuilders.AppViewBuilder().build());	
							  } catch (Exception e) { 
								  e.printStackTrace(); 
								  }	 
				}
			});
				Button rechazar = (Button) dialogview.findViewById(R.id.rechazarse);			      
				rechazar.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						   flagpostu3=0;
						   dialog.dismiss();
					}
				});
					HandlerPostulado3.postDelayed(new Runnable() 
				      {
				          public void run() 
				          {
				        			flagpostu3=0;
				        			dialog.dismiss();
				        			
				          } 
				    		
				      } ,ContadorServ);
		      
			}catch(Exception ex){
				ex.printStackTrace();
		}
		}
		/**
		 * Same as AvvisoPersonal1, for slot 4: it uses servicefour, idServicio4, flagpostu4 and
		 * HandlerPostulado4, and the popup sits at the bottom right.
		 */
		private void AvvisoPersonal4(final String msg) {
			
			try{
				appState.setServicefour(appState.getDireccionServicio());
				appState.setIdServicio4(appState.getIdServicio());
			final String DestinoVale="";
						
		  View dialogview = LayoutInflater.from(context).inflate(R.layout.alertcustom, null);
	      final TextView service = (TextView) dialogview.findViewById(R.id.text);
	      final RelativeLayout fondo = (RelativeLayout) dialogview.findViewById(R.id.fondoservice); 
	      service.setTextSize(30);
	      if(barriopostu.contains("VALED")){
				Log.e(TAG, "EXTERNAL_HANDLER----------NORMALLLLLLL--------------     DIGITALLLLLLL");
				appState.setValeEfectivo(3);
				fondo.setBackgroundResource(R.drawable.bordevaled);
			}
			else if(barriopostu.contains("VALEF")){
				Log.d(TAG, "EXTERNAL_HANDLER----------NORMALLLLLLL--------------       FISICOOOOOOO");
				appState.setValeEfectivo(1);
				fondo.setBackgroundResource(R.drawable.bordevalef);
			}
			else if(barriopostu.contains("TARJETA DE CREDITO")){
				Log.d(TAG, "EXTERNAL_HANDLER----------TARJETA DE CREDITO--------------");
				appState.setValeEfectivo(4);
				fondo.setBackgroundResource(R.drawable.bordetc);
			}
			else {
				Log.d(TAG, "EXTERNAL_HANDLER----------NORMALLLLLLL--------------");
				appState.setValeEfectivo(0);
				fondo.setBackgroundResource(R.drawable.borde2);

			}
	      service.setText(DestinoVale+msg);
								
	      final AlertDialog dialog = new AlertDialog.Builder(context)
	                                          .setTitle(barriopostu).setView(dialogview)
	                                          .setIcon(R.drawable.dialog).create();

	        dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
	        dialog.getWindow().getAttributes().gravity=Gravity.BOTTOM | Gravity.RIGHT;

	        dialog.show();
	        Button postular = (Button) dialogview.findViewById(R.id.postularse);			      
			postular.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					   Log.d(TAG, "EXTERNAL_HANDLER----------*****************++++++++++++++--------------");
					   flagpostu4=0;
					   dialog.dismiss();
					   // Restores slot 4's id before QUIERO_IR.
					   appState.setIdServicio(appState.getIdServicio4());
					   i.putExtra("CMD", "INTERNO");
					   i.putExtra("EVENT", MI.QUIERO_IR.name());
					   sendIntent("CONTROLLER");
			     		 Toast.makeText(context, "Postulando Para el Servicio: " + appState.getServicefour(), Toast.LENGTH_LONG).show();
			     		 try {        	  
	                   	  Tracker t = ((RLPlus) context).getTracker(RLPlus.TrackerName.APP_TRACKER);
							  t.setScreenName("Taxista se Postula para Servicio"); 
							  t.send(new HitBuilders.AppViewBuilder().build());	
							  } catch (Exception e) { 
								  e.printStackTrace(); 
								  }	 
				}
			});
				Button rechazar = (Button) dialogview.findViewById(R.id.rechazarse);			      
				rechazar.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						   flagpostu4=0;
						   dialog.dismiss();
					}
				});
					HandlerPostulado4.postDelayed(new Runnable() 
				      {
				          public void run() 
				          {
				        			flagpostu4=0;
				        			dialog.dismiss();
				          } 
				    		
				      } ,ContadorServ);
		      
			}catch(Exception ex){
				ex.printStackTrace();
		}
		}
		/**
		 * A group(1) of "TRUE" or "FALSE" (case-sensitive) speaks group(2) and shows it in a
		 * centred dialog. TRUE also sets totalcarrera to "0" when it is null or when modoPago is
		 * 2. Any other group(1) value does nothing.
		 */
		private void RespuestaOTP(Matcher matcher) {	
			Log.i(TAG,  "EXTERNAL_HANDLER: OOOOOOOOOOOOOOOOOOOOOOOOOOOOOOO  "+matcher.group(1) );
			if (matcher.group(1).equals("TRUE")) {
				Log.i(TAG,  "EXTERNAL_HANDLER: OOOOOOOOOOOOOOOOOOOOOOOOOOOOOOO 111111111 " );

				Intent turnotalk = new Intent();
				turnotalk.putExtra("CMD", C.SAY);
				turnotalk.putExtra("TEXT", matcher.group(2));
				turnotalk.setAction("TTS");
				context.sendBroadcast(turnotalk);

				AlertDialog.Builder dialogbuilder = new AlertDialog.Builder(context);
				dialogbuilder.setTitle("Respuesta del OTP...");
				dialogbuilder.setMessage(matcher.group(2));
				dialogbuilder.setIcon(R.drawable.dialog);
				dialogbuilder.setPositiveButton("ACEPTAR",new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int id) {
						Log.i("Dialogos", "Confirmacion Aceptada.");
					}
				});
				AlertDialog alert1 = dialogbuilder.create();
				alert1.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
				WindowManager.LayoutParams posi1 = alert1.getWindow().getAttributes();
				posi1.gravity=Gravity.CENTER;
				alert1.show();
				if(appState.getTotalcarrera()==null){
					appState.setTotalcarrera("0");
				}
				if(appState.getModoPago()==2){
					appState.setTotalcarrera("0");
				}
		
			} else if (matcher.group(1).equals("FALSE")) {
	     		Log.i(TAG,  "EXTERNAL_HANDLER: OOOOOOOOOOOOOOOOOOOOOOOOOOOOOOO 2222222 " );

				
				Intent turnotalk = new Intent();
				turnotalk.putExtra("CMD", C.SAY);
				turnotalk.putExtra("TEXT", matcher.group(2));
				turnotalk.setAction("TTS");
				context.sendBroadcast(turnotalk);
				AlertDialog.Builder dialogbuilder = new AlertDialog.Builder(context);
				dialogbuilder.setTitle("Respuesta del OTP...");
				dialogbuilder.setMessage(matcher.group(2));
				dialogbuilder.setIcon(R.drawable.dialog);
				dialogbuilder.setPositiveButton("ACEPTAR",new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int id) {
						Log.i("Dialogos", "Confirmacion Aceptada.");
					}
				});
				AlertDialog alert1 = dialogbuilder.create();
				alert1.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
				WindowManager.LayoutParams posi1 = alert1.getWindow().getAttributes();
				posi1.gravity=Gravity.CENTER;
				alert1.show();
			}

		}
		/**
		 * Acts only from OCUPADO. It moves the unit to LIBRE, stores the current location as the
		 * enturn point, marks the turn confirmed, announces it and logs an analytics view. It sets
		 * the icon to 1 before closing the MENU turn dialog and asking for a recolour, and then
		 * toasts group(1).
		 */
		private void turnoConfirmado(Matcher matcher) {
			if(appState.getEstadoUnidad().equals(EstadosUnidad.OCUPADO)){
					Log.i(TAG, "EXTERNAL_HANDLER ================== Confirma TURNO 2================");
					appState.setEstadoUnidad(EstadosUnidad.LIBRE);
					appState.setUbicacionEnturnado(appState.getLocation());
					appState.setTurnoConfirmado(true);
					Log.i(TAG, "EXTERNAL_HANDLER TURNO CONFIRMADO");
					
				 	Intent turnotalk = new Intent();
					 turnotalk.putExtra("CMD", C.SAY);
					 turnotalk.putExtra("TEXT", "ENTURNADO");
					 turnotalk.setAction("TTS");
					 context.sendBroadcast(turnotalk);
					 try {        	  
						Tracker t = ((RLPlus) context).getTracker(RLPlus.TrackerName.APP_TRACKER);
								  t.setScreenName("Taxista se enturna");	  
							 	 t.send(new HitBuilders.AppViewBuilder().build());	 
							 	 } catch (Exception e) { 
							 		 e.printStackTrace();
							 		 }	 
					appState.setBtnEnturnado(0);
					appState.setFlagicono(1);
					Intent finishDialog = new Intent();
					finishDialog.putExtra("CMD", C.FINISH_DIALOGENTURNA);
					finishDialog.setAction("MENU");
					context.sendBroadcast(finishDialog);
					//iconos
					 Intent color = new Intent();
					 color.putExtra("CMD", C.CAMBIA_COLOR);
						color.setAction("MENU");
						context.sendBroadcast(color);
						
						Log.i(TAG, "+++++++++++++++++++++++++++++++++++++++++++++++++++++++");
					   Toast.makeText(context, matcher.group(1), Toast.LENGTH_LONG).show();
				
			}
			
		}
		/**
		 * Chooses its response from the name of the last message this app sent. Unturn messages
		 * get a spoken notice, icon 2, a recolour, a closed turn dialog and a toast.
		 * ACEPTAR_SERVICIO only speaks. DEVOLVER_SERVICIO acts only for service type "V". Any
		 * other last message gets no response.
		 */
		private void confirmacion(Matcher matcher) {
			if (appState.getLastMessageSent().equals(MI.DESENTURNADO_TIEMPO_SENAL.name()) || appState.getLastMessageSent().equals(MI.DESENTURNADO_USUARIO.name())) {
					i.putExtra("CMD", C.SAY);
					i.putExtra("TEXT", "Desenturnado");
					sendIntent("TTS");
					
					try{           	  
						Tracker t = ((RLPlus) context).getTracker(RLPlus.TrackerName.APP_TRACKER); 
						t.setScreenName("Taxista se Desenturna"); 				 	
						t.send(new HitBuilders.AppViewBuilder().build());
						}catch (Exception e) { 
							e.printStackTrace();
							}	 
					
					appState.setFlagicono(2);
					 Intent color = new Intent();
					 color.putExtra("CMD", C.CAMBIA_COLOR);
						color.setAction("MENU");
						context.sendBroadcast(color);
						
					Intent finishDialog = new Intent();
					finishDialog.putExtra("CMD", C.FINISH_DIALOGENTURNA);
					finishDialog.setAction("MENU");
					context.sendBroadcast(finishDialog);
					Toast.makeText(context, "DESENTURNADO", Toast.LENGTH_LONG).show();
			}else if (appState.getLastMessageSent().equals(MI.ACEPTAR_SERVICIO.name())) {
				i.putExtra("CMD", C.SAY);
				i.putExtra("TEXT", "Servicio aceptado");
				sendIntent("TTS");
			}else if (appState.getLastMessageSent().equals(MI.HR_VERDADERO.name()) || appState.getLastMessageSent().equals(MI.HR_FALSO.name())) {
				// Sin accion para la confirmacion de HR
			} else if (appState.getLastMessageSent().equals(MI.DEVOLVER_SERVICIO.name())) {
				// tipoServicio comes from group(1) in servicioAsignado.
				if(appState.getTipoServicio().equals("V")){
				i.putExtra("CMD", C.SAY);
				i.putExtra("TEXT", "Desenturnado");
				sendIntent("TTS");
				appState.setFlagicono(2);
				 Intent color = new Intent();
				 color.putExtra("CMD", C.CAMBIA_COLOR);
					color.setAction("MENU");
					context.sendBroadcast(color);
				}
			}
			
		}
		/**
		 * group(1) is parsed as the error code. A non-numeric value throws after flagdialoginicio
		 * is set to 1 but before the driver name is stored.
		 */
		private void revisarCedula(Matcher matcher) {
				appState.setFlagdialoginicio(1);
				appState.setCodError(Integer.parseInt(matcher.group(1)));
				appState.setNombreConductor(matcher.group(2));
				
				// Code 0 welcomes the driver by name and opens the main menu. Codes 1 to 5 each
				// speak and toast a specific error. Any other code is only stored.
				switch (appState.getCodError()) {
				case 0:
					i.putExtra("CMD", C.SAY);
					i.putExtra("TEXT", "bienvenido a radiolocalizador "+appState.getNombreConductor());
					sendIntent("TTS");
					
					Intent volver = new Intent();
					volver.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					volver.setClass(this.context, AMainMenu.class);
					this.context.startActivity(volver);
					
					break;
				case 1:
					
					i.putExtra("CMD", C.SAY);
					i.putExtra("TEXT", "Usuario noregistrado ");
					sendIntent("TTS");
					 Toast.makeText(context, "USUARIO NO REGISTRADO", Toast.LENGTH_LONG).show();
					break;
				case 2:
					
					i.putExtra("CMD", C.SAY);
					i.putExtra("TEXT", "tableta noregistrada ");
					sendIntent("TTS");
					 Toast.makeText(context, "TABLETA NO REGISTRADA", Toast.LENGTH_LONG).show();
					break;
				case 3:
					i.putExtra("CMD", C.SAY);
					i.putExtra("TEXT", "ELIDENTIFICADOR DELA TABLETA NO CORRESPONDE A ESTEPIN");
					sendIntent("TTS");
					 Toast.makeText(context, "ELIDENTIFICADOR DELA TABLETA NO CORRESPONDE A ESTEPIN", Toast.LENGTH_LONG).show();
					break;
				case 4:
				
					i.putExtra("CMD", C.SAY);
					i.putExtra("TEXT", "ELIDENTIFICADOR DELA TABLETA esta registrado amas deunpin ");
					sendIntent("TTS"); 
					 Toast.makeText(context, "EL IDENTIFICADOR DE LA TABLETA ESTA REGISTRADO A MAS DE UN PIN ", Toast.LENGTH_LONG).show();
					break;
				case 5:
					
					i.putExtra("CMD", C.SAY);
					i.putExtra("TEXT", "NOSE LOGRA VALIDAR ELIDENTIFICADOR");
					sendIntent("TTS");
					 Toast.makeText(context, "NO SE LOGRA VALIDAR EL IDENTIFICADOR ", Toast.LENGTH_LONG).show();
					break;
				default:
					break;
				}
			
		}

		
		/**
		 * Acts only in SERVICIO_ACEPTADO. group(2) is parsed as a long call number, so non-digit
		 * text throws into processEvent's catch before LLAMADA is broadcast.
		 */
		public void rtallamada(Matcher matcher) {
			if (appState.getEstadoUnidad().equals(EstadosUnidad.SERVICIO_ACEPTADO)) {
			Log.i(TAG, "EXTERNAL_HANDLER******* "+matcher.group(0)+"+++"+matcher.group(1)+"---- "+matcher.group(2));
			appState.setNumberCall(Long.parseLong(matcher.group(2)));
			Intent llamar = new Intent();
			llamar.putExtra("CMD", C.LLAMADA);
			llamar.setAction("MENU");
			context.sendBroadcast(llamar);
			}
		}
		
		/**
		 * Acts only in SERVICIO_ACEPTADO. It uses fresh Intents rather than the shared one, so
		 * these broadcasts carry no leftover extras. It does not change estadoUnidad itself; it
		 * sends CANCELA_SERVICIO to CONTROLLER, recolours with icon 2 and sends SERVICANCEL to
		 * DIRSERVI.
		 */
		private void cancelarServicio(Matcher matcher) {
			Log.i(TAG, "Servicio Cancelado");
			if (appState.getEstadoUnidad().equals(EstadosUnidad.SERVICIO_ACEPTADO)) {
				Log.i(TAG, "Servicio Cancelado2");
				Intent j = new Intent();
				j.putExtra("CMD", "INTERNO");
				j.putExtra("EVENT", MI.CANCELA_SERVICIO.name());
				j.setAction("CONTROLLER");
				context.sendBroadcast(j);
				
				Intent k = new Intent();
				k.putExtra("CMD", C.SAY);
				k.putExtra("TEXT", "Servicio cancelado");
				k.setAction("TTS");
				context.sendBroadcast(k);
				
				appState.setBtnEnturnado(0);
				appState.setFlagicono(2);
				 Intent color = new Intent();
				 color.putExtra("CMD", C.CAMBIA_COLOR);
					color.setAction("MENU");
					context.sendBroadcast(color);
				

				Toast.makeText(context, "SERVICIO CANCELADO", Toast.LENGTH_LONG).show();
				Intent cancel = new Intent();
				cancel.putExtra("CMD", C.SERVICANCEL);
				cancel.setAction("DIRSERVI");
				context.sendBroadcast(cancel);
			}			
		}
		
		/**
		 * responderAEvento has already zeroed this counter, so this handler adds nothing further.
		 */
		private void reconexion(Matcher matcher) {
			appState.setContreconexion(0);
		}
	
		/**
		 * group(1) and group(2) are stored as the central state and sub-state, and group(3)
		 * carries either a distance or a "~"-separated service record, depending on the case.
		 * Central state values with no case below are only stored.
		 */
		private void estadoUnidad(Matcher matcher) {
			appState.setContreconexion(0);
			appState.setEstadocentral(Integer.parseInt(matcher.group(1)));
			appState.setSubestadocentral(Integer.parseInt(matcher.group(2)));
			Log.i(TAG, "EXTERNAL_HANDLER||||||||||||||| Entra al Keep2 |||||||||||||||||||||    "+appState.getEstadocentral()+"////////////"+appState.getSubestadocentral());
		switch(appState.getEstadocentral()){
			case 1 :  							
				// Sub-state 3 and the final else branch do the same work, except that only
				// sub-state 3 broadcasts SERVICANCEL. Both leave the unit untouched while it is
				// FIN_SERVICIO. group(3) must be numeric here.
				if(appState.getSubestadocentral()==3){		
					if(!appState.getEstadoUnidad().equals(EstadosUnidad.FIN_SERVICIO)){
						appState.setAppmovil(0);
					appState.setFlagfinservicio(0);
			        Intent cancel = new Intent();
					cancel.putExtra("CMD", C.SERVICANCEL);
					cancel.setAction("DIRSERVI");
					context.sendBroadcast(cancel);
					appState.setEstadoUnidad(EstadosUnidad.OCUPADO);
					appState.setFlagicono(2);
					appState.setFlagdistanciaPos(Integer.parseInt(matcher.group(3)));
					Intent changeI = new Intent();
					changeI.putExtra("CMD", C.CAMBIA_COLOR);
					changeI.setAction("MENU");
					context.sendBroadcast(changeI);
					}
				}
				else if(appState.getSubestadocentral()==8){//AceptadoAppMovil
				
					matcher.group(3);
					// For sub-state 8 the payment type is read from group(3): VALED gives 3, VALEF
					// gives 1, TARJETA DE CREDITO gives 4, and anything else gives 0.
					if(matcher.group(3).contains("VALED")){
						Log.e(TAG, "EXTERNAL_HANDLER----------NORMALLLLLLL--------------     DIGITALLLLLLL");
						appState.setValeEfectivo(3);
					}
					else if(matcher.group(3).contains("VALEF")){
						Log.d(TAG, "EXTERNAL_HANDLER----------NORMALLLLLLL--------------       FISICOOOOOOO");
						appState.setValeEfectivo(1);
					}
					else if(matcher.group(3).contains("TARJETA DE CREDITO")){
						Log.d(TAG, "EXTERNAL_HANDLER----------TARJETA DE CREDITO--------------");
						appState.setValeEfectivo(4);
					}
					else {
						Log.d(TAG, "EXTERNAL_HANDLER----------NORMALLLLLLL--------------");
						appState.setValeEfectivo(0);
					}
					appState.setFlagtaximetro(1);
					// The pin must parse as an int. Otherwise NumberFormatException stops the
					// handler here, before FIN_SERVICIO is set, although valeEfectivo and
					// flagtaximetro have already changed.
					int unidadpin = Integer.parseInt(appState.getPin());
					Log.i(TAG, "EXTERNAL_HANDLER======================================  "+unidadpin);
					String[] separa = matcher.group(3).split("\\~");
					// APPMOVIL after the first character of the first "~" field sets appmovil to
					// 7; otherwise it is 0.
					if(separa[0].indexOf("APPMOVIL")>0){
					appState.setAppmovil(7);
					}else{
						appState.setAppmovil(0);
					}
					this.VerificaTipoServicio(separa[0]); 
				appState.setFlagfinservicio(4);
				appState.setEstadoUnidad(EstadosUnidad.FIN_SERVICIO);


				}
				else{
					if(!appState.getEstadoUnidad().equals(EstadosUnidad.FIN_SERVICIO)){
					appState.setAppmovil(0);
					appState.setFlagfinservicio(0);
					Log.i(TAG, "EXTERNAL_HANDLER||||||||||||||| DESENTURNADO|||||||||||||||||||||");
					appState.setEstadoUnidad(EstadosUnidad.OCUPADO);
					appState.setFlagicono(2);
					appState.setFlagdistanciaPos(Integer.parseInt(matcher.group(3)));
					Intent changeI = new Intent();
					changeI.putExtra("CMD", C.CAMBIA_COLOR);
					changeI.setAction("MENU");
					context.sendBroadcast(changeI);
					}
				}
				 break;
				 
			// Central state 2 sets LIBRE and icon 1, and reads the distance from group(3).
			case 2 : 
				
				appState.setAppmovil(0);
				Log.i(TAG, "EXTERNAL_HANDLER||||||||||||||| ENTURNADO|||||||||||||||||||||");
				appState.setEstadoUnidad(EstadosUnidad.LIBRE);
				appState.setFlagicono(1);	
				appState.setFlagdistanciaPos(Integer.parseInt(matcher.group(3)));
				Intent changeIcon = new Intent();
				changeIcon.putExtra("CMD", C.CAMBIA_COLOR);
				changeIcon.setAction("MENU");
				context.sendBroadcast(changeIcon);
				 break;
		   	 
		   	// Central state 3 sets OCUPADO and icon 2 unconditionally, even from FIN_SERVICIO.
		   	case 3 :	
		   		appState.setAppmovil(0);
		   		Log.i(TAG, "EXTERNAL_HANDLER||||||||||||||| DESENTURNADO|||||||||||||||||||||");
				appState.setEstadoUnidad(EstadosUnidad.OCUPADO);
				appState.setFlagicono(2);	
				appState.setFlagdistanciaPos(Integer.parseInt(matcher.group(3)));
				Intent changeI = new Intent();
				changeI.putExtra("CMD", C.CAMBIA_COLOR);
				changeI.setAction("MENU");
				context.sendBroadcast(changeI);
				 break;	
		   	
		   	// Skipped while flagNoasignar is 7. The fields are address, name, key, lat, lon, time
		   	// and id; minutes are set to time minus one, so a time field of 10 gives time 10 and
		   	// minutes 9. The fields are refreshed in every state, but only a unit not yet in
		   	// SERVICIO_ACEPTADO opens ADirServicio, sends ACEPTAR_SERVICIO, moves to
		   	// SERVICIO_ACEPTADO and announces it.
		   	case 4:
		   			if(appState.getFlagNoasignar()!=7){
		   					String[] separa1 = matcher.group(3).split("\\~");
	 						appState.setDireccionServicio(separa1[0]);
							appState.setNombreUsuario(separa1[1]);
							appState.setClaveServicio(Integer.parseInt(separa1[2]));
							appState.setServiceLat(separa1[3]);
							appState.setServiceLon(separa1[4]);
							appState.setTiempoServicio(Integer.parseInt(separa1[5]));
							appState.setMinutossservice(appState.getTiempoServicio()-1);
							appState.setIdServicio(Long.parseLong(separa1[6]));
							Log.i(TAG, "EXTERNAL_HANDLER----------------------------------------- "+appState.getIdServicio());
							Log.i(TAG, "EXTERNAL_HANDLER----------------------------------------- "+appState.getIdServicio());
							if (!appState.getEstadoUnidad().equals(EstadosUnidad.SERVICIO_ACEPTADO)) {
								try {
									Intent service = new Intent();
									service.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									service.setClass(context, ADirServicio.class);
									context.startActivity(service);
								} catch (Exception e) {
								e.printStackTrace();
								}
								
								Log.i(TAG, "ssssSSSSSSSSSSSSSSsssssssssssssssssSSSSSSSSSSSSSSSSssssssssssss 33333");
								
								Intent acepta = new Intent();
								acepta.putExtra("CMD", "INTERNO");
								acepta.putExtra("EVENT", MI.ACEPTAR_SERVICIO.name());
								acepta.setAction("CONTROLLER");
								context.sendBroadcast(acepta);
								appState.setEstadoUnidad(EstadosUnidad.SERVICIO_ACEPTADO);
								i.putExtra("CMD", C.SAY);
								i.putExtra("TEXT", "Servicio aceptado ");
								sendIntent("TTS");
							
							Toast.makeText(context, "SERVICIO ACEPTADO", Toast.LENGTH_LONG).show();
							}
							}
					break;
		   	
		   	// The state and icon 3 are set first, so a later failure leaves SERVICIO_ACEPTADO with
		   	// the old service fields. The first two pin characters must parse, and the log reads
		   	// separa[0] to separa[6], so fewer than seven fields throws before any field is
		   	// stored. Here index 5 holds the minutes and time copies them, unlike case 4: a 10
		   	// sets both to 10.
		   	case 5:	
		   		appState.setEstadoUnidad(EstadosUnidad.SERVICIO_ACEPTADO);
		   		appState.setFlagicono(3);
		   		String[] separa = matcher.group(3).split("\\~");
		   		if(matcher.group(3).contains("VALED")){
					Log.e(TAG, "EXTERNAL_HANDLER----------NORMALLLLLLL--------------     DIGITALLLLLLL");
					appState.setValeEfectivo(3);
				}
				else if(matcher.group(3).contains("VALEF")){
					Log.d(TAG, "EXTERNAL_HANDLER----------NORMALLLLLLL--------------       FISICOOOOOOO");
					appState.setValeEfectivo(1);
				}
				else if(matcher.group(3).contains("TARJETA DE CREDITO")){
					Log.d(TAG, "EXTERNAL_HANDLER----------TARJETA DE CREDITO--------------");
					appState.setValeEfectivo(4);
				}
				else {
					Log.d(TAG, "EXTERNAL_HANDLER----------NORMALLLLLLL--------------");
					appState.setValeEfectivo(0);
				}
		   		String PinUnidad = appState.getPin().substring(0,2);
		   		Integer.parseInt(PinUnidad);
		   		if(separa[0].indexOf("APPMOVIL")>0){
					appState.setAppmovil(7);
					}else{
						appState.setAppmovil(0);
					}
				this.VerificaTipoServicio(separa[0]); 
				
				Log.i(TAG, "EXTERNAL_HANDLER/////////////////////////////////////  "+separa[0]+"///////"+separa[1]+"///////"+separa[2]+"///////"+separa[3]+"///////"+separa[4]+"///////"+separa[5]+"///////"+separa[6]+"/////////// "+appState.getAppmovil());
	
				appState.setDireccionServicio(separa[0]);
				appState.setNombreUsuario(separa[1]);
				appState.setClaveServicio(Integer.parseInt(separa[2]));
				appState.setServiceLat(separa[3]);
				appState.setServiceLon(separa[4]);
				appState.setMinutossservice(Integer.parseInt(separa[5]));
				appState.setIdServicio(Long.parseLong(separa[6]));
				appState.setTiempoServicio(appState.getMinutossservice());
			    appState.setNombreenTax(appState.getNombreUsuario());
				ActualizaDir();
				
			 	break;

			// Central state 12 puts the unit in SANCIONADO.
			case 12:
				appState.setAppmovil(0);
				Log.i(TAG, "EXTERNAL_HANDLER||||||||||||||| QRT|||||||||||||||||||||");
				appState.setEstadoUnidad(EstadosUnidad.SANCIONADO);	
				 break;	
				 
			// Central state 15 only resets appmovil and logs.
			case 15:	
				appState.setAppmovil(0);
				Log.i(TAG, "EXTERNAL_HANDLER||||||||||||||| PANICO|||||||||||||||||||||");
				
				 break;	
				 
			// Central state 18 uses the same seven-field layout as case 5 and sets
			// flagAceptacionServicio to 7, without updating the payment type or appmovil. Fewer
			// than seven fields throws at the log line before anything is stored.
			case 18:	
				
				String[] separa2 = matcher.group(3).split("\\~");
				Log.i(TAG, "EXTERNAL_HANDLER/////////////////////////////////////  "+separa2[0]+"///////"+separa2[1]+"///////"+separa2[2]+"///////"+separa2[3]+"///////"+separa2[4]+"///////"+separa2[5]+"///////"+separa2[6]);
				appState.setFlagAceptacionServicio(7);
				appState.setEstadoUnidad(EstadosUnidad.SERVICIO_ACEPTADO);
				appState.setDireccionServicio(separa2[0]);
				appState.setNombreUsuario(separa2[1]);
				appState.setClaveServicio(Integer.parseInt(separa2[2]));
				appState.setServiceLat(separa2[3]);
				appState.setServiceLon(separa2[4]);
				appState.setMinutossservice(Integer.parseInt(separa2[5]));
				appState.setIdServicio(Long.parseLong(separa2[6]));
				appState.setTiempoServicio(appState.getMinutossservice());
			   appState.setNombreenTax(appState.getNombreUsuario());	 
			
				ActualizaDir();
			 	break;
			 	
	     }
	}
		private void VerificaTipoServicio(String direccionservi) {
			
		}
		/**
		 * Asks DIRSERVI receivers to refresh the service data, which the callers store in appState
		 * just before calling this.
		 */
		private void ActualizaDir() {
			Intent actdir = new Intent();
			actdir.putExtra("CMD", C.DATOSSERVI);
			actdir.setAction("DIRSERVI");
			context.sendBroadcast(actdir);	
		}
	/**
	 * Sets the action on the shared intent and broadcasts a copy, so later changes to the shared
	 * intent do not alter a broadcast already handed over.
	 */
	private void sendIntent(String action) {
		i.setAction(action);
		context.sendBroadcast(new Intent(i));
	}
}
