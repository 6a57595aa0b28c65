/*
 * Runs a taxi meter screen: it turns the unit counter kept in the shared RLPlus application state
 * into a fare, shows the fare, and closes each trip with a confirmed or hand-corrected total.
 * Iniciar and Continuar start or resume metering, but only when the unit status, GPS flag and
 * location allow it. A "MODULE" broadcast whose integer CMD extra is 1 triggers ColocaValores,
 * which picks the base fare from the surcharge toggles and calls Tarifica to round and display the
 * amount. Stop asks for confirmation, then ConfTotalCarrera and DigitarValor store a
 * comma-separated trip summary in the application state. They may also broadcast the service-end
 * event.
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
 * The fare fields are static, so every instance of this screen shares them; the surcharge flags
 * and the digit array belong to each instance.
 */
public class ATaximeCucuta extends Activity {
	/** Tarifas Taximetros */
	private static int nocdomfes = 0;
	/**
	 * The three surcharge amounts added to the minimum when two or more surcharges are on. All are
	 * 0 here, so a combined surcharge gives exactly the minimum.
	 */
	private static int aeropuerto = 0;
	private static int puerta = 0;

	/**
	 * Base fares: the minimum with no surcharge, and the fare for each surcharge on its own.
	 * vlunidad is the price of each counted unit beyond the first 50.
	 */
	private static int minima = 4000;
	private static int norpeurta = 4000;
	private static int nornocfes = 4000;
	private static int noraero = 4000;
	private static int vlunidad = 45;

	/** Recargos */
	TextView RecargoNocturno;
	/**
	 * recargos is hidden in onCreate; the other three buttons show the on/off state of their
	 * surcharge flag.
	 */
	private ImageButton recargos, recPuerta, recNocFes, recAero;
	private LinearLayout panelrecargos;
	/**
	 * Each recargo* flag is 0 or 1 and is flipped by its Click* handler. recargo is set to 1 on
	 * every ColocaValores call, and that value enables the per-unit branch in Tarifica.
	 */
	private int recargo, recargoDominical, recargoFestivo,
			recargoNocturno, recargoPuertapuerta, recargoAeropuerto;

	/** Mostrar el Valor */
	TextView outund, outval;
	/**
	 * pago holds the fare shown when the counter is 50 or less, and the per-unit part above that.
	 * total2 is the unrounded amount that gets split into digitos.
	 */
	int unidades, pago, total2, total, aproxi, auxtotal;
	/**
	 * flagValor records how the last fare was shown: 1 is plain pago, 2 is four rounded digits, 3
	 * is five. ConfTotalCarrera rebuilds the total from it.
	 */
	int flagAeropuerto, flagValor;
	/**
	 * Set to 1 the first time the counter passes 50; only Iniciar clears it. While it is 1,
	 * Tarifica rebuilds the displayed digits from total2.
	 */
	private int flagrecargo;
	private RLPlus appState;
	protected String APPNAME = "RLPlus";
	protected String module = "TAX";
	/**
	 * Acquired in onCreate and released in onDestroy, so the screen stays dimly on while this
	 * activity lives.
	 */
	protected PowerManager.WakeLock wakelock;
	private IntentFilter filter;
	private String Valor;

	/**
	 * Coordenarenadas GPs para validar recargo aeropuerto
	 */

	private float latitud, longitud;

	/**
	 * Bounding box for the start position. The latitude must lie between the two Lat values. Lon2
	 * is the more negative longitude, so it is the lower bound.
	 */
	private float Lat1Aeropuerto = (float) 4.6906595, 
			Lat2Aeropuerto = (float) 4.6996593,
			Lon1Aeropuerto = (float) -74.1302100, 
			Lon2Aeropuerto = (float) -74.1462100;

	/** Digitos del valor mostrado (unidades primero) */

	int[] digitos = new int[5];

	/**
	 * Current base fare chosen by ColocaValores. It is also stored as the starting trip value when
	 * Iniciar succeeds.
	 */
	private int normal = 4000;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The custom title feature must be requested before setContentView, or setFeatureInt would
		// not apply the title layout.
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		try {
			this.setContentView(R.layout.taximeter);
			this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
					R.layout.barratitle);
			appState = ((RLPlus) getApplicationContext());

			final PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
			wakelock = pm
					.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "etiqueta");
			// Held until onDestroy; the release there depends on this acquire having run.
			wakelock.acquire();

			outund = (TextView) this.findViewById(R.id.outund);
			outval = (TextView) this.findViewById(R.id.outval);

			RecargoNocturno = (TextView) this
					.findViewById(R.id.RecargoNocturno);

			recargos = (ImageButton) this.findViewById(R.id.recargos);
			recPuerta = (ImageButton) this.findViewById(R.id.recpuerta);
			recNocFes = (ImageButton) this.findViewById(R.id.recnocfes);
			recAero = (ImageButton) this.findViewById(R.id.recaero);

			panelrecargos = (LinearLayout) findViewById(R.id.panelrecargos);

			recargos.setVisibility(View.INVISIBLE);
			panelrecargos.setVisibility(View.VISIBLE);
			// Shows the current counter and fare as soon as the views exist.
			ColocaValores();

		} catch (Exception e) {
			Log.i(APPNAME, new StringBuilder().append(module)
					.append("Erroooooooooor").append(e.getCause()).toString());
			e.printStackTrace();
		}
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// Font sizes scale with the screen width. For example, 720 px gives 120 px for the counter
		// and 102 px for the fare, by integer division.
		int sizeFont = metrics.widthPixels / 6;
		int sizeFont2 = metrics.widthPixels / 7;
		outund.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeFont);
		outval.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeFont2);
		// Black text marks an active meter. This one-shot flag is consumed here, and an already
		// running meter also turns the text black.
		if (appState.getFlagcolortax() == 1) {
			appState.setFlagcolortax(0);
			outund.setTextColor(Color.BLACK);
			outval.setTextColor(Color.BLACK);
		}
		if (appState.isTaximetroAct()) {
			outund.setTextColor(Color.BLACK);
			outval.setTextColor(Color.BLACK);
		}
		// Replaces the "$"-prefixed fare written by Tarifica with the bare base fare.
		outval.setText("" + normal);
		filter = new IntentFilter();
		// Only the filter is built here; the receiver is registered in onResume and unregistered
		// in onPause.
		filter.addAction(module);
	}

	/**
	 * Boton para INICIAR el Taximetro
	 */
	public void Iniciar(View v) {
		Intent i = new Intent();
		// Metering may start only when the unit is OCUPADO, SANCIONADO or FIN_SERVICIO; any other
		// status only gets the spoken "enturnado" notice.
		if (!appState.getEstadoUnidad().equals(EstadosUnidad.OCUPADO)
				&& !appState.getEstadoUnidad().equals(EstadosUnidad.SANCIONADO)
    			&& !appState.getEstadoUnidad().equals(EstadosUnidad.FIN_SERVICIO)) {
			i.setAction("TTS");
			i.putExtra("CMD", C.SAY);
			i.putExtra("TEXT", "usted seencuentra enturnado");
			sendBroadcast(i);
		} else {
			if (appState.isTaximetroAct()) {
				i.setAction("TTS");
				i.putExtra("CMD", C.SAY);
				i.putExtra("TEXT", "Eltaximetro yaesta activo");
				sendBroadcast(i);
			} else {
				// A GPS flag of 1 blocks the start. A missing location is reported by voice and
				// toast, and the meter stays off.
				if (appState.getFlagGps() == 1) {
					i.setAction("TTS");
					i.putExtra("CMD", C.SAY);
					i.putExtra("TEXT", "ESNECESARIO QUEEL GPS ESTE ACTIVADO");
					sendBroadcast(i);
				} else {
					if (appState.getLocation() == null) {
						Intent pop = new Intent();
						pop.setAction("TTS");
						pop.putExtra("CMD", C.SAY);
						pop.putExtra("TEXT", "Por favor revise su G.P.S");
						sendBroadcast(pop);

						Toast.makeText(
								getApplicationContext(),
								"POR FAVOR REVISE SU GPS..., "
										+ "PARA QUE TRABAJE CORRECTAMENTE EL TAXIMETEO",
								Toast.LENGTH_LONG).show();
					} else {
						Log.i(APPNAME, new StringBuilder().append(module)
								.append(":ACTIVO TAXIMETRO").toString());
						outund.setTextColor(Color.BLACK);
						outval.setTextColor(Color.BLACK);
						/** Mensaje */
						i.setAction("TTS");
						i.putExtra("CMD", C.SAY);
						i.putExtra("TEXT", "Inicio detaximetro");
						sendBroadcast(i);
						// Starting clears the time, distance and unit counters and the surcharge
						// state. This is the only place flagrecargo returns to 0.
						appState.setTaximetroAct(true);
						appState.setSegundos(0);
						appState.setMetrosRecorridos(0);
						recargoDominical = 0;
						recargoFestivo = 0;
						flagrecargo = 0;
						try {
							latitud = (float) appState.getLocation()
									.getLatitude();
							longitud = (float) appState.getLocation()
									.getLongitude();

							// If the start point lies inside the bounding box, flagAeropuerto is
							// set. It is cleared again when the trip is closed.
							if (latitud <= Lat2Aeropuerto && latitud >= Lat1Aeropuerto
									&& longitud <= Lon1Aeropuerto
									&& longitud >= Lon2Aeropuerto) {
								flagAeropuerto = 1;
							}

						} catch (Exception e) {
							e.printStackTrace();
						}
						appState.setContax(0);
						// The trip value starts at the base fare last computed by ColocaValores.
						appState.setValorCarrera(normal);
						appState.setFlagtaximetro(0);
					}
				}
			}
		}
	}

	/** Boton para DETENER el taximetro */
	public void Stop(View v) {
		// Asks for confirmation first. Only "SI" with an active meter leads to the total
		// confirmation; "NO" does nothing.
		AlertDialog.Builder alertbox = new AlertDialog.Builder(
				ATaximeCucuta.this);
		alertbox.setMessage("Esta Seguro de parar el taximetro!");
		alertbox.setPositiveButton("SI",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface arg0, int arg1) {
						try {
							if (appState.isTaximetroAct()) {
								ConfTotalCarrera();
							} else {
								Intent parar = new Intent();
								parar.setAction("TTS");
								parar.putExtra("CMD", C.SAY);
								parar.putExtra("TEXT",
										"Eltaximetro yaesta detenido");
								sendBroadcast(parar);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
		alertbox.setNegativeButton("NO",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface arg0, int arg1) {

					}
				});

		try {
			alertbox.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** Mensaje inicial para el Valor Correcto */
	public void ConfTotalCarrera() {
		// Rebuilds the shown fare as text from flagValor. For example, flagValor 2 with digitos
		// {0,0,2,7,0} gives "7200". If flagValor is still 0, Valor stays null and the prompt shows
		// "null".
		Valor = null;
		if (flagValor == 1) {
			Valor = "" + pago;
		}
		if (flagValor == 2) {
			Valor = "" + digitos[3] + digitos[2] + digitos[1] + digitos[0];
		}
		if (flagValor == 3) {
			Valor = "" + digitos[4] + digitos[3] + digitos[2] + digitos[1]
					+ digitos[0];
		}
		AlertDialog.Builder alertbox = new AlertDialog.Builder(
				ATaximeCucuta.this);
		alertbox.setMessage("Es correcto el valor: " + Valor);
		alertbox.setPositiveButton("CORRECTO",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface arg0, int arg1) {
						// The toast, the spoken text and SendPago all come from the same flagValor
						// branch. With no branch matching, SendPago stays "0".
						if (flagValor == 1) {
							Toast.makeText(ATaximeCucuta.this
									.getApplicationContext(),
									"EL TOTAL DE SU CARRERA ES $ " + pago, Toast.LENGTH_LONG).show();

						}
						if (flagValor == 2) {
							Toast.makeText(ATaximeCucuta.this
									.getApplicationContext(),
									"EL TOTAL DE SU CARRERA ES$ " + digitos[3]
											+ digitos[2] + digitos[1]
											+ digitos[0], Toast.LENGTH_LONG).show();
						}
						if (flagValor == 3) {
							Toast.makeText(ATaximeCucuta.this
									.getApplicationContext(),
									"EL TOTAL DE SU CARRERA ES$ " + digitos[4]
											+ digitos[3] + digitos[2]
											+ digitos[1] + digitos[0], Toast.LENGTH_LONG).show();
						}
						Intent i = new Intent();
						i.setAction("TTS");
						i.putExtra("CMD", C.SAY);
						String SendPago = "0";

						if (flagValor == 1) {
							i.putExtra("TEXT", "El total desu carreraes"
									+ pago + "Pesos");
							SendPago = "" + pago;
						} else if (flagValor == 2) {
							i
									.putExtra("TEXT", "El total desu carreraes"
											+ digitos[3] + digitos[2]
											+ digitos[1] + digitos[0]
											+ "Pesos");
							SendPago = "" + digitos[3] + digitos[2]
									+ digitos[1] + digitos[0];
						} else if (flagValor == 3) {
							i.putExtra("TEXT", "El total desu carreraes"
									+ digitos[4] + digitos[3] + digitos[2]
									+ digitos[1] + digitos[0] + "Pesos");
							SendPago = "" + digitos[4] + digitos[3]
									+ digitos[2] + digitos[1] + digitos[0];
						}
						sendBroadcast(i);

						appState.setTaximetroAct(false);
						flagAeropuerto = 0;
						// Summary format: shown amount, corrected amount ("0" when confirmed),
						// then the door-to-door, night and airport flags. Example: "7200,0,1,0,0".
						appState.setTotalcarrera(SendPago + "," + "0" + ","
								+ recargoPuertapuerta + "," + recargoNocturno
								+ "," + recargoAeropuerto);
						outund.setTextColor(Color.WHITE);
						outval.setTextColor(Color.WHITE);

						// Closing a trip always leaves the unit OCUPADO. Only payment modes 0 and
						// 3 also broadcast FINALIZA_SERVICIO to the controller.
						appState.setEstadoUnidad(EstadosUnidad.OCUPADO);
						if (appState.getModoPago() == 0
								|| appState.getModoPago() == 3) { // Finaliza
															  // el Servicio

							Intent finaliza = new Intent();
							finaliza.setAction("CONTROLLER");
							finaliza.putExtra("CMD", "INTERNO");
							finaliza.putExtra("EVENT",
									MI.FINALIZA_SERVICIO.name());
							sendBroadcast(finaliza);
						}
					}
				});
		alertbox.setNegativeButton("INCORRECTO",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface arg0, int arg1) {
						// A rejected total moves to manual entry; the meter stays active until a
						// valid value is typed.
						DigitarValor();
					}
				});
		try {
			alertbox.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Digitar Valor
	 */

	private void DigitarValor() {
		android.app.AlertDialog.Builder alert = new android.app.AlertDialog.Builder(
				this);
		alert.setTitle("Correccion de Valor");
		alert.setMessage("Por favor digite el valor Correcto");
		final EditText input = new EditText(this);
		// The numeric input type limits the keyboard, but the text is still parsed defensively
		// below.
		input.setInputType(InputType.TYPE_CLASS_NUMBER);
		alert.setView(input);
		alert.setPositiveButton("Ok",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						Editable value = input.getText();
						String valordigitado = "" + value;

						// Un valor vacio o no numerico se trata como incorrecto
						int digitado;
						try {
							digitado = Integer.parseInt(valordigitado);
						} catch (NumberFormatException e) {
							digitado = 0;
						}

						// Anything below 3900, including empty or non-numeric input parsed as 0,
						// is rejected and the dialog closes with the meter still running. For
						// example, "3500" is refused and "7200" is accepted.
						if (digitado < 3900) {
							Toast
									.makeText(
											getApplicationContext(),
											"El Valor que digito no es correcto... ",
											Toast.LENGTH_LONG).show();
						} else {

							appState.setTaximetroAct(false);
							flagAeropuerto = 0;
							// Keeps the computed amount first and the typed amount second, so both
							// survive in the summary, for example "7200,7500,0,1,0".
							appState.setTotalcarrera(Valor+ "," + valordigitado + ","
									+ recargoPuertapuerta + "," + recargoNocturno
									+ "," + recargoAeropuerto);
							outund.setTextColor(Color.WHITE);
							outval.setTextColor(Color.WHITE);

							appState.setEstadoUnidad(EstadosUnidad.OCUPADO);
							// Here the spoken and toast totals are given only in payment modes 0
							// and 3, together with the service-end broadcast. In other modes the
							// trip closes silently.
							if (appState.getModoPago() == 0
									|| appState.getModoPago() == 3) { // Finaliza
																  // el
																  // Servicio
								Intent corregido = new Intent();
								corregido.setAction("TTS");
								corregido.putExtra("CMD", C.SAY);
								corregido.putExtra("TEXT", "Eltotal desu carreraes "
										+ valordigitado + "pesos");
								sendBroadcast(corregido);
								Toast.makeText(
										getApplicationContext(),
										"El total de su carrera es: $"
												+ valordigitado + " pesos",
										Toast.LENGTH_LONG).show();
								Intent finaliza = new Intent();
								finaliza.setAction("CONTROLLER");
								finaliza.putExtra("CMD", "INTERNO");
								finaliza.putExtra("EVENT",
										MI.FINALIZA_SERVICIO.name());
								sendBroadcast(finaliza);
							}
						}
					}
				});
		alert.setNegativeButton("Cancel",
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int whichButton) {
			}
				});
		alert.show();
	}

	/** Boton para CONTINUAR el taximetroo */
	public void Continuar(View v) {
		Intent i = new Intent();
		// Resuming is stricter than starting: FIN_SERVICIO is not accepted. It needs no location
		// and resets no counters, so the count goes on from where it stopped.
		if (!appState.getEstadoUnidad().equals(EstadosUnidad.OCUPADO)
				&& !appState.getEstadoUnidad().equals(EstadosUnidad.SANCIONADO)) {
			i.setAction("TTS");
			i.putExtra("CMD", C.SAY);
			i.putExtra("TEXT", "Usted se encuentra enturnado");
			sendBroadcast(i);
		} else {
			if (appState.isTaximetroAct()) {
				i.setAction("TTS");
				i.putExtra("CMD", C.SAY);
				i.putExtra("TEXT", "Eltaximetro yaesta activo");
				sendBroadcast(i);
			} else {
				if (appState.getFlagGps() == 1) {
					i.setAction("TTS");
					i.putExtra("CMD", C.SAY);
					i.putExtra("TEXT", "Es necesario queel gps este activado");
					sendBroadcast(i);
				} else {
					outund.setTextColor(Color.BLACK);
					outval.setTextColor(Color.BLACK);
					appState.setTaximetroAct(true);
					i.setAction("TTS");
					i.putExtra("CMD", C.SAY);
					i.putExtra("TEXT", "Eltaximetro continua");
					sendBroadcast(i);
				}
			}
		}
	}

	/** Calcula la tarifa base segun los recargos activos */
	public void ColocaValores() {
		// Shows the raw unit counter before the fare is worked out.
		outund.setText(""+ appState.getContax());

		recargo = 1;
		// Combinations of two or three surcharges add their amounts to the minimum. A single
		// surcharge uses its own fixed fare instead. Example: door-to-door plus night gives 4000 +
		// 0 + 0 = 4000.
		if (recargoPuertapuerta == 1 || recargoNocturno == 1
				|| recargoAeropuerto == 1) {
			if (recargoPuertapuerta == 1 && recargoNocturno == 1
					&& recargoAeropuerto == 1) {
				normal = minima + puerta + nocdomfes + aeropuerto;
			} else if (recargoPuertapuerta == 1 && recargoNocturno == 1) {
				normal = minima + puerta + nocdomfes;
			} else if (recargoPuertapuerta == 1 && recargoAeropuerto == 1) {
				normal = minima + puerta + aeropuerto;
			} else if (recargoNocturno == 1 && recargoAeropuerto == 1) {
				normal = minima + nocdomfes + aeropuerto;
			} else {
				if (recargoPuertapuerta == 1) {
					normal = norpeurta;
				} else if (recargoNocturno == 1) {
					normal = nornocfes;
				} else if (recargoAeropuerto == 1) {
					normal = noraero;
				}
			}
		} else {
			normal = minima;
		}
		// Tarifica reads normal, so the base fare has to be set before this call.
		Tarifica();
	}

	/** Tarificador del Taximetro */

	private void Tarifica() {
		// Called for every fare calculation; its body is empty.
		ProcessRecargos();
		if (recargo == 1) {
			// Up to 50 units the fare is just the base fare. Beyond that each extra unit costs
			// vlunidad. For example, 120 units give (120 − 50) × 45 + 4000 = 7150.
			if (appState.getContax() <= 50) {
				pago = normal;
				outval.setText("$"+ pago);
				flagValor = 1;
			} else {
				pago = appState.getContax() - 50;

				pago = pago * vlunidad;
				total = pago + normal;
				total2 = total;
				flagrecargo = 1;
			}
		}
		if (flagrecargo == 1) {
			// Descompone el total en digitos y redondea a la centena
			for (int k = 4; k >= 0; k--) {
				// Splits total2 into decimal digits, with the ones digit at index 0. 7150 becomes
				// {0,5,1,7,0}.
				digitos[k] = (int) ((total2 / Math.pow(10, k)));
				digitos[k] %= 10;
			}
			// The last two digits decide the rounding to a hundred. 0–49 rounds down; 50–99 rounds
			// up, carrying into higher digits. 7150 gives 50, so the result is 7200. 9960 carries
			// twice and becomes 10000.
			aproxi = (digitos[1] * 10) + (digitos[0]);

			if (aproxi <= 49) {
				digitos[0] = 0;
				digitos[1] = 0;
			} else if (aproxi > 49) {
				digitos[0] = 0;
				digitos[1] = 0;
				if (digitos[2] == 9) {
					digitos[2] = 0;
					if (digitos[3] == 9) {
						digitos[3] = 0;
						digitos[4] += 1;
					} else {
						digitos[3] += 1;
					}
				} else {
					digitos[2] += 1;
				}
			}
			// A zero ten-thousands digit gives the four-digit form (flagValor 2); otherwise all
			// five digits are shown (flagValor 3).
			if (digitos[4] == 0) {
				outval.setText("$ " + digitos[3] + digitos[2] + digitos[1]
						+ digitos[0]);
				flagValor = 2;
			} else {
				outval.setText("$ " + digitos[4] + digitos[3] + digitos[2]
						+ digitos[1] + digitos[0]);
				flagValor = 3;
			}
		}
	}

	private void ProcessRecargos() {
	}

	/** Boton de Recargos por (PUERTA_PUERTA) */
	public void ClickPuerta(View v) {
		// Only the flag and its icon change here. The fare picks up the new flag on the next
		// ColocaValores call.
		if (recargoPuertapuerta == 0) {
			recargoPuertapuerta = 1;
			recPuerta
					.setImageDrawable(getResources().getDrawable(R.drawable.on));
		} else {
			recargoPuertapuerta = 0;
			recPuerta.setImageDrawable(getResources()
					.getDrawable(R.drawable.off));
		}
	}

	/** Boton de Recargos por (Nocturno) */
	public void ClickNocFes(View v) {
		// Same toggle pattern for the night surcharge. Its flag also goes into the third position
		// of the trip summary.
		if (recargoNocturno == 0) {
			recargoNocturno = 1;
			recNocFes
					.setImageDrawable(getResources().getDrawable(R.drawable.on));
		} else {
			recargoNocturno = 0;
			recNocFes.setImageDrawable(getResources()
					.getDrawable(R.drawable.off));
		}
	}

	/** Boton de Recargos por (Aeropuerto) */
	public void ClickAero(View v) {
		// Same toggle pattern for the airport surcharge, which is independent of the
		// location-based flagAeropuerto.
		if (recargoAeropuerto == 0) {
			recargoAeropuerto = 1;
			recAero.setImageDrawable(getResources().getDrawable(R.drawable.on));
		} else {
			recargoAeropuerto = 0;
			recAero.setImageDrawable(getResources()
					.getDrawable(R.drawable.off));
		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {

		switch (keyCode) {
		// Home is only logged and then passed on to the default handling.
		case KeyEvent.KEYCODE_HOME:

			Log.i("Radioloco", "WorkModeSe Oprimio el Boton de Back");
			break;
		// Back clears the taxi user marker and closes the screen, and returns true so the default
		// handling does not also run.
		case KeyEvent.KEYCODE_BACK:

			appState.setNombreUsuarioTax(0);

			finish();
			return true;

		}

		return super.onKeyDown(keyCode, event);

	}

	public void onDestroy() {
		super.onDestroy();
		Log.i(APPNAME, new StringBuilder().append(module).append("Se destruye")
				.toString());
		// Pairs with the acquire in onCreate.
		wakelock.release();
		appState.setNombreUsuarioTax(0);
		finish();
		// Drops drawable callbacks and child views from the root layout down, so the closed screen
		// keeps no view tree alive.
		unbindDrawables(findViewById(R.id.home_container));
	}

	private void unbindDrawables(View view) {
		// Depth-first: every child is cleared before its parent removes it, which this loop relies
		// on because removeAllViews empties the child list.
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

	public void onStart() {
		super.onStart();
		Log.i(APPNAME, new StringBuilder().append(module)
				.append("Inicio On Create").toString());

	}

	public void onResume() {
		super.onResume();
		Log.i(APPNAME,
				new StringBuilder().append(module).append("resumeeeen")
						.toString());
		// Registered on every resume and unregistered on every pause, so fare updates arrive only
		// while the screen is in front.
		registerReceiver(receiver, filter);
	}

	/*
	 * Metodo que se ejecuta cuando la aplicacion se detiene temporalmente
	 */
	protected void onPause() {
		super.onPause();
		System.gc();
		Log.i(APPNAME, new StringBuilder().append(module).append("Pausaaaaaaa")
				.toString());
		// The pause also finishes the activity, so a new one is created the next time this screen
		// is opened.
		unregisterReceiver(receiver);
		finish();
	}

	/** Broadcast receiver */
	public final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context arg0, Intent arg1) {

			// A missing CMD reads as 0 and is ignored. Only 1 recomputes the fare.
			Integer cmd = arg1.getIntExtra("CMD", 0);
			switch (cmd) {

			case 1:
				ColocaValores();
				break;
			}
		}
	};

}
