/*
 * Screen where the user sets how to work: a listen option (barrio or direccion), a display option
 * (alertas or cuadros) and a distance chosen in a spinner. onCreate restores all three from the
 * RLPlus application state. The radio-button handlers write each change back to that state as soon
 * as it is made. The distance is stored and sent only when confirmed in ConfirmaModo, which builds
 * a pipe-separated frame and broadcasts it on the COM action within this package before closing.
 * Help only shows a dialog, and OnClickZonas and OnClickPos only log the PIN.
 */
package com.dranonor.radioloco.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.dranonor.radioloco.C;
import com.dranonor.radioloco.RLPlus;
import com.dranonor.tablet.R;

import java.util.Timer;

public class AWorkMode extends Activity {	
	private RadioButton esbarrio, esdireccion;
	private RadioButton alertas, cuadros;
	private TextView titulo;
	private RLPlus appState;
	private int flagpostulados;
	private int flagzonas;
	private int flagModo;
	private Spinner ListaDistancia;
	private Button confirmar;
	/**
	 * Filled by the spinner listener with the selected item's text; ConfirmaModo reads its first
	 * space-separated word as the distance.
	 */
	private String DistanciaEscojida;
	private String ModoTrabajo;
	private int PinUnidadint;
	private int pinunidad;
	private String ZonasYpostulados;
    private int contador;
    boolean enProgreso;
	Handler handler;
	Timer timer;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		appState=((RLPlus)getApplicationContext());
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		this.setContentView(R.layout.mododetrabajo);		
		this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.barratitle);
		titulo=(TextView) findViewById(R.id.titulo);
		ListaDistancia=(Spinner)findViewById(R.id.distancia);
		esbarrio=(RadioButton) findViewById(R.id.esbarrio);
		esdireccion=(RadioButton) findViewById(R.id.esdireccion);
		alertas=(RadioButton) findViewById(R.id.alertas);
		cuadros=(RadioButton) findViewById(R.id.cuadros);
		confirmar=(Button) findViewById(R.id.confirmar);
		handler=new Handler(); 
		ListaDistancia.setOnItemSelectedListener(new OnItemSelectedListener() {
			   
	  	    public void onItemSelected(AdapterView<?> parent, View view, int position,long id) {
	  			DistanciaEscojida=ListaDistancia.getSelectedItem().toString();
	  		}
	  		   
	  	    public void onNothingSelected(AdapterView<?> parent) {
	  		}
	  	});
		
		
		DisplayMetrics metrics = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int alto=metrics.heightPixels;
		int ancho=metrics.widthPixels;
		int densidad=metrics.densityDpi;
		int ancho2=getWindowManager().getDefaultDisplay().getWidth();
		int alto2=getWindowManager().getDefaultDisplay().getHeight();
		// Smaller text on small, low-density screens
		if (ancho2>480||alto2>320||densidad>160){			
		}else{
		titulo.setTextSize(TypedValue.COMPLEX_UNIT_PX,20);
		esbarrio.setTextSize(TypedValue.COMPLEX_UNIT_PX,15);
		esdireccion.setTextSize(TypedValue.COMPLEX_UNIT_PX,15);
		alertas.setTextSize(TypedValue.COMPLEX_UNIT_PX,15);
		cuadros.setTextSize(TypedValue.COMPLEX_UNIT_PX,15);
		confirmar.setTextSize(TypedValue.COMPLEX_UNIT_PX,15);	
		}
		// The first two characters of the PIN are parsed separately from the whole PIN; a PIN
		// shorter than two characters or not fully numeric throws here, outside any try block.
		String PinUnidad=appState.getPin().substring(0,2);
		PinUnidadint=Integer.parseInt(appState.getPin());
		pinunidad=Integer.parseInt(PinUnidad);	
		// Only the prefix value 20 changes the barrio label; other prefixes keep the layout text.
		if(pinunidad==20){
			esbarrio.setText("Escuchar Colonia");
		}
		
		try{
		// Zones and postulated services are enabled only for these PIN ranges
	     if(PinUnidadint>=125301&&PinUnidadint<=133099||PinUnidadint>=138501&&PinUnidadint<=147199){
		ZonasYpostulados="habilitado";		
	}else{
		ZonasYpostulados="deshabilitado";
	}
	     if(ZonasYpostulados==null){
	 		ZonasYpostulados="deshabilitado";
	 	}
		 Log.i("Tomas","---------------------------------------------  "+ZonasYpostulados);
		}catch (Exception e) {
			e.printStackTrace();
		}
		
		try{
			// Maps the stored distance to a spinner position: 500, 1000, 1500, 2000 and 3000 give
			// positions 0 to 4, and any other value also selects position 4.
			if(appState.getFlagdistanciaPos()==500){
			ListaDistancia.setSelection(0);	
			}else if(appState.getFlagdistanciaPos()==1000){
				ListaDistancia.setSelection(1);	
			}else if(appState.getFlagdistanciaPos()==1500){
				ListaDistancia.setSelection(2);	
			}else if(appState.getFlagdistanciaPos()==2000){
				ListaDistancia.setSelection(3);	
			}else if(appState.getFlagdistanciaPos()==3000){
				ListaDistancia.setSelection(4);	
			}else{ListaDistancia.setSelection(4);}
		}catch (Exception e) {
			e.printStackTrace();
		}
		
		// flagEscucha 0 checks barrio; any other value checks direccion.
		if(appState.getFlagEscucha()==0){
			esbarrio.setChecked(true);
			esdireccion.setChecked(false);
		}else{
			esbarrio.setChecked(false);
			esdireccion.setChecked(true);
		}
		// Only modovisualizar 7 selects alertas; every other value, including 0, selects cuadros.
		if(appState.getModovisualizar()==7){
			alertas.setChecked(true);
			cuadros.setChecked(false);
		}else{
			alertas.setChecked(false);
			cuadros.setChecked(true);
		}	
		Log.i("Modo Trabajo", "_________________________"+appState.getModovisualizar()+"++++++++"+appState.getFlagpostulado()+"-------------------  "+appState.getFlagzona());
	}	
		
	public void Help(View v){		
			final AlertDialog.Builder helpzonas=new AlertDialog.Builder(this);
			helpzonas.setTitle("¿Como quiero Trabajar");
			helpzonas.setMessage(R.string.Help);
			helpzonas.setPositiveButton("ENTENDIDO", new DialogInterface.OnClickListener() {				
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			helpzonas.show();			
		}
	
	public void OnClickZonas(View v){
		Log.i("Tomas","*************"+PinUnidadint);	
	}
	
	public void OnClickPos(View v){
		Log.i("Tomas","*************"+PinUnidadint);
	}
	
	/**
	 * Both branches give the same result, so the click always checks barrio, unchecks direccion
	 * and stores flagEscucha 0 for the next onCreate.
	 */
	public void OnClickesBarrio(View v){
		if(appState.getFlagEscucha()==0){
			esbarrio.setChecked(true);
			esdireccion.setChecked(false);
		}else{
			esbarrio.setChecked(true);
			esdireccion.setChecked(false);
		}
		appState.setFlagEscucha(0);		
	}
	/**
	 * Mirror of OnClickesBarrio: always checks direccion and stores flagEscucha 1.
	 */
	public void OnClickesDireccion(View v){
		if(appState.getFlagEscucha()==0){
			esdireccion.setChecked(true);
			esbarrio.setChecked(false);
		}else{
			esdireccion.setChecked(true);
			esbarrio.setChecked(false);
		}
		appState.setFlagEscucha(1);
	}
	/**
	 * Always checks alertas and stores 7, the value onCreate tests to restore alertas.
	 */
	public void OnClickesAlertas(View v){
		if(appState.getModovisualizar()==0){
			alertas.setChecked(true);
			cuadros.setChecked(false);
		}else{
			alertas.setChecked(true);
			cuadros.setChecked(false);
		}
		appState.setModovisualizar(7);
	}
	
	/**
	 * Always checks cuadros and stores 0, which onCreate treats as cuadros.
	 */
	public void OnClickesCuadros(View v){
		if(appState.getModovisualizar()==7){
			cuadros.setChecked(true);
			alertas.setChecked(false);
		}else{
			cuadros.setChecked(true);
			alertas.setChecked(false);
		}
		appState.setModovisualizar(0);
	}
	
	/**
	 * The dialog only shows the pending distance; nothing is saved or sent until Ok is pressed,
	 * and dismissing it leaves the stored distance unchanged.
	 */
	public void ConfirmaModo(View v){
		final AlertDialog.Builder confirma=new AlertDialog.Builder(this);
		confirma.setTitle("MODO DE TRABAJO");
			confirma.setMessage("Trabajo por Postulados a: "+DistanciaEscojida);
			confirma.setPositiveButton("Ok", new DialogInterface.OnClickListener() {				
				public void onClick(DialogInterface dialog, int which) {	
					
					// For an item whose text starts with "1000 ", splited[0] is "1000". It must be
					// an integer or parseInt throws, and the stored value lets the next onCreate
					// select the matching position.
					String[] splited=DistanciaEscojida.split(" ");  
					Log.i("Tomas", " -------------------------------------------------   "+splited[0]);
					appState.setFlagdistanciaPos(Integer.parseInt(splited[0]));
					// With PIN 130000 and distance 1000, the frame is "{130000g|0|1|1000|"
					// followed by the GPS text from appState and a closing "}".
					ModoTrabajo="{"+appState.getPin()+"g|0|1|"+splited[0]+"|"+appState.getTramaGPS()+"}";
					Intent modo=new Intent();
				    modo.putExtra("CMD",C.SEND);
				    modo.putExtra("DATA", ModoTrabajo);
				    modo.setAction("COM");
				    // setPackage limits delivery to receivers in this app.
				    modo.setPackage(getPackageName());
				    getApplicationContext().sendBroadcast(modo);
				    finish();
				}
			});
			confirma.show();		
	}	
}
