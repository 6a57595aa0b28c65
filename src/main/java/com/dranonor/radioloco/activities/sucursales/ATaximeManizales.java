/*
 * Runs a taximeter screen that turns a unit count kept in the shared RLPlus application state into
 * a displayed fare rounded to the nearest hundred. Iniciar, Continuar and Stop are button handlers
 * that announce results by broadcasting "TTS" intents and start, resume or end the meter through
 * flags in RLPlus. Each broadcast with action "TAX" and CMD 1 received while the screen is in the
 * foreground redraws the fare via ColocaValores and Tarifica. Stopping goes through
 * ConfTotalCarrera, where the driver either confirms the fare or types a corrected value in
 * DigitarValor; either way a comma-separated total is stored in RLPlus and a "CONTROLLER" event
 * may be broadcast.
 */
package com.dranonor.radioloco.activities.sucursales;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.PowerManager;
import android.text.Editable;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.dranonor.radioloco.C;
import com.dranonor.radioloco.EstadosUnidad;
import com.dranonor.radioloco.MI;
import com.dranonor.radioloco.RLPlus;
import com.dranonor.tablet.R;

/**
 * Taximetro para la sucursal de Manizales: calcula y muestra el valor de la carrera
 * @see RLPlus 
 * @see MI
 */
public class ATaximeManizales extends Activity {

	private ImageButton recargos,recPuerta,recNocFes,recAero;
	private ToggleButton recpuerta,recfestivo,recaero;
	TextView outund, outval,RecargoNocturno;
	private TextView aeropuerotext,Nocturnotext;
	private IntentFilter filter;
	private RLPlus appState;

	/**
	 * Starting amount: shown before any unit is counted and added to units times vlunidad in
	 * Tarifica.
	 */
	private static int normal=2052;
	private static int nocdomfes=0;
	private static int aeropuerto=0;
	private static int puerta=0;
	/**
	 * Amount charged per unit reported by appState.getContax().
	 */
	private static int vlunidad=107;
	/**
	 * Zeroed by Iniciar and written into the corrected total string built in DigitarValor.
	 */
	private int recargoAeropuerto,recargoPuertapuerta,recargoNocturno,recargoDominical,recargoFestivo;
	private int flagrecargo,recargo;
	
	int unidades;
	int auxtotal;
	/**
	 * Decimal digits of the rounded fare, index 0 holding the units digit and index 4 the
	 * ten-thousands digit.
	 */
	int digitos[] = new int[5];
	/**
	 * flagValor tells ConfTotalCarrera how to read the fare: 1 means pago holds it, 2 means
	 * digitos[3..0], 3 means digitos[4..0].
	 */
	int pago,total,flagValor,total2,aproxi;
	private String Valor;
	
	/**
	 * Bounds of a latitude and longitude box; Iniciar sets flagAeropuerto when the position at
	 * start lies inside it.
	 */
	private float Lat1Aeropuerto=(float) 4.6906595;
	private float Lat2Aeropuerto=(float) 4.6996593;
	private float Lon1Aeropuerto=(float) -74.13021;
	private float Lon2Aeropuerto=(float) -74.14621;
	private float latitud, longitud;
	int flagAeropuerto;
	
	/**
	 * These three are written into the confirmed total string built in ConfTotalCarrera.
	 */
	private int RecargoAero=0;
	private int RecargoPuerta=0;
	private int RecargoNoctuno=0;
	/**
	 * The constant String that let the logcat identify the applications
	 * @see com.dranonor.radioloco.RLPlus
	 */
	protected String APPNAME = "RLPlus";
	/**
	 * The constant String that let the logcat identify the module
	 * @see com.dranonor.radioloco.RLPlus
	 */
	protected String module = "TAX";
	/**
	 * The Acquire Wake to desable screen saver
	 */
	protected PowerManager.WakeLock wakelock;
	private AlertDialog alert1;
	
	
	/**
	 * {@inheritDoc}
	 * 		<p><ul>
	 * 	  	<li> Generates View
	 * 		<li> Acquires the wake lock and sizes the taximeter fonts to the screen
	 * 		<li> Shows the driver's name
	 * 		</ul>
	 */
	@SuppressLint("InlinedApi") @Override
	public void onCreate(Bundle savedInstanceState) {
		
		// The custom title feature must be requested before setContentView, otherwise the title
		// layout cannot be installed.
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		try {
			this.setContentView(R.layout.taximeter);
			this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.barratitle);
			appState = ((RLPlus)getApplicationContext());
			
			PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
			// Keeps the screen on, dimmed, for as long as the activity lives; the lock is released
			// in onDestroy.
			wakelock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "etiqueta");
			wakelock.acquire();

			this.outund=(TextView)findViewById(R.id.outund);
			this.outval=(TextView)findViewById(R.id.outval);
			this.RecargoNocturno=(TextView)findViewById(R.id.RecargoNocturno);
			this.recfestivo=(ToggleButton)findViewById(R.id.recfestivo);
			this.aeropuerotext=(TextView)findViewById(R.id.aero);
			this.Nocturnotext=(TextView)findViewById(R.id.nocturno);
			
			this.recargos=(ImageButton)findViewById(R.id.recargos);
			this.recPuerta=(ImageButton)findViewById(R.id.recpuerta);
			this.recNocFes=(ImageButton)findViewById(R.id.recnocfes);
			this.recAero=(ImageButton)findViewById(R.id.recaero);
			
			// The surcharge buttons stay hidden, so no surcharge can be picked from this screen.
			this.recargos.setVisibility(View.INVISIBLE);
			this.recPuerta.setVisibility(View.INVISIBLE);
			this.recNocFes.setVisibility(View.INVISIBLE);
			this.recAero.setVisibility(View.INVISIBLE);

			this.aeropuerotext.setText("$2800");
			this.Nocturnotext.setText("$400");
			// Draws the fare once from the current unit count; the text is replaced a few lines
			// below.
			ColocaValores();
		} catch (Exception e) {
			Log.i(APPNAME, module+"Erroooooooooor"+e.getCause());
			e.printStackTrace();
		}
			DisplayMetrics metrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metrics);
			// Both sizes scale with screen width in pixels; a 1200 px wide screen gives 200 px for
			// units and 171 px for the fare.
			int sizeFont = metrics.widthPixels/6;
			int sizeFont2=metrics.widthPixels/7;
			
			outund.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeFont);
			outval.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeFont2);
			
			// Black text marks a running meter and white a stopped one; flagcolortax is consumed
			// here and cleared.
			if(appState.getFlagcolortax()==1){
				appState.setFlagcolortax(0);
				outund.setTextColor(Color.BLACK);
				outval.setTextColor(Color.BLACK);
				}
			if(appState.isTaximetroAct()){
				outund.setTextColor(Color.BLACK);
				outval.setTextColor(Color.BLACK);
				}
			
			// Replaces the text ColocaValores set with the bare starting amount, without the $
			// sign, until the next CMD 1 broadcast redraws it.
			outval.setText(normal+"");
			
			getWindowManager().getDefaultDisplay().getMetrics(metrics);
			int sizenombre = metrics.widthPixels/70;
			// setTextSize without a unit takes scaled pixels, so a 1200 px wide screen gives 17 sp
			// for the driver name.
			RecargoNocturno.setTextSize(sizenombre);
			
			Log.i(APPNAME, module+"-------------------------  "+ appState.getNombreUsuarioTax()+"  ----------------------------------------------------");
			if(appState.getNombreUsuarioTax()==1){
				
				Log.i(APPNAME, module+"-------------------------  "+ appState.getNombreUsuario()+"  ----------------------------------------------------");
				RecargoNocturno.setText("   "+appState.getNombreenTax());
			}
			else
			{
				// Shortens the driver name by word count: up to two words are shown whole, three
				// words keep the first two, and four or more keep the first and third, so "A B C
				// D" becomes "A C".
				String [] nombreapellido=appState.getNombreConductor().split(" ");
					if(nombreapellido.length<3){
						RecargoNocturno.setText(appState.getNombreConductor());
					}else if (nombreapellido.length==3){
						RecargoNocturno.setText(nombreapellido[0]+" "+nombreapellido[1]);
					}else{
						RecargoNocturno.setText(nombreapellido[0]+" "+nombreapellido[2]);
					}
			}
			
			// Only the fare is visible; the unit count is still written to this hidden view.
			outund.setVisibility(View.GONE);

			filter = new IntentFilter();
			// Only intents with action "TAX" reach the receiver registered in onResume.
			filter.addAction(module);
		}

	/**
	 * Boton de Inicio de carrera..
	\*/
	public void Iniciar(View v) {

		Intent intent = new Intent();
		// The meter starts only while the unit is OCUPADO or SANCIONADO; any other state gets the
		// "enturnado" announcement in the else branch.
		if(appState.getEstadoUnidad().equals(EstadosUnidad.OCUPADO) || appState.getEstadoUnidad().equals(EstadosUnidad.SANCIONADO)){
			  if (appState.isTaximetroAct()==true) {
				  intent.setAction("TTS");
				  intent.putExtra("CMD", C.SAY);
				  intent.putExtra("TEXT","Eltaximetro yaesta activo");
				  sendBroadcast(intent);
			  }
			  else{
			  // A GPS flag of 1 blocks the start, as does a missing taximeter location just below.
			  if(appState.getFlagGps()==1){
			  intent.setAction("TTS");
			  intent.putExtra("CMD", C.SAY);
			  intent.putExtra("TEXT", "ESNECESARIO QUEEL GPS ESTE ACTIVADO");
			  sendBroadcast(intent);
			  }else{
				  if(appState.getLocationTax()==null){
					  Intent i = new Intent();
					  i.setAction("TTS");
					  i.putExtra("CMD", C.SAY);
					  i.putExtra("TEXT","Por favor revise su G P S");
					  sendBroadcast(i);
					  Toast.makeText(getApplicationContext(), "POR FAVOR REVISE SU GPS..., PARA QUE TRABAJE CORRECTAMENTE EL TAXIMETEO", Toast.LENGTH_LONG).show();
				  }else{
			  Log.i(APPNAME, module+":ACTIVO TAXIMETRO");

			  outund.setTextColor(Color.BLACK);
			  outval.setTextColor(Color.BLACK);

			  intent.setAction("TTS");
			  intent.putExtra("CMD", C.SAY);
			  intent.putExtra("TEXT", "Inicio detaximetro");
			  sendBroadcast(intent);
			  // Starting resets the time and distance counters in RLPlus and the local surcharges,
			  // unlike Continuar, which resumes without resetting.
			  appState.setTaximetroAct(true);
			  appState.setSegundos(0);
			  appState.setMetrosRecorridos(0);
			  recargoAeropuerto=0;
			  recargoDominical=0;
			  recargoFestivo=0;
			  recargoNocturno=0;
			  recargoPuertapuerta=0;
			  flagrecargo=0;
			  /**********************************************************************INI AEROPUERTO**************************************************************************************************************************************/
			  try {
				  // Any failure reading the position, such as no location, is caught and leaves
				  // flagAeropuerto unchanged.
				  latitud=(float) appState.getLocation().getLatitude();
				  longitud=(float) appState.getLocation().getLongitude();
				  // Longitude is tested against Lon2 as the lower bound and Lon1 as the upper
				  // bound because Lon1 is the less negative of the two.
				  if((latitud<=Lat2Aeropuerto)&&(latitud>=Lat1Aeropuerto)&&(longitud<=Lon1Aeropuerto)&&(longitud>=Lon2Aeropuerto)){
					  flagAeropuerto=1;
				  }
			} catch (Exception e) {
				e.printStackTrace();
			}
			  /**********************************************************************END AEROPUERTO**************************************************************************************************************************************/
		   appState.setContax(0);
		  appState.setValorCarrera(normal);
		  appState.setFlagtaximetro(0);
		  	}}
	}
		}else {
			intent.setAction("TTS");
			intent.putExtra("CMD", C.SAY);
			intent.putExtra("TEXT", "usted seencuentra enturnado");
			sendBroadcast(intent);
		}
}

	/**
	 * Boton de Parada de carrera..
	\*/
	public void Stop(View v) {
				
				// Stopping needs confirmation; NO only closes the dialog.
				AlertDialog.Builder alertbox = new AlertDialog.Builder(this);
		         alertbox.setMessage("Esta Seguro de parar el taximetro!");
		         alertbox.setPositiveButton("SI", 
		         new  DialogInterface.OnClickListener() {
		        	
		         public void onClick(DialogInterface arg0, int arg1) {
		        	 
		        	// Only a running meter leads to the fare confirmation; a stopped one just
		        	// announces it is already stopped.
		        	if (appState.isTaximetroAct()==true) {

		        	ConfTotalCarrera();
		        	}
		        	else
		    		{
		        		
		    				Intent parar = new Intent();
		    				parar.setAction("TTS");
		    				parar.putExtra("CMD", C.SAY);
		    				parar.putExtra("TEXT","Eltaximetro yaesta detenido");
		    				sendBroadcast(parar);
		    			
		    		}
		        }
		         });

		         alertbox.setNegativeButton("NO", 
		         new  DialogInterface.OnClickListener() {

		         public void onClick(DialogInterface arg0, int arg1) {
		         }
		         });

		         try {
					alertbox.show();
				} catch (Exception e) {
					e.printStackTrace();
				}
		     } 
		 

	public void ConfTotalCarrera() {
		// Valor is rebuilt from whichever slot flagValor points to, so it matches the text
		// Tarifica last displayed, such as "3100".
		Valor=null;

		if(flagValor==1){
			Valor=""+pago;
		}
		if(flagValor==2){
			Valor=""+digitos[3]+digitos[2]+digitos[1]+digitos[0];
		}
		if(flagValor==3){
			Valor=""+digitos[4]+digitos[3]+digitos[2]+digitos[1]+digitos[0];
		}
		AlertDialog.Builder alertbox = new AlertDialog.Builder(this);
        alertbox.setMessage("Es correcto el valor: "+Valor);
        alertbox.setPositiveButton("CORRECTO", 
        new  DialogInterface.OnClickListener() {
       	
        public void onClick(DialogInterface arg0, int arg1) {
        	
        	// On confirmation a fare read from the digits and worth less than 3500 is raised; for
        	// flagValor 1 it is pago that is raised to 3500.
        	if(flagValor==2){
         	   if((digitos[3]*1000)+(digitos[2]*100)+(digitos[1]*10)+digitos[0]<3500){
         		   digitos[3]=3;
         		   digitos[2]=5;
         		   digitos[1]=0;
         		   digitos[0]=0;
         	   }  	
        	}else if (flagValor==3){
        		   if((digitos[4]*10000)+(digitos[3]*1000)+(digitos[2]*100)+(digitos[1]*10)+digitos[0]<3500){
             		   digitos[4]=3;
             		   digitos[3]=4;
             		   digitos[2]=0;
             		   digitos[1]=0;
             	   }  	
        	}else if(pago<3500){
        		pago=3500;
        	}
        	
        	try {
            	if(flagValor==1){
            		Toast.makeText(getApplicationContext(), "EL TOTAL DE SU CARRERA ES $ "+pago, Toast.LENGTH_LONG).show();
            	}
            	if(flagValor==2){
            		Toast.makeText(getApplicationContext(), "EL TOTAL DE SU CARRERA ES$ "+digitos[3]+digitos[2]+digitos[1]+digitos[0], Toast.LENGTH_LONG).show();
            	}
            	if(flagValor==3){
            		Toast.makeText(getApplicationContext(), "EL TOTAL DE SU CARRERA ES$ "+digitos[4]+digitos[3]+digitos[2]+digitos[1]+digitos[0], Toast.LENGTH_LONG).show();
            	}
            	
            	Intent i = new Intent();
    		i.setAction("TTS");
    		i.putExtra("CMD", C.SAY);
    		// SendPago stays "0" when flagValor is none of 1, 2 or 3.
    		String SendPago="0";
        	if(flagValor==1){
        		i.putExtra("TEXT", "El total desu carreraes" + pago + "Pesos");
        		SendPago=""+pago;
        	}else if (flagValor==2){
	      		i.putExtra("TEXT","El total desu carreraes" + digitos[3]+digitos[2]+digitos[1]+digitos[0]+ "Pesos");
	            SendPago=""+digitos[3]+digitos[2]+digitos[1]+digitos[0];
        		}
        	else if (flagValor==3){
	      		i.putExtra("TEXT","El total desu carreraes" + digitos[4]+digitos[3]+digitos[2]+digitos[1]+digitos[0]+ "Pesos");
	            SendPago=""+digitos[4]+digitos[3]+digitos[2]+digitos[1]+digitos[0];
        		}
       
    		sendBroadcast(i);
    		// Stopping the meter returns the unit to OCUPADO and turns the text white before
    		// FINALIZA_SERVICIO is broadcast to the controller.
    		appState.setTaximetroAct(false);
    		flagAeropuerto=0;
    		// Five comma-separated fields: the fare, "0" in the corrected-value slot, then the
    		// door, night and airport surcharges, for example "3500,0,0,0,0".
    		appState.setTotalcarrera(SendPago+","+"0"+","+RecargoPuerta+","+RecargoNoctuno+","+RecargoAero);//ENIVA EL VALOR TOTAL DE LA CARRERA DE EL TAXIMETRO
    		
    		outund.setTextColor(Color.WHITE);
    		outval.setTextColor(Color.WHITE);
    		appState.setEstadoUnidad(EstadosUnidad.OCUPADO);
    		//Notificar que se finalizo
    		Intent finaliza = new Intent();
    		finaliza.setAction("CONTROLLER");
    		finaliza.putExtra("CMD", "INTERNO");
    		finaliza.putExtra("EVENT", MI.FINALIZA_SERVICIO.name());
    		sendBroadcast(finaliza);
		} catch (Exception e) {
			e.printStackTrace();
		}
        }
        });

        alertbox.setNegativeButton("INCORRECTO", 
        new  DialogInterface.OnClickListener() {

        public void onClick(DialogInterface arg0, int arg1) {
    // INCORRECTO opens the correction dialog seeded with the displayed value, not the one raised
    // to the minimum.
    DigitarValor (Valor);
        }
        });

        try {
			alertbox.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
         
         
		
	}
	
	private void DigitarValor (final String valor) {
		// The accepted correction lies between 3500 and the displayed value plus 500; for Valor
		// "4200" that is 3500 to 4700 inclusive.
		final int sobrepaso=Integer.parseInt(valor);
		final int sobrepasofin=sobrepaso+500;
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle("Correccion de Valor");
		alert.setMessage("Por favor digite el valor Correcto");

		// Set an EditText view to get user input 
		final EditText input = new EditText(this);
		input.setInputType(InputType.TYPE_CLASS_NUMBER);
		alert.setView(input);

		alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int whichButton) {
		  Editable value = input.getText();
		  
		  final String valordigitado=""+value;
		  int ValorInt;
		  try {
			  // An empty field or a number too large for int becomes 0 and is rejected by the 3500
			  // check below.
			  ValorInt=Integer.parseInt(valordigitado);
		  } catch (NumberFormatException e) {
			  // Campo vacio o numero demasiado grande: se trata como valor invalido
			  ValorInt=0;
		  }
		  if(ValorInt<3500){
			  Toast.makeText(getApplicationContext(), "El Valor que digito no es correcto... ", Toast.LENGTH_LONG).show();
		  }else{
			  if(ValorInt>sobrepasofin){
				  Toast.makeText(getApplicationContext(), "El Valor que digito es muchooooooooo ", Toast.LENGTH_LONG).show();
			  }else{
		  // An accepted value stops the meter and stores the displayed value and the typed one
		  // together, e.g. "4200,4500,0,0,0".
		  appState.setTaximetroAct(false);
		  flagAeropuerto=0;
		  appState.setTotalcarrera(Valor+","+valordigitado+","+recargoPuertapuerta+","+recargoNocturno+","+recargoAeropuerto);
		  outund.setTextColor(Color.WHITE);
		  outval.setTextColor(Color.WHITE);
		  appState.setEstadoUnidad(EstadosUnidad.OCUPADO);
		  // Only payment modes 0 and 3 announce the corrected total and broadcast
		  // FINALIZA_SERVICIO; other modes store it silently.
		  if(appState.getModoPago()==0 || appState.getModoPago()==3 ){
		  Intent corregido = new Intent();
		  corregido.setAction("TTS");
		  corregido.putExtra("CMD", C.SAY);
		  corregido.putExtra("TEXT", "Eltotal desu carreraes "+valordigitado+"pesos");
		  sendBroadcast(corregido);
		  Toast.makeText(getApplicationContext(), "El total de su carrera es: $"+valordigitado+" pesos", Toast.LENGTH_LONG).show();
		  //Notificar que se finalizo
		  Intent finaliza = new Intent();
		  finaliza.setAction("CONTROLLER");
		  finaliza.putExtra("CMD", "INTERNO");
		  finaliza.putExtra("EVENT", MI.FINALIZA_SERVICIO.name());
		  sendBroadcast(finaliza);}
			  }
			  
		  }  	  
		  }
		});

		alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
		  public void onClick(DialogInterface dialog, int whichButton) {}
		});

		alert.show();
	}
	
	/**
	 * Boton para continuar la carrera..
	\*/
	public void Continuar(View v) {

		Intent i = new Intent();
		// Same unit-state gate as Iniciar, but Continuar checks only the GPS flag, not the
		// taximeter location.
		if(appState.getEstadoUnidad().equals(EstadosUnidad.OCUPADO) || appState.getEstadoUnidad().equals(EstadosUnidad.SANCIONADO)){
			 
			if (appState.isTaximetroAct()==false) {
				if(appState.getFlagGps()==1){
					  i.setAction("TTS");
					  i.putExtra("CMD", C.SAY);
					  i.putExtra("TEXT", "Es necesario queel gps este activado");
					  sendBroadcast(i);
					  }else{
						  outund.setTextColor(Color.BLACK);
				    	  outval.setTextColor(Color.BLACK);
				    	  // Resuming keeps the unit count, so the fare continues from where it
				    	  // stopped.
				    	  appState.setTaximetroAct(true);
				    	  i.setAction("TTS");
				  		  i.putExtra("CMD", C.SAY);
				  		  i.putExtra("TEXT","Eltaximetro continua");
				  		  sendBroadcast(i);
						  }
		     
		        }else
		        {
		        	i.setAction("TTS");
		    		i.putExtra("CMD", C.SAY);
		    		i.putExtra("TEXT","Eltaximetro yaesta activo");
		    		sendBroadcast(i);
			    		
		    		}
		}else {
			i.setAction("TTS");
    		i.putExtra("CMD", C.SAY);
    		i.putExtra("TEXT","Usted se encuentra enturnado");
    		sendBroadcast(i);
		}
	}
	
	@SuppressLint("NewApi") 
	public void Recargos(View v){
	
		
	}
	
	/**
	 * Muestra las unidades recorridas y recalcula el valor de la carrera.
	 */
		
	public void ColocaValores(){
		outund .setText(""+appState.getContax());
		
		// Setting recargo to 1 makes Tarifica recompute the fare on every call.
		recargo=1;
		
		Tarifica();
	}
		
	    private void Tarifica(){
	    	
	    	ProcessRecargos();
	    	if (recargo==1) {
	    		// With no units counted the fare is the sum of the starting amount and the three
	    		// surcharge fields, shown as-is with flagValor 1.
	    		if (appState.getContax()<=0) {

	    		pago = normal+aeropuerto+nocdomfes+puerta;
	    		outval.setText("$"+pago);
	    		flagValor=1;}
	    		else {
	    		// Worked example: 10 units give 10 × 107 = 1070, plus 2052 is 3122 in total2.
	    		pago = (appState.getContax()+0);
	    		pago =  (pago*vlunidad);
	    		total=pago+normal;
	        	total2=total+aeropuerto+nocdomfes+puerta;
	        	flagrecargo=1;}
	    		}
	    	if (flagrecargo==1) {
	    		for(int k = 4;k >= 0;k--) 
	    		{
	    		// Dividing by 10^k and truncating, then taking the remainder mod 10, extracts one
	    		// digit: 3122 yields 0, 3, 1, 2, 2 for k = 4 down to 0.
	    		digitos[k]=(int) (total2/Math.pow(10, k));
	    		digitos[k]=digitos[k]%10;
	    		}
	    		
	    		// Redondeo a la centena
	    		aproxi=digitos[1]*10+digitos[0];
	    		// Two final digits up to 49 round down, so 3122 becomes 3100; 50 or more round up,
	    		// so 4192 becomes 4200.
	    		if (aproxi<=49) {
	    			digitos[1]=0;
	    			digitos[0]=0;
	    		} else if(aproxi>49) {
	    			digitos[1]=0;
	    			digitos[0]=0;
	    			// A 9 in the hundreds carries upward: 9950 clears the hundreds and thousands
	    			// and bumps the ten-thousands digit, giving 10000.
	    			if (digitos[2]==9) {
	    				digitos[2]=0;
	    				if (digitos[3]==9) {
	    					digitos[3]=0;
	    					digitos[4]++;
	    				} else {
	    					digitos[3]++;
	    				}
	    					
	    			} else
	    				digitos[2]++;
	    		}
	    		
	    		
	    		// A zero ten-thousands digit shows four digits with flagValor 2; otherwise five
	    		// are shown with flagValor 3.
	    		if(digitos[4]==0){
		    		outval.setText("$ "+digitos[3]+digitos[2]+digitos[1]+digitos[0]);
		    		flagValor=2;
		    	}else{
		    		outval.setText("$ "+digitos[4]+digitos[3]+digitos[2]+digitos[1]+digitos[0]);
		    		flagValor=3;
		    		}
	    		
	    		
	    		}
	    	}
	    
		
	private void ProcessRecargos() {
		
		
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean onKeyDown;
		switch (keyCode) {


		// Back clears the taximeter-name flag, closes the screen and consumes the key.
		case KeyEvent.KEYCODE_BACK:
			appState.setNombreUsuarioTax(0);
			finish();
			onKeyDown= true;
			break;
			
		// Home is only logged and falls through to the default handling.
		case KeyEvent.KEYCODE_HOME:
			Log.i("Radioloco", "WorkModeSe Oprimio el Boton de Back");
			// continua con el manejo por defecto
			
		default:
			onKeyDown = super.onKeyDown(keyCode, event);
		}

		return onKeyDown;
	}
	
	@Override
	 public void onDestroy() {
		super.onDestroy();
	
		Log.i(APPNAME, module + "Se destruye");
		// Releases the lock acquired in onCreate so the screen may turn off again.
		wakelock.release();
		appState.setNombreUsuarioTax(0);
		finish();
		// Detaches background drawables and removes the children of every group under
		// home_container, recursing depth-first.
		unbindDrawables(findViewById(R.id.home_container));

	}
	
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
	
	@Override
	public void onResume() {
		super.onResume();
		Log.i(APPNAME, module + "resumeeeen");
		 // The receiver is active only between onResume and onPause, so fare updates arrive only
		 // while the screen is in the foreground.
		 registerReceiver(receiver, filter);
	}

	@Override
	protected void onPause() {
		super.onPause();
		System.gc();
		Log.i(APPNAME, module + "Pausaaaaaaa");
	    unregisterReceiver(receiver);
	    // Leaving the foreground also closes the activity, so each return builds a new one through
	    // onCreate.
	    finish();
	}

	

/**
 * BroadcastReceiver of the module's intents.
 * An intent with CMD 1 refreshes the displayed values.
 */
	public final BroadcastReceiver receiver = new BroadcastReceiver() {

		

		@Override
		public void onReceive(final Context context, final Intent intent) {

			// A missing CMD extra reads as 0 and is ignored; only 1 triggers a redraw.
			Integer cmd = intent.getIntExtra("CMD", 0);
			switch (cmd) {
			case 1:
				ColocaValores();
				break;
			default:
				break;
			}

		}
	};

}
