/*
 * Shows up to four incoming service offers in rotating on-screen slots, each with a countdown, and
 * lets the driver apply for one or leave the queue. Broadcasts with action MOSSER reach
 * receiverservice. Each RECEIVE_SERVICE makes Servicios2 copy the current service from the shared
 * RLPlus state into the next slot in the cycle 1→2→3→4→1. A one-second Timer posts Progreso to the
 * UI thread, which counts each filled slot down and clears it once its count passes ContadorServ.
 * Tapping a slot (Servicio1..4) restores that slot's id as the current service id and broadcasts
 * QUIERO_IR to CONTROLLER; Desenturnar and the menu dialog broadcast DESENTURNADO_USUARIO instead.
 * The receiver lives between onResume and onPause, and onPause also finishes the activity.
 */
package com.dranonor.radioloco.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dranonor.radioloco.C;
import com.dranonor.radioloco.EstadosUnidad;
import com.dranonor.radioloco.MI;
import com.dranonor.radioloco.RLPlus;
import com.dranonor.tablet.R;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("NewApi")
public class AMuestraServicios extends Activity {
	/**
	 * Seconds elapsed for slot 1 since it was last filled; contador2 to contador4 play the same
	 * role for slots 2 to 4.
	 */
	private int contador;
	private int contador2;
	private int contador3;
	private int contador4;
	/**
	 * 1 while slot 1 holds a live service that is being counted down, 0 once it expired;
	 * enviaservicio2 to enviaservicio4 follow the same rule.
	 */
	private int enviaservicio;
	private int enviaservicio2;
	private int enviaservicio3;
	private int enviaservicio4;
	private RLPlus appState; // Variables globales de la applicacion
	protected String APPNAME = "RLPlus";
	protected String module = "MOSSER";
	private IntentFilter filterservice;
	protected PowerManager.WakeLock wakelock;
	boolean enProgreso;
	Timer timer;
	Handler handler;
	/**
	 * Text put in a slot when it expires, leaving the TextView with a single blank character.
	 */
	private String sin = " ";
	private TextView Servicio1, crono1;
	private TextView Servicio2, crono2;
	private TextView Servicio3, crono3;
	private TextView Servicio4, crono4;
	/**
	 * Slot texts with the *VALEF* and *VALED* markers already replaced; Progreso appends the
	 * remaining time to them on each tick.
	 */
	private String vale1, vale2, vale3, vale4;
	/**
	 * Ticks counted while a postulation dialog is flagged; after 19 ticks both this counter and
	 * the flag are reset.
	 */
	private int contadorprogDailog;
	/**
	 * 1 from the moment a postulation dialog is requested until Progreso's 19-tick limit, telling
	 * the receiver that progDailog may be dismissed.
	 */
	private int flagprogDailog;
	private LinearLayout imgserv1, imgserv2, imgserv3, imgserv4;
	private ProgressDialog progDailog = null;
	/**
	 * Set to 0 on each tick that has an active slot and to 11 on a tick where a slot expires;
	 * pause, destroy and the close command reset it to 0.
	 */
	private int contcerrar;
	/**
	 * Countdown length in timer ticks, which are one second apart; see Progreso for how it maps to
	 * the numbers shown.
	 */
	private int ContadorServ = 7;

	/**Metodo llamado al crear la activity*/
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.muestraservicios);
		appState = (RLPlus) getApplicationContext();

		// A screen-dim wake lock keeps the display on while offers are shown; it is acquired here
		// and released in onDestroy.
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		this.wakelock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK,
				"etiqueta");
		wakelock.acquire();

		Servicio1 = (TextView) findViewById(R.id.serv1);
		Servicio2 = (TextView) findViewById(R.id.serv2);
		Servicio3 = (TextView) findViewById(R.id.serv3);
		Servicio4 = (TextView) findViewById(R.id.serv4);

		imgserv1 = (LinearLayout) findViewById(R.id.imgserv1);
		imgserv2 = (LinearLayout) findViewById(R.id.imgserv2);
		imgserv3 = (LinearLayout) findViewById(R.id.imgserv3);
		imgserv4 = (LinearLayout) findViewById(R.id.imgserv4);

		// The Handler binds to the thread running onCreate, the UI thread, so the timer task can
		// post view updates through it.
		this.handler = new Handler();
		Timer();
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// Text size scales with screen width: an 800-pixel-wide display gives 800 / 25 = 32 px.
		int tamanoletra = (metrics.widthPixels) / 25;
		Servicio1.setTextSize(TypedValue.COMPLEX_UNIT_PX, tamanoletra);
		Servicio2.setTextSize(TypedValue.COMPLEX_UNIT_PX, tamanoletra);
		Servicio3.setTextSize(TypedValue.COMPLEX_UNIT_PX, tamanoletra);
		Servicio4.setTextSize(TypedValue.COMPLEX_UNIT_PX, tamanoletra);
		// The service already waiting in the shared state is shown at once, in slot 1, since
		// contservicios starts at 0.
		Servicios2();

		int sdk = android.os.Build.VERSION.SDK_INT;
		// Only broadcasts whose action is the module name reach receiverservice; the filter is
		// registered in onResume.
		filterservice = new IntentFilter();
		filterservice.addAction(module);
	}

	/** Broadcast Reciver **/
	public final BroadcastReceiver receiverservice = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing CMD extra reads as 0 and falls to the default branch, doing nothing.
			Integer cmd = intent.getIntExtra("CMD", 0);
			switch (cmd) {
			case C.RECEIVE_SERVICE:

				Log.i(APPNAME, module
						+ "+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++");
				// Each new service goes into the next slot in rotation, overwriting whatever that
				// slot held.
				Servicios2();
				break;
			case C.CLOSE_ACTIVITYSERVICES:
				Log.i(APPNAME,
						"********************************************Se cerro la Activity de Varios Servicios******************");
				// Stops the countdown before the activity ends so no further ticks touch its
				// views.
				timer.cancel();
				Log.i(APPNAME, module
						+ "CONTADOOOOOOR: SE CIERRA  " + contador);
				// Dismiss only when a postulation dialog was requested; progDailog stays null
				// until one of the Servicio handlers runs.
				if (flagprogDailog == 1) {
					progDailog.dismiss();
				}
				contcerrar = 0;
				// onPause will try to unregister again after finish; its catch absorbs the failure
				// of a second unregister.
				unregisterReceiver(receiverservice);
				finish();
				break;
			case C.CLOSE_PROCESSDIALOG:
				Log.i(APPNAME,
						"JAIMEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEE222222222222222222222");
				if (flagprogDailog == 1) {
					progDailog.dismiss();
				}

				break;
			default:
				break;
			}
		}
	};

	/**Metodo usado para el Timer de los Serv**/
	private void Timer() {
		// The task checks this after each post and cancels the timer once it is false.
		this.enProgreso = true;
		TimerTask tarea = new TimerTask() {
			@Override
			public void run() {
				// TimerTask runs on the Timer's own thread; posting to handler moves Progreso onto
				// the UI thread, where the TextViews may be changed.
				handler.post(new Runnable() {
					public void run() {
						Progreso();
					}

				});
				if (!enProgreso) {
					timer.cancel();
				}
			}
		};
		timer = new Timer();
		// First tick one second after start, then every second; this period is what makes the
		// counters read as seconds.
		timer.schedule(tarea, 1000, 1000);

	}

	/**Metodo para controlar el progreso del servicio y cerrar el progDailog**/
	private void Progreso() {
		contcerrar = contcerrar + 1;
		if (flagprogDailog == 1) {
			contadorprogDailog = contadorprogDailog + 1;
		}
		// Limits how long flagprogDailog stays set: while the flag is on this counts up once per
		// tick, and on the 19th tick both are reset, so the receiver no longer dismisses an old
		// dialog.
		if (contadorprogDailog > 18) {
			contadorprogDailog = 0;
			flagprogDailog = 0;
			if (flagprogDailog == 1) {
				progDailog.dismiss();
			}
		}
		if (enviaservicio == 1) {
			contcerrar = 0;
			// Filling a slot again resets this counter, so a refilled slot counts its full time.
			contador = contador + 1;
			// Worked example with ContadorServ = 7: ticks 1 to 7 show Time 6 down to 0; tick 8
			// computes -1, then the check below clears the slot in the same run, so that value is
			// replaced before the run ends.
			int resta = ContadorServ - contador;
			Servicio1.setText(vale1 + "  Time: " + resta);
			appState.setFlagcuadros(1);

		}

		// Expiry of slot 1: clearing flagespera1 makes a late tap on the slot do nothing, and the
		// slot's screen flag in appState is zeroed.
		if (contador > ContadorServ) {
			contador = 0;
			enviaservicio = 0;
			Servicio1.setText(sin);
			flagespera1 = 0;
			appState.setContadorservice(0);
			appState.setFlagPantalla1(0);
			// Restores the default background, the same drawable Servicios2 uses when
			// getValeEfectivo matches none of 1 to 4.
			imgserv1.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.servicio1));
			contcerrar = 11;
		}
		// Slots 2, 3 and 4 repeat the slot 1 countdown and expiry with their own counters, flags
		// and screen flags.
		if (enviaservicio2 == 1) {
			contcerrar = 0;
			contador2 = contador2 + 1;
			int resta2 = ContadorServ - contador2;
			Servicio2.setText(vale2 + "  Time: " + resta2);
			appState.setFlagcuadros(1);

		}
		if (contador2 > ContadorServ) {
			contador2 = 0;
			enviaservicio2 = 0;
			Servicio2.setText(sin);
			flagespera2 = 0;
			appState.setFlagPantalla2(0);
			imgserv2.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.servicio1));
			contcerrar = 11;
		}
		if (enviaservicio3 == 1) {
			contcerrar = 0;
			contador3 = contador3 + 1;
			int resta3 = ContadorServ - contador3;
			Servicio3.setText(vale3 + "  Time: " + resta3);
			appState.setFlagcuadros(1);

		}
		if (contador3 > ContadorServ) {
			contador3 = 0;
			enviaservicio3 = 0;
			Servicio3.setText(sin);
			flagespera3 = 0;
			appState.setFlagPantalla3(0);
			imgserv3.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.servicio1));
			contcerrar = 11;
		}

		if (enviaservicio4 == 1) {
			contcerrar = 0;
			contador4 = contador4 + 1;
			int resta4 = ContadorServ - contador4;
			Servicio4.setText(vale4 + "  Time: " + resta4);
			appState.setFlagcuadros(1);

		}
		if (contador4 > ContadorServ) {
			contador4 = 0;
			enviaservicio4 = 0;
			Servicio4.setText(sin);
			flagespera4 = 0;
			appState.setFlagPantalla4(0);
			imgserv4.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.servicio1));

			contcerrar = 11;
		}
	}

	/**Metodo para llenar cada cuadro con su servicio correspondiente**/
	public void Servicios2() {

		// The rotation advances first, so successive calls fill slots 1, 2, 3, 4 and the fifth
		// call wraps back to slot 1.
		contservicios = contservicios + 1;
		if (contservicios > 4) {
			contservicios = 1;
		}
		if (contservicios == 1) {
			// Background is picked from getValeEfectivo: 1, 2, 3 and 4 each select their own
			// drawable, and any other value selects the default one.
			if (appState.getValeEfectivo() == 1) {
				imgserv1.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.serviciovale));
			} else if (appState.getValeEfectivo() == 2) {
				imgserv1.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.servicioempresa));
			} else if (appState.getValeEfectivo() == 3) {
				imgserv1.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.serviciootp));
			} else if (appState.getValeEfectivo() == 4) {
				imgserv1.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.serviciotc));
			} else {
				imgserv1.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.servicio1));
			}

			// Arming the slot: counting starts from 0 on the next tick, and flagespera1 lets one
			// tap on it send a postulation.
			appState.setFlagPantalla1(1);
			enviaservicio = 1;
			contador = 0;
			flagespera1 = 1;			
			// The address and id of the current service are copied into slot 1's own fields, so a
			// later tap can restore them after newer services have replaced the current ones.
			appState.setServiceone(appState.getDireccionServicio());
			
			appState.setIdServicio1(appState.getIdServicio());
					
			vale1 = appState.getServiceone();
			// Marker text is swapped for readable words only in vale1; the raw text with markers
			// stays in appState and is what the postulation dialog shows.
			vale1 = vale1.replace("*VALEF*", " CON VALE FISICO");
			vale1 = vale1.replace("*VALED*", " CON VALE DIGITAL");
			Servicio1.setText(vale1);
			appState.setFlagcuadros(1);

		}
		// Slots 2 to 4 follow the same steps with their own views, flags and appState fields.
		if (contservicios == 2) {

			if (appState.getValeEfectivo() == 1) {
				imgserv2.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.serviciovale));
			} else if (appState.getValeEfectivo() == 2) {
				imgserv2.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.servicioempresa));
			} else if (appState.getValeEfectivo() == 3) {
				imgserv2.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.serviciootp));
			} else if (appState.getValeEfectivo() == 4) {
				imgserv2.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.serviciotc));
			} else {
				imgserv2.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.servicio1));
			}

			appState.setFlagPantalla2(1);
			enviaservicio2 = 1;
			contador2 = 0;
			flagespera2 = 1;
			appState.setServicetwo(appState.getDireccionServicio());
			appState.setIdServicio2(appState.getIdServicio());
			vale2 = appState.getServicetwo();
			vale2 = vale2.replace("*VALEF*", " CON VALE FISICO");
			vale2 = vale2.replace("*VALED*", " CON VALE DIGITAL");
			Servicio2.setText(vale2);
			appState.setFlagcuadros(1);

		}
		if (contservicios == 3) {

			if (appState.getValeEfectivo() == 1) {
				imgserv3.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.serviciovale));
			} else if (appState.getValeEfectivo() == 2) {
				imgserv3.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.servicioempresa));
			} else if (appState.getValeEfectivo() == 3) {
				imgserv3.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.serviciootp));
			} else if (appState.getValeEfectivo() == 4) {
				imgserv3.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.serviciotc));
			} else {
				imgserv3.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.servicio1));
			}

			appState.setFlagPantalla3(1);
			enviaservicio3 = 1;
			contador3 = 0;
			flagespera3 = 1;
			appState.setServicethree(appState.getDireccionServicio());
			appState.setIdServicio3(appState.getIdServicio());
			vale3 = appState.getServicethree();
			vale3 = vale3.replace("*VALEF*", " CON VALE FISICO");
			vale3 = vale3.replace("*VALED*", " CON VALE DIGITAL");
			Servicio3.setText(vale3);
			appState.setFlagcuadros(1);

		}
		if (contservicios == 4) {

			if (appState.getValeEfectivo() == 1) {
				imgserv4.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.serviciovale));
			} else if (appState.getValeEfectivo() == 2) {
				imgserv4.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.servicioempresa));
			} else if (appState.getValeEfectivo() == 3) {
				imgserv4.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.serviciootp));
			} else if (appState.getValeEfectivo() == 4) {
				imgserv4.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.serviciotc));
			} else {
				imgserv4.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.servicio1));
			}

			appState.setFlagPantalla4(1);
			enviaservicio4 = 1;
			contador4 = 0;
			flagespera4 = 1;
			appState.setServicefour(appState.getDireccionServicio());
			appState.setIdServicio4(appState.getIdServicio());
			vale4 = appState.getServicefour();
			vale4 = vale4.replace("*VALEF*", " CON VALE FISICO");
			vale4 = vale4.replace("*VALED*", " CON VALE DIGITAL");
			Servicio4.setText(vale4);
			appState.setFlagcuadros(1);

		}

	}

	/**
	 * Last slot filled, 0 before any; after its first step Servicios2 keeps it in the range 1 to
	 * 4.
	 */
	private int contservicios = 0;

	/**Metodo para postularse y seleccionar el Servicio 1**/
	public void Servicio1(View vie) {
		try {
			// Acts only while the slot is armed; clearing the flag first means a second tap sends
			// nothing until Servicios2 refills this slot.
			if (flagespera1 == 1) {

				flagespera1 = 0;
				try {
					// Indeterminate, cancelable dialog; if show fails, progDailog keeps its
					// previous value and the flag below is still set.
					progDailog = ProgressDialog.show(
							AMuestraServicios.this,
							"Postulado para el Servicio",
							"Esperando respuesta del Servicio: "
									+ appState.getServiceone(), true, true);
				} catch (Exception e) {
					e.printStackTrace();
				}
				flagprogDailog = 1;
				// Slot 1's saved id is put back as the current service id before QUIERO_IR is
				// sent, so the current id names the slot that was tapped.
				appState.setIdServicio(appState.getIdServicio1());

				// Controller events use action CONTROLLER with CMD as the string INTERNO, unlike
				// the integer CMD this activity's receiver reads.
				Intent intent = new Intent();
				intent.setAction("CONTROLLER");
				intent.putExtra("CMD", "INTERNO");
				intent.putExtra("EVENT", MI.QUIERO_IR.name());

				sendBroadcast(intent);
				try {

					// An analytics failure is caught on its own, so it cannot keep the delayed
					// dismissal below from being scheduled.
					Tracker t = ((RLPlus) this.getApplication())
							.getTracker(RLPlus.TrackerName.APP_TRACKER);

					t.setScreenName("Taxista se Postula para Servicio");

					t.send(new HitBuilders.AppViewBuilder().build());
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The dialog is captured in a final local so the delayed dismiss closes this one
				// even if a later tap has replaced progDailog; it fires after 10 seconds.
				final ProgressDialog dialogo = progDailog;
				Handler DialogCancel = new Handler();
				DialogCancel.postDelayed(new Runnable() {
					public void run() {
						try {
							dialogo.dismiss();
						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				}, 10000);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 1 while the slot may be applied for: set when Servicios2 fills it, cleared by a tap or by
	 * expiry.
	 */
	private int flagespera1;
	private int flagespera2;
	private int flagespera3;
	private int flagespera4;

	/**Metodo para postularse y seleccionar el Servicio 2**/
	public void Servicio2(View vie) {
		// Same flow as Servicio1 for slot 2, except that the dialog is dismissed after 6 seconds
		// and there is no outer catch.
		if (flagespera2 == 1) {
			flagespera2 = 0;
			try {
				progDailog = ProgressDialog.show(
						AMuestraServicios.this,
						"Postulado para el Servicio",
						"Esperando respuesta del Servicio: "
								+ appState.getServicetwo(), true, true);
			} catch (Exception e) {
				e.printStackTrace();
			}
			flagprogDailog = 1;
			appState.setIdServicio(appState.getIdServicio2());

			Intent intent = new Intent();
			intent.setAction("CONTROLLER");
			intent.putExtra("CMD", "INTERNO");
			intent.putExtra("EVENT", MI.QUIERO_IR.name());
			sendBroadcast(intent);
			try {

				Tracker t = ((RLPlus) this.getApplication())
						.getTracker(RLPlus.TrackerName.APP_TRACKER);

				t.setScreenName("Taxista se Postula para Servicio");

				t.send(new HitBuilders.AppViewBuilder().build());
			} catch (Exception e) {
				e.printStackTrace();
			}
			final ProgressDialog dialogo = progDailog;
			Handler DialogCancel = new Handler();
			DialogCancel.postDelayed(new Runnable() {
				public void run() {
					try {
						dialogo.dismiss();
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			}, 6000);
		}

	}

	/**Metodo para postularse y seleccionar el Servicio 3**/
	public void Servicio3(View vie) {
		if (flagespera3 == 1) {
			flagespera3 = 0;
			try {
				progDailog = ProgressDialog.show(
						AMuestraServicios.this,
						"Postulado para el Servicio",
						"Esperando respuesta del Servicio: "
								+ appState.getServicethree(), true, true);
			} catch (Exception e) {
				e.printStackTrace();
			}
			flagprogDailog = 1;
			appState.setIdServicio(appState.getIdServicio3());

			Intent intent = new Intent();
			intent.setAction("CONTROLLER");
			intent.putExtra("CMD", "INTERNO");
			intent.putExtra("EVENT", MI.QUIERO_IR.name());
			sendBroadcast(intent);
			try {

				Tracker t = ((RLPlus) this.getApplication())
						.getTracker(RLPlus.TrackerName.APP_TRACKER);

				t.setScreenName("Taxista se Postula para Servicio");

				t.send(new HitBuilders.AppViewBuilder().build());
			} catch (Exception e) {
				e.printStackTrace();
			}
			final ProgressDialog dialogo = progDailog;
			Handler DialogCancel = new Handler();
			DialogCancel.postDelayed(new Runnable() {
				public void run() {
					try {
						dialogo.dismiss();
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			}, 10000);
		}

	}

	/**Metodo para postularse y seleccionar el Servicio 4**/
	public void Servicio4(View vie) {
		if (flagespera4 == 1) {
			flagespera4 = 0;
			try {
				// Builds the dialog step by step with a spinner style instead of
				// ProgressDialog.show, ending in the same kind of cancelable dialog.
				progDailog = new ProgressDialog(AMuestraServicios.this);
				progDailog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				progDailog.setTitle("Postulado para el Servicio");
				progDailog.setMessage("Esperando respuesta del Servicio: "
						+ appState.getServicefour());
				progDailog.setCancelable(true);
				progDailog.show();

			} catch (Exception e) {
				e.printStackTrace();
			}
			flagprogDailog = 1;
			appState.setIdServicio(appState.getIdServicio4());

			Intent intent = new Intent();
			intent.setAction("CONTROLLER");
			intent.putExtra("CMD", "INTERNO");
			intent.putExtra("EVENT", MI.QUIERO_IR.name());
			sendBroadcast(intent);
			try {

				Tracker t = ((RLPlus) this.getApplication())
						.getTracker(RLPlus.TrackerName.APP_TRACKER);

				t.setScreenName("Taxista se Postula para Servicio");

				t.send(new HitBuilders.AppViewBuilder().build());
			} catch (Exception e) {
				e.printStackTrace();
			}

			final ProgressDialog dialogo = progDailog;
			Handler DialogCancel = new Handler();
			DialogCancel.postDelayed(new Runnable() {
				public void run() {
					try {
						dialogo.dismiss();
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			}, 10000);
		}

	}

	/**Metodo para desenturnar la Unidad y marcarla como ocupada**/
	public void Desenturnar(View vi) {
		// Marks the unit busy in shared state before telling the controller, then closes the
		// screen.
		appState.setEstadoUnidad(EstadosUnidad.OCUPADO);

		Intent intent = new Intent();
		intent.setAction("CONTROLLER");
		intent.putExtra("CMD", "INTERNO");
		intent.putExtra("EVENT", MI.DESENTURNADO_USUARIO.name());
		sendBroadcast(intent);

		finish();

	}

	/**Metodo para preguntar si se desea desenturnar la Unidad**/
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// MENU opens the confirmation and HOME falls through to the same dialog; returning true
		// consumes the key.
		switch (keyCode) {
		case KeyEvent.KEYCODE_HOME:
			Log.i(APPNAME, module + "Se Oprimio el Boton de Back");
			// continua con el dialogo de desenturnar
		case KeyEvent.KEYCODE_MENU:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("****DESENTURNAR****");
			builder.setMessage("¿Desea desenturnar la unidad?");

			builder.setPositiveButton("SI",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Confirming does the same steps as Desenturnar.
							appState.setEstadoUnidad(EstadosUnidad.OCUPADO);
							Intent intent = new Intent();
							intent.setAction("CONTROLLER");
							intent.putExtra("CMD", "INTERNO");
							intent.putExtra("EVENT",
									MI.DESENTURNADO_USUARIO.name());
							sendBroadcast(intent);
							finish();
						}
					});

			builder.setNegativeButton("NO",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							Log.i("Dialogos", "Confirmacion Cancelada.");
							dialog.cancel();
						}
					});

			builder.show();

			return true;
		// Back closes the screen; onPause then cancels the timer and unregisters the receiver.
		case KeyEvent.KEYCODE_BACK:
			Log.i(APPNAME, module + "=======================================");
			registerReceiver(receiverservice, filterservice);
			finish();
			return true;
		}
		
		return super.onKeyDown(keyCode, event);
		
	}

	// =================================RESUMEN==============================
	/**Inicio de la Activity; el receptor se registra en onResume**/
	@Override
	public void onStart() {
		super.onStart();
		Log.i(APPNAME, module + "Inicio On Create");

	}

	/**Restauracion de pantalla, registra el receptor**/
	@Override
	public void onResume() {

		super.onResume();
		Log.i(APPNAME, module + "resumeeeen");
		// Registered here and unregistered in onPause, so broadcasts are handled only while the
		// activity is in the foreground.
		registerReceiver(receiverservice, filterservice);

	}

	/**Encargado de DESTRUIR la Activity y Cerrar los servicios.**/
	@Override
	protected void onPause() {
		super.onPause();

		// Shared slot flags and flagcuadros are zeroed so appState no longer reports any slot as
		// shown.
		appState.setFlagPantalla1(0);
		appState.setFlagPantalla2(0);
		appState.setFlagPantalla3(0);
		appState.setFlagPantalla4(0);
		timer.cancel();
		contcerrar = 0;
		appState.setFlagcuadros(0);
		Log.i(APPNAME, module + "Pausaaaaaaa");
		// If the receiver was already unregistered, the failure is caught and the activity still
		// finishes.
		try {
			unregisterReceiver(receiverservice);
		} catch (Exception e) {
			e.printStackTrace();
			finish();
		}

		// Pausing ends the activity instead of keeping it in the background; the timer cancelled
		// above cannot be scheduled again, so a resumed screen would have frozen countdowns.
		finish();
	}

	/**Al destruir limpia las banderas de las pantallas y detiene el Timer**/
	@Override
	public void onDestroy() {
		// Same cleanup as onPause, repeated for the case where onDestroy runs without a prior
		// pause cleanup; then the wake lock taken in onCreate is released.
		super.onDestroy();
		Log.i(APPNAME, module + "Se cierra Las Pantallas JAIMEEEEEEEEEE");
		appState.setFlagPantalla1(0);
		appState.setFlagPantalla2(0);
		appState.setFlagPantalla3(0);
		appState.setFlagPantalla4(0);
		// The timer may already have been cancelled in onPause; repeated calls to Timer.cancel
		// have no effect.
		timer.cancel();
		contcerrar = 0;
		appState.setFlagcuadros(0);
		wakelock.release();
		finish();
	}

}
