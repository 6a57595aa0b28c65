/*
 * Turns internal MI events into broadcasts to other components and keeps one pending timeout per
 * handler. Most events fill the event's command template with values from the RLPlus application
 * object and broadcast it on "COM". Along the way, certain events change the unit state or restart
 * the timeout. When the timer fires, onTimeout runs on the Timer thread and acts on the unit state
 * at that moment. A single Intent is reused for every broadcast, so extras set for one send stay
 * on it for later sends.
 */
package com.dranonor.radioloco.services;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.dranonor.radioloco.C;
import com.dranonor.radioloco.EstadosUnidad;
import com.dranonor.radioloco.MI;
import com.dranonor.radioloco.RLPlus;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class InternalHandler
{
	private static final String module = "INTERNAL_HANDLER";
	protected String TAG = "RLPlus";
	
	private Intent intent;
	private RLPlus appState;
	private Context context;
	private int auxdistancia;
	private float velocidad;
	private float auxvelocidad;
	private Timer timer;
	private TimerTask task;
	int segundos = 59;
	private int jaime = 0;
	
	public InternalHandler(Context con) 
	{
		context = con;
		// The context passed in must be the RLPlus application object, or this cast throws
		// ClassCastException.
		appState = (RLPlus) con;
		intent = new Intent();
	}
	
	public void processEvent(MI evento)
	{		 
		try 
		{
			switch (evento)
			{			
				case REINICIO:					
				case SOLICITA_ENTURNADO:
				case CANCELAR_TURNO:
				case DESENTURNADO_TIEMPO_SENAL:
				case DESENTURNADO_USUARIO:
				case REPORTA_UBICACION:
				case REPORTA_PANICO:
				case FINALIZA_PANICO:
				case ACEPTAR_SERVICIO:
				case DEVOLVER_SERVICIO:
				case DEVOLVER_SERVICIO_LEJANO:
				case QUIERO_IR:
				case QRT_POR_NO_VISUALIZAR:
				case QRT_POR_TIEMPO:
				case MOVIL_AL_FRENTE:
					case HR_VERDADERO:
				case HR_FALSO:
				case PREGUNTA_ESTADO:
				case MENSAJE_PIN_TO_PIN:
					case QRT_POR_REINICIO:
					case CANCELA_SERVICIO:
					case LOGIN:
					case ACK:
					case NACK:
					case ENVIAR_CEDULA:
					case LLAMADA:
					case RTAESTADOMODOTRABAJO:
					case LOGOUT:
					case FINALIZA_SERVICIO:
					case LISTAR_CAJEROS:
					case DOC_VENCIDOS:
					case NUM_TELEFONO:
					case KEEP_ALIVE:
						// enviarRespuestaServicioSimple catches its own exceptions, so the event
						// is recorded as last sent even when nothing went to COM.
						enviarRespuestaServicioSimple(evento);
						appState.setLastMessageSent(evento.name());
					break;	
					
				// actualizarUbicacion has an empty body, so LOCATION_CHANGED has no effect.
				case LOCATION_CHANGED:
					actualizarUbicacion();
					break;	
				case CRONOMETRO_STOP:
					
					stopCronometer();
					
					break;	
				default:	
			}
		} catch (Exception e) 
		{
			e.printStackTrace();
			Log.e(TAG, module + ": ERROR - '" + e.getMessage() + "'");
		}		
		
	}
	
	private void stopCronometer()
	
	{
		// With flag 0, the timer restarts with the stored remaining time, e.g. 2 min 30 s gives
		// 2*60000+30*1000 = 150000 ms. With flag 7 it is rescheduled for 2000000 ms, and any other
		// value leaves it untouched.
		if(appState.getFlagService() == 0 ){
			finalizeTimer();		
			Log.i(TAG, "**/*/*/*/*/*/*/*/*/*/*/*/*/*/*/*/*/*/*/**/*/**/*/*/*/*/*/**/*/*");
			initializeTimer((appState.getMinutossservice() * 60000) + (appState.getSegundosservice() * 1000));
			int milisRestantes = ((appState.getMinutossservice() * 60000) + (appState.getSegundosservice() * 1000));
			Log.i(TAG, "INTERNAL_HANDLER : ENTRA A QUE SIGA EL CRONO"+ milisRestantes);


		 }
		else if(appState.getFlagService() == 7 ){
			finalizeTimer();	
			initializeTimer(2000000);
			Log.i(TAG, "INTERNAL_HANDLER : DEBERIA PARAR EL CRONO");
		}
	}
	
	public void enviarRespuestaServicioSimple(MI evento)
	{
		try 
		{
			
			
			
			// For events that need a valid frame while there is no location, the user gets speech
			// and a toast, and MENU is told to close its dialog; nothing is sent to COM.
			if (evento.requiereTramaValida() && appState.getLocation() == null)
			{
				Log.i(TAG, "INTERNAL_HANDLER------------------------------------- "+appState.getLocation());
				intent.putExtra("CMD", C.SAY);
				intent.putExtra("TEXT", "Sin Senial de G.P.S");
				sendIntent("TTS");
				
				Toast.makeText(context, "UBICACION NODISPONIBLE", Toast.LENGTH_LONG).show();

				Intent finishDialog = new Intent();
				finishDialog.putExtra("CMD",C.FINISH_DIALOGENTURNA );
				finishDialog.setAction("MENU");
				context.sendBroadcast(finishDialog);
				
			}
			else
			{
				String comando = evento.comando();
				if(evento.equals(MI.SOLICITA_ENTURNADO)){
					Log.i(TAG, "INTERNAL_HANDLER------------------------------------- "+appState.getLocation());
					if(appState.getEstadoUnidad().equals(EstadosUnidad.OCUPADO))
					{
						// Since initializeTimer replaces any pending task, only the last call
						// counts: a timeout of 2000*60*60 = 7200000 ms, two hours.
						initializeTimer(2000*100);
						finalizeTimer();
						initializeTimer(2000*60*60);
						
		        		long ejecucion =task.scheduledExecutionTime();
						Log.i(TAG, "INTERNAL_HANDLER TAREA PROGRAMADA PARA: " + new Date(ejecucion));
		        		
						
					}
					// Turn confirmation is cleared on every enturnado request, whatever the unit
					// state.
					appState.setTurnoConfirmado(false);
				}
				if(evento.equals(MI.DESENTURNADO_TIEMPO_SENAL)) 
				{
					appState.setEstadoUnidad(EstadosUnidad.OCUPADO);	
				}
				// While a service is assigned, an ACK allows 16 s; if the unit is still
				// SERVICIO_ASIGNADO when it expires, onTimeout returns the service.
				if(evento.equals(MI.ACK) && appState.getEstadoUnidad().equals(EstadosUnidad.SERVICIO_ASIGNADO))
				{
					finalizeTimer();
					initializeTimer(16000);
				}
				if(evento.equals(MI.CANCELA_SERVICIO)  && appState.getEstadoUnidad().equals(EstadosUnidad.SERVICIO_ACEPTADO))
				{
					appState.setEstadoUnidad(EstadosUnidad.OCUPADO);					
					finalizeTimer();
				}

				if(evento.equals(MI.ACEPTAR_SERVICIO))
				{
					
					// The timeout is the service time in minutes, e.g. 5 gives 300000 ms.
					initializeTimer(60000*appState.getTiempoServicio());
					int milisServicio = ((60000*appState.getTiempoServicio()));
					Log.i(TAG, "INTERNAL_HANDLER : TOMAS RUEDA ENTRA AL ACEPTAR SERVICIO@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@"+ milisServicio);

					
				}
				if(evento.equals(MI.HR_FALSO) ||evento.equals(MI.HR_VERDADERO))
				{
					
					if( appState.getFlagSendHrConfirm() == 7)
						finalizeTimer();

				}
				if(evento.equals(MI.DEVOLVER_SERVICIO))
				{
					// A returned service carries the returned service's id, while every other
					// event carries the current service id; type "V" also frees the unit and stops
					// the timer.
					comando = comando.replace("IDSERVICIO", String.valueOf(appState.getIdServicioDevuelto()));
					
					
					if (appState.getTipoServicio().equals("V"))
					{
						appState.setEstadoUnidad(EstadosUnidad.OCUPADO);	
						finalizeTimer();
					}
				}
				else
					comando = comando.replace("IDSERVICIO", String.valueOf(appState.getIdServicio()));				
				// The default city is stored on appState, so it persists after this call.
				if( appState.getCiudad() == null)
					appState.setCiudad("Bogota D.C");
				
				// Replacement is literal and in order, so text inserted earlier is scanned again
				// by the later placeholder names; the driver's message goes in last.
				comando = comando.replace("IMEI", String.valueOf(appState.getImei()));
				comando = comando.replace("PIN", String.valueOf(appState.getPin()));
				
				comando = comando.replace("TRAMAGPS", appState.getTramaGPS());				
				comando = comando.replace("DESTINO", appState.getDestinoMensaje());				
				comando = comando.replace("CEDULA", appState.getCedula());
				comando = comando.replace("TOTALCARRERA", String.valueOf(appState.getTotalcarrera()));
				comando = comando.replace("CIUDAD", appState.getCiudad());	
				comando = comando.replace("MENSAJE", appState.getTextoMensaje());
				
				
				intent.putExtra("CMD", C.SEND);
				intent.putExtra("DATA", comando);
				sendIntent("COM");
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return;
	}

	public void actualizarUbicacion()
	{

	}
	
	private void MuestarProgressBar( )
	{

		appState.setSegundos(appState.getSegundos());
		appState.setMetrosRecorridos(appState.getDistancia());
		intent.putExtra("CMD", 1);
		sendIntent("TAX");
				
	}
	
	private void ReporteUnidades( )
	{
		
	
		// Adds one to contax by routing it through segundos, e.g. contax 4 becomes 5, then zeroes
		// segundos and metros before notifying TAX with CMD 1.
		appState.setSegundos(appState.getContax());
		appState.setSegundos(appState.getSegundos() + 1);
		appState.setContax(appState.getSegundos());
		
		appState.setSegundos(0);
		appState.setMetrosRecorridos(0);
		intent.putExtra("CMD", 1);
		sendIntent("TAX");
				
	}

	private void sendIntent(String action)
	{
		// The action stays on the shared intent, but broadcasting a copy means later putExtra
		// calls cannot change an intent already sent.
		intent.setAction(action);
		context.sendBroadcast(new Intent(intent));
	}
	
	// Runs on the timer thread when the scheduled timeout expires
	private void onTimeout() 
	{
		Log.i(TAG, module + " TIMEOUT!!!");
		// SERVICIO_ASIGNADO frees the unit, asks CONTROLLER to return the service as far away,
		// announces it, sets icon flag 2 and asks MENU to change color. SERVICIO_ACEPTADO with an
		// address only announces that time ran out. Other states do nothing.
		switch (appState.getEstadoUnidad()) 
		{
			case SERVICIO_ASIGNADO:				
				Log.d(TAG, module + "TOMASSSSSSSSSSSSSSSSSSSSSSSSSSSSSSSSSSSSSSSSSSS "+ 1);
				appState.setEstadoUnidad(EstadosUnidad.OCUPADO);				
				intent.putExtra("CMD", "INTERNO");								
				intent.putExtra("EVENT", MI.DEVOLVER_SERVICIO_LEJANO.name());				
				sendIntent("CONTROLLER");		
				// Overwriting CMD here does not affect the CONTROLLER broadcast, which was already
				// copied with "INTERNO"; the EVENT extra does ride along on the TTS broadcast.
				intent.putExtra("CMD", C.SAY);
				intent.putExtra("TEXT", "Devolucion de servicio porno visualizar");
				sendIntent("TTS");
				appState.setFlagicono(2);
				 Intent color = new Intent();
				 color.putExtra("CMD",C.CAMBIA_COLOR );
				 color.setAction("MENU");
				context.sendBroadcast(color);
				
				break;
			case SERVICIO_ACEPTADO:
					
				if(appState.getDireccionServicio() == null)
				{
					Log.i(TAG, "INTERNAL_HANDLER----------  SE JUETIO  -------------------------");
					break;
					
				}
				
				intent.putExtra("CMD", C.SAY);
				intent.putExtra("TEXT", "Tiempo de Servicio Agotado");
				sendIntent("TTS");
				break;
						
			default:		
		}		
	}
	
	private void initializeTimer(long milis)
	{
		Log.i(TAG, module + ": TIMEOUT DENTRO DE "+milis+" MILISEGUNDOS");
		// Cancelling first keeps at most one timeout pending; each new Timer also starts its own
		// background thread.
		if (timer != null)
			finalizeTimer();
		
		timer = new Timer();
		task = new TimerTask() 
		{			
			public void run()			
			{				
				onTimeout();				
			}		
		};	
		
		
		
		timer.schedule(task, milis);		
		
	}

	private void finalizeTimer()
	{
		
		// Repeated calls are harmless, and nulling both fields lets initializeTimer's check and
		// later cancels skip work.
		if (task != null)
		{
			task.cancel();
			task = null;
		}
		if (timer != null)
		{
			timer.cancel();
			timer = null;
		}
		Log.i(TAG, module + ": Timer Cancelado!!!");
		
	}
}
