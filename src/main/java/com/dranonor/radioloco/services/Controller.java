package com.dranonor.radioloco.services;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dranonor.radioloco.ME;
import com.dranonor.radioloco.MI;
import com.dranonor.radioloco.RLPlus;
import com.dranonor.radioloco.bd.DBController;
import com.dranonor.tablet.R;

/**
 * Service that dispatches incoming frames by their CMD extra. EXTERNO goes to ExternalHandler,
 * INTERNO goes to InternalHandler. Afterwards, every frame is checked for a received message.
 */
public class Controller extends DranonorService
{
	private RLPlus appState;
	private Context context;
	private String cmd;
	
	private String barriopostu;
	private ExternalHandler external;
	private InternalHandler internal;
	private DBController db;
	
	private int flagpostu1;
	private int flagpostu2;
	private int flagpostu3;
	private int flagpostu4;
	
	//SE DECLARAN LOS TIMERS PARA DEFINIR EL TIEMPO DE 
	//ESPERA DE LA APARICION DEL SERVICIO
	Intent i=new Intent();
	 
	/**
	 * Handler() binds to the looper of the thread that builds the service, which is the main
	 * thread. The auto-close runnables therefore run on the UI thread, where the dialogs live.
	 */
	Handler HandlerPostulado1=new Handler(); 
	Handler HandlerPostulado2=new Handler();
	Handler HandlerPostulado3=new Handler(); 
	Handler HandlerPostulado4=new Handler();
	/**Esta es la variable para establecer la cantidad de milisegundos 
	 * que el taxista tiene para postularse cuando un servicio 
	 * salga paralela etc
	*/
	private int ContadorServ=7000;

	@Override
	public String initService()
	{		
		//SE INCIALIZA LO BASICO DEL CONTROLLER
		context = getApplicationContext();
		// external, internal and db are created only here. Until this runs, processCommand and
		// onDestroy hit null fields, and their catch blocks swallow the error.
		appState = (RLPlus)context;
		external = new ExternalHandler(context);
		internal = new InternalHandler(context);
		db = new DBController(context);
		
		return "CONTROLLER";
	}

	@Override
	public void processCommand(Intent intent)
	{
		//INSTANCIE EL CMD QUE CONTIENE LA TRAMA INTERNA 
		String event;
		
		try
		{
			// A missing CMD or EVENT extra yields null. event.equals then throws into the outer
			// catch, which logs it, so nothing is dispatched.
			cmd = intent.getStringExtra("CMD");
			event = intent.getStringExtra("EVENT");
			
			if(event.equals("LOCATION_CHANGED"))
			{
			}
			
			// A CMD other than EXTERNO or INTERNO skips dispatch but still reaches the message
			// check below.
			if(cmd.equals("EXTERNO"))
			{
				/**Cuando el comando es externo llamo al Handler externo
				 */
				try
				{
					/**Se llama al Manejador externo de tramas provenientes de la central
					 * Con el evento corto es decir el comando
					 */
					external.processEvent(event,false);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
			else if(cmd.equals("INTERNO"))
			{				
				/**Se convierte el comando interno en cadena para que pueda ser
				 *encasillado como un Mi del sistema
				 *se delega el procesamiento de los mensajes a la clase llamada Handler interno			
				 *ME: MENSAJE EXTERNO
				 *MI: MENSAJE INTERNO
				 */
				try
				{
					// valueOf accepts only an exact MI constant name. Anything else throws
					// IllegalArgumentException, which is caught here, and processing continues to
					// the message check.
					internal.processEvent(MI.valueOf(event));
				}
				catch (Exception e)
				{
					e.printStackTrace();				
				}				
			}
			
			/**SE VALIDA SI LA TRAMA ES UN MENSAJE RECIBIDO
		     * SI NO ES UN MENSAJE DE CENTRAL SE INICIA FlyBitch
		     */
			
			if(event.matches(ME.MENSAJE_RECIBIDO.patron()) || 
			   event.matches(ME.MENSAJE_RECIBIDO_EN_SERVICIO.patron()))
			{
				// Worked example: "{RM|hola" becomes "MSG DE CENTRAL: hola", and splitting on ':'
				// gives "MSG DE CENTRAL", which is only logged. "{RT|hola" gives "MSG NORMAL" and
				// starts FlyBitch. A matching frame with neither prefix yields the text before its
				// first colon, so it also starts FlyBitch.
				String mensaje = event.replace("{RT|", "MSG NORMAL: ");
				mensaje = mensaje.replace("{RM|", "MSG DE CENTRAL: ");				
				String [] msg = mensaje.split("\\:");
				if(msg[0].equals("MSG DE CENTRAL"))
				{
					Log.i(TAG, module+": CMD '"+cmd+"' EVENT '"+"Es el mensaje de usuario......");
				}
				else
				{
				 	// If FlyBitch is already running, startService delivers another start to it
				 	// instead of creating a second instance.
				 	startService(new Intent(this, FlyBitch.class));
				}
			}
			else if(event.matches(ME.SERVICIOS_ESCUCHADOS.patron()))
			{
				//SI RECIBE UN MENSAJE DE SERVICIOS PARALELOS
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			Log.e(TAG, module+": ERROR - '"+e.getMessage()+"'");
		}
	}
	
	//Este metodo muestra la notificacion para el postu1
	private void AvvisoPersonal1(final String msg) 
	{
	  
		try
		{
			String DestinoVale="";
			LayoutInflater inflater = LayoutInflater.from(this);
			final View dialogview = inflater.inflate(R.layout.alertcustom, null);
			TextView service = (TextView) dialogview.findViewById(R.id.text);
			
			RelativeLayout fondo = (RelativeLayout) dialogview.findViewById(R.id.fondoservice);
			
			//CONDICIONAR LA APARICION O NO DE LOS DIFERENTES ALTERTAS
			//BARRIOPOSTU....
			if(barriopostu.contains("VALED"))
			{
				Log.e(TAG, module+"----------NORMALLLLLLL--------------     DIGITALLLLLLL");
				appState.setValeEfectivo(3);
				fondo.setBackgroundDrawable(getResources().getDrawable(R.drawable.bordevaled));		
			}
			else if(barriopostu.contains("VALEF"))
			{
				Log.d(TAG, module+"----------NORMALLLLLLL--------------       FISICOOOOOOO");
				appState.setValeEfectivo(1);
				//colocar el color de vale personal este es 1 en el acS
				fondo.setBackgroundDrawable(getResources().getDrawable(R.drawable.bordevalef));
			}
			else if(barriopostu.contains("TARJETA DE CREDITO"))
			{
				Log.d(TAG, module+"----------TARJETA DE CREDITO--------------");
				appState.setValeEfectivo(4);
				fondo.setBackgroundDrawable(getResources().getDrawable(R.drawable.bordetc));
			}
			else
			{
				Log.d(TAG, module+"----------NORMALLLLLLL--------------");
				appState.setValeEfectivo(0);
				fondo.setBackgroundDrawable(getResources().getDrawable(R.drawable.borde2));		
			}
			
			service.setText(DestinoVale+msg);
	
		    // Built on the application context, this dialog has no activity window. setType to
		    // TYPE_SYSTEM_ALERT must come before show(), and the app needs the system alert window
		    // permission.
		    AlertDialog dialog = new AlertDialog.Builder(this.getApplicationContext())
		            .setTitle(barriopostu)
		             .setView(dialogview)
		             .setIcon(R.drawable.dialog)
		         .create();
		    
		    dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		    // Gravity is written into the window attributes before show() so the first layout
		    // already uses this corner.
		    dialog.getWindow().getAttributes().gravity=Gravity.TOP | Gravity.LEFT;
		    dialog.show();
	
		    Button postular = (Button) dialogview.findViewById(R.id.postularse);
		    
			postular.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v)
				{	
					// flagpostu1 is cleared on all three exits: postular, rechazar and the
					// timeout.
					flagpostu1=0;
					dialog.dismiss();

					// The slot's service id is copied into the current id before the broadcast, so
					// whoever handles QUIERO_IR reads this slot's id.
					appState.setIdServicio(appState.getIdServicio1());
					
					Intent postulado = new Intent();
					// The broadcast uses the same CMD and EVENT extras that processCommand reads,
					// marked INTERNO.
					postulado.setAction("CONTROLLER");
					postulado.putExtra("CMD", "INTERNO");
					postulado.putExtra("EVENT", MI.QUIERO_IR.name());					
					sendBroadcast(postulado);
					Toast.makeText(getApplicationContext(), "Postulando Para el Servicio: "+appState.getServiceone(), Toast.LENGTH_LONG).show();
				}
			});
		   
			    Button rechazar = (Button) dialogview.findViewById(R.id.rechazarse);
				rechazar.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v)
					{
						flagpostu1=0;
						dialog.dismiss();
					}
				});

			    //Doy la oportunidad para que tome el servicio, despues lo cierro automaticamente
				HandlerPostulado1.postDelayed(new Runnable()
				{
					@Override
					public void run()
					{
					
						flagpostu1=0;
						dialog.dismiss();
					}
				}, ContadorServ);  //milliseconds
				
		}catch(Exception e){e.printStackTrace();}				
		
	}

	//Este metodo muestra la notificacion para el postu2
		private void AvvisoPersonal2(final String msg) 
		{
		  
			try 
			{
				String DestinoVale="";
				LayoutInflater inflater = LayoutInflater.from(this);
				final View dialogview = inflater.inflate(R.layout.alertcustom, null);
				TextView service = (TextView) dialogview.findViewById(R.id.text);
				
				RelativeLayout fondo = (RelativeLayout) dialogview.findViewById(R.id.fondoservice);
				
				//CONDICIONAR LA APARICION O NO DE LOS DIFERENTES ALTERTAS
				//BARRIOPOSTU....
				if(barriopostu.contains("VALED"))
				{
					Log.e(TAG, module+"----------NORMALLLLLLL--------------     DIGITALLLLLLL");
					//colocar el color de vale efectivo digital
					appState.setValeEfectivo(3);
					fondo.setBackgroundDrawable(getResources().getDrawable(R.drawable.bordevaled));		
				}
				else if(barriopostu.contains("VALEF"))
				{
					Log.d(TAG, module+"----------NORMALLLLLLL--------------       FISICOOOOOOO");
					appState.setValeEfectivo(1);
					//colocar el color de vale personal este es 1 en el acS
					fondo.setBackgroundDrawable(getResources().getDrawable(R.drawable.bordevalef));
				}
				else if(barriopostu.contains("TARJETA DE CREDITO"))
				{
					Log.d(TAG, module+"----------TARJETA DE CREDITO--------------");
					//Activo tarjeta de credio
					appState.setValeEfectivo(4);
					fondo.setBackgroundDrawable(getResources().getDrawable(R.drawable.bordetc));
				}
				else
				{
					Log.d(TAG, module+"----------NORMALLLLLLL--------------");
					appState.setValeEfectivo(0);
					fondo.setBackgroundDrawable(getResources().getDrawable(R.drawable.borde2));		
	    			//quitar todo tipo de adaptador de control a vale efectivo digital
				}
				
				service.setText(DestinoVale+msg);
				
			    AlertDialog dialog = new AlertDialog.Builder(this.getApplicationContext())
			            .setTitle(barriopostu)
			             .setView(dialogview)
			             .setIcon(R.drawable.dialog)
			         .create();
			    
			    dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
			    dialog.getWindow().getAttributes().gravity=Gravity.TOP | Gravity.RIGHT;
			    dialog.show();
		
			    Button postular = (Button) dialogview.findViewById(R.id.postularse);
			    
				postular.setOnClickListener(new OnClickListener() 
				{
					@Override
					public void onClick(View v) 
					{
						flagpostu2=0;
						dialog.dismiss();

						appState.setIdServicio(appState.getIdServicio2());
						
						Intent postulado = new Intent();
						postulado.setAction("CONTROLLER");
						postulado.putExtra("CMD", "INTERNO");
						postulado.putExtra("EVENT", MI.QUIERO_IR.name());				
						sendBroadcast(postulado);
						Toast.makeText(getApplicationContext(), "Postulando Para el Servicio: "+appState.getServiceone(), Toast.LENGTH_LONG).show();
					}
				});
			   
				    Button rechazar = (Button) dialogview.findViewById(R.id.rechazarse);
					rechazar.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v)
						{
							flagpostu2=0;
							dialog.dismiss();
						}
					});
					
				    //Doy la oportunidad para que tome el servicio, despues lo cierro automaticamente
					HandlerPostulado2.postDelayed(new Runnable()
					{
						@Override
						public void run()
						{ 
							flagpostu2=0;
							dialog.dismiss();
						}
					}, ContadorServ);  //milliseconds

			}catch(Exception e){e.printStackTrace();}
			
			
		}
		
		//Este metodo muestra la notificacion para el postu3
		private void AvvisoPersonal3(final String msg) 
		{
		  
			try 
			{
				String DestinoVale="";
				LayoutInflater inflater = LayoutInflater.from(this);
				final View dialogview = inflater.inflate(R.layout.alertcustom, null);
				TextView service = (TextView) dialogview.findViewById(R.id.text);
				
				RelativeLayout fondo = (RelativeLayout) dialogview.findViewById(R.id.fondoservice);
				
				//CONDICIONAR LA APARICION O NO DE LOS DIFERENTES ALTERTAS
				//BARRIOPOSTU....
				if(barriopostu.contains("VALED"))
				{
					Log.e(TAG, module+"----------NORMALLLLLLL--------------     DIGITALLLLLLL");
					//colocar el color de vale efectivo digital
					appState.setValeEfectivo(3);
					fondo.setBackgroundDrawable(getResources().getDrawable(R.drawable.bordevaled));		
				}
				else if(barriopostu.contains("VALEF"))
				{
					Log.d(TAG, module+"----------NORMALLLLLLL--------------       FISICOOOOOOO");
					appState.setValeEfectivo(1);
					//colocar el color de vale personal este es 1 en el acS
					fondo.setBackgroundDrawable(getResources().getDrawable(R.drawable.bordevalef));
				}
				else if(barriopostu.contains("TARJETA DE CREDITO"))
				{
					Log.d(TAG, module+"----------TARJETA DE CREDITO--------------");
					//Activo tarjeta de credio
					appState.setValeEfectivo(4);
					fondo.setBackgroundDrawable(getResources().getDrawable(R.drawable.bordetc));
				}
				else
				{
					Log.d(TAG, module+"----------NORMALLLLLLL--------------");
					appState.setValeEfectivo(0);
					fondo.setBackgroundDrawable(getResources().getDrawable(R.drawable.borde2));		
	    			//quitar todo tipo de adaptador de control a vale efectivo digital
				}
				
				service.setText(DestinoVale+msg);
		        
			    AlertDialog dialog = new AlertDialog.Builder(this.getApplicationContext())
			            .setTitle(barriopostu)
			             .setView(dialogview)
			            .setIcon(R.drawable.dialog)
			         .create();
			         
			   
			    dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
			    dialog.getWindow().getAttributes().gravity=Gravity.BOTTOM | Gravity.LEFT;
			    dialog.show();
		
			    Button postular = (Button) dialogview.findViewById(R.id.postularse);
			    
				postular.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						
						flagpostu3=0;
						dialog.dismiss();

						appState.setIdServicio(appState.getIdServicio3());
						
						Intent postulado = new Intent();
						postulado.setAction("CONTROLLER");
						postulado.putExtra("CMD", "INTERNO");
						postulado.putExtra("EVENT", MI.QUIERO_IR.name());				
						sendBroadcast(postulado);
						Toast.makeText(getApplicationContext(), "Postulando Para el Servicio: "+appState.getServiceone(), Toast.LENGTH_LONG).show();
					}
				});
			   
				    Button rechazar = (Button) dialogview.findViewById(R.id.rechazarse);
					rechazar.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							flagpostu3=0;
							dialog.dismiss();
						}
					});
					
				    //Doy la oportunidad para que tome el servicio, despues lo cierro automaticamente
					HandlerPostulado3.postDelayed(new Runnable() {
						@Override
						public void run() { 
							flagpostu3=0;
							dialog.dismiss();
						}
					}, ContadorServ);  //milliseconds

			}catch(Exception e){e.printStackTrace();}
			
			
		}
		
		//Este metodo muestra la notificacion para el postu4
		private void AvvisoPersonal4(final String msg) 
		{
		  
			try 
			{
				String DestinoVale="";
				LayoutInflater inflater = LayoutInflater.from(this);
				final View dialogview = inflater.inflate(R.layout.alertcustom, null);
				TextView service = (TextView) dialogview.findViewById(R.id.text);
				
				RelativeLayout fondo = (RelativeLayout) dialogview.findViewById(R.id.fondoservice);
				
				//CONDICIONAR LA APARICION O NO DE LOS DIFERENTES ALTERTAS
				//BARRIOPOSTU....
				if(barriopostu.contains("VALED"))
				{
					Log.e(TAG, module+"----------NORMALLLLLLL--------------     DIGITALLLLLLL");
					//colocar el color de vale efectivo digital
					appState.setValeEfectivo(3);
					fondo.setBackgroundDrawable(getResources().getDrawable(R.drawable.bordevaled));		
				}
				else if(barriopostu.contains("VALEF"))
				{
					Log.d(TAG, module+"----------NORMALLLLLLL--------------       FISICOOOOOOO");
					appState.setValeEfectivo(1);
					//colocar el color de vale personal este es 1 en el acS
					fondo.setBackgroundDrawable(getResources().getDrawable(R.drawable.bordevalef));
				}
				else if(barriopostu.contains("TARJETA DE CREDITO"))
				{
					Log.d(TAG, module+"----------TARJETA DE CREDITO--------------");
					//Activo tarjeta de credio
					appState.setValeEfectivo(4);
					fondo.setBackgroundDrawable(getResources().getDrawable(R.drawable.bordetc));		
					
				}
				else
				{
					Log.d(TAG, module+"----------NORMALLLLLLL--------------");
					appState.setValeEfectivo(0);
					fondo.setBackgroundDrawable(getResources().getDrawable(R.drawable.borde2));		
	    			//quitar todo tipo de adaptador de control a vale efectivo digital
				}
				
				service.setText(DestinoVale+msg);
		        
			    AlertDialog dialog = new AlertDialog.Builder(this.getApplicationContext())
			            .setTitle(barriopostu)
			             .setView(dialogview)
			            .setIcon(R.drawable.dialog)
			         .create();
			         
			   
			    dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
			    dialog.getWindow().getAttributes().gravity=Gravity.BOTTOM | Gravity.RIGHT;
			    dialog.show();
		
			    Button postular = (Button) dialogview.findViewById(R.id.postularse);
			    
				postular.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						
						flagpostu4=0;
						dialog.dismiss();

						appState.setIdServicio(appState.getIdServicio4());
						
						Intent postulado = new Intent();
						postulado.setAction("CONTROLLER");
						postulado.putExtra("CMD", "INTERNO");
						postulado.putExtra("EVENT", MI.QUIERO_IR.name());				
						sendBroadcast(postulado);
						Toast.makeText(getApplicationContext(), "Postulando Para el Servicio: "+appState.getServiceone(), Toast.LENGTH_LONG).show();
					}
				});
			   
				    Button rechazar = (Button) dialogview.findViewById(R.id.rechazarse);
					rechazar.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							flagpostu4=0;
							dialog.dismiss();
						}
					});
					 
				    //Doy la oportunidad para que tome el servicio, despues lo cierro automaticamente
					HandlerPostulado4.postDelayed(new Runnable() {
						@Override
						public void run() { 
							flagpostu4=0;
							dialog.dismiss();
						}
					}, ContadorServ);  //milliseconds

			}catch(Exception e){e.printStackTrace();}
			
			
		}
	
	public void onDestroy() 
	{
		
		try							
		{
			// The catch keeps a null or failing db from skipping super.onDestroy.
			db.close();			
		}
		catch (Exception e) 
		{
			e.printStackTrace();

		}
		
		super.onDestroy();
	}

}
