/*
 * Runs a taxi meter screen: it turns a unit count kept in the shared RLPlus application object
 * into a fare, adds flat surcharges chosen with three toggle buttons, and rounds the result to the
 * nearest hundred for display. Iniciar starts a trip after checking the unit state and the GPS.
 * Broadcasts with action "TAX" and CMD 1 are received only between onResume and onPause, and each
 * one makes ColocaValores recompute the fare from the current count. Stop asks for confirmation,
 * then ConfTotalCarrera lets the driver accept the shown value or type a corrected one in
 * DigitarValor. Either path stores a comma-separated summary in the application object and may
 * broadcast a FINALIZA_SERVICIO event. The fields pago, digitos and flagValor carry the last
 * computed fare from Tarifica to these closing dialogs.
 */
package com.dranonor.radioloco.activities.sucursales;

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
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dranonor.radioloco.C;
import com.dranonor.radioloco.EstadosUnidad;
import com.dranonor.radioloco.MI;
import com.dranonor.radioloco.RLPlus;
import com.dranonor.tablet.R;

/**
 * Taximetro con recargos de puerta a puerta, nocturno/festivo y aeropuerto.
 */
public class ATaximeCali extends Activity{
	
	/*
	 * ==================================================
	 * ==   Aqui Se Declaran las Variables              ==
	 * ==================================================
	 */
	
	/*------------------------------------------------*/
	protected	PowerManager.WakeLock wakelock;
	protected String APPNAME = "RLPlus" ;
	/**
	 * Serves both as the log prefix and as the broadcast action the receiver filter listens on.
	 */
	protected String module = "TAX" ; 
	TextView outund,outval,RecargoNocturno;
	/**
	 * Decimal places of the rounded fare, with index 0 holding the ones and index 4 the
	 * ten-thousands; Tarifica fills them, and the closing dialogs read them back to build the
	 * spoken and stored total.
	 */
	int[] digitos = new int[5];
	/**
	 * pago holds either the whole base fare (count up to 50) or only the per-unit part above 50;
	 * total and total2 are that part plus the base.
	 */
	int pago,aproxi,total,total2,unidades;
	private ImageButton recargos,recPuerta,recNocFes,recAero;
	private LinearLayout panelrecargos;
	private String Valor;
	private RLPlus appState;
	/**
	 * The three surcharge flags hold 0 or 1, are flipped by the Click methods, and are written
	 * into the stored trip summary as they are.
	 */
	private int recargo,recargoNocturno,recargoDominical,recargoFestivo,flagrecargo,recargoPuertapuerta,recargoAeropuerto;
	/**
	 * flagValor tells which form of the fare is current: 1 for the unrounded base in pago, 2 for
	 * four places of digitos, 3 for five; it stays 0 until Tarifica sets it.
	 */
	int flagAeropuerto,flagValor;
    
	/*------------------------------------------------*/
	/*--Limites de la zona del aeropuerto             */

	private float Lat1Aeropuerto = 4.6906595F;
	private float Lat2Aeropuerto = 4.6996593F;
	/**
	 * The longitude bounds are given east first, so Lon1 is the larger value and the check in
	 * Iniciar tests Lon2 <= longitude <= Lon1.
	 */
	private float Lon1Aeropuerto = -74.13021F;
	private float Lon2Aeropuerto = -74.14621F;
	private float latitud,longitud;
	/**
	 * Flat amounts in pesos, as the spoken totals name them; each nor* value is the precomputed
	 * base for a single surcharge, e.g. norpeurta = 4300 + 600 = 4900 and noraero = 4300 + 35000 =
	 * 39300.
	 */
	private static int nocdomfes =1700;
	private static int aeropuerto=35000;
	private static int puerta=600;
	private static int minima=4300;
	private static int norpeurta=4300+puerta;
	private static int nornocfes=minima+nocdomfes;
	private static int noraero=minima+aeropuerto;
	/**
	 * Price added for each unit counted beyond the first 50.
	 */
	private static int vlunidad=90;
	/**
	 * Current base fare, chosen in ColocaValores from the surcharge flags; it starts at the
	 * minimum.
	 */
	private int normal=4300;
	
	/*
	 * ==================================================
	 * ==   Metodo de Inicio                            ==
	 * ==================================================
	 */

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//Habilita la Barra de Titulo en cada ventana
			this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
			try{
			setContentView(R.layout.taximeter );
			getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.barratitle);
			appState =(com.dranonor.radioloco.RLPlus)getApplicationContext();
			// A screen-dim wake lock keeps the screen on while this screen lives; onDestroy
			// releases it.
			this.wakelock = ((PowerManager)getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "etiqueta");
			this.wakelock.acquire();
			outund = (TextView)findViewById(R.id.outund);
			outval = (TextView)findViewById(R.id.outval);
			RecargoNocturno = (TextView)findViewById(R.id.RecargoNocturno);
			recargos = (ImageButton)findViewById(R.id.recargos);
			recPuerta = (ImageButton)findViewById(R.id.recpuerta);
			recNocFes = (ImageButton)findViewById(R.id.recnocfes);
			recAero = (ImageButton)findViewById(R.id.recaero);
			panelrecargos = (LinearLayout)findViewById(R.id.panelrecargos);
			// The surcharge panel is shown and its opening button hidden, so the toggles are
			// reachable right away.
			recargos.setVisibility(View.INVISIBLE);
			panelrecargos.setVisibility(View.VISIBLE);
			// Fills the unit and fare views once from the current count, before any broadcast
			// arrives.
			ColocaValores();
		}catch (Exception e){
			Log.i(APPNAME,module+"Erroooooooooor"+e.getCause());
			e.printStackTrace();
			}
			
			DisplayMetrics metrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metrics);
			
			// Text size scales with the screen width in pixels, e.g. a 720-pixel width gives 120
			// px digits for units and 102 px for the fare.
			int sizeFont = metrics.widthPixels/6;
			int sizeFont2 = metrics.widthPixels/7;
			outund.setTextSize(TypedValue.COMPLEX_UNIT_PX,sizeFont);
			outval.setTextSize(TypedValue.COMPLEX_UNIT_PX,sizeFont2);
			// A pending color flag is consumed here and reset, so the black text it requests
			// applies only once.
			if(appState.getFlagcolortax()==1){
			appState.setFlagcolortax(0);
			outund.setTextColor(Color.BLACK);
			outval.setTextColor(Color.BLACK);
			
		}	
		if(appState.isTaximetroAct()){
				outund.setTextColor(Color.BLACK);
				outval.setTextColor(Color.BLACK);
		}
		
		
		// Shows the base fare as a plain number, replacing the "$"-prefixed value Tarifica wrote,
		// until the next recompute.
		outval.setText(""+normal);
		
		// ----------------------------------------
				// -------CONFIGURA BROADCASTS-------
				// ----------------------------------------
				filter = new IntentFilter();
				filter.addAction(module);
				
		}
private IntentFilter filter;
	
	/*
	 * ==================================================
	 * ==   Inicio de Eventos			                ==
	 * ==================================================
	 */
	public void Iniciar(View v){
		Intent i = new Intent();	
			
	        	// A trip may start only in the occupied, sanctioned or end-of-service state; any
	        	// other state gets the spoken "enturnado" notice.
	        	if(appState.getEstadoUnidad().equals(EstadosUnidad.OCUPADO)||appState.getEstadoUnidad().equals(EstadosUnidad.SANCIONADO)||appState.getEstadoUnidad().equals(EstadosUnidad.FIN_SERVICIO)){	        
			if(appState.isTaximetroAct()){
				// Every outcome is announced by a TTS broadcast carrying C.SAY and the text to
				// speak.
				i.setAction("TTS");
	    		i.putExtra("CMD", C.SAY);
				i.putExtra("TEXT", "Eltaximetro yaesta activo");
				sendBroadcast(i);
				
				}else{
					
                     // A GPS flag of 1 blocks the start with a spoken request to enable GPS; a
                     // missing last location also blocks it, with both a spoken and a toast
                     // warning.
                     if(appState.getFlagGps() == 1){
                	
                	i.setAction("TTS");
                	i.putExtra("CMD", C.SAY);
                	i.putExtra("TEXT", "ESNECESARIO QUEEL GPS ESTE ACTIVADO");
                	sendBroadcast(i);}
                     	
    				else if(appState.getLocation()==null){
    					Intent in = new Intent();
                    	in.setAction("TTS");
                    	in.putExtra("CMD", C.SAY);
                    	in.putExtra("TEXT", "Por favor revise su G.P.S");
                    	sendBroadcast(in);
                    
    					Toast.makeText(getApplicationContext(),"POR FAVOR REVISE SU GPS..., PARA QUE TRABAJE CORRECTAMENTE EL TAXIMETEO" ,Toast.LENGTH_LONG).show();
    		
    				}else{
    					Log.i(APPNAME,module+":ACTIVO TAXIMETRO");
    					outund.setTextColor(Color.BLACK);
    					outval.setTextColor(Color.BLACK);	
    					i.setAction("TTS");
    					 i.putExtra("CMD", C.SAY);
    					 i.putExtra("TEXT", "Inicio detaximetro");	
    					 sendBroadcast(i);
    					 // Resets the shared time and distance counters, so a new trip never
    					 // inherits the previous one's values.
    					 appState.setTaximetroAct(true);
    					 appState.setSegundos(0);
    					 appState.setMetrosRecorridos(0);
    					 recargoDominical=0;
    					 recargoFestivo=0;
    					 flagrecargo =0;
    					 try
    					   {// esto para Aeropuerto
    						 latitud = (float) appState.getLocation().getLatitude();
   					     longitud = (float) appState.getLocation().getLongitude();
     					  // Marks the trip as starting inside the airport box; a failure reading
     					  // the location is only logged and leaves the flag unchanged.
     					  if(latitud <= Lat2Aeropuerto && latitud >= Lat1Aeropuerto && longitud <= Lon1Aeropuerto &&  longitud >= Lon2Aeropuerto)
    						   {
     						  flagAeropuerto =1;     						  
    						   }
     					  
    					   }catch(Exception e){e.printStackTrace();}
    					// The unit count starts at 25 and the stored fare at the current base, so
    					// the next recompute shows the base fare, since 25 is at or below 50.
    					appState.setContax(25);
    					 appState.setValorCarrera(normal);
    					 appState.setFlagtaximetro(0);
    					 
	        		 }
            }
	        	}else{
	        		i.setAction("TTS");
	        		i.putExtra("CMD", C.SAY);
	        		i.putExtra("TEXT", "usted seencuentra enturnado");
	        		sendBroadcast(i);
	        	}
	}
		
		
	
	  public void Stop(View v){
		
		  AlertDialog.Builder alertbox = new AlertDialog.Builder(this);
	        alertbox.setMessage("Esta Seguro de parar el taximetro!");
	  
	  
	        alertbox.setPositiveButton("SI",new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface arg0, int arg1) {
	            	
	            	try{
	            		// Nothing changes until the driver confirms; if the meter is already
	            		// stopped, the driver only hears a spoken notice.
	            		if(appState.isTaximetroAct()){
                	 ConfTotalCarrera();
                	  }else{
                		  Intent parar = new Intent();
              			
    					parar.setAction("TTS");
    					parar.putExtra("CMD", C.SAY);
    					parar.putExtra("TEXT", "Eltaximetro yaesta detenido");
    					sendBroadcast(parar); 
            	  }
	            	}catch(Exception e){
	            		e.printStackTrace();
	            	}
	            }
        });
		  alertbox.setNegativeButton("NO",new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface arg0, int arg1) {
	            }
       	        });


try{
    alertbox.show();
}catch(Exception e){e.printStackTrace();}
		  
	  }
		public void ConfTotalCarrera(){
			// Rebuilds the fare text from the state the last Tarifica call left, reading digitos
			// from the highest used place down.
			Valor=null;
		if (flagValor ==1){//flag que dice que el valor es sin unidades
      	  Valor = ""+pago;	
		}
		
		if (flagValor ==2){//Flag que dice que el valor es de 4 digitos
			// E.g. digitos {0,0,8,4,0} from index 0 up gives "4800".
			Valor =  digitos[3]+""+digitos[2]+""+digitos[1]+""+digitos[0];	
		}
		
		if (flagValor ==3){//flag que dice que el valor es de 5 digitos
			Valor =  digitos[4]+""+digitos[3]+""+digitos[2]+""+digitos[1]+""+digitos[0];	
		}
		
     	AlertDialog.Builder alertbox = new AlertDialog.Builder(this);
        alertbox.setMessage("Es correcto el valor: "+Valor);
        // Accepting shows, speaks and stores the same value that was offered for confirmation.
        alertbox.setPositiveButton("CORRECTO",new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface arg0, int arg1) {
          	
          	if (flagValor ==1){
          		Toast.makeText(getApplicationContext(),"EL TOTAL DE SU CARRERA ES $ "+ pago ,Toast.LENGTH_LONG).show();}
          	
          	if (flagValor ==2){
          		Toast.makeText(getApplicationContext(),"EL TOTAL DE SU CARRERA ES$ "+digitos[3]+""+digitos[2]+""+digitos[1]+""+digitos[0] ,Toast.LENGTH_LONG).show();
          	}
          	
          	if (flagValor ==3){
          		Toast.makeText(getApplicationContext(),"EL TOTAL DE SU CARRERA ES$ "+digitos[4]+""+digitos[3]+""+digitos[2]+""+digitos[1]+""+digitos[0],Toast.LENGTH_LONG).show();
          	}
          	
          	Intent i = new Intent();	
              i.setAction("TTS");
  			  i.putExtra("CMD", C.SAY);
  			  // SendPago starts as "0" and is replaced by the same digits that are shown and
  			  // spoken for the current flagValor.
  			  String SendPago="0";
  		   if (flagValor ==1){
  			    i.putExtra("TEXT","El total desu carreraes"+ pago+"Pesos");
  		   SendPago=""+pago;  }
  		   
  		   if (flagValor ==2){
			    i.putExtra("TEXT","El total desu carreraes"+ digitos[3]+""+digitos[2]+""+digitos[1]+""+digitos[0]+"Pesos");
		   SendPago=""+digitos[3]+""+digitos[2]+""+digitos[1]+""+digitos[0];  }
  		   
  		  if (flagValor ==3){
			i.putExtra("TEXT","El total desu carreraes"+ digitos[4]+""+digitos[3]+""+digitos[2]+""+digitos[1]+""+digitos[0]+"Pesos");
  		  SendPago=""+digitos[4]+""+digitos[3]+""+digitos[2]+""+digitos[1]+""+digitos[0];
  		  }
  		  	
  		  sendBroadcast(i);

				// The meter is stopped and the airport mark cleared before the summary is stored.
				appState.setTaximetroAct(false);
				
				flagAeropuerto = 0;
				// The summary holds the fare, the corrected value, then the door-to-door, night
				// and airport flags; the 0 in second place marks that nothing was typed, e.g.
				// "4800,0,1,0,0".
				appState.setTotalcarrera(SendPago+",0,"+recargoPuertapuerta+","+recargoNocturno+","+recargoAeropuerto);
				outund.setTextColor(Color.WHITE);
				outval.setTextColor(Color.WHITE);
				// The unit state goes back to occupied; FINALIZA_SERVICIO is broadcast to the
				// controller only in payment modes 0 and 3.
				appState.setEstadoUnidad(EstadosUnidad.OCUPADO);
				if(appState.getModoPago()==0 || appState.getModoPago()==3){
				    Intent finaliza = new Intent();
					finaliza.setAction("CONTROLLER");
					finaliza.putExtra("CMD", "INTERNO");
					finaliza.putExtra("EVENT", MI.FINALIZA_SERVICIO.name());
					sendBroadcast(finaliza);
				}
            }
        });

  alertbox.setNegativeButton("INCORRECTO",new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface arg0, int arg1) {
  
      	// Rejecting the offered value opens the manual entry dialog instead of stopping the meter.
      	DigitarValor();
      	
      }
  	        });

try{
     alertbox.show();
}catch(Exception e){e.printStackTrace();}
	}
		
		private void DigitarValor(){	  
		        AlertDialog.Builder alert = new AlertDialog.Builder(this);  

		        alert.setTitle("Correccion de Valor");  
		        alert.setMessage("Por favor digite el valor Correcto");  
		          
		        final EditText input = new EditText(this);
		        // The numeric keyboard limits what can be typed, but an empty field or a number
		        // past the int range still fails to parse below.
		        input.setInputType(InputType.TYPE_CLASS_NUMBER);//RESTRICCION A NUMERICOS
		        alert.setView(input);  
		        
		        alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {  
		        public void onClick(DialogInterface dialog, int whichButton) {  
		        	  
		        	Editable value = input.getText();  
		        	
		        	String valordigitado = value + "";
		        	int valorNumerico;
		        	try{
		        		valorNumerico = Integer.parseInt(valordigitado);
		        	}catch(NumberFormatException e){
		        		// Un valor vacio o fuera de rango se trata como incorrecto
		        		valorNumerico = -1;
		        	}
		          
		        // Any value below 3900, including the -1 from a failed parse, is refused with a
		        // toast; the meter keeps running, and since the dialog closes, the driver must
		        // press Stop again to retry.
		        if(valorNumerico<3900){
		    		
		        	Toast.makeText(getApplicationContext(),"El Valor que digito no es correcto... " ,Toast.LENGTH_LONG).show();
		        	
		        }else{
		        	
		        appState.setTaximetroAct(false);
				
		        flagAeropuerto = 0;
				// The corrected summary keeps the computed Valor first and the typed value second,
				// e.g. "4800,5000,0,1,0".
				appState.setTotalcarrera(Valor+","+valordigitado+","+recargoPuertapuerta+","+recargoNocturno+","+recargoAeropuerto);
				outund.setTextColor(Color.WHITE);
				outval.setTextColor(Color.WHITE);
				appState.setEstadoUnidad(EstadosUnidad.OCUPADO);
				// Unlike the accepted path, the spoken and toast totals here appear only in
				// payment modes 0 and 3.
				if(appState.getModoPago()==0 || appState.getModoPago()==3){
					Intent corregido = new Intent();
					corregido.setAction("TTS");
		      		corregido.putExtra("CMD", C.SAY);
		    		corregido.putExtra("TEXT", "Eltotal desu carreraes "+ valordigitado+"pesos");
					sendBroadcast(corregido);
					
					Toast.makeText(getApplicationContext(),"El total de su carrera es: $"+valordigitado+" pesos",Toast.LENGTH_LONG).show();
					
					Intent finaliza = new Intent();
		    		finaliza.setAction("CONTROLLER");
		    		finaliza.putExtra("CMD", "INTERNO");
		    		finaliza.putExtra("EVENT", MI.FINALIZA_SERVICIO.name());
		    		sendBroadcast(finaliza);	
				}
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
		
		

		
				  /**
				   * Resumes a stopped meter without resetting the counters or the unit count, so
				   * the fare goes on from the last count.
				   */
				  public void Continuar (View v){  
					  Intent i = new Intent();
					  
					    	// Unlike Iniciar, the end-of-service state is refused here and no
					    	// last-location check is made; only the GPS flag can block.
					    	if(appState.getEstadoUnidad().equals(EstadosUnidad.OCUPADO)||appState.getEstadoUnidad().equals(EstadosUnidad.SANCIONADO)){						    
						    if(!appState.isTaximetroAct()){
						    	if(appState.getFlagGps() == 1){
			                    	
			                	i.setAction("TTS");
			                	i.putExtra("CMD", C.SAY);
			                	i.putExtra("TEXT", "Es necesario queel gps este activado");
			                	sendBroadcast(i);}
						    	else{
				            	outund.setTextColor(Color.BLACK);
				      			outval.setTextColor(Color.BLACK);
				      			appState.setTaximetroAct(true);    	
				      			i.setAction("TTS");
				      			i.putExtra("CMD", C.SAY);
				      			i.putExtra("TEXT", "Eltaximetro continua");	
				      			sendBroadcast(i);  
						    	}
				                
				          }else{
				      		i.setAction("TTS");
				      		i.putExtra("CMD", C.SAY);
				  			i.putExtra("TEXT", "Eltaximetro yaesta activo");	
				  			sendBroadcast(i);
				          }
				      } else {
				    	  i.setAction("TTS");
				    		i.putExtra("CMD", C.SAY);
				    		i.putExtra("TEXT", "Usted se encuentra enturnado");	
				    		sendBroadcast(i);
				    	  }
				      } 
				  
				  /**
				   * Picks the base fare from the surcharge flags, testing all three first, then
				   * pairs, then single flags, and then runs Tarifica.
				   */
				  public void ColocaValores(){
					   outund.setText(""+ appState.getContax());
					   
						// recargo is set to 1 on every call, so Tarifica always computes a fare.
						recargo =1;
						
						/*--------------------------------------------*/
						/*---------------SIN RECARGOS-----------------*/
						if(recargoPuertapuerta!=1 && recargoNocturno!=1 && recargoAeropuerto!=1)
						{
							normal=minima;
						}
						/*-------------------------------------------*/
						/*-----------PUERTA A PUERTA & NOCTURNO------*/
						/*-----------& AEROPUERTO--------------------*/
						else if(recargoPuertapuerta==1 && recargoNocturno==1 && recargoAeropuerto==1)
						{
							// All three surcharges give 4300 + 600 + 1700 + 35000 = 41600.
							normal=minima+puerta+nocdomfes+aeropuerto;
						}
						/*-------------------------------------------*/
						/*-----------PUERTA A PUERTA & NOCTURNO--------*/
						/*-----------DOMINICAL & FERIADO---------------*/
						else if(recargoPuertapuerta==1 && recargoNocturno==1 )
						{
							// E.g. door-to-door plus night gives 4300 + 600 + 1700 = 6600.
							normal=minima+puerta+nocdomfes;
						}
						/*-------------------------------------------*/
						/*-----------------PUERTA A PUERTA & AEROPUERTO-------*/
						else if(recargoPuertapuerta==1 && recargoAeropuerto==1 )
						{
							normal=minima+puerta+aeropuerto;
						}
						/*-------------------------------------------*/
						/*-----------NOCTURNO O DOMINICAL O FERIADO--*/
						/*-----------AEROPUERTO------------------------*/
				
						else if(recargoNocturno==1 && recargoAeropuerto==1 )
						{
							normal=minima+nocdomfes+aeropuerto;
						}
						/*--------------------------------------------*/
						/*---------------PUERTA A PUERTA--------------*/
						else if(recargoPuertapuerta==1){
							
							normal=norpeurta;
						}
						/*--------------------------------------------*/
						/*---------------NOCTURNO O DOMINICAL O FERIADO---------------*/
						
						else if(recargoNocturno==1)
						{
							normal=nornocfes;
						}
						/*--------------------------------------------*/
						/*---------------AEROPUERTO-----------------*/
						
						else if(recargoAeropuerto==1)
						{
							normal=noraero;
						}
					    Tarifica();
					
				  }
				  
				  private void Tarifica(){
				    	
						ProcessRecargos();
						
				    	// Up to 50 units the fare is the base alone, shown without rounding.
				    	if (recargo==1){
							if (appState.getContax() <= 50){
								pago = normal;
								 outval.setText("$"+pago);
								flagValor= 1;
							}else{				
								
							// Las primeras 50 unidades van incluidas en la tarifa minima
							pago = appState.getContax()-50;
							// E.g. 55 units give (55 - 50) * 90 = 450, so with a 4300 base the
							// total is 4750.
							pago = pago * vlunidad;
							total = pago + normal;
							total2 = total;
							// flagrecargo stays 1 until Iniciar clears it, so once a trip passes
							// 50 units the rounding block below runs on every later call with the
							// last total2.
							flagrecargo =1;
							}
							
				    	}
						if (flagrecargo ==1 ){
							
				        // Separa el total en digitos y redondea a la centena
				        for(int k=4;k>=0;k--){
				        	// Each place comes from integer division by 10^k then mod 10; 4750
				        	// gives digitos {0,5,7,4,0} from index 0 up.
				        	digitos[k] = (int)(total2 / Math.pow(10.0,k));
				        	digitos[k] = digitos[k] % 10;				        						
				        }
				        
				        // aproxi is the last two places: 00 to 49 are dropped, and 50 to 99 drop
				        // and add one hundred, so 4750 becomes 4800.
				        aproxi = ( digitos[1]*10 ) + digitos[0];
	                    if (aproxi <=49){
	                    	
				        digitos[0] = 0;
				        digitos[1] = 0;
				        
	                    }//-------------------------------------------------------------
				        else if (aproxi > 49){
				        	digitos[0] = 0;
					        digitos[1] = 0;
					        
					        // A 9 in the hundreds wraps to 0 and carries into the thousands, and a
					        // 9 there carries into the ten-thousands; e.g. 4960 becomes 5000 and
					        // 9950 becomes 10000.
					        if (digitos[2]==9){
					        digitos[2] = 0;
					        
					        if (digitos[3]==9){
					        	digitos[3] = 0;
					        	digitos[4]++;
					        }else{
					        	digitos[3]++;
					        }
					        }else{ 
				digitos[2]++;
					        }
				        }
				        
						// A zero ten-thousands place selects the four-place form (flagValor 2),
						// otherwise five places (flagValor 3); the array covers five places, so
						// the display shows totals up to 99,999.
						if (digitos[4] == 0){
							 outval.setText("$ "+digitos[3]+""+digitos[2]+""+digitos[1]+""+digitos[0]);
								flagValor= 2;
						 
						} 
						else{
							 outval.setText("$ "+digitos[4]+""+digitos[3]+""+digitos[2]+""+digitos[1]+""+digitos[0]);
								flagValor= 3;
	
						}
				    	}
					
				}
				  
				  private void ProcessRecargos(){
				    } 
				  public void ClickPuerta(View v){
					 
					  // Each toggle only flips its flag and icon; the new base takes effect at the
					  // next ColocaValores call, which a CMD 1 broadcast triggers.
					  if (recargoPuertapuerta==0){
							recargoPuertapuerta =1;
							recPuerta.setImageDrawable(getResources().getDrawable(R.drawable.on));
					  }else{
						  recargoPuertapuerta=0;
						  recPuerta.setImageDrawable(getResources().getDrawable(R.drawable.off));
					  }
					  
					  
				  }
				  
				  public void ClickNocFes(View v){
					  
					  if (recargoNocturno==0){
							recargoNocturno =1;
							recNocFes.setImageDrawable(getResources().getDrawable(R.drawable.on));
					  }else{
						  recargoNocturno=0;
						  recNocFes.setImageDrawable(getResources().getDrawable(R.drawable.off));

					  }
				  }
				  
				  public void ClickAero(View v){
					  
					  if (recargoAeropuerto==0){
							recargoAeropuerto =1;
							recAero.setImageDrawable(getResources().getDrawable(R.drawable.on));

					  }else{
						  recargoAeropuerto=0;
						  recAero.setImageDrawable(getResources().getDrawable(R.drawable.off));

					  }
					  
					  
				  }
				  
				  
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back clears the tax user value in the shared state, closes the screen and consumes
			// the key.
			appState.setNombreUsuarioTax(0);
			this.finish();
			return true;
		// The HOME case only logs, then passes the key to the default handling.
		case KeyEvent.KEYCODE_HOME:
			Log.i("Radioloco", "WorkModeSe Oprimio el Boton de Back");
			break;

		default:

			break;
		}//end case
		return super.onKeyDown(keyCode, event);
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.i(APPNAME,module+"Se destruye");
		// Releases the lock acquired in onCreate.
		this.wakelock.release();
		appState.setNombreUsuarioTax(0);
		finish();
		// Drops drawable callbacks and child views under the root container once the screen is
		// gone.
		this.unbindDrawables(findViewById(R.id.home_container));	
	}
	
	/**
	 * Walks the view tree depth-first: clears each background's callback, recurses into every
	 * child, then removes the children from their group.
	 */
	private void unbindDrawables(View view) {
		//Libere el background
		if (view.getBackground() != null) {
		view.getBackground().setCallback(null);
		}
		//libere cualquier otro Drawable
        if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                        unbindDrawables(((ViewGroup) view).getChildAt(i));
                }
       ((ViewGroup) view).removeAllViews();
        }
	}
	@Override
    public void onStart(){
    	super.onStart();
    	Log.i(APPNAME,module+"Inicio On Create");
    }
	
	@Override
    public void onResume(){
    	super.onResume();    
    		
    		Log.i(APPNAME,module+"resumeeeen");
    		// Registering here pairs with unregistering in onPause, so fare updates arrive only
    		// while the screen is in the foreground.
    		registerReceiver(receiver,filter);
    }
	
	@Override
	protected void onPause() {
		super.onPause();
		System.gc();
		Log.i(APPNAME,module+"Pausaaaaaaa");
		unregisterReceiver(receiver);		
		// Pausing also finishes the activity, so leaving the screen ends it; the next visit starts
		// fresh in onCreate.
		this.finish();
	}
	public final BroadcastReceiver receiver = new BroadcastReceiver(){

		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing CMD reads as 0 and is ignored; only 1 triggers a recompute.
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
