package com.dranonor.radioloco.comercial;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;

import com.dranonor.radioloco.RLPlus;
import com.dranonor.radioloco.services.SLocation;
import com.dranonor.radioloco.services.STextToSpeech;
import com.dranonor.tablet.R;

/**
 * Opening screen of the commercial section. Siguiente routes by appState.getPais(): "Mexico" to
 * AMenuMexico, "Panama" and anything else to AMenu, as in AInstrucciones.
 */
public class APantallaInicial extends Activity{
//Esta clase detecta el pais del taxista y dependiendo del pais
	//Se redirige hacia el menu principal del pais.
	
	//Variables Globales
	private RLPlus appState;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
	
		//Se genera una instancia de la clase Contexto.
		Context contexto=getApplicationContext();
		// The cast holds only while the application class is RLPlus; otherwise onCreate throws
		// ClassCastException.
		appState = ((RLPlus)contexto);
		
		//Se adiciona la Barra de Titulo Superior Personalizada.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		// requestWindowFeature throws if called after the content is set, and setFeatureInt needs
		// the content in place, so keep this order.
		setContentView(R.layout.screen_comercial_init);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.barratitle);
		
		Log.i("PantallaInicial", "El pais es: "+appState.getPais()+"");
				
		}
				
	//Metodo para redireccionar al menu principal
	public void Siguiente(View v)
	{
		Log.i("PantallaInicial", "``````````  El Pais Seleccionado es: "+appState.getPais()+"");
		
		// Comparisons are exact and case sensitive, so "mexico" falls through to AMenu. A null
		// country throws on equals, and the catch also opens AMenu.
		try
		//Valido el tipo de pais que llegue
		{
			if(appState.getPais().equals("Mexico"))
			{
				Log.i("PantallaInicial", "------------MEXICO ------------------");
				Intent volver = new Intent();
				// Started from the application context, which has no task, so
				// FLAG_ACTIVITY_NEW_TASK is required.
				volver.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				volver.setClass(getApplicationContext(), AMenuMexico.class);
				this.getApplicationContext().startActivity(volver);
				this.finish();	
			}
			else if(appState.getPais().equals("Panama"))
			{
			
				Log.i("PantallaInicial", "++++++++++++++PANAMA+++++++++++++++++");
				Intent volver = new Intent();
				volver.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				volver.setClass(getApplicationContext(), AMenu.class);
				this.getApplicationContext().startActivity(volver);
				this.finish();	
			}
			else
			{
				Log.i("PantallaInicial", "++++++++++++++COLOMBIA+++++++++++++++++");
				Intent volver = new Intent();
				volver.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				volver.setClass(getApplicationContext(), AMenu.class);
				this.getApplicationContext().startActivity(volver);
				this.finish();	
			}
		}
		catch(Exception e)
		{
			//Si ocurre algun error redirecciono al menu de Colombia
			e.printStackTrace();
			Intent volver = new Intent();
			volver.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			volver.setClass(getApplicationContext(), AMenu.class);
			this.getApplicationContext().startActivity(volver);
			this.finish();	
		}	
	}
	
	//Detecto las teclas que se presionan
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
	   switch (keyCode)
	   {
	      // Back is consumed by returning true; the screen closes only through SI.
	      case KeyEvent.KEYCODE_BACK:
	         AlertDialog.Builder alert = new AlertDialog.Builder(APantallaInicial.this);
	         alert.setTitle("CERRAR APLICACION...");
	         alert.setMessage("¿Confirma que desea Salir...?");
	         alert.setPositiveButton("SI", new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int which) {
	            	Log.i("Dialogos", "Confirmacion Aceptada.");
	            	// Both services are stopped before finishing, so exiting here also ends speech
	            	// and location.
	            	stopService(new Intent(APantallaInicial.this,STextToSpeech.class));	            	
	            	stopService(new Intent(APantallaInicial.this,SLocation.class));
	            	
	            	finish();	
	            }
	         });
	         alert.setNegativeButton("NO", new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int which) {
	               Log.i("Dialogos", "Confirmacion Cancelada.");
	               dialog.cancel();
	            }
	         });
	         alert.show();
	      return true;
	
	   }   
	   // Other keys keep the default handling.
	   return super.onKeyDown(keyCode, event);
	}
	
	public void onStart(){
    	super.onStart();    		
    	Log.i("COMERCIAL ", "Inicio On Create");	
    }
	
	@Override
	public void onResume() {	
		super.onResume();		
		
	}
	
	@Override
	protected void onPause() 
	{
		super.onPause();
		
		
	}

}
