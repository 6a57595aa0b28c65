/*
 * Instructions screen of the commercial section. onCreate binds the application object as RLPlus
 * and installs the layout under a custom title bar. Atras routes by appState.getPais(): "Mexico"
 * opens AMenuMexico, and every other value opens AMenu. The back key asks for confirmation; on SI
 * it stops the speech and location services and closes the screen.
 */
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

public class AInstrucciones extends Activity {
	//Esta clase detecta el pais del taxista y dependiendo del pais
	//Se redirige hacia el menu principal del pais.
	
	//Variables Globales
	private RLPlus appState;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
	
		//Se genera una instancia de la clase Contexto.
		Context contexto=getApplicationContext();
		// The cast requires the app's Application class to be RLPlus; any other class throws
		// ClassCastException here.
		appState = ((RLPlus)contexto);
		
		//Se adiciona la Barra de Titulo Superior Personalizada.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.screen_comercial_instrucciones);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.barratitle);
		
				
	}
	
	//Metodo para redireccionar al menu principal
	public void Atras(View v)
	{
		// If getPais() returns null, the equals call throws NullPointerException, and the catch
		// below still sends the driver to AMenu.
		try
		//Valido el tipo de pais que llegue
		{
			if(appState.getPais().equals("Mexico"))
			{
				Log.i("PantallaInicial", "------------MEXICO ------------------");
				Intent volver = new Intent();
				// NEW_TASK is needed because startActivity is called on the application context
				// rather than on this Activity.
				volver.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				volver.setClass(getApplicationContext(), AMenuMexico.class);
				this.getApplicationContext().startActivity(volver);
				// Finishing removes this screen from the back stack, so going back from the menu
				// does not return here.
				this.finish();				
			}
			else if(appState.getPais().equals("Panama"))
			{
			
				Log.i("PantallaInicial", "++++++++++++++PANAMA+++++++++++++++++");
				Intent volver = new Intent();
				volver.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// Panama goes to the same AMenu as the default branch; only the log line differs.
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
	      // Returning true consumes the back press, so the screen stays open until the user
	      // answers the dialog.
	      case KeyEvent.KEYCODE_BACK:
	         AlertDialog.Builder alert = new AlertDialog.Builder(AInstrucciones.this);
	         alert.setTitle("CERRAR APLICACION...");
	         alert.setMessage("¿Confirma que desea Salir...?");
	         alert.setPositiveButton("SI", new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int which) {
	            	Log.i("Dialogos", "Confirmacion Aceptada.");
	            	// Started services keep running after an activity finishes, so both are
	            	// stopped before the screen closes.
	            	stopService(new Intent(AInstrucciones.this,STextToSpeech.class));	            	
	            	stopService(new Intent(AInstrucciones.this,SLocation.class));
	            	
	            	finish();	
	            }
	         });
	         alert.setNegativeButton("NO", new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int which) {
	               Log.i("Dialogos", "Confirmacion Cancelada.");
	               // Cancelling only closes the dialog and leaves this screen open.
	               dialog.cancel();
	            }
	         });
	         alert.show();
	      return true;
	
	   }   
	   return super.onKeyDown(keyCode, event);
	}
	
	public void onStart(){
    	super.onStart();
    	Log.i("COMERCIAL ", "Inicio On Create");
    }
	
	/**
	 * Nothing is added on resume or pause; Android still requires the superclass calls.
	 */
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
