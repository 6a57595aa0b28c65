/*
 * Lets a user photograph nine registration documents and mail them as one message. Each capture
 * button creates an empty file with a fixed name in one shared folder under the public Downloads
 * directory. It then hands that file's URI to the camera app, which writes the picture there. The
 * send button shows a spinner, and five seconds later it shows a terms dialog. Accepting checks
 * that all nine raw captures are non-empty; BorrarYComprimir then writes downscaled copies under
 * shorter names, deletes the raws and opens a mail chooser with the copies attached, or the
 * missing documents are listed instead. The file names used in onClick, in the terms handler and
 * in BorrarYComprimir must stay in step.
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

/**
 * One screen with one button per registration document. Each button captures a photo into a fixed
 * file, and the send button checks that all nine captures exist and are not empty, shows the
 * terms and mails the compressed copies.
 */
public class AMenuMexico extends Activity implements android.view.View.OnClickListener
{
	/**
	 * Shared application object. The send flow stores the device id in it and reads it back,
	 * together with getCedula, into the mail text. BuscaCiudad reads the location from it.
	 */
	private RLPlus appState;
	/**
	 * Nine capture buttons, one per document, plus send and instructions. onClick tells them apart
	 * by view id, not by these fields.
	 */
	private ImageButton cedula,cedula2,domicilio,tarjeton,tarjeton2,fotou,seguro,tcirculacion,fotov,enviar,instrucciones;
	/**
	 * Ends with a slash, so file names are appended directly. Every path in the class, including
	 * the literal paths in the terms handler, points into this one folder.
	 */
	private final String ruta_fotos = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)+ "/Taxis Libres Doc/";
	/**
	 * Directory handle only; onCreate calls mkdirs on it so the folder exists before the first
	 * capture placeholder is created.
	 */
	private File file = new File(ruta_fotos);
	/**
	 * Ciudad is assigned only by BuscaCiudad; until then string concatenation puts "null" into the
	 * mail text. The mensaje fields hold one line per document and are rebuilt on every failed
	 * check.
	 */
	private String Ciudad,mensaje="",mensaje2="",mensaje3="",mensaje4="",mensaje5="",mensaje6="",mensaje7="",mensaje8="",mensaje10="";
	/**
	 * Created while the activity is constructed on the main thread, so runnables posted to it run
	 * on the UI thread even when a worker thread posts them.
	 */
	private	Handler processdialod = new Handler();
	/**
	 * Set by ProcessDialog and dismissed by the delayed terms task; it stays null until send is
	 * first pressed.
	 */
	private ProgressDialog progDailog = null;

	/** Called when the activity is first created. */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A window feature must be requested before setContentView, and setFeatureInt must come
		// after it to apply the custom title layout.
		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.menu_comercial_mexico);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.barratitle);
		appState = ((RLPlus)getApplicationContext());
		// If any lookup returns null, the NullPointerException from setOnClickListener lands in
		// the catch. The remaining listeners and the mkdirs call are then skipped.
		try{
			cedula	        = (ImageButton)this.findViewById(R.id.btnife);
			cedula2	        = (ImageButton)this.findViewById(R.id.btnife2);
			domicilio 	    = (ImageButton)this.findViewById(R.id.btndomicilio);
			tarjeton	    = (ImageButton)this.findViewById(R.id.btntarjeton);
			tarjeton2	    = (ImageButton)this.findViewById(R.id.btntarjeton2);				
			fotou	        = (ImageButton)this.findViewById(R.id.btnfotou);
			seguro	        = (ImageButton)this.findViewById(R.id.btnseguro);
			tcirculacion	= (ImageButton)this.findViewById(R.id.btntcirculacion);				
			fotov	        = (ImageButton)this.findViewById(R.id.btnfotov);				
			enviar	        = (ImageButton)this.findViewById(R.id.btnsend);
			instrucciones	= (ImageButton)this.findViewById(R.id.btninstruc);

			domicilio.setOnClickListener(this);
			cedula.setOnClickListener(this);
			cedula2.setOnClickListener(this);
			tarjeton.setOnClickListener(this);
			tarjeton2.setOnClickListener(this);				
			fotou.setOnClickListener(this);
			seguro.setOnClickListener(this);				
			tcirculacion.setOnClickListener(this);
			fotov.setOnClickListener(this);				
			enviar.setOnClickListener(this);
			instrucciones.setOnClickListener(this);	

		// Creates the folder and any missing parents; the false result when it already exists is
		// ignored.
		file.mkdirs();
		}catch(Exception e){e.printStackTrace();}		
	}

	/**
	 * Asks for confirmation. SI stops the speech, socket, controller and timer services and closes
	 * this screen, while NO only closes the dialog.
	 */
	public void onLogoutClicked(View v)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("CERRAR APLICACION...");
		builder.setMessage("¿Confirma que desea Salir...?");
		builder.setPositiveButton("SI",new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog,int which)
			{
				Log.i("Dialogos", "Confirmacion Aceptada.");
	            stopService(new Intent(AMenuMexico.this,STextToSpeech.class));	            
	            stopService(new Intent(AMenuMexico.this, SSocketTCP.class));
	            stopService(new Intent(AMenuMexico.this, Controller.class));
	            stopService(new Intent(AMenuMexico.this,STemporizador.class));	            	            	            
				finish();
			}
		});
		builder.setNegativeButton("NO",new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog,int which)
			{
				Log.i("Dialogos", "Confirmacion Cancelada.");
				dialog.cancel();
			}
		});
		builder.show();
	} 	
	
	  @Override
	  public boolean onKeyDown(int keyCode,KeyEvent event)  
	  {
	    // Only the back key is intercepted; every other key goes to the default handling.
	    boolean Rta = false;
	    switch(keyCode)
	    {
	      case KeyEvent.KEYCODE_BACK:
	     		AlertDialog.Builder builder = new AlertDialog.Builder(this);
	     		builder.setTitle("CERRAR APLICACION...");
	     		builder.setMessage("¿Confirma que desea Salir...?");
	     		builder.setPositiveButton("SI",new DialogInterface.OnClickListener()
	     		{
	     			public void onClick(DialogInterface dialog,int which)
	     			{
	     				Log.i("Dialogos", "Confirmacion Aceptada.");
	     				// On back, the speech and location services are stopped. The logout button
	     				// stops the speech and timer services instead; both stop the link.
	     	            stopService(new Intent(AMenuMexico.this,STextToSpeech.class));
	     	            stopService(new Intent(AMenuMexico.this, SSocketTCP.class));
	     	            stopService(new Intent(AMenuMexico.this, Controller.class));
	     	            stopService(new Intent(AMenuMexico.this,SLocation.class));	     	            
	     				finish();
	     			}
	     		});
	     		builder.setNegativeButton("NO",new DialogInterface.OnClickListener()
	     		{
	     			public void onClick(DialogInterface dialog,int which)
	     			{
	     				Log.i("Dialogos", "Confirmacion Cancelada.");
	     				dialog.cancel();
	     			}
	     		});
	     		builder.show();
	        // Returning true marks the back press as handled, so the activity is not finished
	        // while the question is open; only SI finishes it.
	        Rta = true;
	    	break;
	      default:
	        Rta = super.onKeyDown(keyCode,event);
	    	break;
	    }
	    return Rta;
	  }
	
	/*****************************************/
	/************* Ciclo de Vida  ************/
	/*****************************************/
	@Override
	public void onStart() 
	{    
		super.onStart();
		// Only logs; no state is set up here.
		Log.i("COMERCIAL ","Inicio On Create");
	}

	@Override
	public void onResume() 
	{    
		super.onResume();
	}

	@Override
	protected void onPause() 
	{
		super.onPause();
	}

	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
		// A null token removes every pending callback, including the delayed terms task, so it
		// cannot try to show a dialog on a destroyed activity.
		processdialod.removeCallbacksAndMessages(null);
	}

	@Override
	public void onClick(View v) 
	{
		// Each branch compares the clicked view's id with the id of a freshly looked-up view, and
		// the first match wins. The capture branches differ only in the file name and the log
		// text.
		if (v.getId() == findViewById(R.id.btnseguro).getId()) 
		{	
			//**Abrimos la camara para tomar la foto del Seguro**//
			Log.i("Comercial", " Se Pulsa el Boton de Seguro");
			// The raw capture name ends in "1". BorrarYComprimir later writes the copy without it,
			// so Seguro1.jpg becomes Seguro.jpg.
			String file = ruta_fotos+"Seguro1" +".jpg";
			File mi_foto = new File( file );
			try 
			{
				// Creates the empty placeholder only when the file is absent, and an earlier
				// capture is left in place. An IOException, for example when the folder is
				// missing, is only logged and the camera is still launched.
				mi_foto.createNewFile();
			} 
			catch (IOException ex) 
			{
				Log.e("ERROR ", "Error:" + ex);
			}
			Uri uri = Uri.fromFile( mi_foto );
			Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,uri);
			startActivityForResult(cameraIntent, 0);				
		}
		else if (v.getId() == findViewById(R.id.btntcirculacion).getId()) 
		{	
			//**Abrimos la camara para tomar la foto de la Tarjeta de Circulacion**//
			Log.i("Comercial", " Se Pulsa el Boton de Tarjeta de circulacion");
			String file = ruta_fotos+"Tarjeta de Circulacion1" +".jpg";
			File mi_foto = new File( file );
			try 
			{
				mi_foto.createNewFile();
			} 
			catch (IOException ex) 
			{
				Log.e("ERROR ", "Error:" + ex);
			}
			Uri uri = Uri.fromFile( mi_foto );
			Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,uri);
			startActivityForResult(cameraIntent, 0);				
		}		
		else if (v.getId() == findViewById(R.id.btnfotov).getId()) 
		{	
			//**Abrimos la camara para tomar la foto del Vehiculo**//
			Log.i("Comercial", " Se Pulsa el Boton de Foto del vehiculo");
			String file = ruta_fotos+"Foto Vehiculo1" +".jpg";
			File mi_foto = new File( file );
			try 
			{
				mi_foto.createNewFile();
			} 
			catch (IOException ex) 
			{
				Log.e("ERROR ", "Error:" + ex);
			}
			Uri uri = Uri.fromFile( mi_foto );
			Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,uri);
			startActivityForResult(cameraIntent, 0);				
		}				
		else if (v.getId() == findViewById(R.id.btnife).getId()) 
		{	
			//**Abrimos la camara para tomar la foto de la Cedula**//
			Log.i("Comercial", " Se Pulsa el Boton de Cedula");
			// "IFE1" is the side the missing-document list calls Cara A. Its copy is written as
			// IFE.jpg.
			String file = ruta_fotos+ "IFE1" + ".jpg";
			File mi_foto = new File( file );
			try 
			{
				mi_foto.createNewFile();
			} 
			catch (IOException ex) 
			{
				Log.e("ERROR ", "Error:" + ex);
			}
			Uri uri = Uri.fromFile( mi_foto );
			Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,uri);
			startActivityForResult(cameraIntent, 0);				
		}				
		else if (v.getId() == findViewById(R.id.btnife2).getId()) 
		{	
			//**Abrimos la camara para tomar la foto de la Cedula**//
			Log.i("Comercial", " Se Pulsa el Boton de Cedula2");
			// Back side of the same document. The raw name is IFE12.jpg and the copy is written as
			// IFE2.jpg, so the "1" drops from the middle, not from the end.
			String file = ruta_fotos+ "IFE12" + ".jpg";
			File mi_foto = new File( file );
			try 
			{
				mi_foto.createNewFile();
			} 
			catch (IOException ex) 
			{
				Log.e("ERROR ", "Error:" + ex);
			}
			Uri uri = Uri.fromFile( mi_foto );
			Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,uri);
			startActivityForResult(cameraIntent, 0);				
		}				
		else if (v.getId() == findViewById(R.id.btndomicilio).getId()) 
		{	
			//**Abrimos la camara para tomar la foto del Domicilio**//
			Log.i("Comercial", " Se Pulsa el Boton de Comprobante Domicilio");
			String file = ruta_fotos+"Comprobante Domicilio1" +".jpg";
			File mi_foto = new File( file );
			try 
			{
				mi_foto.createNewFile();
			} 
			catch (IOException ex) 
			{
				Log.e("ERROR ", "Error:" + ex);
			}
			Uri uri = Uri.fromFile( mi_foto );
			Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,uri);
			startActivityForResult(cameraIntent, 0);				
		}				
		else if (v.getId() == findViewById(R.id.btntarjeton).getId()) 
		{	
			//**Abrimos la camara para tomar la foto del Tarjeton**//
			Log.i("Comercial", " Se Pulsa el Boton Tarjeton");
			String file = ruta_fotos+"Tarjeton1" +".jpg";
			File mi_foto = new File( file );
			try 
			{
				mi_foto.createNewFile();
			} 
			catch (IOException ex) 
			{
				Log.e("ERROR ", "Error:" + ex);
			}
			Uri uri = Uri.fromFile( mi_foto );
			Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,uri);
			startActivityForResult(cameraIntent, 0);				
		}	
		else if (v.getId() == findViewById(R.id.btntarjeton2).getId()) 
		{	
			//**Abrimos la camara para tomar la foto del Tarjeton**//
			Log.i("Comercial", " Se Pulsa el Boton de Tarjeton2");
			// Tarjeton12.jpg pairs with the copy Tarjeton2.jpg in the same way as the second IFE
			// side.
			String file = ruta_fotos+"Tarjeton12" +".jpg";
			File mi_foto = new File( file );
			try 
			{
				mi_foto.createNewFile();
			} 
			catch (IOException ex) 
			{
				Log.e("ERROR ", "Error:" + ex);
			}
			Uri uri = Uri.fromFile( mi_foto );
			Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,uri);
			startActivityForResult(cameraIntent, 0);				
		}				
		else if (v.getId() == findViewById(R.id.btnfotou).getId()) 
		{	
			Log.i("Comercial", " Se Pulsa el Boton de Foto Usuario");
			//**Abriremos la camara para tomar la foto del rostro del Conductor**//
			String file = ruta_fotos+"Foto Usuario1" +".jpg";
			File mi_foto = new File( file );
			try 
			{
				mi_foto.createNewFile();
			} 
			catch (IOException ex) 
			{
				Log.e("ERROR ", "Error:" + ex);
			}
			Uri uri = Uri.fromFile( mi_foto );
			Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,uri);
			startActivityForResult(cameraIntent, 0);				
		}	
		
		//Verifica que lo documentos esten completos
		else if (v.getId() == findViewById(R.id.btnsend).getId()) 
		{	
			try {
				// Runs on the UI thread before the worker starts, so progDailog is already set
				// when the delayed task dismisses it.
				ProcessDialog();
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			// The worker thread only posts; the posted task runs on the main looper through
			// processdialod, which is what lets it build dialogs.
			new Thread(new Runnable()   
			{  
				@Override    
				public void run()    
				{  
		            // The terms dialog appears 5000 ms after the send button is pressed, unless
		            // the screen is destroyed meanwhile (onDestroy removes the task).
		            processdialod.postDelayed(new Runnable()   
		            {  
		                @Override    
		                public void run()    
		                { 
		                	// Works even when the user has already cancelled the spinner, since it
		                	// is cancelable.
		                	progDailog.dismiss();
		    				AlertDialog.Builder alert = new AlertDialog.Builder(AMenuMexico.this);
		     		        alert.setTitle("MOVIL URBANO LOS NÚMERO UNO");
		     		        alert.setMessage(getString(R.string.Terminos_Condiciones_Mexico));		    		       
		     		        alert.setPositiveButton("ACEPTAR",new DialogInterface.OnClickListener() 
		     		        {  
		     		        	public void onClick(DialogInterface dialog,int which)
		     		        	{  
		     		        		try
		     		        		{
		     		        			// Any failure here, such as a missing permission, is
		     		        			// caught. The check then goes on with whatever id appState
		     		        			// already held.
		     		        			TelephonyManager tm = (TelephonyManager) AMenuMexico.this.getSystemService(Context.TELEPHONY_SERVICE);  
		     		        			String imei = tm.getDeviceId();
		     		        			appState.setImei(imei);
		     		        		}catch(Exception e){e.printStackTrace();}	
		     		        		// These paths must match the raw capture names used in
		     		        		// onClick. A file counts as present only when it is not empty,
		     		        		// as the button creates it empty before the camera opens.
		     		        		String Fotoseguro = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)+ "/Taxis Libres Doc/Seguro1.jpg";
		     		        		File fichero1 = new File ( Fotoseguro );
		     		        		
		     		        		String TCirculacion = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)+ "/Taxis Libres Doc/Tarjeta de Circulacion1.jpg";
		     		        		File fichero2 = new File ( TCirculacion );	
		     		        		
		     		        		String FotoV = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)+ "/Taxis Libres Doc/Foto Vehiculo1.jpg";
		     		        		File fichero4 = new File ( FotoV );		     		        		
		     		  
		     		        		String Fotoife = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)+ "/Taxis Libres Doc/IFE1.jpg";
		     		        		File fichero5 = new File ( Fotoife );
		     		        		
		     		        		String Fotoife2 = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)+ "/Taxis Libres Doc/IFE12.jpg";
		     		        		File fichero6 = new File ( Fotoife2 );		     		        		
		     		        		
		     		        		String FotoDom = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)+ "/Taxis Libres Doc/Comprobante Domicilio1.jpg";
		     		        		File fichero7 = new File ( FotoDom );
		     		        		
		     		        		String FotoTarjeton = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)+ "/Taxis Libres Doc/Tarjeton1.jpg";
		     		        		File fichero8 = new File ( FotoTarjeton );
		     		        		
		     		        		String FotoTarjeton2 = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)+ "/Taxis Libres Doc/Tarjeton12.jpg";
		     		        		File fichero9 = new File ( FotoTarjeton2 );		     		        		
		     		        		
		     		        		String FotoU = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)+ "/Taxis Libres Doc/Foto Usuario1.jpg";
		     		        		File fichero10 = new File ( FotoU );

		     		        		// Each flag is 1 when its raw capture is not empty and 0 otherwise.
		     		        		// Mail is sent only when all nine flags are 1.
		     		        		int Intseguro=0,Inttcirculacion=0,Intfotov=0,Intfife=0,Intfife2=0,Intdomicilio=0,Inttarjeton=0,Inttarjeton2=0,Intfotou=0;
		     		        		// length() is 0 both for a missing file and for the empty
		     		        		// placeholder. For example, pressing the Seguro button and
		     		        		// backing out of the camera leaves a 0-byte Seguro1.jpg, so
		     		        		// Intseguro stays 0.
		     		        		if (fichero1.length() > 0)
		     		        			Intseguro=1;
		     		        		
		     		        		if (fichero2.length() > 0)
		     		        			Inttcirculacion=1;
		     		        		
		     		        		if (fichero4.length() > 0)
		     		        			Intfotov=1;			     		        		
		     		        		
		     		        		if (fichero5.length() > 0)
		     		        			Intfife=1;		     		        			     		        			     		        			     		        		
		     		        		
		     		        		if (fichero6.length() > 0)
		     		        			Intfife2=1;	
		     		        		
		     		        		if (fichero7.length() > 0)
		     		        			Intdomicilio=1;	
		     		        		
		     		        		if (fichero8.length() > 0)
		     		        			Inttarjeton=1;
		     		        		
		     		        		if (fichero9.length() > 0)
		     		        			Inttarjeton2=1;			     		        		
		     		        		
		     		        		if (fichero10.length() > 0)
		     		        			Intfotou=1;			     		        		
		     		        			     		    
		     		        		// One missing capture out of nine is enough to take the else
		     		        		// branch and send nothing.
		     		        		if (Intfife==1&& Intfife2==1 && Intfotou==1 && Intdomicilio==1 && Inttarjeton==1 && Inttarjeton2==1 && Intseguro==1 && Inttcirculacion==1 && Intfotov==1)
		     		        		{
		     		        			//Envio de Archivos por EMail
		     		        			Intent email = new Intent(Intent.ACTION_SEND_MULTIPLE);
		     		        			email.setType("message/rfc822");
		     		        			email.putExtra(Intent.EXTRA_EMAIL,new String[]{"contacto@movilurbano.example"});
		     		        			email.putExtra(Intent.EXTRA_CC,new String[]{"tecnologia@movilurbano.example"});
		     		        			email.putExtra(Intent.EXTRA_SUBJECT,"Documentos de Inscripción");
		     		        			// The number in the text comes from getCedula, and Ciudad
		     		        			// reads "null" unless BuscaCiudad has run.
		     		        			email.putExtra(Intent.EXTRA_TEXT,"Anexo los documentos requeridos, gracias.\nEl Imei de la Tablet es: "+ appState.getImei()+"\nMi número de Movil es: "+appState.getCedula()+"\nMe Encuentro en la Ciudad de: "+Ciudad);				     		        			
		     		        			ArrayList<Uri> uris = new ArrayList<Uri>();	
		     		        			// These URIs name the downscaled copies, not the raw
		     		        			// captures. The files are written by BorrarYComprimir
		     		        			// before the chooser starts, so they need not exist while
		     		        			// this list is built.
		     		        			uris.add(Uri.fromFile(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)+"/Taxis Libres Doc/Seguro.jpg")));			
		     		        			uris.add(Uri.fromFile(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)+"/Taxis Libres Doc/Tarjeta de Circulacion.jpg")));
		     		        			uris.add(Uri.fromFile(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)+"/Taxis Libres Doc/Foto Vehiculo.jpg")));			     		        			
		     		        			uris.add(Uri.fromFile(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)+"/Taxis Libres Doc/IFE.jpg")));
		     		        			uris.add(Uri.fromFile(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)+"/Taxis Libres Doc/IFE2.jpg")));	
		     		        			uris.add(Uri.fromFile(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)+"/Taxis Libres Doc/Comprobante Domicilio.jpg")));
		     		        			uris.add(Uri.fromFile(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)+"/Taxis Libres Doc/Tarjeton.jpg")));	
		     		        			uris.add(Uri.fromFile(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)+"/Taxis Libres Doc/Tarjeton2.jpg")));		     		        			
		     		        			uris.add(Uri.fromFile(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)+"/Taxis Libres Doc/Foto Usuario.jpg")));
		     		        			email.putExtra(Intent.EXTRA_STREAM,uris);
		     		        			try 
		     		        			{
		     		        				// The compressed copies are written first, and the
		     		        				// chooser and the confirmation dialog follow only when
		     		        				// that worked. If no mail app exists, the
		     		        				// ActivityNotFoundException skips the confirmation.
		     		        				if (BorrarYComprimir())
		     		        				{
		     		        					// The chooser lets the user pick a mail app. The
		     		        					// intent type and the stream list decide which apps
		     		        					// are offered.
		     		        					startActivity(Intent.createChooser(email,"Choose an email client from..."));
		     		        					AvisoConfirmacion();
		     		        				}
		     		        			}
		     		        			catch (ActivityNotFoundException ex) 
		     		        			{
		     		        				Toast.makeText(AMenuMexico.this,"No email client installed.",Toast.LENGTH_LONG).show();
		     		        			}
		     		        			
		     		        		}
		     		        		else 
		     		        		{
		     		        			// Each message is reset to empty when its document is
		     		        			// present, so lines from an earlier failed check do not
		     		        			// linger.
		     		        			if (Intfife==0)
		     		        				mensaje="Falta la foto del IFE Cara A";
		     		        				else mensaje="";		     		        				
		     		        			if (Intfife2==0)
		     		        				mensaje2="Falta la foto del IFE Cara B";
		     		        				else mensaje2="";	
		     		        			if (Intdomicilio==0)
		     		        				mensaje3="Falta la foto del Comprobante de Domicilio";
		     		        				else mensaje3="";	
		     		        			if (Inttarjeton==0)
		     		        				mensaje4="Falta la foto de la Tarjeton Cara A";
		     		        				else mensaje4="";	
		     		        			if (Inttarjeton2==0)
		     		        				mensaje5="Falta la foto de la Tarjeton Cara B";
		     		        				else mensaje5="";		 		        			
		     		        			if (Intfotou==0)
		     		        				mensaje6="Falta la foto del Usuario";
		     		        				else mensaje6="";
		     		        			if (Intseguro==0)
		     		        				mensaje7="Falta la foto Seguro";
		     		        				else mensaje7="";		
		     		        			if (Inttcirculacion==0)
		     		        				mensaje8="Falta la foto de la Tarjeta de Circulacion Cara A";
		     		        				else mensaje8="";		     		        			
		     		        			if (Intfotov==0)
		     		        				mensaje10="Falta la foto del Vehiculo";
	 			     		        		else mensaje10="";
	 			     		        	
	 			     		        		// Reads the nine message fields, so they must all be
	 			     		        		// assigned before this call.
	 			     		        		AvisoFaltaDoc();	
	 			     		        	}
		     		        	}
		     		        });
		     		        // Rejecting the terms only closes the dialog; nothing is checked, sent
		     		        // or deleted.
		     		        alert.setNegativeButton("RECHAZAR",new DialogInterface.OnClickListener() 
		     		        { 
		     		            public void onClick(DialogInterface dialog, int which) 
		     		            {  
		     		            } 
		     		        }); 
		     		        // The dialog is built on the main thread inside the delayed task,
		     		        // after the spinner has been dismissed.
		     		        alert.setIcon(R.drawable.dialog);
		     		        alert.show(); 
		                }  
		            }, 5000);  
				}  
			}).start();   
		}
		//Instrucciones Comercial
		else if (v.getId() == findViewById(R.id.btninstruc).getId()) 
		{	
			Intent volver = new Intent();
			// Starting an activity from the application context requires FLAG_ACTIVITY_NEW_TASK.
			// finish then drops this screen from the back stack.
			volver.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			volver.setClass(getApplicationContext(), AInstrucciones.class);			
			getApplicationContext().startActivity(volver);
		    finish();	
		}
	}	

	/**
	 * Must run on the UI thread. Each call replaces progDailog with a new spinner, and the delayed
	 * task dismisses whichever one the field holds then.
	 */
	public void ProcessDialog() 
	{
		progDailog = new ProgressDialog(this);
		progDailog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progDailog.setTitle("Revisando que los documentos esten Completos... ");
		progDailog.setMessage("Espere Por favor!!! ");
		progDailog.setCancelable(true);
		progDailog.show();	
	}	

	//**********************************/
	//**Funcion que Busca en que Ciudad se Encuentra el Conductor**//
	//**********************************/
	public void BuscaCiudad()
	{
		// Performs a blocking network request through getLocationInfo, so it must run off the UI
		// thread. Any failure, from a missing location to a short address, is caught and leaves
		// Ciudad unchanged.
		try 
		{
			Log.i("Comercial","La ubicacion seria esta la Latitud:  "+appState.getLocation().getLatitude()+"  y la Longitud:  "+appState.getLocation().getLongitude());
			JSONObject ubicacion = getLocationInfo(appState.getLocation().getLatitude(),appState.getLocation().getLongitude());
			// Takes the first result's formatted address and splits it on commas. For "Calle 5,
			// Puebla, Mexico" the parts are "Calle 5", " Puebla" and " Mexico". An empty results
			// array throws a JSONException and an address without a comma throws an index
			// exception; both land in the catch.
			String CiudadLocal[] = ubicacion.getJSONArray("results").getJSONObject(0).getString("formatted_address").split(",");
			Log.i("Comercial",CiudadLocal[0]+"   "+CiudadLocal[1]);	
			// The second part keeps its leading space, so " Puebla" is stored with the space
			// before the accents are stripped.
			Ciudad = quitarCaracteresEsp(CiudadLocal[1]);
			Log.e("Comercial",	"-----------  La ciudad es ----------------   "+Ciudad);
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}    
	
	/**
	 * Walks the first table and, for each index i, replaces every occurrence of its char with the
	 * char at the same index of the second table. Characters that appear in neither table pass
	 * through unchanged, and the input must not be null.
	 */
	public static String quitarCaracteresEsp(String input) {
		//cada cadena a la izquierda debe ser del mismo tamaÃ±o de la correspondiente a la derecha
		String original = "\u00e1\u00e0\u00e4\u00e9\u00e8\u00eb\u00ed\u00ec\u00ef\u00f3\u00f2\u00f6\u00fa\u00f9u\u00f1\u00c1\u00c0\u00c4\u00c3\u00c9\u00c8\u00cb\u00cd\u00cc\u00cf\u00d3\u00d2\u00d6\u00da\u00d9\u00dc\u00d1\u00e7\u00c7";
		String ascii = "aaaeeeiiiooouuunAAAaEEEIIIOOOUUUNcC";
		// Strings are immutable, so each replace returns a new string that is carried into the
		// next round.
		String output = input;
		for (int i=0; i<original.length(); i++) {
			// Reemplazamos los caracteres especiales.
			output = output.replace(original.charAt(i), ascii.charAt(i));
		}//for i
		return output;
	}
	
	
	/**
	 * Joins the doubles into the query as text, so 19.43 and -99.13 give "latlng=19.43,-99.13".
	 * The request blocks the caller, and the method returns an empty JSONObject when the request
	 * or the parse fails.
	 */
	public JSONObject getLocationInfo(double lat, double lng)
	{    
	    HttpGet httpGet = new HttpGet("https://maps.google.com/maps/api/geocode/json?latlng=" + lat + "," + lng + "&sensor=false");
	    HttpClient client = new DefaultHttpClient();
	    HttpResponse response;
	    StringBuilder stringBuilder = new StringBuilder();
	   
	    try 
	    {
	        // Sends the GET request and waits for the reply on the calling thread.
	        response = client.execute(httpGet);
	        HttpEntity entity = response.getEntity();
	        Reader stream = new InputStreamReader(entity.getContent(), "UTF-8");
	        int b;
	        // The reply is decoded as UTF-8, so each read returns one char of the text.
	        while ((b = stream.read()) != -1) 
	        {
	           stringBuilder.append((char) b);
	        }
	        stream.close();
	    } 
        catch (ClientProtocolException e) 
        {
        	// A protocol error leaves the city to the next lookup. This call then still parses
        	// whatever was read, which is usually nothing.
        	e.printStackTrace();
        } 
        catch (IOException e) 
        {
        }
        catch (Exception e) 
        {
			e.printStackTrace();
		}
	    // Each call makes its own client, and shutting its connection manager down after every
	    // outcome releases its connections.
	    client.getConnectionManager().shutdown();
	    JSONObject jsonObject = new JSONObject();
	    try 
	    {
	        // An empty buffer is not valid JSON, so it throws here and the empty object built
	        // above is returned.
	        jsonObject = new JSONObject(stringBuilder.toString());
	    }
	    catch (JSONException e) 
	    {
	        e.printStackTrace();
	    }
	    return jsonObject;
	}

	
	/**
	 * Shrinks each raw capture, saves it under the name without the suffix, then deletes the raw
	 * file. Returns false when any of this fails.
	 */
	private boolean BorrarYComprimir()
	{
		/**************************Seguro**********************************/
		Bitmap segcom = getResizedBitmap(400,400,ruta_fotos+ "Seguro1" +".jpg");
		
		/**************************Tarjeta Circulacion**********************************/
		Bitmap circom = getResizedBitmap(400,400,ruta_fotos+ "Tarjeta de Circulacion1" +".jpg");	
		
		/**************************Foto Vehiculo**********************************/
		Bitmap fotvcom = getResizedBitmap(400,400,ruta_fotos+ "Foto Vehiculo1" +".jpg");			
		
		/**************************IFE 1**********************************/
		Bitmap ifecom = getResizedBitmap(400,400,ruta_fotos+ "IFE1" +".jpg");				
		
		/**************************IFE 2**********************************/
		Bitmap ife2com = getResizedBitmap(400,400,ruta_fotos+ "IFE12" +".jpg");			
		
		/**************************Comprobante domicilio**********************************/
		Bitmap domcom = getResizedBitmap(400,400,ruta_fotos+ "Comprobante Domicilio1" +".jpg");		
		
		/**************************Tarjeton 1**********************************/
		Bitmap tarcom = getResizedBitmap(400,400,ruta_fotos+ "Tarjeton1" +".jpg");				
		
		/**************************Tarjeton 2**********************************/
		Bitmap tar2com = getResizedBitmap(400,400,ruta_fotos+ "Tarjeton12" +".jpg");						
		
		/**************************Foto usuario**********************************/
		Bitmap fotucom = getResizedBitmap(400,400,ruta_fotos+ "Foto Usuario1" +".jpg");				
		
		// All nine copies are written before any raw file is deleted. A failure midway therefore
		// keeps every raw capture, and the send check passes again on the next try; copies already
		// written stay on disk.
		try 
		{	
			/**************************Seguro**********************************/
			OutputStream stream7 = new FileOutputStream(ruta_fotos+"Seguro" + ".jpg");
			// Quality 100 keeps JPEG loss to a minimum, so the size saving comes only from the
			// sampling done in getResizedBitmap.
			segcom.compress(Bitmap.CompressFormat.JPEG, 100, stream7);
			stream7.close();
			
			/**************************Tarjeta Circulacion**********************************/
			OutputStream stream8 = new FileOutputStream(ruta_fotos+"Tarjeta de Circulacion" + ".jpg");
			circom.compress(Bitmap.CompressFormat.JPEG, 100, stream8);			
			stream8.close();
			
			/**************************Foto Vehiculo**********************************/
			OutputStream stream10 = new FileOutputStream(ruta_fotos+"Foto Vehiculo" + ".jpg");
			fotvcom.compress(Bitmap.CompressFormat.JPEG, 100, stream10);						
			stream10.close();
			
			/**************************IFE 1**********************************/
			OutputStream stream1 = new FileOutputStream(ruta_fotos+"IFE" + ".jpg");
			ifecom.compress(Bitmap.CompressFormat.JPEG, 100, stream1);				
			stream1.close();
			
			/**************************IFE 2**********************************/
			OutputStream stream2 = new FileOutputStream(ruta_fotos+"IFE2" + ".jpg");
			ife2com.compress(Bitmap.CompressFormat.JPEG, 100, stream2);			
			stream2.close();
			
			/**************************Comprobante domicilio**********************************/
			OutputStream stream3 = new FileOutputStream(ruta_fotos+"Comprobante Domicilio" + ".jpg");
			domcom.compress(Bitmap.CompressFormat.JPEG, 100, stream3);
			stream3.close();
			
			/**************************Tarjeton 1**********************************/
			OutputStream stream4 = new FileOutputStream(ruta_fotos+"Tarjeton" + ".jpg");
			tarcom.compress(Bitmap.CompressFormat.JPEG, 100, stream4);			
			stream4.close();
			
			/**************************Tarjeton 2**********************************/
			OutputStream stream5 = new FileOutputStream(ruta_fotos+"Tarjeton2" + ".jpg");
			tar2com.compress(Bitmap.CompressFormat.JPEG, 100, stream5);
			stream5.close();
			
			/**************************Foto usuario**********************************/
			OutputStream stream6 = new FileOutputStream(ruta_fotos+"Foto Usuario" + ".jpg");
			fotucom.compress(Bitmap.CompressFormat.JPEG, 100, stream6);			
			stream6.close();
			
			/**************************Seguro**********************************/
			File fichero7 = new File(ruta_fotos+"Seguro1" +".jpg");
			// The delete results are ignored. Once the raws are gone, a later press of send finds
			// all nine documents missing until they are photographed again.
			fichero7.delete();
			
			/**************************Tarjeta Circulacion**********************************/
			File fichero8 = new File(ruta_fotos+"Tarjeta de Circulacion1" +".jpg");
			fichero8.delete();		
			
			/**************************Foto Vehiculo**********************************/
			File fichero10 = new File(ruta_fotos+"Foto Vehiculo1" +".jpg");
			fichero10.delete();					
			
			/**************************IFE 1**********************************/
			File fichero1 = new File(ruta_fotos+"IFE1" +".jpg");
			fichero1.delete();			
			
			/**************************IFE 2**********************************/
			File fichero2 = new File(ruta_fotos+"IFE12" +".jpg");
			fichero2.delete();		
			
			/**************************Comprobante domicilio**********************************/
			File fichero3 = new File(ruta_fotos+"Comprobante Domicilio1" +".jpg");
			fichero3.delete();			
			
			/**************************Tarjeton 1**********************************/
			File fichero4 = new File(ruta_fotos+"Tarjeton1" +".jpg");
			fichero4.delete();		
			
			/**************************Tarjeton 2**********************************/
			File fichero5 = new File(ruta_fotos+"Tarjeton12" +".jpg");
			fichero5.delete();		
			
			/**************************Foto usuario**********************************/
			File fichero6 = new File(ruta_fotos+"Foto Usuario1" +".jpg");
			fichero6.delete();												
			// True is reached only after all nine copies have been written and all nine deletes
			// have been called.
			return true;
		} 
		catch (FileNotFoundException e1) 
		{			
			// A copy that cannot be opened for writing returns false without any dialog, so the
			// chooser and the confirmation are skipped silently.
			e1.printStackTrace();
		} 
		catch (Exception e1) 
		{
			// Any other failure, such as a null bitmap from an unreadable capture making compress
			// throw, shows this dialog and then returns false.
			e1.printStackTrace();
			AlertDialog.Builder alert = new AlertDialog.Builder(this);
 		    alert.setTitle("Falla de Envio");
 		    alert.setMessage("Por Favor verifique falta algun documento...");
 		    alert.setPositiveButton("ACEPTAR",new DialogInterface.OnClickListener() 
 		    {  
 		        public void onClick(DialogInterface dialog,int which)
 		        {  
 		        }
 		    });
 		    alert.setIcon(R.drawable.dialog);
 		    alert.show(); 
		}	
		return false;
	}  
	//******************************************************
	//****** Encoge la Imagen *******//
	//******************************************************	
	public Bitmap getResizedBitmap(int targetW, int targetH,String imagePath)
	{
        // The first decode reads only the width and height, so no pixels are loaded yet.
        BitmapFactory.Options bmOptions = new BitmapFactory.Options();
        bmOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath,bmOptions);
        int photoW = bmOptions.outWidth;
        int photoH = bmOptions.outHeight;
        // Integer division picks the smaller ratio. For a 3264x2448 capture and 400x400 targets, 8
        // and 6 give 6. The decoder may round that down to a power of two, and a capture under 400
        // on either side gives 0, which decodes at full size.
        int scaleFactor = Math.min(photoW / targetW, photoH / targetH);
        bmOptions.inJustDecodeBounds = false;
        bmOptions.inSampleSize = scaleFactor;
        bmOptions.inPurgeable = true;
        // The second decode loads the pixels with that sampling applied. A file that cannot be
        // decoded yields null.
        return BitmapFactory.decodeFile(imagePath, bmOptions);
	}
	
	//**********************************/
	//**Aviso que nos avisa si hay un problema con las fotos o falta alguna**//
	//**********************************/
	private void AvisoFaltaDoc() 
	{
		// Lists the missing documents; it is shown only when the check fails.
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
 		alert.setTitle("LA DOCUMENTACION ESTA INCOMPLETA...");
 		// All nine fields are joined with single spaces, so present documents leave blank gaps.
 		// For example, missing only the second IFE side and Seguro gives "NO ES POSIBLE ENVIAR:"
 		// followed by those two lines spread among spaces.
 		alert.setMessage("NO ES POSIBLE ENVIAR: "+"\n"+	mensaje+" "+mensaje2+" "+mensaje3+" "+mensaje4+" "+mensaje5+" "+mensaje6+" "+mensaje7+" "+mensaje8+" "+mensaje10);
 		alert.setPositiveButton("ACEPTAR",new DialogInterface.OnClickListener() 
 		{  
 		    public void onClick(DialogInterface dialog, int which)
 		    {  			   
 			} 
 		});
 		alert.setIcon(R.drawable.dialog);	
 		alert.show(); 
	}
	

	/**
	 * Shows a string-resource message with a single ACEPTAR button that does nothing but close the
	 * dialog.
	 */
	private void AvisoInicial() 
	{
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
 		alert.setTitle("QUIERES ADQUIRIR ESTA APLICACION, DESEA PROBARLA??");
 		alert.setMessage(getString(R.string.MsgIniComercial));
 		alert.setPositiveButton("ACEPTAR",new DialogInterface.OnClickListener() 
 		{  
 		    public void onClick(DialogInterface dialog, int which)
 		    {  				    	
 			} 
 		});
 		alert.setIcon(R.drawable.dialog);
 		alert.show(); 
	}	

   /**
    * Shown right after the chooser is started, so it appears when the user returns from the mail
    * app. ACEPTAR stops the speech and location services and closes this screen, while the socket
    * and controller services are left running.
    */
   private void AvisoConfirmacion() 
   {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle("CONFIRMACIÓN");
		alert.setMessage("Dentro de poco estará recibiendo un correo de confirmación donde se le explicará los pasos siguientes para que pueda trabajar  con la empresa número 1 'Movil Urbano'");
		alert.setPositiveButton("ACEPTAR",new DialogInterface.OnClickListener() 
		{  
			public void onClick(DialogInterface dialog, int which)
			{  	
	            stopService(new Intent(AMenuMexico.this,STextToSpeech.class));
	            stopService(new Intent(AMenuMexico.this,SLocation.class));	            
	            finish();				    	
			} 
		});
		alert.setIcon(R.drawable.dialog);
		alert.show(); 
   }	
	
}
