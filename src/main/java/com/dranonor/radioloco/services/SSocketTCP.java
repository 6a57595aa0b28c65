/*
 * Keeps a TCP connection open to a central server, reads its newline-terminated frames and writes
 * frames that other modules hand over by broadcast. Each start request calls iniciarServicio,
 * which replaces the shared buffer list and runs initializeConnection on a new thread. That thread
 * opens the socket, reports the signal state to "MENU", announces the connection to "CONTROLLER",
 * sends a keep-alive through a "COM" broadcast that this service's own receiver writes out, and
 * then starts a reader thread. The reader sorts each line by its first '|' field: assigned-service
 * frames go to ProcessServicio, a few codes update application state directly, and the rest go to
 * "CONTROLLER" as EXTERNO events. Send and connection failures start a new connection at once; the
 * static encrypt and decrypt helpers do PBE string encryption with a key built from the PIN.
 */
package com.dranonor.radioloco.services;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.StrictMode;
import android.util.Log;
import android.view.WindowManager;

import com.dranonor.radioloco.C;
import com.dranonor.radioloco.EstadosUnidad;
import com.dranonor.radioloco.MI;
import com.dranonor.radioloco.RLPlus;
import com.dranonor.radioloco.activities.ADirServicio;
import com.dranonor.radioloco.bd.DBController2;
import com.dranonor.tablet.R;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import org.apache.http.conn.util.InetAddressUtils;
import org.jasypt.encryption.pbe.StandardPBEStringEncryptor;
import org.jasypt.exceptions.EncryptionOperationNotPossibleException;

/**
 * Esta clase se encarga de mantener abierta una conexion con el servidor central por TCP/IP
 * de igual forma realiza el encriptado y desencriptado de las tramas
 * Aqui se Clasifican todas las tramas que lleguen desde el Servidor
 * En esta Clase se Recibe Info Externa y Interna
 */
@SuppressLint("NewApi")
@TargetApi(Build.VERSION_CODES.GINGERBREAD)
public class SSocketTCP extends Service {
    /**
     * Static list of received lines. Every iniciarServicio swaps in a new empty list, and the
     * reader thread appends to it inside synchronized(buffer). A line whose handling throws before
     * that point is not added.
     */
    public static List<String> buffer;

    public AlertDialog alert;
    /**
     * "COM" is both an action the receiver registers for and the action the keep-alive is
     * broadcast with, so changing it also changes where the keep-alive goes.
     */
    protected String module = "COM";
    private final static String TAG = "SocketTCP";
    private final static String MODULE = "SCOMMTCP"; /* Identificacion del
                                                     * modulo */
    BufferedReader reader;
    Handler HandlerServicio = new Handler();
    /**
     * Stays null until the first connection succeeds. A SEND that arrives earlier throws inside
     * the try, and the catch treats it like a failed write and reconnects.
     */
    BufferedWriter write;
    private Context context;
    private RLPlus appState;
    /**
     * False until the first successful connect. The first connect therefore reports a REINICIO
     * event and every later one reports LOGIN.
     */
    private boolean reinicio = false;
    /**
     * Static copy of the PIN taken in onCreate. encrypt and decrypt build their key from it, so
     * they need onCreate to have run first.
     */
    private static String ElPin;
    private String SendFrame;
    private String rtacentral;
    private String RxFrame;
    private String TramaEncriptada;

    private String IP;
    private static String Ip;
    /**
     * Socket of the current connection. Closing it makes the blocked readLine of its reader thread
     * throw IOException, which ends that thread.
     */
    private Socket server = null;
    private static String trama;
    private static String encabezado;
    private DBController2 db;
    /**
     * Reader thread of the latest connection. It stops on an IOException, at end of stream, or
     * when interrupted.
     */
    private Thread thrd;
    /**
     * En este Recibo todas las intrucciones que me lleguen , ya bien sea del Central Servidor o Las aplicaciones Internas
     */

    public final android.content.BroadcastReceiver receiver = new android.content.BroadcastReceiver() {

        // A missing CMD extra gives 0, which matches no case, so the intent is ignored.
        public void onReceive(Context context, Intent intent) {
            Integer cmd = intent.getIntExtra("CMD", 0);
            String user;
            String password;
            String data;

            switch (cmd) {
                case C.SEND: /* Trama */
                    Log.e(TAG, MODULE + "++++++++++++++++++++++++++++++++++++++++++++++++++++++++" + intent.getStringExtra("DATA"));
                    data = intent.getStringExtra("DATA");
                    // Accented letters are mapped to plain ASCII before writing, for example
                    // "Ñuñoa" becomes "Nunoa". A null DATA stays null and makes the write throw.
                    String dataSintilde = quitarCaracteresEsp(data);
                    try {
                        // No line terminator is added, so DATA goes out exactly as cleaned.
                        // Flushing right away keeps frames from sitting in the writer's buffer.
                        write.write(dataSintilde);
                        write.flush();
                    } catch (Exception ev) {
                        // Flag value 1 is set on every failure path in this service and 7 on
                        // success. The SENAL broadcast to "MENU" lets the signal display pick up
                        // the change.
                        appState.setFlagsenal(1);
                        Intent senal = new Intent();
                        senal.putExtra("CMD", C.SENAL);
                        senal.setAction("MENU");
                        context.sendBroadcast(senal);
                        // Reconnecting also replaces buffer, so lines received before are no
                        // longer in the shared list.
                        iniciarServicio();
                        ev.printStackTrace();
                    }
                    break;
                case C.DISCONECT:
                    // The flag is lowered before the close, so the signal shows disconnected even
                    // if closing fails. setSocketConnected(false) runs only when finalizarServicio
                    // returns normally.
                    appState.setFlagsenal(1);
                    try {
                        finalizarServicio();
                        appState.setSocketConnected(false);
                    } catch (Exception e) {
                        Log.e(TAG, "HAy Un Problema cuando se Desconecta son IOEXception");
                        e.printStackTrace();
                    }
                    break;
                case C.RECONNECT:
                    // Same signal update as a failed send, followed by a new connection attempt on
                    // a fresh thread.
                    appState.setFlagsenal(1);
                    Intent senal = new Intent();
                    senal.putExtra("CMD", C.SENAL);
                    senal.setAction("MENU");
                    context.sendBroadcast(senal);
                    iniciarServicio(); //reconecto
                    break;
                case C.MODIPAY_SALDO:
                    user = intent.getStringExtra("USER");
                    password = intent.getStringExtra("PASSWORD");
                    RevisaSaldo(user, password);
                    break;
                case C.MODIPAY_TRANSFER:
                    String clave = intent.getStringExtra("CLAVE");
                    String beneficiario = intent.getStringExtra("BENEFICIARIO");
                    String Valor = intent.getStringExtra("VALOR");
                    TransferenciaRetiro(clave, beneficiario, Valor);
                    break;

            }

        }

    };

    private void RevisaSaldo(String user, String password) {

    }

    private void TransferenciaRetiro(String clave, String beneficiario,
                                     String Valor) {

    }

    /**
     * original and ascii are matched by index, each 34 characters long. Every character of
     * original is replaced by the ascii character at the same position, so the two strings must
     * stay the same length. A null input makes replace throw, which is caught, and null is
     * returned.
     */
    public static String quitarCaracteresEsp(String input) {
        String output = null;
        try {
            String original = "áàäéèëíìïóòöúùüñÁÀÄÉÈËÍÌÏÓÒÖÚÙÜÑçÇ";
            String ascii = "aaaeeeiiiooouuunAAAEEEIIIOOOUUUNcC";
            output = input;
            for (int i = 0; i < original.length(); i++)
                output = output.replace(original.charAt(i), ascii.charAt(i));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return output;
    }

    /**
     * Declared as a Thread but only ever passed as a Runnable to new Thread in iniciarServicio, so
     * each connection attempt runs on its own worker thread.
     */
    private Runnable initializeConnection = new Thread() {
        public void run() {
            try {
                String Ip = appState.getHost();
                // A non-numeric port throws NumberFormatException. The generic catch below handles
                // it and tries again.
                int Puerto = Integer.parseInt(appState.getPort());
                if (server != null) {
                    server.close(); //cierra la conexion anterior: su hilo lector termina
                }
                server = new Socket(Ip, Puerto); //crea el socket con el servidor
                // With a 6000 ms timeout, readLine throws SocketTimeoutException after each 6 s of
                // silence. The reader loop ignores it and reads again, which also lets it check
                // the interrupted flag.
                server.setSoTimeout(6000); //asigna el tiempo de timeout
                server.setReuseAddress(true);
                reader = new BufferedReader(new InputStreamReader(server.getInputStream()));
                write = new BufferedWriter(new OutputStreamWriter(server.getOutputStream(), "LATIN1"));
                // The Socket(host, port) constructor either connects or throws, so reaching this
                // point normally means a connected socket. The result goes to "MENU" as flag 7.
                if (server.isConnected()) {
                    appState.setFlagsenal(7);
                    Intent senal = new Intent();
                    senal.putExtra("CMD", C.SENAL);
                    senal.setAction("MENU");
                    context.sendBroadcast(senal);
                } else {
                    appState.setFlagsenal(1);
                    Intent senal = new Intent();
                    senal.putExtra("CMD", C.SENAL);
                    senal.setAction("MENU");
                    context.sendBroadcast(senal);
                }
                appState.setSocketConnected(true); //indica que la conexion se logro
                Log.i(TAG, module + ": CONNECTED A VERSIONES INFERIORES A 4 !!!"); //mensaje de que se logro la conexion
                Intent in = new Intent();
                in.setAction("CONTROLLER");
                in.putExtra("CMD", "INTERNO");
                appState.setFlagsenal(7);
                // The installed versionCode is stored in app state and also sent in the keep-alive
                // below.
                appState.setDeviceVersion(context.getPackageManager()
                        .getPackageInfo(context.getPackageName(), 0).versionCode);

                Log.i(TAG, module + "LA VERSION DEL PROGRAMA ES: " + appState.getDeviceVersion());
                appState.setFlagreconexion(0);
                // Only the first connection of this service instance is a REINICIO. Later
                // reconnects are reported as LOGIN and raise the update flag to 7.
                if (!reinicio) {
                    reinicio = true;
                    in.putExtra("EVENT", MI.REINICIO.name());
                } else {
                    in.putExtra("EVENT", MI.LOGIN.name());
                    appState.setFlagupdateApp(7);
                }
                sendBroadcast(in); //envia el Broadcast al modulo Controller

                int localVersion = context.getPackageManager()
                        .getPackageInfo(context.getPackageName(), 0).versionCode;

                // Frame layout is "{" + pin + "f|" + versionCode + "|" + GPS text + "}". For PIN
                // "1234", version 15 and GPS "G" it becomes "{1234f|15|G}". It goes through the
                // receiver so that it gets the same accent stripping and failure handling as any
                // SEND.
                String KeepAlive = "{" + appState.getPin() + "f|" + localVersion + "|" + appState.getTramaGPS() + "}"; //arma el KeepAlive con el formato especial de trama
                Intent keep = new Intent();
                keep.putExtra("CMD", C.SEND);
                keep.putExtra("DATA", KeepAlive);
                keep.setAction("COM");
                getApplicationContext().sendBroadcast(keep); //Manda un mensaje al módulo COM

                Log.i(TAG, "******************************_______________________------------  ");
                /**
                 * el thrd se crea en el momento en que se abre la conexion socket
                 * permitiendo leer el buffer de entrada bloqueando y esperando la llegada de tramas
                 **/
                thrd = new Thread(new Runnable() {
                    public void run() {
                        // The loop also exits on a null line, meaning the server closed the
                        // stream, and on IOException, meaning the socket was closed. Other
                        // exceptions only skip the current line.
                        while (!Thread.interrupted()) {
                            try {
                                String linea = null;
                                linea = reader.readLine();
                                if (linea != null) {

                                    // Each received line refreshes the signal display, so "MENU"
                                    // sees flag 7 while frames keep arriving.
                                    if (server.isConnected()) {
                                        appState.setFlagsenal(7);
                                        Intent senal = new Intent();
                                        senal.putExtra("CMD", C.SENAL);
                                        senal.setAction("MENU");
                                        context.sendBroadcast(senal);
                                    } else {
                                        appState.setFlagsenal(1);
                                        Intent senal = new Intent();
                                        senal.putExtra("CMD", C.SENAL);
                                        senal.setAction("MENU");
                                        context.sendBroadcast(senal);
                                    }
                                    Log.i(TAG, "-----------------------------------------------------   " + linea);

                                    rtacentral = linea;
                                    Log.i(TAG, "***************************   " + rtacentral);

                                    // The first field keeps the opening brace. For example,
                                    // "{Rk|30}" splits into "{Rk" and "30}", and only the first
                                    // piece is compared below.
                                    String[] separaMesage = rtacentral.split("\\|");
                                    if (separaMesage[0].equals("{RG")) {
                                        appState.setFlagicono(3);
                                        // Assigned-service frame. The icon flag is set to 3 before
                                        // the frame is parsed and shown.
                                        ProcessServicio(rtacentral);
                                    } else if (separaMesage[0].equals("{RV"))
                                    {
                                        Log.i(TAG, module + "SERVICIO CON VALE");
                                    } else if (separaMesage[0].equals("{Rk")) {
                                        appState.setFlagtiempodialog(1);
                                        // The second field must be a bare integer. "{Rk|30}" gives
                                        // "30}", which fails to parse, and the generic catch then
                                        // drops the line, including its buffer entry. "{Rk|30|}"
                                        // gives 30.
                                        appState.setTiempodialog(Integer.parseInt(separaMesage[1]));
                                    } else if (separaMesage[0].equals("{RZ"))
                                    {
                                        // Marks the current service as accepted and raises the
                                        // acceptance flag to 7.
                                        appState.setEstadoUnidad(EstadosUnidad.SERVICIO_ACEPTADO);
                                        appState.setFlagAceptacionServicio(7);
                                    } else if (separaMesage[0].equals("{R1")) {
                                        Log.i(TAG, "**********  SE COLOCA EN 0 EL ID  DEL SERVICIO  *****************   " + appState.getEstadoUnidad());
                                        // Sets the unit to OCUPADO and clears the service id to 0,
                                        // so the unit no longer counts as holding an assigned or
                                        // accepted service.
                                        appState.setEstadoUnidad(EstadosUnidad.OCUPADO);
                                        appState.setIdServicio(0L);
                                        appState.setFlagSendFin(0);
                                    } else {
                                        // Any other prefix is passed unchanged to the controller
                                        // as an EXTERNO event carrying the whole line.
                                        Intent intent = new Intent();
                                        intent.setAction("CONTROLLER");
                                        intent.putExtra("CMD", "EXTERNO");
                                        intent.putExtra("EVENT", rtacentral);
                                        sendBroadcast(intent);
                                    }
                                    // buffer is static and reassigned on reconnect, so the lock
                                    // and the add both use whichever list is current at this
                                    // moment.
                                    synchronized (buffer) {
                                        buffer.add(linea);
                                    }
                                } else {
                                    // fin del flujo: se termina la lectura
                                    break;
                                }

                            } catch (SocketTimeoutException ex) {
                            } catch (IOException ex) {
                                break; // socket cerrado: STemporizador reconecta
                            } catch (Exception e) {
                            }
                        }

                    }

                });
                // Starting the reader last ensures reader, write and server are all set before the
                // first read.
                thrd.start(); //inicia el thread para esperar la recepcion de mensajes
            } catch (SocketTimeoutException te) {
                // A timeout while connecting starts another attempt right away on a new thread.
                iniciarServicio(); //reconecto Porque salio de Catch con IOException

                Log.d("TAG", "error: " + te.getMessage());
            } catch (IOException ie) {
                // I/O failures while opening the connection lower the signal, notify "MENU" and
                // retry.
                appState.setFlagsenal(1);
                Intent senal = new Intent();
                senal.putExtra("CMD", C.SENAL);
                senal.setAction("MENU");
                context.sendBroadcast(senal);
                iniciarServicio(); //reconecto Porque salio de Catch con IOException
                Log.i("TAG", "" + ie.getMessage());
            } catch (Exception e) {
                // Any other error, such as a bad port, also retries. Here the new attempt starts
                // before the signal flag is lowered.
                iniciarServicio(); //reconecto Porque salio de Catch con Exception
                appState.setFlagsenal(1);
                Intent senal = new Intent();
                senal.putExtra("CMD", C.SENAL);
                senal.setAction("MENU");
                context.sendBroadcast(senal);
                Log.e("TAG", e.getLocalizedMessage() + " " + e.getStackTrace() + " " + e.toString());
            }
        }
    };

    /* Inicia o reinicia el servicio */
    public void iniciarServicio() {
        // Any lines kept from a previous connection are dropped from the shared list here.
        buffer = new ArrayList<String>(); //Aloca un espacio para allocar los mensajes del buffer con el Servidor
        new Thread(initializeConnection).start();

    }/* END iniciarServicio */

    /**
     * Release socket resources
     */
    /* Se le Dice que Desconecte el Servicio por el Socket */
    public void finalizarServicio() {
        // The SENAL broadcast is sent even when no socket exists, but the flag is changed only
        // when one does.
        try {
            if (server != null) {
                appState.setFlagsenal(1);
            }

            Intent senal = new Intent();
            senal.putExtra("CMD", C.SENAL);
            senal.setAction("MENU");
            context.sendBroadcast(senal);
            if (server != null) {
                // Closing ends the current reader thread through the IOException it raises.
                server.close(); //se asegura de cerrar el socket
            }
        } catch (IOException ec) {
            Log.e("TAG", "Cannot close server socket" + ec);
        }
    }/* END finalizarServicio */

    @Override
    public IBinder onBind(Intent intent) {
        // Returns null, so the service can only be started, not bound.
        Log.d(TAG, MODULE + ": ONBIND");
        return null;
    }/* END onBind */

    @SuppressLint("NewApi")
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)

    @Override
    public void onCreate() {

        super.onCreate();
        try {
            // The application object must be an RLPlus. Otherwise the cast fails, the error is
            // only printed, and appState stays null.
            context = getApplicationContext();
            appState = ((RLPlus) context);
            ElPin = appState.getPin();
            IntentFilter filter = new IntentFilter();
            // Commands are accepted under both "COM" and "COMCOMERCIAL".
            filter.addAction(module);
            filter.addAction("COMCOMERCIAL");
            registerReceiver(receiver, filter);

            // Only on API levels 11 to 13, network calls are allowed on the main thread.
            if (android.os.Build.VERSION.SDK_INT == Build.VERSION_CODES.HONEYCOMB || android.os.Build.VERSION.SDK_INT == Build.VERSION_CODES.HONEYCOMB_MR1 || android.os.Build.VERSION.SDK_INT == Build.VERSION_CODES.HONEYCOMB_MR2) {
                Log.i(TAG, "SCOMMTCP...............   Esta es una Version 3 de Android ..................");
                StrictMode.ThreadPolicy polycy =
                        new StrictMode.ThreadPolicy.Builder().permitAll().build();
                StrictMode.setThreadPolicy(polycy);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        // Every start request, including repeated ones, opens a new connection and replaces the
        // previous socket.
        iniciarServicio();

    }/* END onStart */

    @Override
    public void onDestroy() {
        Log.i(TAG, "onDestroy");
        super.onDestroy();
        // The receiver is unregistered before the socket is closed, so no further SEND or
        // RECONNECT can reopen the connection.
        unregisterReceiver(receiver);
        appState.setFlagsenal(1);
        finalizarServicio(); //se asegura de desconectar por socket

    }/* END onDestroy */

    /**
     * Cuando nos llega un servicio se lanza esta Funcion
     *
     * @param servicio trama del servicio separada por |
     */


    private void ProcessServicio(String servicio) {


        // A new service frame is ignored while the unit already has a service assigned or
        // accepted.
        if (!appState.getEstadoUnidad().equals(EstadosUnidad.SERVICIO_ASIGNADO) && !appState.getEstadoUnidad().equals(EstadosUnidad.SERVICIO_ACEPTADO)) {
            {
                Log.i(TAG, "Este es el Servicio:  " + servicio);
          /*
           * Nos llega una Trama de Servicio
           */
                String[] separaServicio = servicio.split("\\|");
                // APPMOVIL appearing anywhere in the frame sets the flag to 7, otherwise 0.
                if(servicio.contains("APPMOVIL"))
                {
                    appState.setAppmovil(7);
                }
                else
                {
                    appState.setAppmovil(0);
                }
                // Expected fields: 1 address, 2 id as long, 3 user name, 4 key as int, 5 time as
                // int, 6 and 7 latitude and longitude. With fewer than 8 fields or a non-numeric
                // value, the exception reaches the reader's catch after the earlier setters have
                // already run.
                appState.setDireccionServicio(separaServicio[1]);
                appState.setIdServicio(Long.parseLong(separaServicio[2]));
                appState.setNombreUsuario(separaServicio[3]);
                appState.setClaveServicio(Integer.parseInt(separaServicio[4]));
                appState.setTiempoServicio(Integer.parseInt(separaServicio[5]));
                appState.setNombreenTax(appState.getNombreUsuario());

				/* AQUI SE REVISA SI LLEGO LA LATITUD Y LONGITUD DESDE LA App movil.*/
                if ((separaServicio[6].equals(" ")) && (separaServicio[7].equals(" ")))
                {
                    // A single space in both coordinate fields means no position was sent, so
                    // "0.00000" is stored for each.
                    appState.setServiceLat("0.00000");
                    appState.setServiceLon("0.00000");
                }
                else
                {
                    appState.setServiceLat(separaServicio[6]);
                    appState.setServiceLon(separaServicio[7]);
                }

                try {
                    Intent service = new Intent();
                    service.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    service.setClass(context, ADirServicio.class);
                    // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from the
                    // application context, not from an activity.
                    context.startActivity(service);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                db = new DBController2(context);
                String ServicioSin = appState.getDireccionServicio() + " Nombre Usuario: " + appState.getNombreUsuario();
                // Keeps a record of the address and user name, tagged EXTERNO.
                db.insertService(ServicioSin, "EXTERNO");

                // The countdown starts one below the announced time. A time of 10 gives 9.
                appState.setMinutossservice(appState.getTiempoServicio() - 1);
                // The state passes through SERVICIO_ASIGNADO while the ACK goes to the controller,
                // then becomes SERVICIO_ACEPTADO. Either state makes the guard above reject
                // further RG frames.
                appState.setEstadoUnidad(EstadosUnidad.SERVICIO_ASIGNADO);
                Log.i(TAG, module + " SERVICIO ASIGNADO");
                Intent ack = new Intent();
                ack.putExtra("CMD", "INTERNO");
                ack.putExtra("EVENT", MI.ACK.name());
                ack.setAction("CONTROLLER");
                context.sendBroadcast(ack);

                appState.setEstadoUnidad(EstadosUnidad.SERVICIO_ACEPTADO);
                Intent closeacti = new Intent();
                closeacti.putExtra("CMD", C.CLOSE_ACTIVITYSERVICES);
                closeacti.setAction("MOSSER");
                // Tells the "MOSSER" receiver to close its service-list screen.
                context.sendBroadcast(closeacti);

                appState.setTiposervicio(2);
                appState.setTimeAcepta(0);
                appState.setAlfrente(false);
                Intent nuevo = new Intent();
                nuevo.putExtra("CMD", C.SAY);
                nuevo.putExtra("TEXT", "Servicio asignado");
                nuevo.setAction("TTS");
                // The text-to-speech module announces the assignment aloud.
                context.sendBroadcast(nuevo);
                appState.setFlagicono(3);
                Intent changeIcon = new Intent();
                changeIcon.putExtra("CMD", C.CAMBIA_COLOR);
                changeIcon.setAction("MENU");
                // Sends "MENU" the colour-change command so the icon reflects flag 3.
                context.sendBroadcast(changeIcon);

                try { // GOOGLE
                    // Records an analytics screen view. Any failure is only printed.
                    Tracker t = ((RLPlus) context).getTracker(RLPlus.TrackerName.APP_TRACKER);
                    t.setScreenName("Servicio Asignado a Taxista");
                    t.send(new HitBuilders.AppViewBuilder().build());
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

        }


    } /* END ProcessServicio*/

    protected void MuestraServicio(final String servicio) {
        HandlerServicio.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    AlertDialog.Builder dialogbuilder = new AlertDialog.Builder(getApplicationContext());
                    dialogbuilder.setTitle("Servicio Asignado!!!");
                    dialogbuilder.setIcon(R.drawable.dialog);
                    dialogbuilder.setMessage(servicio);
                    dialogbuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                        }
                    });

                    alert = dialogbuilder.create();
                    alert.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
                    alert.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 500);
    }/*MuestraServicio*/

    private void EncriptarData() {
        Ip = getLocalIpAddress();
        Log.i(TAG, "-----------LA IP ES: ------------------------ " + Ip);
        int tamanotrama = SendFrame.length() - 1;
        encabezado = SendFrame.substring(0, 7);
        trama = SendFrame.substring(7, tamanotrama);
        String encriptado;
        encriptado = encrypt(trama);
        Log.i(TAG, " MENSAJE SIN ENCRIPTAR " + encabezado + trama + '}');
        TramaEncriptada = encabezado + encriptado + '}';
        Log.i(TAG, " MENSAJE ENCRIPTADO " + encriptado);

    }

    private void DesencriptarData() {
        try {
            Ip = getLocalIpAddress();
            rtacentral = decrypt(RxFrame);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Each call builds a new PBEWithMD5AndDES encryptor with the key from ElPin. A null ElPin
     * makes construirLlave throw. The library's default output is Base64 with a random salt, so
     * encrypting the same text twice gives different results.
     */
    public static String encrypt(String cadena) {
        final String key = construirLlave(ElPin);
        StandardPBEStringEncryptor s = new StandardPBEStringEncryptor();
        s.setAlgorithm("PBEWithMD5AndDES");
        s.setPassword(key);
        return s.encrypt(cadena);
    }

    /**
     * Each call builds its own decryptor with the same algorithm and key as encrypt. If the key
     * does not match or the input is malformed, the library throws, the error is logged, and "" is
     * returned.
     */
    public static String decrypt(String cadena) {
        String devuelve = "";
        final String key = construirLlave(ElPin);
        StandardPBEStringEncryptor s = new StandardPBEStringEncryptor();
        s.setAlgorithm("PBEWithMD5AndDES");
        s.setPassword(key);
        try {
            devuelve = s.decrypt(cadena);
        } catch (EncryptionOperationNotPossibleException missingKey) {
            Log.i("COMERCIAL", "No se logra Desencriptar la trama" + cadena);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return devuelve;

    }

    /* La llave es el pin, un fragmento fijo y el pin invertido */
    public static String construirLlave(String pin) {
        // The loop reverses the PIN, so "1234" gives "4321". The key is the PIN, then the fixed
        // fragment, then the reversed PIN. A null PIN throws.
        String pinInv = "";

        for (int x = pin.length() - 1; x >= 0; x--) {
            pinInv = pinInv + pin.charAt(x);
        }

        String llave = pin + "KEY_PART_PLACEHOLDER" + pinInv;
        return llave;

    }

    /**
     * Returns the first non-loopback IPv4 address found while walking the interfaces in
     * enumeration order, and also stores it in IP. Returns null if none is found or the lookup
     * throws.
     */
    public String getLocalIpAddress() {
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface
                    .getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf
                        .getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()) {

                        String ipv4;

                        // IPv6 and other non-IPv4 addresses are skipped, so the search moves on to
                        // the next address.
                        if (!InetAddressUtils.isIPv4Address(ipv4 = inetAddress
                                .getHostAddress()))
                            continue;
                        IP = inetAddress.getHostAddress().toString();

                        return ipv4;
                    }
                }
            }
        } catch (Exception ex) {
            Log.e("IP Address", ex.toString());
        }
        return null;
    }
}
