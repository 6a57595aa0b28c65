/*
 * Main driver screen of a taxi dispatch app. onCreate picks a layout by screen size, colours and
 * sizes the driver's name and PIN from the shared RLPlus application state, starts the location,
 * speech, controller, timer and TCP socket services, and reverse-geocodes the city on a worker
 * thread. After that the screen talks to the services only through broadcasts: "CONTROLLER"
 * intents with an MI event name, "TTS" intents with C.SAY text, and "COM" intents for the socket.
 * Replies arrive on the "MENU" action through `receiver`, which is registered in onResume and
 * unregistered in onPause. The unit state in appState (EstadosUnidad) decides what the turn, HR,
 * taximeter and routing buttons do, and a correct service key opens a city taximeter chosen by PIN
 * range.
 */
package com.dranonor.radioloco.activities;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.method.DigitsKeyListener;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Patterns;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.service.MarketService;
import com.dranonor.radioloco.C;
import com.dranonor.radioloco.Constantes;
import com.dranonor.radioloco.EstadosUnidad;
import com.dranonor.radioloco.MI;
import com.dranonor.radioloco.RLPlus;
import com.dranonor.radioloco.activities.sucursales.ATaximeCali;
import com.dranonor.radioloco.activities.sucursales.ATaximeCucuta;
import com.dranonor.radioloco.activities.sucursales.ATaximeManizales;
import com.dranonor.radioloco.activities.sucursales.ATaximeMedellin;
import com.dranonor.radioloco.activities.sucursales.ATaximeMexico;
import com.dranonor.radioloco.bd.DBController;
import com.dranonor.radioloco.bd.DBController2;
import com.dranonor.radioloco.services.Controller;
import com.dranonor.radioloco.services.SLocTaximetro;
import com.dranonor.radioloco.services.SLocation;
import com.dranonor.radioloco.services.SSocketTCP;
import com.dranonor.radioloco.services.STemporizador;
import com.dranonor.radioloco.services.STextToSpeech;
import com.dranonor.tablet.R;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.regex.Pattern;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity whose fields hold only view references, dialog handles and a few flags; unit state,
 * service data and counters live in the RLPlus application object, so a recreated instance reads
 * the same state. The NewApi suppression and Honeycomb target let it use API 11+ calls such as
 * Notification.Builder without lint errors.
 */
@SuppressLint("NewApi")
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class AMainMenu extends Activity {

    /**
     * Chunk size, in chars, for reading textFile.txt in CambiaColor. A saved service longer than
     * 200 chars is read in several passes and concatenated, so the record length is not limited by
     * this value.
     */
    static final int READ_BLOCK_SIZE = 200;
    /**
     * Used both as the log prefix and as the only action in `filter`. Services must broadcast with
     * action "MENU" to reach this screen's receiver while it is in the foreground.
     */
    protected String module = "MENU";
    protected boolean _active = true;
    protected int _splashTime = 2000;

    /**
     * Views looked up in onCreate. nombre and numeropin are recoloured green, red or blue by
     * state, and nombre is rebuilt as "name + Dist: value" on start and on each CAMBIA_COLOR or
     * SENAL broadcast.
     */
    private TextView numeropin, nombre, senal, cronoService, version;
    private DBController db;
    private DBController2 db2;
    /**
     * Options dialog created by MenuLeft. The XML click handlers FormasWork, EnviarHR, Ruteo,
     * Imagen, Compartir, Sugerencias and Retirar call alert.dismiss(), so MenuLeft must have run
     * before any of them.
     */
    private AlertDialog alert;
    /**
     * Logout progress dialog. It is shown in CerrarAplicacion and dismissed by the delayed
     * shutdown runnable just before finish().
     */
    private ProgressDialog cerrar;
    private int flagnotifi;
    private ImageView ledsI, ledsG;
    private String Clave;
    /**
     * Receiver filter holding only the "MENU" action. It is built in onCreate and registered again
     * on every onResume.
     */
    private IntentFilter filter;
    /**
     * Application-wide state shared with the services. Every decision in this screen reads the
     * unit state, PIN, flags or service data from it, and message and fare data are written here
     * before the matching event is broadcast.
     */
    private RLPlus appState;
    private ImageButton turno;
    /**
     * Working copy of the service-key attempt counter. The lasting count is kept in
     * appState.getIntentosClave, so attempts add up across separate password dialogs.
     */
    private int intentos = 0;
    /**
     * progDialog is the call-wait dialog from Llamada; RalizarLLamada or a 5-second worker thread
     * dismisses it. progressBarRegisterPayment waits for withdrawal replies and is dismissed by
     * the LIST_CAJEROS and RTA_MODIPAY receiver cases.
     */
    private ProgressDialog progDialog = null,
            progressBarRegisterPayment;
    /**
     * Numeric PIN, parsed only in sendPassword after a correct key. aceptarSolicitud compares it
     * against 300000–364999, and until a key has been accepted in this instance it keeps the
     * default 0.
     */
    private int pinunidad;
    /**
     * ubicacionfalsas holds the result of RevisaUbiFasas: 0 lets HR and turn requests continue,
     * and 1 blocks them and opens the settings screen.
     */
    private int ContadorEnturnado, ubicacionfalsas;
    /**
     * Progress dialog for queue and unqueue requests. It is created in aceptarSolicitud and closed
     * either by the 12-second timeout or by the FINISH_DIALOGENTURNA broadcast.
     */
    private ProgressDialog Dialogenturnado;
    /**
     * Handler that carries the 12-second timeouts. FINISH_DIALOGENTURNA calls
     * removeCallbacksAndMessages(null) on it, which cancels every pending timeout at once.
     */
    Handler Handlerenturnado = new Handler();
    /**
     * SaveServicio keeps the raw "&"-joined service record read back from textFile.txt. Tiempo is
     * the m:ss text placed in the service chronometer by ColocaTiempo.
     */
    private String SaveServicio, Tiempo;
    /**
     * Guards the service start block in onCreate. Being an instance field, it is false again for
     * every new activity instance; startService on a service that is already running only delivers
     * another start command.
     */
    private boolean initialized = false;
    /**
     * Holds the value from display.getHeight(). All name text sizes are derived from it by integer
     * division.
     */
    private int ancho;
    /**
     * Label set by the SENAL case from the signal flag: "A" when the flag is 7, otherwise "Señal".
     * SolicitudTurno only writes it to the log.
     */
    private String flagsenal;
    /**
     * Screen-dim wake lock, acquired in onCreate without a timeout and released in onDestroy, so
     * the screen stays on for the whole life of the menu.
     */
    protected PowerManager.WakeLock wakelock;
    NotificationManager notificationManager;
    SharedPreferences sharedpreferences;

    /**
     * Runs in a fixed order: layout choice, custom title, version check, wake lock, view sizing
     * and colouring, one-time greeting, screen receivers, version label, service start, then city
     * lookup on a worker thread. Each step reads appState, so RLPlus must already hold the
     * driver's name, PIN and unit state; for example, a null getNombreConductor would throw at the
     * length check.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The custom title feature has to be requested before setContentView; the platform rejects
        // window features requested after content has been set.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        ancho = metrics.heightPixels;
        int widthPixels = metrics.widthPixels;
        int densidad = metrics.densityDpi; // DENSIDAD
        Display display = getWindowManager().getDefaultDisplay();
        // getWidth goes into alto and getHeight into ancho. On a landscape 800x480 screen, alto
        // becomes 800 and ancho 480, and these two values drive both the layout choice and the
        // text sizes.
        int alto = display.getWidth(); // ALTO
        ancho = display.getHeight(); // ANCHO
        // The small layout is used only when all three limits hold. For example, a 480x320 screen
        // at 160 dpi gets mainmenupeque, while the same size at 240 dpi gets mainmenu.
        if (alto <= 480 && ancho <= 320 && densidad <= 160) {
            setContentView(R.layout.mainmenupeque);
        } else {
            setContentView(R.layout.mainmenu);
        }
        // Replaces the standard title bar with barratitlemenu. This works only because
        // FEATURE_CUSTOM_TITLE was requested above.
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,R.layout.barratitlemenu);
        Context mContext = getApplicationContext();
        // The cast succeeds only when the application object is an RLPlus; otherwise onCreate ends
        // with a ClassCastException before any view is filled.
        appState = ((RLPlus) mContext);
        MarketService ms = new MarketService(this);
        // android-query's MarketService compares the installed version with the store listing at
        // REVISION level and prompts the user when a newer build exists; force(true) runs the
        // check now.
        ms.force(true).level(MarketService.REVISION).checkVersion();

        // metodos para mantener la aplicacion prendida
        PowerManager pm = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
        // SCREEN_DIM_WAKE_LOCK keeps the screen on but allows it to dim. The tag only identifies
        // the lock in system diagnostics.
        wakelock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "etiqueta");
        wakelock.acquire();
        // init components
        numeropin = (TextView) findViewById(R.id.numeropin);
        nombre = (TextView) findViewById(R.id.nombre);
        senal = (TextView) findViewById(R.id.senal);
        cronoService = (TextView) findViewById(R.id.cronometro);
        turno = (ImageButton) findViewById(R.id.desenturnado);
        version = (TextView) findViewById(R.id.version);
        ledsI = (ImageView) findViewById(R.id.ledsI);
        ledsG = (ImageView) findViewById(R.id.ledsG);

        Log.i("RLPlus", module + " ++++++++++++++++++++++++++++++++++++++++++++++  Alto: " + alto + " Ancho: " + ancho + "-------DENSIDA----  " + densidad);
        Log.i("RLPlus", module + "  Tamano Nombre:" + appState.getNombreConductor().length() + " Caracteres");
        // Text size is a fraction of the display height. Above 700 px it is divided by 40 (720
        // gives 18). For heights of 501–700 it is divided by 20 when alto exceeds 900, otherwise
        // by 8 (600 gives 75).
        if (ancho > 500) {
            if (ancho > 700) {
                nombre.setTextSize(ancho / 40);
                Log.i("RLPlus", module + "   Entra aca a mayor de 800");
            } else if (alto > 900) {
                nombre.setTextSize(ancho / 20);
                Log.i("RLPlus", module + "   Entra aca a mayor de 500");
            } else {
                nombre.setTextSize(ancho / 8);
                Log.i("RLPlus", module + "   Entra aca a mayor de 500");
            }

        } else {
            // At 500 px or less, longer names get smaller text. Over 34 chars: divide by 18 when
            // the height is at most 240, else by 30. 28–34 chars: divide by 20. Shorter names:
            // divide by 23 for both name and PIN. Example: height 480 with a 30-char name gives
            // 480/20 = 24.
            if (appState.getNombreConductor().length() > 27) {
                if (appState.getNombreConductor().length() > 34) {
                    if (ancho <= 240) {
                        nombre.setTextSize(ancho / 18);
                    } else {
                        Log.i("RLPlus", module + "KKKKKKKKKKKKKKKKKKKKKKKKKKKKKKKKKKKK");
                        nombre.setTextSize(ancho / 30);
                    }

                } else {
                    nombre.setTextSize(ancho / 20);
                    Log.i("RLPlus", module + "LLLLLLLLLLLLLLLLLLLLLLLLLLLLLLLLLLLLLLLLLL");
                }
            } else {
                nombre.setTextSize(ancho / 23);
                numeropin.setTextSize(ancho / 23);
                Log.i("RLPlus", module + "FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF");
            }
            Log.i("RLPlus", module + "   Entra aca a menor de 500");
        }

        // Splits the name on single spaces. Up to two parts show the full name; exactly three show
        // parts 0 and 1; four or more show parts 0 and 2. For example, "A B C D" is shown as "A
        // C".
        String[] nombreapellido = appState.getNombreConductor().split(" ");
        numeropin.setText(appState.getPin());
        int distancia = appState.getFlagdistanciaPos();
        String DistanciaS = "";
        // Distance 0 with zone flag 1 is shown as "Zonas", any other value as the number itself.
        // An accepted service then overrides both with "En Servicio".
        if (distancia == 0 && appState.getFlagzona() == 1)
            DistanciaS = "Zonas";
        else
            DistanciaS = distancia + "";
        // This check runs after the distance text is chosen, so during an accepted service the
        // driver sees "En Servicio" even when zone mode is active.
        if (appState.getEstadoUnidad().equals(EstadosUnidad.SERVICIO_ACEPTADO)) {
            DistanciaS = "En Servicio";
        }
        if (nombreapellido.length < 3) {
            nombre.setText(appState.getNombreConductor() + "      Dist: " + DistanciaS);
        } else if (nombreapellido.length == 3) {
            nombre.setText(nombreapellido[0] + " " + nombreapellido[1] + "      Dist: "
                    + DistanciaS);
        } else {
            nombre.setText(nombreapellido[0] + " " + nombreapellido[2] + "      Dist: "
                    + DistanciaS);
        }

        // Sets the icon flag that CambiaColor switches on later: 3 for an accepted service (blue,
        // chronometer shown), 1 for LIBRE or SERVICIO_SIN_TURNO (green), and 2 for OCUPADO or any
        // other state (red). Each branch also paints the views right away, so the screen is
        // correct before onStart.
        if (appState.getEstadoUnidad().equals(EstadosUnidad.SERVICIO_ACEPTADO)) {
            try {
                appState.setFlagicono(3);
                // Opens the saved-services database when either service field is present. The read
                // result is only written to the log and is not kept.
                if ((appState.getDireccionServicio() != null) || (appState.getNombreUsuario() != null)) {
                    db2 = new DBController2(getApplicationContext());
                    db2.Leer();
                    Log.i("RLPlus", module + ": --------------------------------------------------" + db2.Leer());
                }

                Log.i("RLPlus", "********************* SERVICIO ACEPTADO********************");
                cronoService.setVisibility(1);
                cronoService.setEnabled(true);
                nombre.setTextColor(Color.BLUE);
                numeropin.setTextColor(Color.BLUE);
                turno.setImageDrawable(getResources().getDrawable(R.drawable.conservicio1));
            } catch (Exception e) {
                // Any failure while painting the accepted-service look, including the database
                // read, is logged here. The remaining state branches and the rest of onCreate
                // still run.
                Log.e("RLPlus", "Eroooooooe en Oncreate" + e.getCause());
            }

        } else if (appState.getEstadoUnidad().equals(EstadosUnidad.OCUPADO)) {
            Log.i("RLPlus", "********************* DESENTURNADO*******************");
            appState.setFlagicono(2);
            cronoService.setVisibility(View.INVISIBLE);
            cronoService.setEnabled(false);
            turno.setImageDrawable(getResources().getDrawable(R.drawable.desenturnado1));
            nombre.setTextColor(Color.RED);
            numeropin.setTextColor(Color.RED);
        } else if (appState.getEstadoUnidad().equals(EstadosUnidad.LIBRE) || appState.getEstadoUnidad().equals(EstadosUnidad.SERVICIO_SIN_TURNO)) {
            Log.i("RLPlus", "********************* ENTURNADO********************");
            appState.setFlagicono(1);
            cronoService.setVisibility(View.INVISIBLE);
            cronoService.setEnabled(false);
            turno.setImageDrawable(getResources().getDrawable(R.drawable.enturnado1));
            nombre.setTextColor(Color.GREEN);
            numeropin.setTextColor(Color.GREEN);
        } else {
            Log.i("RLPlus", "*********************OTRO*******************");
            appState.setFlagicono(2);
            cronoService.setVisibility(View.INVISIBLE);
            cronoService.setEnabled(false);
            turno.setImageDrawable(getResources().getDrawable(R.drawable.desenturnado1));
            nombre.setTextColor(Color.RED);
            numeropin.setTextColor(Color.RED);
        }
        // The filter is only built here. It is registered in onResume, so "MENU" broadcasts reach
        // this screen only while it is in the foreground.
        filter = new IntentFilter();
        filter.addAction(module);
        IntentFilter screenStateFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        screenStateFilter.addAction(Intent.ACTION_SCREEN_OFF);

        // The greeting flag is cleared before the TTS broadcast, so the welcome is spoken once per
        // login even if the menu is created again later.
        if (appState.getFlagsaludo() == 1) {
            appState.setFlagsaludo(0);
            Intent intent = new Intent();
            intent.setAction("TTS");
            intent.putExtra("CMD", C.SAY);
            intent.putExtra("TEXT", "Bienvenido a CentralCab: " + appState.getNombreConductor());
            sendBroadcast(intent);
        }
        DisplayMetrics tamaPost = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(tamaPost);
        // Post-service text size is the screen width divided by 23; a 720-px-wide screen gives 31.
        // The value is stored in appState for use outside this class.
        int tamanoPos = tamaPost.widthPixels / 23;
        appState.setTamservpost(tamanoPos);

        // Registers the same receiver for screen on and off. Those system intents carry no CMD
        // extra, so getIntExtra returns the default 0 and only a switch case equal to 0 could run
        // for them.
        registerReceiver(receiver, new IntentFilter(Intent.ACTION_SCREEN_ON));
        registerReceiver(receiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
        try {
            int localVersion = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode;
            // Shows versionCode with every '0' digit removed; for example, 1020 is shown as "V12".
            // NameNotFoundException cannot stop onCreate because it is caught and printed.
            String versionString = Integer.toString(localVersion).replace("0", "");
            version.setText("V" + versionString);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        try {
            // Starts the five services in this order, then broadcasts C.DISCONECT on "COM" right
            // after them. The flag keeps this block from repeating within the same instance.
            if (initialized == false) {
                Log.i("RLPlus", module + ": SERVICES INITIALIZATION");

                Intent intentLocation = new Intent(AMainMenu.this,SLocation.class);
                startService(intentLocation);
                Intent intentSpeech = new Intent(AMainMenu.this,STextToSpeech.class);
                startService(intentSpeech);
                Intent intentController = new Intent(AMainMenu.this,Controller.class);
                startService(intentController);
                Intent intentTempo = new Intent(AMainMenu.this,STemporizador.class);
                startService(intentTempo);
                Intent intentComunication = new Intent(AMainMenu.this, SSocketTCP.class);
                startService(intentComunication);

                Intent desconectar = new Intent();
                desconectar.putExtra("CMD", C.DISCONECT);
                desconectar.setAction("COM");
                // Sent through the application context; the command goes out after all five
                // startService calls in this block.
                mContext.sendBroadcast(desconectar);

                initialized = true;

            }

        } catch (Exception e) {
            e.printStackTrace();
            Log.i("RLPlus", module + ": " + e.getMessage());
        }
        // Reverse geocoding does blocking network I/O, so it runs on a plain thread. BuscaCiudad
        // only writes appState and the log and touches no views, which keeps this thread off the
        // UI.
        new Thread(new Runnable() {
            public void run() {
                BuscaCiudad();
            }
        }).start();
    }

    /**
     * Runs on the main thread and dispatches on the integer "CMD" extra, which defaults to 0 when
     * absent. It may update views directly; it receives only broadcasts matching a currently
     * registered filter.
     */
    public final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            Integer cmd = intent.getIntExtra("CMD", 0);
            switch (cmd) {
                // Repaints by the icon flag, then rebuilds the name line using the same
                // part-selection rules as onCreate, with "mts" appended after the distance text.
                case C.CAMBIA_COLOR:
                    Log.i("Mateo", "99999999999999999999999999999999999999999999999999999999999999     " + appState.getFlagdistanciaPos());
                    CambiaColor();
                    String nombreapellido1[] = appState.getNombreConductor().split(
                            " ");
                    numeropin.setText(appState.getPin());
                    int distancia1 = appState.getFlagdistanciaPos();
                    String DistanciaS1 = "";
                    if (distancia1 == 0 && appState.getFlagzona() == 1)
                        DistanciaS1 = "Zonas";
                    else
                        DistanciaS1 = distancia1 + "";
                    if (appState.getEstadoUnidad().equals(
                            EstadosUnidad.SERVICIO_ACEPTADO)) {
                        DistanciaS1 = "En Servicio";
                    }
                    // The three cases mirror onCreate: fewer than three name parts show the whole
                    // name, exactly three show the first two, and four or more show the first and
                    // third.
                    if (nombreapellido1.length < 3) {
                        nombre.setText(appState.getNombreConductor()
                                + "      Dist: " + DistanciaS1 + "mts");
                    } else if (nombreapellido1.length == 3) {
                        nombre.setText(nombreapellido1[0] + " "
                                + nombreapellido1[1] + "      Dist: "
                                + DistanciaS1 + "mts");
                    } else {
                        nombre.setText(nombreapellido1[0] + " "
                                + nombreapellido1[2] + "      Dist: "
                                + DistanciaS1 + "mts");
                    }
                    break;
                // Shows the message carried in TEXT and offers a reply. NotificaMsgUsuario catches
                // its own errors, so a bad message does not break the receiver.
                case C.NOTIFICAR_MENSAJEUSUARIOMENU:
                    NotificaMsgUsuario(intent);
                    break;
                // Reply to the call request made in Llamada. RalizarLLamada dismisses progDialog
                // first, so this case relies on Llamada having created that dialog.
                case C.LLAMADA:
                    RalizarLLamada();
                    break;
                // The GPS led follows whether appState has a location fix. The data led is on only
                // when the signal flag is 7, the same value sendPassword requires before checking
                // a key.
                case C.SENAL:

                    CambiaColor();
                    // cambia imagenes de ledsg(GPS) y ledsI(senal)
                    if (appState.getLocation() == null) {
                        ledsG.setImageResource(R.drawable.off);
                    } else {
                        ledsG.setImageResource(R.drawable.on);
                    }

                    if (appState.getFlagsenal() == 7) {
                        flagsenal = "A";
                        senal.setText("Datos");
                        ledsI.setImageResource(R.drawable.on);

                    } else {
                        senal.setText("Datos");
                        flagsenal = "Se\u00f1al";
                        ledsI.setImageResource(R.drawable.off);

                    }

                    // Unlike CAMBIA_COLOR, this rebuild shows the raw distance number without the
                    // "Zonas" or "En Servicio" substitution.
                    String nombreapellido[] = appState.getNombreConductor().split(
                            " ");
                    numeropin.setText(appState.getPin());
                    int distancia = appState.getFlagdistanciaPos();
                    if (nombreapellido.length < 3) {
                        nombre.setText(appState.getNombreConductor()
                                + "      Dist: " + distancia + "mts");
                    } else if (nombreapellido.length == 3) {
                        nombre.setText(nombreapellido[0] + " "
                                + nombreapellido[1] + "      Dist: "
                                + distancia + "mts");
                    } else {
                        nombre.setText(nombreapellido[0] + " "
                                + nombreapellido[2] + "      Dist: "
                                + distancia + "mts");
                    }
                    break;
                // The service timer broadcasts this each tick; ColocaTiempo formats the minutes
                // and seconds kept in appState.
                case C.TIEMPO_SERVICIO:
                    ColocaTiempo();
                    break;
                // Closes the queue dialog and clears every callback on Handlerenturnado,
                // cancelling the 12-second timeout from aceptarSolicitud. The empty catch covers
                // the case where no queue dialog was ever created.
                case C.FINISH_DIALOGENTURNA:
                    try {
                        Dialogenturnado.dismiss();
                        Handlerenturnado.removeCallbacksAndMessages(null);
                    } catch (Exception e) {

                    }
                    break;
                // Dismisses the withdrawal wait dialog and passes the cash-point list in TEXT to
                // showPaymentCajero. Any exception, for example a missing dialog, is ignored.
                case C.LIST_CAJEROS:
                    try {
                        progressBarRegisterPayment.dismiss();
                        String ltcajeros = intent.getStringExtra("TEXT");
                        Log.i("RLPlus", "77777777777777777777777777777777777777777777777777777777777777  " + ltcajeros);
                        showPaymentCajero(ltcajeros);
                    } catch (Exception e) {

                    }
                    break;
                // STATUS "1" keeps the wait dialog open and asks the controller for the cash-point
                // list, first rewriting any city containing "ogot" to "Bogota D.C". STATUS "2" to
                // "8" each dismiss the dialog and show their own toast. STATUS must be present,
                // because equals is called on it directly.
                case C.RTA_MODIPAY:
                    if (intent.getStringExtra("STATUS").equals("1")) {
                        Toast.makeText(getApplicationContext(), "SAldo apto para Retirar", Toast.LENGTH_LONG).show();
                        // Normalises the geocoded city name before LISTAR_CAJEROS, because the
                        // controller event carries no city and the city is read from appState.
                        if (appState.getCiudad().contains("ogot")) {
                            appState.setCiudad("Bogota D.C");
                        }
                        Intent ltcajeros = new Intent();
                        ltcajeros.setAction("CONTROLLER");
                        ltcajeros.putExtra("CMD", "INTERNO");
                        ltcajeros.putExtra("EVENT", MI.LISTAR_CAJEROS.name());
                        sendBroadcast(ltcajeros);
                    } else if (intent.getStringExtra("STATUS").equals("2")) {
                        progressBarRegisterPayment.dismiss();
                        Toast.makeText(getApplicationContext(), "SAldo Insuficiente para Retirar", Toast.LENGTH_LONG).show();
                    } else if (intent.getStringExtra("STATUS").equals("3")) {
                        progressBarRegisterPayment.dismiss();
                        Toast.makeText(getApplicationContext(), "User o codigo malos", Toast.LENGTH_LONG).show();
                    } else if (intent.getStringExtra("STATUS").equals("4")) {
                        progressBarRegisterPayment.dismiss();
                        Toast.makeText(getApplicationContext(), "La transferencia se realizo exitosamente...", Toast.LENGTH_LONG).show();
                    } else if (intent.getStringExtra("STATUS").equals("5")) {
                        progressBarRegisterPayment.dismiss();
                        Toast.makeText(getApplicationContext(), "Sin fondos Suficientes", Toast.LENGTH_LONG).show();
                    } else if (intent.getStringExtra("STATUS").equals("6")) {
                        progressBarRegisterPayment.dismiss();
                        Toast.makeText(getApplicationContext(), "Contrasena no Valida", Toast.LENGTH_LONG).show();
                    } else if (intent.getStringExtra("STATUS").equals("7")) {
                        progressBarRegisterPayment.dismiss();
                        Toast.makeText(getApplicationContext(), "Destinatario No registrado", Toast.LENGTH_LONG).show();
                    } else if (intent.getStringExtra("STATUS").equals("8")) {
                        progressBarRegisterPayment.dismiss();
                        Toast.makeText(getApplicationContext(), "No fue posible Realizar la Transferencia", Toast.LENGTH_LONG).show();
                    }
                    break;
                // DOC carries a "~"-separated list of expired documents; ListaDocumentos shows one
                // entry per part.
                case C.RTA_DOCUMENTOS:
                    ListaDocumentos(intent.getStringExtra("DOC"));
                    break;
            }
        }
    };

    /**
     * Collects account names that match the e-mail pattern and contain "gmail", lists them in a
     * single-choice dialog, stores the choice with the driver's ID number in default
     * SharedPreferences and appState, and opens a mail chooser with the driver data. At least one
     * matching account is needed, because the last entry is read with get(contmail - 1).
     */
    private void ConfirmarMail() {
        ArrayList<String> mensajes = new ArrayList<String>();
        Pattern emailPattern = Patterns.EMAIL_ADDRESS;
        int contmail = 0;
        final AccountManager manager = AccountManager.get(getApplicationContext());
        final Account[] accounts = manager.getAccounts();
        for (Account account : accounts) {
            // Keeps only names that look like an address and contain "gmail"; device accounts
            // named otherwise are skipped.
            if (emailPattern.matcher(account.name).matches()) {
                String possibleEmail = account.name;
                if (possibleEmail.contains("gmail")) {
                    Log.e("SendMail", "=====================  " + possibleEmail);
                    mensajes.add(possibleEmail);
                    contmail++;
                }
            }
        }
        String[] countr = new String[contmail];
        String mensajestr = mensajes.get(contmail - 1);
        Dialog d = new Dialog(this);
        d.setContentView(R.layout.list);
        final AlertDialog.Builder builderSingle = new AlertDialog.Builder(this);
        builderSingle.setTitle("Por favor seleccione el Correo, para futuras Actualizaciones");

        final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(
                this, android.R.layout.select_dialog_singlechoice);
        for (int contadorDir = 0; contadorDir < countr.length; contadorDir++) {
            arrayAdapter.add(mensajes.get(contadorDir));
        }
        // Cancelling calls ConfirmarMail again, so the dialog keeps coming back until an address
        // is chosen.
        builderSingle.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                ConfirmarMail();
            }
        });
        builderSingle.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which1) {
                String strName = arrayAdapter.getItem(which1);
                Toast.makeText(getApplicationContext(), strName,
                        Toast.LENGTH_LONG).show();
                // commit() writes synchronously, so the e-mail and ID are stored before the mail
                // intent below is started.
                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString(Constantes.EmailConductor1, strName);
                editor.putString(Constantes.CedulaConductor1, appState.getCedula());
                editor.commit();
                appState.setCorreoElectronico(strName);
                // The body is built from appState after setCorreoElectronico, so it already
                // contains the address just chosen.
                String mensaje = "Queremos actualizar sus datos para prestar un mejor servicio, para ello es necesario enviar este correo con los siguientes Datos: \n\r"
                        + "\n\r" + "\n\r" + "Nombre: " + appState.getNombreConductor()
                        + "\n\rCedula: " + appState.getCedula() + "\n\rCorreo: "
                        + appState.getCorreoElectronico() + "\n\rPin:    "
                        + appState.getPin() + "\n\r\n\r\n\r\n\rGracias por su Tiempo.";
                sendEmail(mensaje);
            }
        });
        builderSingle.show();
    }

    /**
     * ACTION_SEND with type message/rfc822 lets the chooser offer mail apps. The recipient is
     * fixed and the subject is "Datos: " followed by the PIN.
     */
    protected void sendEmail(String mensaje) {
        String[] TO = {"updates@mail.example"};
        String asunto = "Datos: " + appState.getPin();
        Intent emailintent = new Intent(android.content.Intent.ACTION_SEND);
        emailintent.putExtra(android.content.Intent.EXTRA_EMAIL, TO);
        emailintent.putExtra(android.content.Intent.EXTRA_SUBJECT, asunto);
        emailintent.putExtra(android.content.Intent.EXTRA_TEXT, mensaje);
        emailintent.setType("message/rfc822");
        startActivity(Intent.createChooser(emailintent, "Email"));
    }

    /**
     * Splits the cash-point list on "~" into a single-choice dialog. Picking an entry only echoes
     * it back in an inner dialog, and Cancel closes the list.
     */
    private void ListaCajeros(String cajeros) {
        final AlertDialog.Builder builderSingle = new AlertDialog.Builder(
                this);
        builderSingle.setIcon(R.drawable.dialog);
        builderSingle.setTitle("Seleccione Cajera Para Retirar: ");

        // split takes a regular expression; "\\~" matches a literal tilde, so "A~B~C" gives three
        // entries, and an input without a tilde gives one.
        String[] ltcajeros = cajeros.split("\\~");
        final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(
                this, android.R.layout.select_dialog_singlechoice);
        Log.e("RLPlus", module + " %%%%% " + ltcajeros.length);
        for (int j = 0; j < ltcajeros.length; j++) {
            Log.e("RLPlus", module + " $$$$$$$$$$$$$$$$$$$$$$$");
            arrayAdapter.add(ltcajeros[j]);
        }

        builderSingle.setNegativeButton("cancel", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {

                try {
                    dialog.dismiss();
                } catch (Exception e) {
                }
            }
        });

        builderSingle.setAdapter(arrayAdapter,
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {

                        String strName;
                        try {
                            strName = arrayAdapter.getItem(which);
                            AlertDialog.Builder builderInner = new AlertDialog.Builder(AMainMenu.this);
                            builderInner.setMessage(strName);
                            builderInner.setTitle("Your Selected Item is");
                            builderInner.setPositiveButton("Ok",
                                    new DialogInterface.OnClickListener() {

                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });
                            builderInner.show();
                        } catch (Exception e) {

                        }
                    }
                });
        builderSingle.show();
    }

    /**
     * Inflates the extra-options layout into a cancelable dialog and stores it in `alert` so the
     * XML click handlers can dismiss it. Each button here first sends an analytics screen-view
     * hit, whose failure is only printed, and then runs its own action.
     */
    public void MenuLeft(View view) {

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        LayoutInflater inflater = getLayoutInflater();
        View vi = inflater.inflate(R.layout.masopciones, null);
        ImageButton cerrar = (ImageButton) vi.findViewById(R.id.cerrarventana);
        ImageButton formas = (ImageButton) vi.findViewById(R.id.btnformas);
        ImageButton hr = (ImageButton) vi.findViewById(R.id.btnhr);
        ImageButton waze = (ImageButton) vi.findViewById(R.id.btnwaze);
        ImageButton compartir = (ImageButton) vi.findViewById(R.id.compartir);
        ImageButton sugerencias = (ImageButton) vi.findViewById(R.id.sugerencias);
        ImageButton estado = (ImageButton) vi.findViewById(R.id.retirar);
        try {
            alertDialog.setView(vi).setCancelable(true);
            final AlertDialog dialog = alertDialog.create();
            // The field keeps this dialog so the separate XML onClick methods can close it later.
            alert = dialog;
            dialog.show();

            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface arg0) {
                    dialog.dismiss();
                }
            });

            cerrar.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            formas.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    try {
                        // Screen-view hit naming the chosen option. The try keeps an analytics
                        // failure from blocking FormadeTrabajo.
                        Tracker t = ((RLPlus) getApplication()).getTracker(RLPlus.TrackerName.APP_TRACKER);
                        t.setScreenName("Taxista Oprimio Modo de Trabajo");
                        t.send(new HitBuilders.AppViewBuilder().build());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    FormadeTrabajo();
                    dialog.dismiss();
                }
            });
            hr.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    try {
                        Tracker t = ((RLPlus) getApplication()).getTracker(RLPlus.TrackerName.APP_TRACKER);
                        t.setScreenName("Taxista Oprimio Actualizar Telefono");
                        t.send(new HitBuilders.AppViewBuilder().build());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Unlike the other options, this one leaves the options dialog open;
                    // DigitarValorTelefono shows its own dialog on top of it.
                    DigitarValorTelefono();
                }
            });
            waze.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    try {
                        Tracker t = ((RLPlus) getApplication()).getTracker(RLPlus.TrackerName.APP_TRACKER);
                        t.setScreenName("Taxista Oprimio Waze en menu");
                        t.send(new HitBuilders.AppViewBuilder().build());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Routing needs an accepted service, because the destination coordinates come
                    // from the service. Otherwise the driver hears and sees a notice, and the
                    // dialog is closed either way.
                    if (appState.getEstadoUnidad().equals(EstadosUnidad.SERVICIO_ACEPTADO)) {
                        dialog.dismiss();
                        AlertRuteo();
                    } else {
                        Intent in = new Intent();
                        in.setAction("TTS");
                        in.putExtra("CMD", C.SAY);
                        in.putExtra("TEXT", "Usted notiene servicio asignado");
                        sendBroadcast(in);
                        Toast.makeText(getApplicationContext(),
                                "Usted notiene servicio asignado...",
                                Toast.LENGTH_LONG).show();
                    }
                    dialog.dismiss();
                }
            });

            compartir.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    try {
                        Tracker t = ((RLPlus) getApplication()).getTracker(RLPlus.TrackerName.APP_TRACKER);
                        t.setScreenName("Taxista Oprimio Compartir App");
                        t.send(new HitBuilders.AppViewBuilder().build());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Plain-text share of the store link, started without a chooser, so the
                    // platform's own resolver picks the target app.
                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    sendIntent
                            .putExtra(
                                    android.content.Intent.EXTRA_TEXT,
                                    "Descarga esta super Aplicacion para Reservar Servicios de Taxi \nhttps://play.google.com/store/apps/details?id=com.dranonor.tablet&hl=es_419");
                    sendIntent.setType("text/plain");
                    startActivity(sendIntent);
                    dialog.dismiss();
                }
            });

            sugerencias.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    try {
                        Tracker t = ((RLPlus) getApplication()).getTracker(RLPlus.TrackerName.APP_TRACKER);
                        t.setScreenName("Taxista Oprimio Sugerencias");
                        t.send(new HitBuilders.AppViewBuilder().build());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    MailSugerencias();
                    dialog.dismiss();
                }
            });
            estado.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    try {
                        Tracker t = ((RLPlus) getApplication()).getTracker(RLPlus.TrackerName.APP_TRACKER);
                        t.setScreenName("Taxista Oprimio Estado de Cuenta");
                        t.send(new HitBuilders.AppViewBuilder().build());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Opens the account-statement page for this PIN in a browser through
                    // ACTION_VIEW. The URL is rebuilt on every click, so it always uses the
                    // current PIN.
                    String url = "http://203.0.113.10:8180/form/ContabilidadController?movil="
                            + appState.getPin();
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(url));
                    startActivity(i);
                    dialog.dismiss();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Positive button routes with Waze and negative button with the maps app. Both call
     * dialog.cancel() after starting their own flow.
     */
    public void AlertRuteo() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("\u00bfConfirma la accion seleccionada?")
                .setTitle("RUTA DEL SERVICIO!!!")
                .setPositiveButton("WAZE",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                Log.i("Dialogos", "Confirmacion Aceptada.");
                                MuestraWaze();
                                dialog.cancel();
                            }
                        })
                .setNegativeButton("GOOGLE MAPS",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                Log.i("Dialogos", "Confirmacion Cancelada.");
                                MuestraGooglemaps();
                                dialog.cancel();
                            }
                        });
        builder.show();
    }

    /**
     * Reverse-geocodes the current fix and keeps the second comma-separated part of the first
     * result's formatted_address, with accents removed, as the city. For example, "Calle 1 # 2-3,
     * Medellín, Antioquia, Colombia" gives " Medellin", leading space included, since split does
     * not trim. Any failure is caught and the previous city is kept: no fix yet, no results, or an
     * address with a single part.
     */
    public void BuscaCiudad() {
        try {
            // getLocation() is null until the location service stores a fix; the resulting
            // NullPointerException ends up in the catch below.
            JSONObject ubicacion = getLocationInfo(appState.getLocation().getLatitude(),
                    appState.getLocation().getLongitude());
            String[] addressData =
                    ubicacion.getJSONArray("results").getJSONObject(0).getString("formatted_address").split(",");
            Log.i("Comercial", addressData[0] + "   " + addressData[1]);
            String CuidadSintilde = quitarCaracteresEsp(addressData[1]);
            appState.setCiudad(CuidadSintilde);
            Log.e("Comercial", "-----------  La ciudad es ----------------   " + appState.getCiudad());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Blocking HTTP GET to the public geocoding endpoint, reading the body one char at a time. On
     * any transport failure the builder stays empty and the parse fails, so an empty JSONObject is
     * returned. Callers then fail at getJSONArray("results"), not here. It must not run on the
     * main thread.
     */
    public JSONObject getLocationInfo(double lat, double lng) {

        HttpGet httpGet = new HttpGet(
                "https://maps.google.com/maps/api/geocode/json?latlng=" + lat + "," + lng + "&sensor=false");
        HttpClient client = new DefaultHttpClient();
        HttpResponse response;
        StringBuilder stringBuilder = new StringBuilder();
        try {
            response = client.execute(httpGet);
            HttpEntity entity = response.getEntity();
            int b;
            // The reader decodes the stream as UTF-8, so accented letters arrive as single chars
            // for quitarCaracteresEsp to replace.
            InputStreamReader stream = new InputStreamReader(entity.getContent(), "UTF-8");
            while ((b = stream.read()) != -1) {
                stringBuilder.append((char) b);
            }
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Starts as an empty object, so a failed parse still returns a non-null value.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject = new JSONObject(stringBuilder.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * Replaces each accented letter in `original` with the letter at the same index in `ascii`.
     * Both strings must stay the same length and aligned, since charAt(i) is read from both.
     * Examples: "Bogotá" becomes "Bogota" and "Cúcuta" becomes "Cucuta"; characters not in the
     * list pass through unchanged.
     */
    public static String quitarCaracteresEsp(String input) {
        // Cadena de caracteres original a sustituir.
        String original = "\u00e1\u00e0\u00e4\u00e9\u00e8\u00eb\u00ed\u00ec\u00ef\u00f3\u00f2\u00f6\u00fa\u00f9u\u00f1\u00c1\u00c0\u00c4\u00c3\u00c9\u00c8\u00cb\u00cd\u00cc\u00cf\u00d3\u00d2\u00d6\u00da\u00d9\u00dc\u00d1\u00e7\u00c7";
        // Cadena de caracteres ASCII que reemplazaran los originales.
        String ascii = "aaaeeeiiiooouuunAAAaEEEIIIOOOUUUNcC";
        String output = input;
        // One full-string replace per listed character: 35 passes over the input, each swapping
        // every occurrence of one letter.
        for (int i = 0; i < original.length(); i++) {
            // Reemplazamos los caracteres especiales.
            output = output.replace(original.charAt(i), ascii.charAt(i));
        }// for i
        return output;
    }

    /**
     * Formats minutes and seconds from appState as m:ss, padding only the seconds. Four minutes
     * and seven seconds show as "4:07", twelve and forty-five as "12:45", and minutes above 99 are
     * printed as they are.
     */
    private void ColocaTiempo() {
        if (appState.getSegundosservice() < 10) {
            try {
                Tiempo = appState.getMinutossservice() + ":" + 0 + appState.getSegundosservice();
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            Tiempo = appState.getMinutossservice() + ":" + appState.getSegundosservice();
        }
        cronoService.setText(Tiempo);
    }

    /**
     * Posts with id 0, so each call replaces the previous notification, and cancelNotification(0)
     * in onStart removes it once the menu is visible again.
     */
    public void showNotification(String mensaje) {
        Notification mNotification = new Notification.Builder(this)
                .setContentTitle("CentralCab Los Numero UNO!")
                .setContentText(mensaje)
                .setSmallIcon(R.drawable.msgimage).build();
        // Get the notification manager:
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Pass the notification object to the system:
        notificationManager.notify(0, mNotification);
    }

    /**
     * Cancels the notification with the given id through the application context's
     * NotificationManager; onStart passes 0 to clear the one posted by showNotification.
     */
    public void cancelNotification(int notificationId) {
        String ns = Context.NOTIFICATION_SERVICE;
        if (ns != null) {
            NotificationManager nMgr = (NotificationManager) getApplicationContext().getSystemService(ns);
            nMgr.cancel(notificationId);
        }
    }

    /**
     * Applies the look for the icon flag: 1 is green and queued, 2 and any unknown value are red
     * and unqueued, and 3 is blue with the chronometer plus saving and restoring the service.
     * Called from onStart and from the CAMBIA_COLOR and SENAL broadcasts.
     */
    private void CambiaColor() {

        switch (appState.getFlagicono()) {
            case 1:
                cronoService.setVisibility(View.INVISIBLE);
                cronoService.setEnabled(false);
                turno.setImageDrawable(getResources().getDrawable(
                        R.drawable.enturnado1));
                nombre.setTextColor(Color.GREEN);
                numeropin.setTextColor(Color.GREEN);
                break;

            case 2:
                cronoService.setVisibility(View.INVISIBLE);
                cronoService.setEnabled(false);
                turno.setImageDrawable(getResources().getDrawable(
                        R.drawable.desenturnado1));
                nombre.setTextColor(Color.RED);
                numeropin.setTextColor(Color.RED);
                break;

            // Writes the current service to the private file textFile.txt whenever an address is
            // known, then always reads the file back into appState. If appState has lost the
            // address, for example after a process restart, the read restores the last service
            // saved.
            case 3:
                try {
                    cronoService.setVisibility(1);
                    cronoService.setEnabled(true);
                    if (appState.getDireccionServicio() != null) {
                        // Record format is address&user&key&lat&lon, for example "Cra
                        // 5&USER&42&4.60&-74.08". A field containing '&' would shift every later
                        // field when the record is read back.
                        String saveService = appState.getDireccionServicio() + "&" + appState.getNombreUsuario() + "&"
                                + appState.getClaveServicio() + "&" + appState.getServiceLat() + "&" + appState.getServiceLon();
                        try {
                            // MODE_PRIVATE replaces the file on each write, so it holds exactly
                            // one service record.
                            FileOutputStream fos = openFileOutput("textFile.txt",
                                    MODE_PRIVATE);
                            OutputStreamWriter osw = new OutputStreamWriter(fos);
                            osw.write(saveService);
                            osw.flush();
                            osw.close();
                            Log.i("RLPlus", module + "---------------------------------------------------------------------------------------- ");
                        } catch (IOException ex) {
                            ex.printStackTrace();
                        }
                    }
                    try {
                        FileInputStream fis = openFileInput("textFile.txt");
                        InputStreamReader isr = new InputStreamReader(fis);
                        char[] inputBuffer = new char[READ_BLOCK_SIZE];
                        String s = "";
                        int charRead;

                        // read returns -1 at the end of the file, which ends the loop; each pass
                        // appends only the charRead chars actually filled.
                        while ((charRead = isr.read(inputBuffer)) > 0) {
                            String readString = String.copyValueOf(inputBuffer, 0, charRead);
                            s += readString;
                            inputBuffer = new char[READ_BLOCK_SIZE];
                        }
                        SaveServicio = s;
                        // All five fields must exist, and the key must be an integer. A shorter
                        // record throws ArrayIndexOutOfBoundsException, and a non-numeric key
                        // throws NumberFormatException; the outer catch handles both, and fields
                        // set before the failure stay applied.
                        String SeparaServic[] = SaveServicio.split("&");
                        Log.i("RLPlus", module + SeparaServic[0] + "  " + SeparaServic[1]);
                        appState.setDireccionServicio(SeparaServic[0]);
                        appState.setNombreUsuario(SeparaServic[1]);
                        appState.setClaveServicio(Integer.parseInt(SeparaServic[2]));
                        appState.setServiceLat(SeparaServic[3]);
                        appState.setServiceLon(SeparaServic[4]);
                        isr.close();

                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }

                    if ((appState.getDireccionServicio() != null) || (appState.getNombreUsuario() != null)) {

                    }

                    // The blue look is set after the file step, so a restore failure above skips
                    // it, and the views keep their previous colours.
                    Log.i("RLPlus", "********************* SERVICIO ACEPTADO********************");
                    cronoService.setVisibility(1);
                    cronoService.setEnabled(true);
                    nombre.setTextColor(Color.BLUE);
                    numeropin.setTextColor(Color.BLUE);
                    turno.setImageDrawable(getResources().getDrawable(R.drawable.conservicio1));
                } catch (Exception e) {
                    Log.e("RLPlus", "Eroooooooe en Cambio Color" + e.getCause());
                }
                break;
            default:
                cronoService.setVisibility(View.INVISIBLE);
                cronoService.setEnabled(false);
                turno.setImageDrawable(getResources().getDrawable(
                        R.drawable.desenturnado1));
                nombre.setTextColor(Color.RED);
                numeropin.setTextColor(Color.RED);
                break;
        }

    }

    /**
     * Shows the TEXT extra of the incoming broadcast in a dialog. "Responder" opens MensajeUsuario
     * for a reply, and "Ok" only closes it.
     */
    private void NotificaMsgUsuario(Intent mensaje) {
        try {
            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setTitle("MENSAJE");
            alert.setMessage(mensaje.getStringExtra("TEXT"));
            alert.setNegativeButton("Responder", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    MensajeUsuario();
                }
            });
            alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            alert.setIcon(R.drawable.msgimage);
            alert.show();
        } catch (Exception e) {
            Log.e("RLPlus", "Eroooooooe en NotificaMsgUsuario" + e.getCause());
        }
    }

    /**
     * The builder's view is set twice, and the last call wins, so the dialog shows textEntryView,
     * the same view whose Mensaje field is read on send. The destination is fixed to "000001", and
     * the text reaches the controller through appState with the MENSAJE_PIN_TO_PIN event.
     */
    public void MensajeUsuario() {
        // Get the layout inflater
        LayoutInflater factory = LayoutInflater.from(this);
        final View textEntryView = factory.inflate(R.layout.msgdialogcentral,
                null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final EditText Mensaje = (EditText) textEntryView
                .findViewById(R.id.Mensaje);
        LayoutInflater inflater = getLayoutInflater();
        builder.setView(inflater.inflate(R.layout.msgdialogcentral, null));
        TextView title = new TextView(this);
        title.setText("ESCRIBA SU MENSAJE AL USUARIO!!!");
        title.setBackgroundColor(Color.BLACK);
        title.setPadding(10, 10, 10, 10);
        title.setGravity(Gravity.CENTER);
        title.setTextColor(Color.WHITE);
        title.setTextSize(20);
        builder.setCustomTitle(title);
        builder.setView(textEntryView).setNegativeButton(R.string.Enviar,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Log.i("RLPlus", "Entra al click del Boton para envio de Mensaje");

                        Log.i("RLPlus", "Entra al click del Boton para envio de Mensaje");
                        try {
                            String destino = "000001";
                            String mensaje = Mensaje.getText().toString();
                            Log.i("RLPlus", "Mensaje " + mensaje + "Destino " + destino);
                            // The fixed destination always has six digits, so here only an empty
                            // message stops the send, leaving just a log line.
                            if (destino.matches("[0-9]{6}") && !mensaje.equals("")) {
                                // Destination and text go into appState before the broadcast,
                                // because the event intent carries only CMD and EVENT.
                                appState.setDestinoMensaje(destino);
                                appState.setTextoMensaje(mensaje);
                                Intent i3 = new Intent();
                                i3.setAction("CONTROLLER");
                                i3.putExtra("CMD", "INTERNO");
                                i3.putExtra("EVENT", MI.MENSAJE_PIN_TO_PIN.name());
                                sendBroadcast(i3);
                                Mensaje.setText("");
                                Intent intent = new Intent();
                                intent.setAction("TTS");
                                intent.putExtra("CMD", C.SAY);
                                intent.putExtra("TEXT",
                                        "Mensaje enviado al usuario correctamente");
                                sendBroadcast(intent);
                                Toast.makeText(getApplicationContext(),
                                        "MENSAJE ENVIADO AL USUARIO CORRECTAMENTE ",
                                        Toast.LENGTH_LONG).show();
                            } else {
                                Log.i("RLPlus", "Mensaje No se Envia");
                            }
                        } catch (Exception e) {
                            Log.i("RLPlus", "Esta es la causa: " + e.getCause());
                            e.printStackTrace();
                        }
                    }
                })
                .setPositiveButton("CANCELAR",new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
        builder.show();
    }

    /**
     * Opens the documents page only for city code 11001, passing the PIN and ID number as query
     * parameters. Any other city hears and sees a "not available" notice; the analytics hit is
     * sent only on the allowed path.
     */
    public void onServiceClicked(View view) {
        if (appState.getCodciudad().equalsIgnoreCase("11001")) {
            String url = "http://www.taxi-company.example:8035/consultas/placa/index.php?pin="
                    + appState.getPin()
                    + "&mclave="
                    + appState.getCedula() + "&continuar=SII";
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(url));
            startActivity(i);
            try {
                Tracker t = ((RLPlus) getApplication()).getTracker(RLPlus.TrackerName.APP_TRACKER);
                t.setScreenName("Taxista Oprimio mis Documentos");
                t.send(new HitBuilders.AppViewBuilder().build());
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Intent sintax = new Intent();
            sintax.setAction("TTS");
            sintax.putExtra("CMD", C.SAY);
            sintax.putExtra("TEXT", "Funcion no disponible para esta sucursal.");
            sendBroadcast(sintax);
            Toast.makeText(getApplicationContext(), "Funcion no disponible para esta sucursal.", Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Refuses the taximeter during an accepted service. At FIN_SERVICIO with app type 7 and
     * payment mode 2, it offers to finish the service instead. Every other path, including
     * FIN_SERVICIO with mode 3, goes to VerificaTaximetro.
     */
    public void onTaximeterClicked(View view) {
        // SI ESTA EL BOTON DE SERVICIO ACEPTADO NO LE DEJA ABRIR EL TAXIMETRO
        if (appState.getEstadoUnidad().equals(EstadosUnidad.SERVICIO_ACEPTADO)) {
            Intent sintax = new Intent();
            sintax.setAction("TTS");
            sintax.putExtra("CMD", C.SAY);
            sintax.putExtra("TEXT", "Usted tiene Servicio Asignado");
            sendBroadcast(sintax);
            Toast.makeText(getApplicationContext(), "Usted tiene Servicio Asignado...", Toast.LENGTH_LONG).show();
        } else {
            if (appState.getEstadoUnidad().equals(EstadosUnidad.FIN_SERVICIO)) {
                if (appState.getModoPago() == 3) {
                    VerificaTaximetro();
                } else {
                    Log.i("RLPlus", module + " ========================== " + appState.getAppmovil());
                    if (appState.getAppmovil() == 7 && appState.getModoPago() == 2) {
                        AlertFinServicio();
                    } else {
                        VerificaTaximetro();
                    }
                }
            } else {
                VerificaTaximetro();
            }
        }
    }

    /**
     * Picks a taximeter by city code. 5001 opens the Medellin screen after resetting the user-tax
     * flag to 0, and 17001 opens Manizales. 55 offers the Mexico taximeter or the generic
     * tarifier. Any other code opens the generic ATaximeter unless the unit is LIBRE, which must
     * leave the queue first.
     */
    public void VerificaTaximetro() {
        // Si la ciudad es Medellin (5001)
        if (appState.getCodciudad().equals("5001")) {
            appState.setNombreUsuarioTax(0);
            Toast.makeText(getApplicationContext(), "Taximetro de Medellin",Toast.LENGTH_LONG).show();
            Log.i("RLPlus", module + ": TAXIMETER CLICKED");
            Intent intentmed = new Intent();
            intentmed.setClass(getApplicationContext(), ATaximeMedellin.class);
            startActivity(intentmed);
        } else if (appState.getCodciudad().equals("17001")) {
            Toast.makeText(getApplicationContext(), "Taximetro de Manizalez",Toast.LENGTH_LONG).show();
            Log.i("RLPlus", module + ": TAXIMETER CLICKED");
            Intent intentMa = new Intent();
            intentMa.setClass(getApplicationContext(), ATaximeManizales.class);
            startActivity(intentMa);
        } else if (appState.getCodciudad().equals("55")) {
            try {
                AlertDialog.Builder alert = new AlertDialog.Builder(this);
                alert.setTitle("Seleccione una Opcion");
                alert.setNegativeButton("Taximetro", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Log.i("RLPlus", module + ": TAXIMETER CLICKED");
                        Intent intentMe = new Intent();
                        intentMe.setClass(getApplicationContext(), ATaximeMexico.class);
                        startActivity(intentMe);
                    }
                });
                alert.setPositiveButton("Tarificador", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (appState.getEstadoUnidad().equals(
                                EstadosUnidad.LIBRE)) {

                            Intent sintax = new Intent();
                            sintax.setAction("TTS");
                            sintax.putExtra("CMD", C.SAY);
                            sintax.putExtra("TEXT","Por favor desenturnese para utilizar el tarificador");
                            sendBroadcast(sintax);
                            Toast.makeText(
                                    getApplicationContext(),
                                    "Por favor desenturnese para utilizar el tarificador...",
                                    Toast.LENGTH_LONG).show();
                        } else {
                            Log.i("RLPlus", module + ": TAXIMETER CLICKED");
                            Intent intent = new Intent();
                            intent.setClass(getApplicationContext(),ATaximeter.class);
                            startActivity(intent);
                        }
                    }
                });
                alert.setIcon(R.drawable.msgimage);
                alert.show();
            } catch (Exception e) {
                Log.e("RLPlus", "Eroooooooe en NotificaMsgUsuario"
                        + e.getCause());
            }

        } else {
            if (appState.getEstadoUnidad().equals(EstadosUnidad.LIBRE)) {

                Intent sintax = new Intent();
                sintax.setAction("TTS");
                sintax.putExtra("CMD", C.SAY);
                sintax.putExtra("TEXT", "Por favor desenturnese para utilizar el tarificador");
                sendBroadcast(sintax);
                Toast.makeText(getApplicationContext(),
                        "Por favor desenturnese para utilizar el tarificador...",
                        Toast.LENGTH_LONG).show();
            } else {
                Log.i("RLPlus", module + ": TAXIMETER CLICKED");
                Intent intent = new Intent();
                intent.setClass(getApplicationContext(), ATaximeter.class);
                startActivity(intent);
            }
        }
    }

    /**
     * Confirm dialog for ending a service. The fare defaults to "0" when unset and is forced to
     * "0" in payment mode 2, then FINALIZA_SERVICIO is broadcast; the fare stays in appState,
     * since the intent carries only the event name.
     */
    public void AlertFinServicio() {

        AlertDialog.Builder alert = new AlertDialog.Builder(this);

        alert.setTitle("FIN SERVICIO?");
        alert.setMessage("Desea finalizar el servicio?");

        alert.setPositiveButton("ACEPTAR",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        if (appState.getTotalcarrera() == null) {
                            appState.setTotalcarrera("0");
                        }
                        if (appState.getModoPago() == 2) {
                            appState.setTotalcarrera("0");
                        }
                        Intent finaliza = new Intent();
                        finaliza.setAction("CONTROLLER");
                        finaliza.putExtra("CMD", "INTERNO");
                        finaliza.putExtra("EVENT", MI.FINALIZA_SERVICIO.name());
                        sendBroadcast(finaliza);
                    }
                });

        alert.setNegativeButton("CANCELAR",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Canceled.
                    }
                });
        alert.show();
    }

    /**
     * Five-item menu whose positions map to the switch below: new message, inbox, delete messages,
     * service history, delete services. Adding or reordering entries means changing both the list
     * and the cases.
     */
    public void onMessagesClicked(View view) {
        try {
            Tracker t = ((RLPlus) getApplication()).getTracker(RLPlus.TrackerName.APP_TRACKER);
            t.setScreenName("Taxista Oprimio Mensajes");
            t.send(new HitBuilders.AppViewBuilder().build());
        } catch (Exception e) {
            e.printStackTrace();
        }
        final ArrayList<String> mensajes = new ArrayList<String>();
        mensajes.add("Nuevo Mensaje");
        mensajes.add("Buzon de Entrada");
        mensajes.add("Borrar Mensajes");
        mensajes.add("Historico Servicios");
        mensajes.add("Eliminar Servicios");
        // The adapter loop is bounded by this array's length (5), not by the list size, so the
        // list must keep at least five entries.
        String[] countr = new String[5];
        String mensajestr = mensajes.get(4);
        Dialog d = new Dialog(this);
        d.setContentView(R.layout.list);
        final AlertDialog.Builder builderSingle = new AlertDialog.Builder(this);
        builderSingle.setTitle("Mensaje y Servicios");
        final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this,
                android.R.layout.select_dialog_singlechoice);
        for (int contadorDir = 0; contadorDir < countr.length; contadorDir++) {
            arrayAdapter.add(mensajes.get(contadorDir));
        }
        builderSingle.setNegativeButton("Salir",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        builderSingle.setAdapter(arrayAdapter,
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which1) {
                        switch (which1) {
                            case 0:
                                NuevoMensaje();
                                break;
                            case 1:
                                Intent intent = new Intent();
                                intent.setClass(getApplicationContext(),
                                        AMsgRec.class);
                                startActivity(intent);
                                break;
                            case 2:
                                BorraMensajes();
                                break;
                            case 3:
                                Historico();
                                break;
                            case 4:
                                BorraHistorico();
                                break;
                            default:
                                break;
                        }
                    }
                });
        builderSingle.show();
    }

    // OPCION PARA ESCOGER SI EL MENSAJE SE ENVIA A LA CENTRAL O A UN PIN
    public void NuevoMensaje() {
        // Positive button writes to the central through EnviarMensajeCentral, and negative button
        // writes to another PIN through EnviarMensaje.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Seleccione a quien va escribir el mensaje.")
                .setTitle("MENSAJES")
                .setPositiveButton("MENSAJE CENTRAL",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                Log.i("Dialogos", "Confirmacion Aceptada.");
                                EnviarMensajeCentral();
                                dialog.cancel();
                            }
                        })
                .setNegativeButton("MENSAJE A UN PIN",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                Log.i("Dialogos", "Confirmacion Cancelada.");
                                EnviarMensaje();
                                dialog.cancel();
                            }
                        });
        builder.show();
    }

    /**
     * Same flow as MensajeUsuario, but with the fixed destination "000000". It has no cancel
     * button, so the dialog closes by Back or outside touch.
     */
    private void EnviarMensajeCentral() {
        LayoutInflater factory = LayoutInflater.from(this);
        final View textEntryView = factory.inflate(R.layout.msgdialogcentral,
                null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final EditText Mensaje = (EditText) textEntryView
                .findViewById(R.id.Mensaje);
        LayoutInflater inflater = getLayoutInflater();
        builder.setView(inflater.inflate(R.layout.msgdialogcentral, null));
        TextView title = new TextView(this);
        title.setText("ESCRIBA SU MENSAJE!!!");
        title.setBackgroundColor(Color.BLACK);
        title.setPadding(10, 10, 10, 10);
        title.setGravity(Gravity.CENTER);
        title.setTextColor(Color.WHITE);
        title.setTextSize(20);
        builder.setCustomTitle(title);
        builder.setView(textEntryView).setNegativeButton(R.string.Enviar,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Log.i("RLPlus",
                                "Entra al click del Boton para envio de Mensaje");

                        Log.i("RLPlus",
                                "Entra al click del Boton para envio de Mensaje");
                        try {
                            String destino = "000000";
                            String mensaje = Mensaje.getText().toString();
                            Log.i("RLPlus", "Mensaje " + mensaje + "Destino "
                                    + destino);
                            if (destino.matches("[0-9]{6}") && !mensaje.equals("")) {
                                appState.setDestinoMensaje(destino);
                                appState.setTextoMensaje(mensaje);
                                Intent i3 = new Intent();
                                i3.setAction("CONTROLLER");
                                i3.putExtra("CMD", "INTERNO");
                                i3.putExtra("EVENT",
                                        MI.MENSAJE_PIN_TO_PIN.name());
                                sendBroadcast(i3);
                                Mensaje.setText("");
                                Intent intent = new Intent();
                                intent.setAction("TTS");
                                intent.putExtra("CMD", C.SAY);
                                intent.putExtra("TEXT",
                                        "MENSAJE ENVIADO CORRECTAMENTE");
                                sendBroadcast(intent);
                                Toast.makeText(getApplicationContext(),
                                        "MENSAJE ENVIADO CORRECTAMENTE ",
                                        Toast.LENGTH_LONG).show();
                            } else {
                                Log.i("RLPlus", "Mensaje No se Envia");
                            }
                        } catch (Exception e) {
                            Log.i("RLPlus", "Esta es la causa: " + e.getCause());
                            e.printStackTrace();
                        }
                    }
                });
        builder.show();
    }

    /**
     * The destination typed by the driver must be exactly six digits and the message non-empty;
     * "12345" or an empty text is only logged and nothing is sent. A valid pair is stored in
     * appState and announced by voice and toast.
     */
    private void EnviarMensaje() {
        LayoutInflater factory = LayoutInflater.from(this);
        final View textEntryView = factory.inflate(R.layout.msgdialog, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final EditText Destino = (EditText) textEntryView
                .findViewById(R.id.Destino);
        final EditText Mensaje = (EditText) textEntryView
                .findViewById(R.id.Mensaje);
        LayoutInflater inflater = getLayoutInflater();
        builder.setView(inflater.inflate(R.layout.msgdialog, null));
        TextView title = new TextView(this);
        title.setText("ESCRIBA SU MENSAJE!!!");
        title.setBackgroundColor(Color.BLACK);
        title.setPadding(10, 10, 10, 10);
        title.setGravity(Gravity.CENTER);
        title.setTextColor(Color.WHITE);
        title.setTextSize(20);
        builder.setCustomTitle(title);
        builder.setView(textEntryView).setNegativeButton(R.string.Enviar,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Log.i("RLPlus", "Entra al click del Boton para envio de Mensaje");

                        Log.i("RLPlus", "Entra al click del Boton para envio de Mensaje");
                        try {
                            String destino = Destino.getText().toString();
                            String mensaje = Mensaje.getText().toString();
                            Log.i("RLPlus", "Mensaje " + mensaje + "Destino " + destino);
                            // matches tests the whole string, so "1234567" also fails; only six
                            // digits and nothing else pass.
                            if (destino.matches("[0-9]{6}") && !mensaje.equals("")) {
                                appState.setDestinoMensaje(destino);
                                appState.setTextoMensaje(mensaje);
                                Intent i3 = new Intent();
                                i3.setAction("CONTROLLER");
                                i3.putExtra("CMD", "INTERNO");
                                i3.putExtra("EVENT", MI.MENSAJE_PIN_TO_PIN.name());
                                sendBroadcast(i3);
                                Mensaje.setText("");
                                Intent intent = new Intent();
                                intent.setAction("TTS");
                                intent.putExtra("CMD", C.SAY);
                                intent.putExtra("TEXT",
                                        "MENSAJE ENVIADO CORRECTAMENTE");
                                sendBroadcast(intent);
                                Toast.makeText(getApplicationContext(),
                                        "MENSAJE ENVIADO CORRECTAMENTE ",
                                        Toast.LENGTH_LONG).show();
                            } else {
                                Log.i("RLPlus", "Mensaje No se Envia");
                            }
                        } catch (Exception e) {
                            Log.i("RLPlus", "Esta es la causa: " + e.getCause());
                            e.printStackTrace();
                        }
                    }
                });
        builder.show();
    }

    // MENSAJES RECIBIDOS
    public void BuzonEntrada() {
        // Offers reading or deleting messages. If building or showing the dialog throws, the catch
        // opens the received-messages screen directly.
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("BUZON DE ENTRADA")
                    .setCancelable(true)
                    .setPositiveButton("Leer Mensajes",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int id) {
                                    Log.i("RLPlus", module + ": VER MSG CLICKED");
                                    Intent intent = new Intent();
                                    intent.setClass(getApplicationContext(),
                                            AMsgRec.class);

                                    startActivity(intent);
                                    dialog.cancel();
                                }
                            }).setNegativeButton("Borrar Mensajes",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            Log.i("RLPlus",
                                    module + ": BORRAR MSG CLICKED");
                            BorraMensajes();

                            dialog.cancel();
                        }
                    });
            final AlertDialog dialog = builder.create();
            dialog.show();
        } catch (Exception e1) {
            Intent intent = new Intent();
            intent.setClass(getApplicationContext(), AMsgRec.class);
            startActivity(intent);
        }

    }

    /**
     * Non-cancelable confirm; "SI" deletes every stored message through DBController and announces
     * it by voice and toast.
     */
    public void BorraMensajes() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("DESEA BORRAR LOS MENSAJES?")
                .setCancelable(false)
                .setPositiveButton("SI",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                Context context = getApplicationContext();
                                db = new DBController(context);
                                db.deleteAllMessages();
                                Intent intent = new Intent();
                                intent.setAction("TTS");
                                intent.putExtra("CMD", C.SAY);
                                intent.putExtra("TEXT",
                                        "MENSAJES BORRADOS CORRECTAMENTE");
                                sendBroadcast(intent);
                                Toast.makeText(getApplicationContext(),
                                        "MENSAJES BORRADOS CORRECTAMENTE",
                                        Toast.LENGTH_LONG).show();
                            }
                        })
                .setNegativeButton("NO",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    // MENU DE SERVICIOS HECHOS Y BORRAR

    public void Historico() {
        // Opens the saved-services screen, started from the application context.
        Intent intent = new Intent();
        intent.setClass(getApplicationContext(), ASaveServices.class);
        startActivity(intent);
    }

    /**
     * Non-cancelable confirm; "SI" deletes every saved service through DBController2, the same
     * store onCreate reads for an accepted service.
     */
    public void BorraHistorico() {
        Log.i("RLPlus", module + ": BORRAR MSG CLICKED");
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("DESEA BORRAR TODOS LOS SERVICIOS?")
                .setCancelable(false)
                .setPositiveButton(
                        "SI",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                Context context2 = getApplicationContext();
                                db2 = new DBController2(context2);
                                db2.deleteAllServices();
                                Intent intent = new Intent();
                                intent.setAction("TTS");
                                intent.putExtra("CMD", C.SAY);
                                intent.putExtra("TEXT",
                                        "SERVICIOS BORRADOS CORRECTAMENTE");
                                sendBroadcast(intent);
                                Toast.makeText(getBaseContext(),
                                        "SERVICIOS BORRADOS CORRECTAMENTE",
                                        Toast.LENGTH_LONG).show();
                            }
                        })
                .setNegativeButton("NO",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    // FORMAS DE TRABAJO

    public void FormasWork(View v) {
        // XML click handler; it runs the work-mode flow and then dismisses the options dialog that
        // MenuLeft stored in `alert`.
        FormadeTrabajo();
        alert.dismiss();

    }

    // CALCULA LA HR

    public void EnviarHR(View v) {
        // HR needs an accepted service, whose pickup coordinates SendHR reads. The options dialog
        // is closed in both branches.
        if (appState.getEstadoUnidad().equals(EstadosUnidad.SERVICIO_ACEPTADO)) {
            SendHR();
        } else {
            Intent in = new Intent();
            in.setAction("TTS");
            in.putExtra("CMD", C.SAY);
            in.putExtra("TEXT", "Usted notiene servicio asignado");
            sendBroadcast(in);
            Toast.makeText(getApplicationContext(),
                    "Usted notiene servicio asignado...", Toast.LENGTH_LONG)
                    .show();
        }
        alert.dismiss();
    }

    /**
     * Measures metres between the pickup and the current fix, then checks for fake locations.
     * Within 1000 m it stops the chronometer, reports MOVIL_AL_FRENTE, announces it and asks for
     * the key. Farther away it reports with service flag 0, asks for the key and also reports the
     * location. When the coordinates cannot be parsed or there is no fix, it asks for the key at
     * once.
     */
    public void SendHR() {
        try {
            // Pickup coordinates are stored as strings; a null or non-numeric value throws here
            // and goes straight to the key prompt in the catch.
            Double LatServicio = Double.parseDouble(appState.getServiceLat());
            Double LonServicio = Double.parseDouble(appState.getServiceLon());
            int metros = restarCoordenadas(
                    LatServicio,
                    LonServicio,
                    appState.getLocation().getLatitude(),
                    appState.getLocation().getLongitude());
            appState.setMetros(metros);
            Log.i("RLPlus", module + "Metros de diferenciaaaa: "
                    + appState.getMetros());

        } catch (Exception e) {
            e.printStackTrace();
            sendPassword(appState.getClaveServicio());
            return;
        }

        RevisaUbiFasas();
        if (ubicacionfalsas == 0) {
            // Exactly 1000 m counts as near. For example, 850 m sets flag 7 and stops the
            // chronometer, while 1200 m sets flag 0.
            if (appState.getMetros() <= 1000) {

                appState.setFlagService(7);
                Intent stop = new Intent();
                stop.setAction("CONTROLLER");
                stop.putExtra("CMD", "INTERNO");
                stop.putExtra("EVENT", MI.CRONOMETRO_STOP.name());
                sendBroadcast(stop);

                Log.i("RLPlus", module + "para el cronometro ");
                Intent alfrente = new Intent();
                alfrente.setAction("CONTROLLER");
                alfrente.putExtra("CMD", "INTERNO");
                alfrente.putExtra("EVENT", MI.MOVIL_AL_FRENTE.name());
                sendBroadcast(alfrente);

                Intent talk = new Intent();
                talk.setAction("TTS");
                talk.putExtra("CMD", C.SAY);
                talk.putExtra("TEXT", "Enviando reporte movil alfrente");
                sendBroadcast(talk);
                Toast.makeText(getApplicationContext(),
                        "ENVIANDO REPORTE DE MOVIL AL FRENTE", Toast.LENGTH_LONG)
                        .show();
                Log.i("RLPlus", module + "TIEMPO EN QUE QUEDO: "
                        + appState.getMinutossservice());
                sendPassword(appState.getClaveServicio());
            } else if (appState.getMetros() > 1000) {

                appState.setFlagService(0);
                Intent alfrente = new Intent();
                alfrente.setAction("CONTROLLER");
                alfrente.putExtra("CMD", "INTERNO");
                alfrente.putExtra("EVENT", MI.MOVIL_AL_FRENTE.name());
                sendBroadcast(alfrente);

                // In the far case the key is asked before REPORTA_UBICACION is broadcast; the
                // dialog shows without blocking, so both broadcasts go out right away.
                sendPassword(appState.getClaveServicio());

                Intent i = new Intent();
                i.setAction("CONTROLLER");
                i.putExtra("CMD", "INTERNO");
                i.putExtra("EVENT", MI.REPORTA_UBICACION.name());
                sendBroadcast(i);
            }
        } else if (ubicacionfalsas == 1) {
            Intent talk = new Intent();
            talk.setAction("TTS");
            talk.putExtra("CMD", C.SAY);
            talk.putExtra("TEXT", "Por favor deshabilite las ubicaciones falsas");
            sendBroadcast(talk);
            Toast.makeText(getApplicationContext(), "POR FAVOR DESHABILITE LAS UBICACIONES FALSAS", Toast.LENGTH_LONG).show();
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                try {
                    Intent myIntent = new Intent(Settings.ACTION_APPLICATION_SETTINGS);
                    startActivity(myIntent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    Intent myIntent = new Intent(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS);
                    startActivity(myIntent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Same Waze or maps choice as AlertRuteo, offered only during an accepted service. It also
     * dismisses the options dialog, so it must be triggered from the MenuLeft layout.
     */
    public void Ruteo(View v) {
        if (appState.getEstadoUnidad().equals(EstadosUnidad.SERVICIO_ACEPTADO)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("\u00bfConfirma la accion seleccionada?")
                    .setTitle("RUTA DEL SERVICIO!!!")
                    .setPositiveButton("WAZE",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    Log.i("Dialogos", "Confirmacion Aceptada.");
                                    MuestraWaze();
                                    dialog.cancel();
                                }
                            })
                    .setNegativeButton("GOOGLE MAPS",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    Log.i("Dialogos",
                                            "Confirmacion Cancelada.");
                                    MuestraGooglemaps();
                                    dialog.cancel();
                                }
                            });
            builder.show();
        } else {
            Intent in = new Intent();
            in.setAction("TTS");
            in.putExtra("CMD", C.SAY);
            in.putExtra("TEXT", "Usted notiene servicio asignado");
            sendBroadcast(in);
            Toast.makeText(getApplicationContext(),
                    "Usted notiene servicio asignado...", Toast.LENGTH_LONG)
                    .show();
        }
        alert.dismiss();

    }
    // VER IMAGEN STREET VIEW

    public void Imagen(View v) {
        // Opens the Street View panorama at the service coordinates through the google.streetview
        // URI. Without an app that handles it, startActivity throws ActivityNotFoundException, and
        // the toast says the image is unavailable.
        if (appState.getEstadoUnidad().equals(EstadosUnidad.SERVICIO_ACEPTADO)) {
            try {
                Intent streetView = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("google.streetview:cbll="
                                + appState.getServiceLat() + ","
                                + appState.getServiceLon()
                                + "&cbp=12,222.95,,0,5.39&mz=7"));
                startActivity(streetView);
                Toast.makeText(getApplicationContext(),
                        "Descargando la Imagen de la Direccion...",
                        Toast.LENGTH_LONG).show();
            } catch (Exception e) {
                Toast.makeText(getApplicationContext(),
                        " Imagen no Disponible...", Toast.LENGTH_LONG).show();
                e.printStackTrace();
            }
        } else {
            Intent in = new Intent();
            in.setAction("TTS");
            in.putExtra("CMD", C.SAY);
            in.putExtra("TEXT", "Usted notiene servicio asignado");
            sendBroadcast(in);
            Toast.makeText(getApplicationContext(),
                    "Usted notiene servicio asignado...", Toast.LENGTH_LONG)
                    .show();
        }
        alert.dismiss();
    }

    /**
     * Share of the store link, the same as the compartir button in MenuLeft, then closes the
     * options dialog.
     */
    public void Compartir(View v) {

        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent
                .putExtra(
                        android.content.Intent.EXTRA_TEXT,
                        "Descarga esta super Aplicacion para Reservar Servicios de Taxi \nhttps://play.google.com/store/apps/details?id=com.dranonor.tablet&hl=es_419");
        sendIntent.setType("text/plain");
        startActivity(sendIntent);
        alert.dismiss();
    }

    public void Sugerencias(View v) {
        MailSugerencias();
        alert.dismiss();
    }

    /**
     * Closes the options dialog first, then opens the account-statement page for this PIN in a
     * browser.
     */
    public void Retirar(View v) {
        alert.dismiss();
        Toast.makeText(
                getApplicationContext(),
                "Debe Mostrar el estado de Cuenta del conductor",
                Toast.LENGTH_LONG).show();
        String url = "http://203.0.113.10:8180/form/ContabilidadController?movil="
                + appState.getPin();
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));
        startActivity(i);

    }

    private void showPaymentWindow() {

    }

    private void showPaymentCajero(String cajeros) {

    }

    /**
     * Shows a wait dialog that the RTA_MODIPAY case dismisses, then broadcasts MODIPAY_TRANSFER on
     * "COM". The beneficiary is the second comma field of the cash point; "Caja Centro,12345"
     * gives "12345". A name without a comma throws inside the try, and the cancelable wait dialog
     * stays up.
     */
    private void AlertConfirRetiro(final String NomCajero, final String Valor) {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle("Confirmaci\u00f3n Retiro en Cajeras");
        alert.setMessage("Desea Retirar: $" + Valor + "  En las cajas de: "
                + NomCajero);

        alert.setPositiveButton("Confirmar",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        try {
                            progressBarRegisterPayment = ProgressDialog.show(
                                    AMainMenu.this, "Un Momento...",
                                    "Esperando Respuesta!!!", true);
                            progressBarRegisterPayment.setCancelable(true);
                            String[] beneficiario = NomCajero.split("\\,");
                            Intent retiro = new Intent();
                            retiro.putExtra("CMD", C.MODIPAY_TRANSFER);
                            retiro.putExtra("CLAVE", Clave);
                            retiro.putExtra("BENEFICIARIO", beneficiario[1]);
                            retiro.putExtra("VALOR", Valor);
                            retiro.setAction("COM");
                            // setPackage limits delivery to receivers inside this app, so the
                            // transfer command is not broadcast system-wide.
                            retiro.setPackage(getPackageName());
                            getApplicationContext().sendBroadcast(retiro);
                            dialog.dismiss();
                        } catch (Exception e) {
                        }
                    }
                });

        alert.setNegativeButton("Cancelar",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                });
        alert.show();
    }

    /* Calcula las distancia que hay entre dos coordenadas */
    public Integer restarCoordenadas(double latSrv, double lonSrv,
                                     double latTaxi, double lonTaxi) {
        // Spherical law of cosines: 0.01745329 is degrees to radians, acos gives the central
        // angle, 57.29577951 brings it back to degrees, and the result is scaled by 111.302 ×
        // 1000. Example: latitudes 4.600 and 4.609 on one meridian differ by 0.009°, giving
        // 1001.7, truncated to 1001, just over SendHR's 1000 m limit.
        double lon = lonTaxi - lonSrv;
        double res = (Math.sin(0.01745329 * latSrv) * Math.sin(0.01745329 * latTaxi) + Math
                .cos(0.01745329 * latSrv) * Math.cos(0.01745329 * latTaxi) * Math.cos(0.01745329 * lon));
        double res1 = Math.acos(res) * 57.29577951;
        Double metros = 111.302 * res1 * 1000.0;
        // intValue truncates toward zero, so 999.9 gives 999 and still counts as within 1000 m.
        return metros.intValue();
    }

    // ENVIAR Y VALIDAR LA CONTRASENA

    private void sendPassword(final int clave) {
        // Asks for a 2-digit service key, or 7 digits when the service type is "V". On Ok with
        // signal flag 7, an attempt is counted. A "V" number is stored without checking, and the
        // unit becomes OCUPADO. A key matching `clave` ends the service and opens the taximeter
        // chosen by PIN. A wrong key is announced, and the third failure broadcasts HR_FALSO.
        // Without signal the prompt reopens.
        String titulo = "CLAVE DEL SERVICIO";
        String mensaje = "ESCRIBA LOS DOS DIGITOS DE LA CLAVE DEL SERVICIO";
        InputFilter[] FilterArray = new InputFilter[1];
        FilterArray[0] = new InputFilter.LengthFilter(2); // 2 digitos clave
        if (appState.getTipoServicio().equals("V")) {
            titulo = "NUMERO DE VALE";
            mensaje = "ESCRIBA LOS 7 DIGITOS DEL NUMERO DE VALE";
            FilterArray[0] = new InputFilter.LengthFilter(7);
        }
        // DigitsKeyListener(true, true) also allows a sign and a decimal point, so an entry like
        // "4.2" fails parseInt below and is only logged.
        DigitsKeyListener MyDigitKeyListener = new DigitsKeyListener(true, true);
        final EditText input = new EditText(this);
        input.setFilters(FilterArray);
        input.setKeyListener(MyDigitKeyListener);
        input.setTextSize(40);
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle(titulo);
        alert.setMessage(mensaje);
        alert.setView(input);
        alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                if (appState.getFlagsenal() == 7) {
                    Intent intent = new Intent();
                    // The attempt is counted before parsing, so a non-numeric entry also uses up a
                    // try. For example, two bad entries followed by one wrong key reach 3 and
                    // trigger HR_FALSO.
                    intentos = appState.getIntentosClave();
                    intentos = intentos + 1;
                    appState.setIntentosClave(intentos);
                    try {
                        int password = Integer.parseInt(input.getText()
                                .toString());
                        // VALIDA QUE PIDA EL SERVICIO ES POR VALE O POR CLAVE
                        if (appState.getTipoServicio().equals("V")) {
                            appState.setNumeroVale(password);
                            appState.setEstadoUnidad(EstadosUnidad.OCUPADO);
                        } else {
                            Log.i("RLPlus", module + " VALIDANDO CLAVE");
                            if (password == clave) {
                                try {
                                    intentos = 0;
                                    appState.setFlagSendHr(3);
                                    appState.setIntentosClave(intentos);

                                    appState.setEstadoUnidad(EstadosUnidad.FIN_SERVICIO);
                                    intent.setAction("CONTROLLER");
                                    intent.putExtra("CMD","INTERNO");
                                    intent.putExtra("EVENT",MI.HR_VERDADERO.name());
                                    // A copy is sent because the same Intent object is reused next
                                    // for TTS; the copy keeps the CONTROLLER action and the
                                    // "INTERNO" CMD before they are overwritten.
                                    sendBroadcast(new Intent(intent));
                                    intent.setAction("TTS");
                                    intent.putExtra("CMD", C.SAY);
                                    intent.putExtra("TEXT", "Clave correcta.");
                                    // This send uses the changed intent: action TTS, CMD C.SAY and
                                    // the TEXT; the old EVENT extra is still attached.
                                    sendBroadcast(intent);
                                    // Icon flag 2 makes the next CambiaColor paint the red
                                    // unqueued look, although the state was set to FIN_SERVICIO
                                    // above.
                                    appState.setFlagicono(2);

                                    // PIN ranges pick the taximeter. Examples: 130000 opens
                                    // Medellin, 140000 Cali, 171000 Manizales, 192000 Cucuta,
                                    // 205000 Mexico, 320000 the generic one, 367500 Cali, 368500
                                    // Medellin, 372500 Manizales. PINs below 125000 or in gaps
                                    // such as 134000 and 150000 open nothing. A non-numeric PIN
                                    // throws, and the catch only prints it.
                                    pinunidad = Integer.parseInt(appState.getPin());

                                    if (pinunidad >= 125000) {

                                        if (pinunidad <= 133599) {
                                            Toast.makeText(getApplicationContext(),
                                                    "Taximetro de Medellin",
                                                    Toast.LENGTH_LONG).show();
                                            Log.i("RLPlus", module + ": TAXIMETER CLICKED");
                                            Intent intentmed = new Intent();
                                            intentmed.setClass(getApplicationContext(), ATaximeMedellin.class);
                                            startActivity(intentmed);

                                        } else if (pinunidad >= 135000) {

                                            if (pinunidad <= 147699) {
                                                // With payment mode 2 no taximeter opens; the unit
                                                // goes to FIN_SERVICIO and the driver is told to
                                                // finish on arrival. Otherwise the Cali taximeter
                                                // starts with counter 18, and mode 3 also sets
                                                // FIN_SERVICIO.
                                                if (appState.getModoPago() != 2) {
                                                    if (appState.getModoPago() == 3) {
                                                        appState.setEstadoUnidad(EstadosUnidad.FIN_SERVICIO);
                                                    }
                                                    appState.setNombreUsuarioTax(1);

                                                    Intent taximetro = new Intent();
                                                    taximetro.setClass(getBaseContext(), ATaximeCali.class);
                                                    startActivity(taximetro);
                                                    appState.setTaximetroAct(true);

                                                    appState.setSegundos(0);
                                                    appState.setContax(18);
                                                    appState.setFlagtaximetro(1);
                                                    appState.setFlagcolortax(1);
                                                    // The menu closes after the taximeter starts. The
                                                    // Medellin, Manizales and Mexico branches do not
                                                    // call finish(), so the menu stays under them.
                                                    finish();

                                                } else {
                                                    appState.setEstadoUnidad(EstadosUnidad.FIN_SERVICIO);
                                                    Toast.makeText(getApplicationContext(),
                                                            "El valor ya esta Pre establecido finaliza el servicio cuando llegue a"
                                                                    + " su destino",
                                                            Toast.LENGTH_LONG)
                                                            .show();
                                                    Intent tipo = new Intent();
                                                    tipo.setAction("TTS");
                                                    tipo.putExtra("CMD", C.SAY);
                                                    tipo.putExtra(
                                                            "TEXT",
                                                            "El valor ya esta Pre establecido finaliza el servicio cuando llegue a su destino");
                                                    sendBroadcast(tipo);
                                                    finish();
                                                }

                                            } else if (pinunidad >= 170000) {

                                                if (pinunidad <= 174749) {
                                                    Intent taximetroma = new Intent();
                                                    taximetroma.setClass(getBaseContext(), ATaximeManizales.class);
                                                    startActivity(taximetroma);
                                                    appState.setTaximetroAct(true);

                                                    appState.setSegundos(0);
                                                    appState.setContax(0);
                                                    appState.setFlagtaximetro(1);
                                                    appState.setFlagcolortax(1);
                                                    // The Manizales branches preset the fare value to
                                                    // 1992 and the counter to 0 before the taximeter
                                                    // reads them from appState.
                                                    appState.setValorCarrera(1992);

                                                } else if (pinunidad >= 190000) {

                                                    if (pinunidad <= 194999) {

                                                        if (appState.getModoPago() != 2) {
                                                            if (appState.getModoPago() == 3) {
                                                                appState.setEstadoUnidad(EstadosUnidad.FIN_SERVICIO);
                                                            }
                                                            appState.setNombreUsuarioTax(1);

                                                            Intent taximetro = new Intent();
                                                            taximetro.setClass(getBaseContext(), ATaximeCucuta.class);
                                                            startActivity(taximetro);
                                                            appState.setTaximetroAct(true);
                                                            appState.setSegundos(0);
                                                            appState.setContax(39);
                                                            appState.setFlagtaximetro(1);
                                                            appState.setFlagcolortax(1);
                                                            finish();

                                                        } else {
                                                            appState.setEstadoUnidad(EstadosUnidad.FIN_SERVICIO);
                                                            Toast.makeText(getApplicationContext(),
                                                                    "El valor ya esta Pre establecido finaliza el servicio cuando llegue a su destino",
                                                                    Toast.LENGTH_LONG).show();
                                                            Intent tipo = new Intent();
                                                            tipo.setAction("TTS");
                                                            tipo.putExtra("CMD", C.SAY);
                                                            tipo.putExtra("TEXT",
                                                                    "El valor ya esta Pre establecido finaliza el servicio cuando llegue a su destino");
                                                            sendBroadcast(tipo);
                                                            finish();
                                                        }

                                                    } else if (pinunidad >= 200000) {

                                                        if (pinunidad <= 210000) {
                                                            Toast.makeText(getApplicationContext(),
                                                                    "Taximetro de Mexico", Toast.LENGTH_LONG)
                                                                    .show();
                                                            Log.i("RLPlus", module + ": TAXIMETER CLICKED");
                                                            Intent intentme = new Intent();
                                                            intentme.setClass(getApplicationContext(), ATaximeMexico.class);
                                                            startActivity(intentme);
                                                            appState.setTaximetroAct(true);
                                                            appState.setSegundos(0);
                                                            appState.setContax(0);
                                                            appState.setFlagtaximetro(1);
                                                            appState.setFlagcolortax(1);

                                                        } else if (pinunidad >= 300000) {

                                                            if (pinunidad <= 359999) {
                                                                if (appState.getModoPago() != 2) {
                                                                    // For PINs 300000–364999, payment modes 1 and 3 both
                                                                    // set FIN_SERVICIO, while the Cali and Cucuta
                                                                    // branches do so only for mode 3.
                                                                    if (appState.getModoPago() == 3
                                                                            || appState.getModoPago() == 1) {
                                                                        appState.setEstadoUnidad(EstadosUnidad.FIN_SERVICIO);
                                                                    }

                                                                    appState.setNombreUsuarioTax(1);
                                                                    Intent taximetro = new Intent();
                                                                    taximetro.setClass(getBaseContext(), ATaximeter.class);
                                                                    startActivity(taximetro);
                                                                    appState.setTaximetroAct(true);

                                                                    appState.setSegundos(0);
                                                                    appState.setContax(25);
                                                                    appState.setFlagtaximetro(1);
                                                                    appState.setFlagcolortax(1);
                                                                    finish();
                                                                } else {
                                                                    appState.setEstadoUnidad(EstadosUnidad.FIN_SERVICIO);
                                                                    Toast.makeText(getApplicationContext(),
                                                                            "El valor ya esta Pre establecido finaliza el servicio cuando llegue a su destino",
                                                                            Toast.LENGTH_LONG).show();
                                                                    Intent tipo = new Intent();
                                                                    tipo.setAction("TTS");
                                                                    tipo.putExtra("CMD", C.SAY);
                                                                    tipo.putExtra("TEXT",
                                                                            "El valor ya esta Pre establecido finaliza el servicio cuando llegue a su destino");
                                                                    sendBroadcast(tipo);
                                                                    finish();
                                                                }

                                                            } else if (pinunidad >= 360000) {
                                                                if (pinunidad <= 364999) {
                                                                    if (appState.getModoPago() != 2) {
                                                                        if (appState.getModoPago() == 3
                                                                                || appState.getModoPago() == 1) {
                                                                            appState.setEstadoUnidad(EstadosUnidad.FIN_SERVICIO);
                                                                        }

                                                                        appState.setNombreUsuarioTax(1);
                                                                        Intent taximetro = new Intent();
                                                                        taximetro.setClass(getBaseContext(), ATaximeter.class);
                                                                        startActivity(taximetro);
                                                                        appState.setTaximetroAct(true);

                                                                        appState.setSegundos(0);
                                                                        appState.setContax(25);
                                                                        appState.setFlagtaximetro(1);
                                                                        appState.setFlagcolortax(1);
                                                                        finish();
                                                                    } else {
                                                                        appState.setEstadoUnidad(EstadosUnidad.FIN_SERVICIO);
                                                                        Toast.makeText(getApplicationContext(),
                                                                                "El valor ya esta Pre establecido finaliza el servicio cuando llegue a su destino",
                                                                                Toast.LENGTH_LONG).show();
                                                                        Intent tipo = new Intent();
                                                                        tipo.setAction("TTS");
                                                                        tipo.putExtra("CMD", C.SAY);
                                                                        tipo.putExtra("TEXT",
                                                                                "El valor ya esta Pre establecido finaliza el servicio cuando llegue a su destino");
                                                                        sendBroadcast(tipo);
                                                                        finish();
                                                                    }

                                                                } else if (pinunidad >= 367000) {
                                                                    if (pinunidad <= 367999) {

                                                                        if (appState.getModoPago() != 2) {
                                                                            if (appState.getModoPago() == 3) {
                                                                                appState.setEstadoUnidad(EstadosUnidad.FIN_SERVICIO);
                                                                            }

                                                                            appState.setNombreUsuarioTax(1);
                                                                            Intent taximetro = new Intent();
                                                                            taximetro.setClass(getBaseContext(), ATaximeCali.class);
                                                                            startActivity(taximetro);
                                                                            appState.setTaximetroAct(true);
                                                                            appState.setSegundos(0);
                                                                            appState.setContax(18);
                                                                            appState.setFlagtaximetro(1);
                                                                            appState.setFlagcolortax(1);
                                                                            finish();
                                                                        } else {
                                                                            appState.setEstadoUnidad(EstadosUnidad.FIN_SERVICIO);
                                                                            Toast.makeText(getApplicationContext(),
                                                                                    "El valor ya esta Pre establecido finaliza el servicio cuando llegue a su destino",
                                                                                    Toast.LENGTH_LONG).show();
                                                                            Intent tipo = new Intent();
                                                                            tipo.setAction("TTS");
                                                                            tipo.putExtra("CMD", C.SAY);
                                                                            tipo.putExtra("TEXT",
                                                                                    "El valor ya esta Pre establecido finaliza el servicio cuando llegue a su destino");
                                                                            sendBroadcast(tipo);
                                                                            finish();
                                                                        }

                                                                    } else if (pinunidad >= 368000) {
                                                                        if (pinunidad <= 368999) {
                                                                            Toast.makeText(getApplicationContext(),
                                                                                    "Taximetro de Medellin", Toast.LENGTH_LONG)
                                                                                    .show();
                                                                            Log.i("RLPlus", module + ": TAXIMETER CLICKED");
                                                                            Intent intentmed = new Intent();
                                                                            intentmed.setClass(getApplicationContext(), ATaximeMedellin.class);
                                                                            startActivity(intentmed);

                                                                        } else if (pinunidad >= 372000) {
                                                                            if (pinunidad <= 372999) {
                                                                                Intent taximetroma = new Intent();
                                                                                taximetroma.setClass(getBaseContext(), ATaximeManizales.class);
                                                                                startActivity(taximetroma);
                                                                                appState.setTaximetroAct(true);
                                                                                appState.setSegundos(0);
                                                                                appState.setContax(0);
                                                                                appState.setFlagtaximetro(1);
                                                                                appState.setFlagcolortax(1);
                                                                                appState.setValorCarrera(1992);
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {

                                // On a wrong key the same reused intent is turned into a TTS
                                // message, and a copy is sent, so the original can still become
                                // the HR_FALSO intent below.
                                intent.setAction("TTS");
                                intent.putExtra("CMD", C.SAY);
                                intent.putExtra("TEXT", "Clave errada");
                                sendBroadcast(new Intent(intent));
                                Toast.makeText(getApplicationContext(),
                                        "CLAVE ERRADA", Toast.LENGTH_LONG)
                                        .show();
                                // The counter was already raised above, so the third wrong try
                                // (count 3) broadcasts HR_FALSO and resets it to 0. That intent
                                // still carries the TEXT from the TTS step.
                                intentos = appState.getIntentosClave();
                                if (intentos >= 3) {
                                    appState.setFlagicono(2);

                                    intent.setAction("CONTROLLER");
                                    intent.putExtra("CMD", "INTERNO");
                                    intent.putExtra("EVENT", MI.HR_FALSO.name());
                                    sendBroadcast(intent);

                                    intentos = 0;
                                    appState.setIntentosClave(intentos);
                                }
                            }
                        }
                    } catch (NumberFormatException ne) {
                        Log.e("RLPlus", module + ": ERROR CLAVE "
                                + ne.getMessage());
                    }
                } else {

                    // Without signal flag 7 the key is not checked and no attempt is counted; the
                    // prompt reopens, so the driver can retry once data returns.
                    sendPassword(appState.getClaveServicio());
                    Toast.makeText(getApplicationContext(),
                            "POR FAVOR INTENTE DE NUEVO, NO SE ENCUENTRA SE\u00d1AL", Toast.LENGTH_LONG)
                            .show();

                }
            }
        });
        alert.setNegativeButton("Cancel",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                });

        alert.show();
    }

    /**
     * Starts the maps app by explicit class name with the current fix as origin and the service as
     * destination. A missing maps app or a null fix throws, and the catch speaks and shows an
     * install notice.
     */
    public void MuestraGooglemaps() {
        try {
            String uri = "http://maps.google.com/maps?saddr="
                    + appState.getLocation().getLatitude() + ","
                    + appState.getLocation().getLongitude() + "&daddr="
                    + appState.getServiceLat() + "," + appState.getServiceLon();
            Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
                    Uri.parse(uri));
            intent.setClassName("com.google.android.apps.maps",
                    "com.google.android.maps.MapsActivity");
            startActivity(intent);

        } catch (Exception e) {
            Intent intent = new Intent();
            intent.setAction("TTS");
            intent.putExtra("CMD", C.SAY);
            intent.putExtra("TEXT", "Es necesario que tenga instalado GoogleMaps");
            sendBroadcast(intent);
            Toast.makeText(getApplicationContext(),
                    "ES NECESARIO QUE TENGA INSTALADO GoogleMaps..", Toast.LENGTH_LONG)
                    .show();
        }
    }

    /**
     * Confirm dialog before opening Waze with the service coordinates. Both coordinates equal to
     * the exact string "0.00000" count as a service without coordinates; "0.0" would not match and
     * would be sent to Waze.
     */
    public void MuestraWaze() {
        AlertDialog.Builder builder2 = new AlertDialog.Builder(this);

        builder2.setTitle("****UNICAMENTE SI TIENE WAZE****");
        builder2.setMessage("\u00bfDesea ver una ruta recomendada?");

        builder2.setPositiveButton("Aceptar",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Log.i("Dialogos", "Confirmacion Aceptada.");
                        dialog.cancel();
                        Log.e("RLPlus", module + ": LATITUD  "
                                + appState.getServiceLat()
                                + " la Longitud es: "
                                + appState.getServiceLon());
                        if (appState.getServiceLat().equals("0.00000")
                                && appState.getServiceLon().equals("0.00000")) {
                            Intent intent = new Intent();
                            intent.setAction("TTS");
                            intent.putExtra("CMD", C.SAY);
                            intent.putExtra("TEXT", "Servicio sin coordenadas");
                            sendBroadcast(intent);
                            Toast.makeText(getApplicationContext(),
                                    "SERVICIO SIN CORDENADAS....",
                                    Toast.LENGTH_LONG).show();

                        } else {
                            try {
                                String url = "waze://?ll="
                                        + appState.getServiceLat() + ","
                                        + appState.getServiceLon()
                                        + "&navigate=yes";
                                Intent intent = new Intent(
                                        android.content.Intent.ACTION_VIEW,
                                        Uri.parse(url));
                                startActivity(intent);
                            } catch (Exception e) {
                                Intent intent = new Intent();
                                intent.setAction("TTS");
                                intent.putExtra("CMD", C.SAY);
                                intent.putExtra("TEXT",
                                        "Es necesario que tenga instalado elwweis");
                                sendBroadcast(intent);
                                Toast.makeText(
                                        getApplicationContext(),
                                        "ES NECESARIO QUE TENGA INSTALADO EL WAZE..",
                                        Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                });

        builder2.setNegativeButton("Cancelar",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Log.i("Dialogos", "Confirmacion Cancelada.");
                        dialog.cancel();
                    }
                });
        builder2.show();
    }

    /**
     * Same flow as EnviarMensajeCentral, with a different title and a CANCELAR button; the
     * destination is fixed to "000000" and the text travels in appState with MENSAJE_PIN_TO_PIN.
     */
    public void MensajeCentral() {
        LayoutInflater factory = LayoutInflater.from(this);
        final View textEntryView = factory.inflate(R.layout.msgdialogcentral,
                null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final EditText Mensaje = (EditText) textEntryView
                .findViewById(R.id.Mensaje);
        LayoutInflater inflater = getLayoutInflater();
        builder.setView(inflater.inflate(R.layout.msgdialogcentral, null));
        TextView title = new TextView(this);
        title.setText("ESCRIBA SU MENSAJE A LA CENTRAL!!!");
        title.setBackgroundColor(Color.BLACK);
        title.setPadding(10, 10, 10, 10);
        title.setGravity(Gravity.CENTER);
        title.setTextColor(Color.WHITE);
        title.setTextSize(20);
        builder.setCustomTitle(title);
        builder.setView(textEntryView)
                .setNegativeButton(R.string.Enviar,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                Log.i("RLPlus",
                                        "Entra al click del Boton para envio de Mensaje");

                                Log.i("RLPlus",
                                        "Entra al click del Boton para envio de Mensaje");
                                try {
                                    String destino = "000000";
                                    String mensaje = Mensaje.getText()
                                            .toString();
                                    Log.i("RLPlus", "Mensaje " + mensaje
                                            + "Destino " + destino);
                                    if (destino.matches("[0-9]{6}")
                                            && !mensaje.equals("")) {
                                        appState.setDestinoMensaje(destino);
                                        appState.setTextoMensaje(mensaje);
                                        Intent i3 = new Intent();
                                        i3.setAction("CONTROLLER");
                                        i3.putExtra("CMD", "INTERNO");
                                        i3.putExtra("EVENT",
                                                MI.MENSAJE_PIN_TO_PIN.name());
                                        sendBroadcast(i3);
                                        Mensaje.setText("");
                                        Intent intent = new Intent();
                                        intent.setAction("TTS");
                                        intent.putExtra("CMD", C.SAY);
                                        intent.putExtra(
                                                "TEXT",
                                                "Mensaje enviado a la central correctamente");
                                        sendBroadcast(intent);
                                        Toast.makeText(
                                                getApplicationContext(),
                                                "MENSAJE ENVIADO A LA CENTRAL CORRECTAMENTE ",
                                                Toast.LENGTH_LONG).show();
                                    } else {

                                        Log.i("RLPlus", "Mensaje No se Envia");
                                    }
                                } catch (Exception e) {
                                    Log.i("RLPlus",
                                            "Esta es la causa: "
                                                    + e.getCause());
                                    e.printStackTrace();
                                }
                            }
                        })
                .setPositiveButton("CANCELAR",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                            }
                        });
        builder.show();

    }

    /**
     * Sets indicator "A" for the central or "P" for the user in appState, broadcasts LLAMADA and
     * shows a wait dialog. A worker thread closes it after 5 s unless the LLAMADA reply reaches
     * RalizarLLamada first.
     */
    public void Llamada() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("\u00bfConfirma la accion seleccionada?")
                .setTitle("LLAMADA")
                .setPositiveButton("Llamar Central",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                Log.i("Dialogos", "A la Central");
                                appState.setIndicadorllamada("A");
                                Intent llamadaC = new Intent();
                                llamadaC.setAction("CONTROLLER");
                                llamadaC.putExtra("CMD", "INTERNO");
                                llamadaC.putExtra("EVENT", MI.LLAMADA.name());
                                sendBroadcast(llamadaC);
                                dialog.cancel();

                                progDialog = ProgressDialog
                                        .show(AMainMenu.this,
                                                "ESPERANDO RESPUESTA PARA LLAMADA...",
                                                "CentralCab los numero UNO");

                                // thread para que se cierre solo el cuadro de
                                // didalogo

                                new Thread(new Runnable() {
                                    public void run() {

                                        try {
                                            Thread.sleep(5000);
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }

                                        // Dialog.dismiss may be called from any thread, so the
                                        // sleeping worker can close the dialog directly; calling
                                        // it again after RalizarLLamada has no effect.
                                        progDialog.dismiss();

                                    }
                                }).start();

                            }
                        })
                .setNegativeButton("Llamar Usuario",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                Log.i("Dialogos", "Al Usuario");
                                appState.setIndicadorllamada("P");
                                Intent llamadaU = new Intent();
                                llamadaU.setAction("CONTROLLER");
                                llamadaU.putExtra("CMD", "INTERNO");
                                llamadaU.putExtra("EVENT", MI.LLAMADA.name());
                                sendBroadcast(llamadaU);
                                dialog.cancel();

                                progDialog = ProgressDialog
                                        .show(AMainMenu.this,
                                                "ESPERANDO RESPUESTA PARA LLAMADA...",
                                                "CentralCab los numero UNO");

                                // thread para que se cierre solo el cuadro de
                                // didalogo

                                new Thread(new Runnable() {
                                    public void run() {

                                        try {
                                            Thread.sleep(5000);
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }

                                        progDialog.dismiss();

                                    }
                                }).start();

                            }
                        });
        builder.show();
    }

    /**
     * Handles the LLAMADA reply. Number 0 shows a "service not enabled" notice; any other number
     * is dialled with ACTION_CALL, which needs the CALL_PHONE permission. progDialog must exist,
     * since it is dismissed first.
     */
    public void RalizarLLamada() {

        progDialog.dismiss();
        if (appState.getNumberCall() == 0) {
            Log.i("RLPlus", module
                    + "**************NO HAY NUMERO REGISTRADO************");
            AlertDialog.Builder alert = new AlertDialog.Builder(this);

            alert.setMessage("Usted no tiene este servicio habilitado.\n Para poder disfrutarlo, comuniquese con su asesor");

            alert.setPositiveButton("Ok",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });

            alert.setIcon(R.drawable.barra);
            alert.show();
        } else {
            Log.i("RLPlus", module+ "********************SE HACE LA LLAMADA***********************");
            try {
                progDialog.dismiss();
                Intent intent = new Intent(Intent.ACTION_CALL);
                intent.setData(Uri.parse("tel:" + appState.getNumberCall()));
                startActivity(intent);
            } catch (Exception e) {
                Intent intent = new Intent(Intent.ACTION_CALL);
                intent.setData(Uri.parse("tel:" + appState.getNumberCall()));
                startActivity(intent);
                e.printStackTrace();
            }
        }

    }

    // MODO DE TRABAJO
    public void FormadeTrabajo() {
        // Work mode can change only while OCUPADO or SANCIONADO. It asks the controller for the
        // current mode and, after a fixed 3 s, closes the wait dialog and opens AWorkMode whether
        // or not a reply came. Any other state only gets a notice.
        if (appState.getEstadoUnidad().equals(EstadosUnidad.OCUPADO)
                || appState.getEstadoUnidad().equals(EstadosUnidad.SANCIONADO)) {
            Log.i("RLPlus", module+ ": MODO DE TRABAJOOOOOO");
            final ProgressDialog pd = ProgressDialog.show(this,
                    "MODO DE TRABAJO",
                    "Esperando respuesta del Servidor... ", true, false);

            Intent intemodo = new Intent();
            intemodo.setAction("CONTROLLER");
            intemodo.putExtra("CMD", "INTERNO");
            intemodo.putExtra("EVENT", MI.RTAESTADOMODOTRABAJO.name());
            sendBroadcast(intemodo);

            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    pd.dismiss();
                    Intent intent = new Intent();
                    intent.setClass(getApplicationContext(),
                            AWorkMode.class);
                    startActivity(intent);
                }
            }, 3000);
        } else {
            Intent habla = new Intent();
            habla.setAction("TTS");
            habla.putExtra("CMD", C.SAY);
            habla.putExtra("TEXT", "Es necesario queeste Desenturnado.");
            sendBroadcast(habla);
            Toast.makeText(getApplicationContext(),
                    "Es necesario que este Desenturnado...",
                    Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Mail suggestion dialog. Recipient and CC are chosen by the first two PIN digits: "20" gets
     * one pair, while 12, 13 and every other prefix get the same second pair. A PIN shorter than
     * two chars or non-numeric throws and is only logged.
     */
    public void MailSugerencias() {
        // Get the layout inflater
        LayoutInflater factory = LayoutInflater.from(this);
        final View textEntryView = factory.inflate(R.layout.sugerencias, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final EditText Mensaje = (EditText) textEntryView
                .findViewById(R.id.Mensaje);
        LayoutInflater inflater = getLayoutInflater();
        builder.setView(inflater.inflate(R.layout.msgdialogcentral, null));
        TextView title = new TextView(this);
        title.setText("ESCRIBA SU SUGERENCIA!!!");
        title.setBackgroundColor(Color.BLACK);
        title.setPadding(10, 10, 10, 10);
        title.setGravity(Gravity.CENTER);
        title.setTextColor(Color.WHITE);
        title.setTextSize(20);
        builder.setCustomTitle(title);
        builder.setView(textEntryView).setNegativeButton(R.string.Enviar,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Log.i("RLPlus",
                                "Entra al click del Boton para envio de Mensaje");
                        try {
                            // substring(0,2) of "205000" gives "20", and of "130000" gives "13";
                            // parseInt then feeds the recipient choice.
                            String PinUnidad = appState.getPin().substring(0,2);
                            int pinunidad2=Integer.parseInt(PinUnidad);
                            String correo="";
                            String correocopia="";
                            if(pinunidad2==20){
                                correo="contact@company-a.example";
                                correocopia="tech@company-a.example";
                            }else if(pinunidad2==12||pinunidad2==13){
                                correo="support@company-b.example";
                                correocopia="dev@company-c.example";
                            }else{
                                correo="support@company-b.example";
                                correocopia="dev@company-c.example";
                            }
                            String Asunto = "SUGERENCIA  " + appState.getPin();
                            String mensaje = Mensaje.getText().toString();
                            Log.i("RLPlus", "Mensaje " + mensaje + "Asunto " + Asunto);
                            Intent itSend = new Intent(android.content.Intent.ACTION_SEND);
                            // Definimos la codificacion del cuepo.
                            itSend.setType("plain/text");
                            // Definimos a quien se lo vamos a enviar
                            itSend.putExtra(Intent.EXTRA_EMAIL, new String[]{correo});
                            // Definimos a quien se lo vamos a enviar en copia
                            itSend.putExtra(Intent.EXTRA_CC, new String[]{correocopia});
                            // Definimos el asunto del correo.
                            itSend.putExtra(Intent.EXTRA_SUBJECT, Asunto);
                            // Definimos el cuepo articulo.
                            itSend.putExtra(Intent.EXTRA_TEXT, mensaje);
                            startActivity(itSend);
                        } catch (Exception e) {
                            Log.i("RLPlus", "Esta es la causa: " + e.getCause());
                            e.printStackTrace();
                        }
                    }
                });
        builder.show();
    }

    /**
     * Shows a non-cancelable wait dialog, waits 3 s on a worker thread, then broadcasts
     * PREGUNTA_ESTADO and closes the dialog. sendBroadcast and dismiss are both allowed off the
     * main thread.
     */
    public void Actualizar(View v) throws IOException {
        final ProgressDialog pd = ProgressDialog.show(this,
                "PREGUNTA DE ESTADO?",
                "Esperando respuesta del Servidor... ", true, false);

        new Thread(new Runnable() {
            public void run() {

                try {
                    Thread.sleep(3000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                Log.i("RLPlus", module + ":Boton de Estado");
                Intent inte = new Intent();
                inte.setAction("CONTROLLER");
                inte.putExtra("CMD", "INTERNO");
                inte.putExtra("EVENT", MI.PREGUNTA_ESTADO.name());
                sendBroadcast(inte);
                pd.dismiss();

            }
        }).start();

    }

    /**
     * Logout button; it shows the same confirm as the Back key.
     */
    public void onLogoutClicked(View v) {
        Log.i("RLPlus", module + ": LOGOUT CLICKED");
        CerrarAplicacion();

    }

    /**
     * Turn button. OCUPADO or FIN_SERVICIO, and LIBRE or SERVICIO_SIN_TURNO, call
     * aceptarSolicitud(true) when the signal flag is not 1, and otherwise show a no-signal toast.
     * SERVICIO_ACEPTADO opens the service address screen, and SANCIONADO only announces the
     * sanction.
     */
    public void SolicitudTurno(View v) { /************************ BOTON DE Turno ***********************************/

        Log.i("RLPlus", module + ": CLICKED - ESTADO: " + appState.getEstadoUnidad());
        Intent intent = new Intent();
        try {
            if (appState.getEstadoUnidad().equals(EstadosUnidad.OCUPADO) || (appState.getEstadoUnidad().equals(EstadosUnidad.FIN_SERVICIO))) {
                Log.i("RLPlus", module + "**********************************" + flagsenal);
                if (appState.getFlagsenal() != 1) {
                    if (appState.getEstadoUnidad().equals(EstadosUnidad.SERVICIO_ACEPTADO) || appState.getEstadoUnidad().equals(EstadosUnidad.SERVICIO_ASIGNADO)) {

                    } else {
                        aceptarSolicitud(true);
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "POR FAVOR INTENTE DE NUEVO, NO SE ENCUENTRA SE\u00d1AL", Toast.LENGTH_LONG).show();
                }
            } else if (appState.getEstadoUnidad().equals(EstadosUnidad.LIBRE) || (appState.getEstadoUnidad().equals(EstadosUnidad.SERVICIO_SIN_TURNO))) {
                if (appState.getFlagsenal() != 1) {
                    if (appState.getEstadoUnidad()
                            .equals(EstadosUnidad.SERVICIO_ACEPTADO)
                            || appState.getEstadoUnidad().equals(
                            EstadosUnidad.SERVICIO_ASIGNADO)) {

                    } else {
                        aceptarSolicitud(true);
                    }
                } else {
                    Toast.makeText(
                            getApplicationContext(),
                            "POR FAVOR INTENTE DE NUEVO, NO SE ENCUENTRA SE\u00d1AL",
                            Toast.LENGTH_LONG).show();
                }
            } else if (appState.getEstadoUnidad().equals(
                    EstadosUnidad.SERVICIO_ACEPTADO)) {
                try {
                    Intent dirservice = new Intent();
                    dirservice.setClass(getApplicationContext(),
                            ADirServicio.class);
                    startActivity(dirservice);
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("RLPlus", "Eroooooooe cuando se solicita"
                            + e.getCause());
                }

            } else if (appState.getEstadoUnidad().equals(
                    EstadosUnidad.SANCIONADO)) {
                intent.setAction("TTS");
                intent.putExtra("CMD", C.SAY);
                intent.putExtra("TEXT", "Usted esta sancionado");
                sendBroadcast(intent);
                Toast.makeText(getApplicationContext(), "USTED ESTA SANCIONADO",
                        Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            Log.i("RLPlus", module + "+++++++++++++++++++++++++++++++"
                    + flagsenal);
            e.printStackTrace();
        }
    }

    /**
     * OCUPADO or FIN_SERVICIO with no reconnection pending: an active taximeter must be finished
     * first, except PINs 300000–364999, which just clear the flag. Otherwise, with GPS on and no
     * fake locations, FIN_SERVICIO ends the service and OCUPADO asks to queue. LIBRE or
     * SERVICIO_SIN_TURNO set OCUPADO locally and ask to unqueue. Each request shows a dialog and
     * posts a 12 s check.
     */
    private void aceptarSolicitud(boolean aceptar) {
        Intent intent = new Intent();

        if (appState.getEstadoUnidad().equals(EstadosUnidad.OCUPADO)
                || appState.getEstadoUnidad().equals(EstadosUnidad.FIN_SERVICIO)) {
            if (appState.getFlagreconexion() == 0) {
                    if (appState.isTaximetroAct()) {
                        // pinunidad is set only by sendPassword. Before a key has been accepted in
                        // this instance it is 0, so the "finish the service" branch runs and
                        // reopens the taximeter.
                        if (pinunidad >= 300000) {
                            if (pinunidad <= 364999) {
                                appState.setTaximetroAct(false);
                            }
                        } else {
                            intent.setAction("TTS");
                            intent.putExtra("CMD", C.SAY);
                            intent.putExtra("TEXT","Por favor FINALICE EL SERVICIO");
                            sendBroadcast(intent);
                            Toast.makeText(getApplicationContext(),
                                    "POR FAVOR FINALICE EL SERVICIO...",
                                    Toast.LENGTH_LONG).show();

                            // Reopens the taximeter for the city code so the driver can finish the
                            // running service: Medellin, Manizales, or the generic one for any
                            // other code.
                            if (appState.getCodciudad().equals("5001")) {
                                Intent intentmed = new Intent();
                                intentmed.setClass(getApplicationContext(), ATaximeMedellin.class);
                                startActivity(intentmed);
                            } else if (appState.getCodciudad().equals("17001")) {
                                Intent intentMa = new Intent();
                                intentMa.setClass(getApplicationContext(), ATaximeManizales.class);
                                startActivity(intentMa);
                            } else {
                                Intent intent2 = new Intent();
                                intent.setClass(getApplicationContext(),ATaximeter.class);
                                startActivity(intent);
                            }
                        }
                    } else {
                        appState.setTaximetroAct(false);
                        if (aceptar) {
                            // GPS flag 1 makes the driver enable location: the request is dropped,
                            // and the location source settings open.
                            if (appState.getFlagGps() == 1) {
                                intent.setAction("TTS");
                                intent.putExtra("CMD", C.SAY);
                                intent.putExtra("TEXT","Es necesario que elgps este activado");
                                sendBroadcast(intent);
                                Toast.makeText(getApplicationContext(),"ES NECESARIO QUE EL GPS ESTE ACTIVADO", Toast.LENGTH_LONG).show();
                                Intent myIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                startActivity(myIntent);
                            } else {
                                RevisaUbiFasas();
                                if (ubicacionfalsas == 0) {

                                    if (appState.getEstadoUnidad().equals(EstadosUnidad.FIN_SERVICIO)) {
                                        intent.setAction("TTS");
                                        intent.putExtra("CMD", C.SAY);
                                        intent.putExtra("TEXT", "Finalizando el Servicio, espere un momento...");
                                        sendBroadcast(intent);
                                        Toast.makeText(getApplicationContext(),"Finalizando el Servicio, espere un momento...",Toast.LENGTH_LONG).show();
                                        // Same fare defaults as AlertFinServicio: unset becomes
                                        // "0", and payment mode 2 is always "0" before
                                        // FINALIZA_SERVICIO.
                                        if (appState.getTotalcarrera() == null) {
                                            appState.setTotalcarrera("0");
                                        }
                                        if (appState.getModoPago() == 2) {
                                            appState.setTotalcarrera("0");
                                        }
                                        Intent finaliza = new Intent();
                                        finaliza.setAction("CONTROLLER");
                                        finaliza.putExtra("CMD", "INTERNO");
                                        finaliza.putExtra("EVENT",MI.FINALIZA_SERVICIO.name());
                                        sendBroadcast(finaliza);

                                    } else {
                                        Dialogenturnado = ProgressDialog.show(this, "SOLICITUD DE ENTURNADO!!!", "Esperando respuesta del Servidor... ",true,true);
                                        intent.setAction("CONTROLLER");
                                        intent.putExtra("CMD", "INTERNO");
                                        intent.putExtra("EVENT",MI.SOLICITA_ENTURNADO.name());
                                        sendBroadcast(intent);
                                        // After 12 s, if the unit is still OCUPADO, the dialog
                                        // closes and KEEP_ALIVE is sent. If the state changed, the
                                        // dialog stays until FINISH_DIALOGENTURNA dismisses it.
                                        Handlerenturnado.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (appState.getEstadoUnidad().equals(EstadosUnidad.OCUPADO)) {
                                                    Dialogenturnado.dismiss();
                                                    Intent fs = new Intent();
                                                    fs.setAction("CONTROLLER");
                                                    fs.putExtra("CMD", "INTERNO");
                                                    fs.putExtra("EVENT",MI.KEEP_ALIVE.name());
                                                    sendBroadcast(fs);
                                                }
                                            }
                                        }, 12000);
                                    }
                                } else if (ubicacionfalsas == 1) {
                                    intent.setAction("TTS");
                                    intent.putExtra("CMD", C.SAY);
                                    intent.putExtra("TEXT", "Por favor deshabilite las ubicaciones falsas");
                                    sendBroadcast(intent);
                                    Toast.makeText(getApplicationContext(), "POR FAVOR DESHABILITE LAS UBICACIONES FALSAS", Toast.LENGTH_LONG).show();
                                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                                        try {
                                            Intent myIntent = new Intent(Settings.ACTION_APPLICATION_SETTINGS);
                                            startActivity(myIntent);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    } else {
                                        try {
                                            Intent myIntent = new Intent(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS);
                                            startActivity(myIntent);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }
                        }
                    }
            } else if (appState.getFlagreconexion() == 1) {
                intent.setAction("TTS");
                intent.putExtra("CMD", C.SAY);
                intent.putExtra("TEXT", " noesta Conectado conla central...");
                sendBroadcast(intent);
            }

        } else if (appState.getEstadoUnidad().equals(EstadosUnidad.LIBRE)) {

            if (aceptar) {
                Dialogenturnado = ProgressDialog.show(this, "SOLICITUD DE DESENTURNADO!!!", "Esperando respuesta del Servidor... ",true,true);
                // Unqueue from LIBRE also resets the queue start to 0. The state becomes OCUPADO
                // before any reply, so the 12 s check finds OCUPADO unless the controller changed
                // it in the meantime.
                appState.setInicioEnturnado(0);
                appState.setEstadoUnidad(EstadosUnidad.OCUPADO);
                intent.setAction("CONTROLLER");
                intent.putExtra("CMD", "INTERNO");
                intent.putExtra("EVENT",MI.DESENTURNADO_USUARIO.name());
                sendBroadcast(intent);
                Handlerenturnado.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (appState.getEstadoUnidad().equals(EstadosUnidad.OCUPADO)) {
                            Dialogenturnado.dismiss();
                            Intent fs = new Intent();
                            fs.setAction("CONTROLLER");
                            fs.putExtra("CMD", "INTERNO");
                            fs.putExtra("EVENT",MI.KEEP_ALIVE.name());
                            sendBroadcast(fs);
                        }
                    }
                }, 12000);
            }

        } else if (appState.getEstadoUnidad().equals(EstadosUnidad.SERVICIO_SIN_TURNO)) {
            if (aceptar) {
                // SERVICIO_SIN_TURNO unqueues the same way as LIBRE, but leaves the queue start
                // value unchanged.
                Dialogenturnado = ProgressDialog.show(this, "SOLICITUD DE DESENTURNADO!!!", "Esperando respuesta del Servidor... ",true,true);
                appState.setEstadoUnidad(EstadosUnidad.OCUPADO);
                intent.setAction("CONTROLLER");
                intent.putExtra("CMD", "INTERNO");
                intent.putExtra("EVENT",MI.DESENTURNADO_USUARIO.name());
                sendBroadcast(intent);
                Handlerenturnado.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (appState.getEstadoUnidad().equals(EstadosUnidad.OCUPADO)) {
                            Dialogenturnado.dismiss();
                            Intent fs = new Intent();
                            fs.setAction("CONTROLLER");
                            fs.putExtra("CMD", "INTERNO");
                            fs.putExtra("EVENT",MI.KEEP_ALIVE.name());
                            sendBroadcast(fs);
                        }
                    }
                }, 12000);
            }
        }
    }


    /**
     * Reads the ALLOW_MOCK_LOCATION secure setting. With mock locations off ("0"), ordinary PINs
     * get 0; with them on, ordinary PINs get 1. The six listed PINs get the opposite value in both
     * cases. The boolean return is true when mock locations are on, but callers read
     * ubicacionfalsas instead.
     */
    private boolean RevisaUbiFasas() {
        boolean estado = false;
        if ((Settings.Secure.getString(getContentResolver(),
                Settings.Secure.ALLOW_MOCK_LOCATION).equals("0"))) {
            Log.i("RLPlus",
                    module
                            + "********************TIENE DESACTIVADO LAS UBICACIONES FALSAS***********************");
            // For these six PINs the result is inverted. For example, PIN 300000 with mock
            // locations on gets 0 and may continue, while with them off it gets 1 and is sent to
            // settings.
            if (appState.getPin().equals("300000")||appState.getPin().equals("300001")
                    || appState.getPin().equals("300002")
                    || appState.getPin().equals("500000")
                    || appState.getPin().equals("200004")
                    || appState.getPin().equals("300013")) {
                ubicacionfalsas = 1;
            } else {
                ubicacionfalsas = 0;
            }
            estado = false;
        } else {
            Log.i("RLPlus",
                    module
                            + "+++++++++++++++++++++++TIENE ACTIVADO LAS UBICACIONES FALSAS++++++++++++++++++++");
            if (appState.getPin().equals("300000")||appState.getPin().equals("300001")
                    || appState.getPin().equals("300002")
                    || appState.getPin().equals("500000")
                    || appState.getPin().equals("200004")
                    || appState.getPin().equals("300013")) {
                ubicacionfalsas = 0;
            } else {
                ubicacionfalsas = 1;
            }
            estado = true;
        }

        return estado;
    }

    /**
     * Fills a list dialog from the "~"-separated DOC text; a null text is caught, leaving the list
     * empty. Choosing an entry or Cancel only closes the dialog.
     */
    private void ListaDocumentos(String documentos) {
        final AlertDialog.Builder builderSingle = new AlertDialog.Builder(this);
        builderSingle.setTitle("Documentos Vencidos");

        final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(
                this, android.R.layout.select_dialog_singlechoice);
        try {
            String[] documentosVencidos = documentos.split("\\~");
            Log.i("RLPlus", module + "======================   "
                    + documentosVencidos.length);
            for (int j = 0; j < documentosVencidos.length; j++) {
                Log.i("RLPlus", module + "========================   "
                        + documentosVencidos[j]);
                arrayAdapter.add(documentosVencidos[j]);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        builderSingle.setNegativeButton("Cancel",
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        builderSingle.setAdapter(arrayAdapter,
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {

                        dialog.dismiss();
                    }
                });
        builderSingle.show();
    }

    /**
     * Posts to the UI thread, so it can be called from any thread. It asks for a phone number that
     * must be exactly 10 chars and start with 3 or 5; a valid one is stored and sent as a raw
     * frame with C.SEND. Invalid input shows a toast and reopens the dialog.
     */
    private void DigitarValorTelefono() {
        runOnUiThread(new Runnable() {
            public void run() {
                try {
                    AlertDialog.Builder alert = new AlertDialog.Builder(
                            AMainMenu.this);

                    alert.setTitle("***  NUMERO DE CELULAR  ***");
                    alert.setMessage("Por favor digite su numero de celular para que el usuario pueda contactarse con usted. \n\rSu Numero Anterior: "
                            + appState.getTelefonoConductor());

                    final EditText input = new EditText(AMainMenu.this);
                    input.setInputType(InputType.TYPE_CLASS_NUMBER);
                    alert.setView(input);

                    alert.setPositiveButton("ENVIAR",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int whichButton) {
                                    Editable value = input.getText();
                                    String valordigitado = value + "";
                                    // Only length 10 is accepted; for example, 3000000000 passes,
                                    // while 9 or 11 digits reopen the dialog. The number input
                                    // type limits entry to digits.
                                    if ((valordigitado != null)
                                            && !valordigitado.equals(null)
                                            && !valordigitado.equals("null")
                                            && !valordigitado.equals("")
                                            && valordigitado.length() >= 10
                                            && valordigitado.length() <= 10) {

                                        try {
                                            String primerN = valordigitado
                                                    .substring(0, 1);
                                            Log.i("RLPlus",
                                                    module
                                                            + " =================  EL PRIMER NUMERO ES  ===============   "
                                                            + primerN);
                                            if (primerN.equals("3")
                                                    || primerN.equals("5")) {
                                                appState.setTelefonoConductor(valordigitado);
                                                Intent tel = new Intent();
                                                tel.setAction("COM");
                                                tel.setPackage(getPackageName());
                                                tel.putExtra("CMD", C.SEND);
                                                // The frame is built from the PIN and the number.
                                                // PIN 123456 with 3000000000 gives
                                                // "{123456T|000000ACTTEL3000000000}".
                                                tel.putExtra("DATA", "{" + appState.getPin() + "T|000000ACTTEL" + valordigitado + "}");
                                                sendBroadcast(tel);
                                            } else {
                                                Toast.makeText(
                                                        getApplicationContext(),
                                                        "Por Favor Digite un Telefono Correcto!!! ",
                                                        Toast.LENGTH_LONG)
                                                        .show();

                                                DigitarValorTelefono();
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    } else {
                                        Toast.makeText(
                                                getApplicationContext(),
                                                "Por Favor Digite un Telefono Correcto!!! ",
                                                Toast.LENGTH_LONG).show();

                                        DigitarValorTelefono();
                                    }
                                }
                            });
                    alert.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Back opens the exit confirm instead of closing the screen. HOME falls through to default
     * handling; the platform normally does not deliver HOME key events to apps.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean manejado = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                CerrarAplicacion();
                manejado = true;
                break;
            case KeyEvent.KEYCODE_HOME:
                Log.i("RLPlus", module + "Se Oprimio el Boton de Back");
                // continua con el manejo por defecto
            default:
                manejado = super.onKeyDown(keyCode, event);
                break;
        }
        return manejado;
    }

    /**
     * On "SI" it broadcasts LOGOUT, shows the closing dialog and unqueues a LIBRE unit. After 3 s
     * it sends DISCONECT on "COM", stops the six services including SLocTaximetro, resets flags
     * and finishes. The services are stopped only after the delay, so they keep running while the
     * LOGOUT and unqueue broadcasts are delivered.
     */
    private void CerrarAplicacion() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("CERRAR APLICACION...");
        builder.setMessage("\u00bfConfirma que desea Salir...?")
                .setPositiveButton("SI",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                Log.i("Dialogos", "Confirmacion Aceptada.");
                                Intent logout = new Intent();
                                logout.setAction("CONTROLLER");
                                logout.putExtra("CMD", "INTERNO");
                                logout.putExtra("EVENT", MI.LOGOUT.name());
                                sendBroadcast(logout);
                                try {
                                    cerrar = ProgressDialog.show(
                                            AMainMenu.this,
                                            "CERRANDO APLICACION!!!",
                                            "Cerrando CentralCab... ", true,
                                            false);
                                } catch (Exception e) {
                                    Log.i("RLPlus", "EEEEEE " + e.getCause());
                                    e.printStackTrace();
                                }

                                // DESENTURNA SI ESTA ENTURNADO
                                if (appState.getEstadoUnidad().equals(
                                        EstadosUnidad.LIBRE)) {
                                    appState.setFlagicono(2);
                                    appState.setEstadoUnidad(EstadosUnidad.OCUPADO);
                                    Intent des = new Intent();
                                    des.setAction("CONTROLLER");
                                    des.putExtra("CMD", "INTERNO");
                                    des.putExtra("EVENT",MI.DESENTURNADO_USUARIO.name());
                                    sendBroadcast(des);

                                    Toast.makeText(getApplicationContext(),"DESENTURNADO", Toast.LENGTH_LONG).show();
                                }

                                new Handler().postDelayed(new Runnable() {

                                    @Override
                                    public void run() {
                                        try {
                                            Intent i = new Intent();
                                            i.putExtra("CMD", C.DISCONECT);
                                            i.setAction("COM");
                                            getApplicationContext()
                                                    .sendBroadcast(i);

                                            Intent intentLocation = new Intent(
                                                    AMainMenu.this,
                                                    SLocation.class);
                                            stopService(intentLocation);

                                            Intent intentComunication = new Intent(
                                                    AMainMenu.this,
                                                    SSocketTCP.class);
                                            stopService(intentComunication);

                                            Intent intentSpeech = new Intent(
                                                    AMainMenu.this,
                                                    STextToSpeech.class);
                                            stopService(intentSpeech);

                                            Intent intentController = new Intent(
                                                    AMainMenu.this,
                                                    Controller.class);
                                            stopService(intentController);

                                            Intent intentTempo = new Intent(
                                                    AMainMenu.this,
                                                    STemporizador.class);
                                            stopService(intentTempo);

                                            Intent intentLocation2 = new Intent(
                                                    AMainMenu.this,
                                                    SLocTaximetro.class);
                                            stopService(intentLocation2);

                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        // cerrar must have been shown above; if
                                        // ProgressDialog.show failed, dismiss here throws, and the
                                        // finish() after it does not run.
                                        appState.setFlagLogOut(0);
                                        cerrar.dismiss();
                                        Log.i("RLPlus",
                                                "SE FINALIZAN TODOS LOS SERVICIOS ......");
                                        // Signal flag 1 is the value that makes SolicitudTurno
                                        // refuse turn requests, so a later menu will not accept
                                        // them until the signal service sets it again.
                                        appState.setFlagsenal(1);
                                        flagnotifi = 1;
                                        finish();

                                    }
                                }, 3000);

                            }
                        })
                .setNegativeButton("NO", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Log.i("Dialogos", "Confirmacion Cancelada.");
                        dialog.cancel();
                    }
                });
        builder.show();
    }

    @Override
    public void onStart() {
        super.onStart();
        flagnotifi = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            cancelNotification(0);
        }
        appState.setEstaenmenu("SE ENCUENTRA EN MENU");
        appState.setFlagcuadros(0);
        int entra = 0;
        if (entra + 1 == 1) {
            if (!appState.getEstadoUnidad().equals(EstadosUnidad.SERVICIO_ACEPTADO)) {
                CambiaColor();
            }
            if (appState.getTiposervicio() == 1) {
                CambiaColor();
            }
        }
        Log.i("RLPlus",module+ "Inicio On STARTTTTTTTT DE MAIN MENI");

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        wakelock.release();
        Log.i("RLPlus", module + "Se destruye");

    }

    @Override
    public void onResume() {
        super.onResume();
        appState.setFlagcuadros(0);
        Log.i("RLPlus", module + "resumeeeen");
        registerReceiver(receiver, filter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        System.gc(); //Se hece una volicitacion (No significa que lo haga) para que libere memoria
        Log.i("RLPlus",
                module
                        + "Pausaaaaaaa--------------------------------------------");
        appState.setEstaenmenu("NO ESTA EN MENU");
        switch (appState.getEstadoUnidad()) {
            default:
                unregisterReceiver(receiver);

        }
    }
}
