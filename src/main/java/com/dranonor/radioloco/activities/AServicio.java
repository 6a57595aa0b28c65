/*
 * Shows an incoming service with a large countdown and lets the user accept it. onCreate starts a
 * one-second Timer whose task posts progreso to the main thread through handler. progreso advances
 * the app-wide timeAcepta counter, updates the countdown, broadcasts spoken cues on the TTS action
 * and closes the screen once that counter reaches 15. AceptaServicio stops the timer, saves the
 * service and notifies the controller before closing.
 */
package com.dranonor.radioloco.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.dranonor.radioloco.C;
import com.dranonor.radioloco.EstadosUnidad;
import com.dranonor.radioloco.MI;
import com.dranonor.radioloco.RLPlus;
import com.dranonor.radioloco.bd.DBController2;
import com.dranonor.tablet.R;

import java.util.Timer;
import java.util.TimerTask;

public class AServicio extends Activity{
	private static final String TAG = "RLPlus";
	private final static String module = "SERVICE";
	private RLPlus appState;
	private DBController2 db;
	TextView regresiva;
	boolean enProgreso;
	/**
	 * contador2 starts at 15 and is decremented before it is displayed, so the first tick shows
	 * 14.
	 */
	int contador,contador2=15;
	Handler handler;
	Timer timer;
	private int tamanoregresiva;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		this.setContentView(R.layout.servicioasignado);
		this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.barratitle);
		appState=((RLPlus)getApplicationContext());
		handler=new Handler();	
		regresiva=(TextView) findViewById(R.id.regresiva);	
		Timer();
		try{
			db = new DBController2(this);
		}catch (Exception e) {
			e.printStackTrace();
		}
		DisplayMetrics metrics = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// Digit size is a quarter of the screen width in pixels, e.g. 120 px on a 480-pixel-wide
		// display.
		int tamanoletra=(metrics.widthPixels/4);
		regresiva.setTextSize(TypedValue.COMPLEX_UNIT_PX,tamanoletra);	
		
		
	}
	
	public void AceptaServicio(View v){
		Log.i(TAG,"SERVICE"+"Se preciono el boton");
		appState.setEstadoUnidad(EstadosUnidad.SERVICIO_ACEPTADO);
		String Servicio;
		// The three parts are joined with no separator; the same text is stored in the database
		// with origin EXTERNO and also kept in appState.
		Servicio="SERV. NORMAL: "+appState.getDireccionServicio()+appState.getNombreUsuario()+appState.getTiempoServicio();
		db.insertService(Servicio, "EXTERNO");
		appState.setServicioSave(Servicio);
		Intent i1=new Intent();
		i1.setAction("CONTROLLER");
		i1.putExtra("CMD", "INTERNO");
		i1.putExtra("EVENT",MI.ACEPTAR_SERVICIO.name());
		sendBroadcast(i1);
		appState.setTiposervicio(1);
		appState.setAlfrente(false);
		appState.setFlagicono(3);
		// Cancelling keeps the timer from firing more ticks after acceptance.
		timer.cancel();
		Log.i(TAG,"SERVICE"+"Se fue para alla");
		db.close();
		finish();
	}
	
	public void Timer(){
		enProgreso=true;
		TimerTask tarea=new TimerTask() {
			@Override
			public void run() {
				// TimerTask runs on the Timer's background thread, so the UI work is posted to
				// handler, which was created on the main thread in onCreate.
				handler.post(new Runnable() {					
					public void run() {
						progreso();
					}
				});
				if(!enProgreso)timer.cancel();				
			}
		};
		timer=new Timer();
		// First tick after one second, then one tick per second.
		timer.schedule(tarea, 1000, 1000);
	}
	
	public void progreso(){
		Intent intent=new Intent();
		contador++;
		contador2--;
		// The counter lives in appState rather than in this activity, and this class never resets
		// it; every cue check below reads that shared value.
		appState.setTimeAcepta(appState.getTimeAcepta()+1);
		Log.i(TAG,"SERVICECONTADOR: "+" "+appState.getTimeAcepta());
		regresiva.setText(""+contador2);
		if(appState.getTimeAcepta()==4){
			intent.setAction("TTS");
			intent.putExtra("CMD",C.SAY);
			intent.putExtra("TEXT","Le " +
					"quedan diez segundos");
			sendBroadcast(intent);
		}
		if(appState.getTimeAcepta()==10){
			intent.setAction("TTS");
			intent.putExtra("CMD",C.SAY);
			intent.putExtra("TEXT","5");
			sendBroadcast(intent);
		}
		if(appState.getTimeAcepta()==11){
			intent.setAction("TTS");
			intent.putExtra("CMD",C.SAY);
			intent.putExtra("TEXT","4");
			sendBroadcast(intent);
		}
		if(appState.getTimeAcepta()==12){
			intent.setAction("TTS");
			intent.putExtra("CMD",C.SAY);
			intent.putExtra("TEXT","3");
			sendBroadcast(intent);
		}
		if(appState.getTimeAcepta()==13){
			intent.setAction("TTS");
			intent.putExtra("CMD",C.SAY);
			intent.putExtra("TEXT","2");
			sendBroadcast(intent);
		}
		if(appState.getTimeAcepta()==14){
			intent.setAction("TTS");
			intent.putExtra("CMD",C.SAY);
			intent.putExtra("TEXT","1");
			sendBroadcast(intent);
		}		
		// Using >= rather than == still closes the screen if the shared counter is already past
		// 15.
		if(appState.getTimeAcepta()>=15){
			contador=0;
			timer.cancel();
			onDestroy();
			finish();
			enProgreso=false;
			Log.i(TAG,"SERVICETERMINOOOOOOOOOOOO: "+" ");				
		}			
	}	
	
	@Override
	public void onDestroy(){		
		timer.cancel();
		finish();
		super.onDestroy();
	}
}
