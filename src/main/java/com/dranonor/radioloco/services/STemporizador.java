/*
 * An Android service that runs a one-second fixed-rate timer and, on each tick, drives periodic
 * work from state shared in the RLPlus application object. Each tick may prompt a signal refresh,
 * close a timed dialog, send a GPS keep-alive at a rate set by the unit's state, request a
 * reconnect, count down the accepted-service timer, advance a per-city waiting meter, and resend
 * acceptance, arrival and finish events until flags change. Every outgoing message is a broadcast
 * with a "CMD" extra and an action string. Counters live partly in fields here and partly in
 * appState, so code elsewhere that resets those appState values also shifts these timings.
 */
package com.dranonor.radioloco.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.IBinder;
import android.util.Log;

import com.dranonor.radioloco.C;
import com.dranonor.radioloco.EstadosUnidad;
import com.dranonor.radioloco.MI;
import com.dranonor.radioloco.RLPlus;

import java.util.Timer;
import java.util.TimerTask;

public class STemporizador extends Service {

    /**
     * Seconds part of the accepted-service countdown. It starts at 59 and goes back to 59 whenever
     * the unit leaves SERVICIO_ACEPTADO.
     */
    private int segundos = 59;
    private RLPlus appState;
    private Intent i;

    /**
     * Ticks since the last signal broadcast.
     */
    private int contsenal;
    private int pinunidad;
    private int CodigoCiudad;
    /**
     * Ticks counted while appState's dialog-timeout flag is 1.
     */
    private int contDialogService;

    private Context context;

    /**
     * Ticks since the last acceptance resend.
     */
    private int contAceptacion;

    private String TAG = "RLPlusSTempo";
    /**
     * contHR counts ticks between arrival (HR) resends, ContEnvioHr counts how many were sent, and
     * contFin counts ticks between finish resends.
     */
    private int contHR;
    private int contFin;
    private int ContEnvioHr;
    /**
     * Keep-alive threshold in ticks, chosen again on every tick from the unit state.
     */
    private int TiempoF;
    private int pruebas;
    private int prueba;
    private int reporteTiempo;
    /**
     * The Timer's single background thread runs every tick, so Temporizador runs off the main
     * thread. It is cancelled in onDestroy.
     */
    private Timer timer = new Timer();

    /**
     * Returning null means the service can only be started, not bound.
     */
    @Override
    public IBinder onBind(Intent arg0) {

        return null;
    }

    @Override
    public void onCreate() {

        Log.i(TAG, "Se Inicializa OnCreate.......: ");
        super.onCreate();

        // The timer starts once per creation of the service instance.
        startService();

    }

    /**
     * context and appState are set before scheduling because the first tick runs at once (delay 0)
     * and dereferences both.
     */
    private void startService() {
        context = getApplicationContext();
        appState = ((RLPlus) getApplicationContext());
        // inicia el temporizador de 1 segundo
        timer.scheduleAtFixedRate(new mainTask(), 0, 1000);

    }

    /**
     * Runs once per second on the timer thread. The blocks below are independent checks that run
     * in sequence on every tick.
     */
    private void Temporizador() {
        contsenal++;
        // The check is > 5 after incrementing, so the signal broadcast goes out on every 6th tick.
        if (contsenal > 5) {
            contsenal = 0;
            Intent senal = new Intent();
            senal.putExtra("CMD", C.SENAL);
            senal.setAction("MENU");
            getApplicationContext().sendBroadcast(senal);
        }
        //---------------------- DESBLOQUEA LA PANTALLA COMANDO----------------------

        if (appState.getFlagtiempodialog() == 1) {
            contDialogService++;
            // The strict > means a dialog time of 10 closes the dialog on the 11th tick after the
            // flag was set to 1. Clearing the flag stops further counting.
            if (contDialogService > appState.getTiempodialog()) {
                Log.i(TAG, "MARCOEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEE");
                contDialogService = 0;
                appState.setFlagtiempodialog(0);
                Intent close = new Intent();
                close.putExtra("CMD", C.CLOSE_PROCESSDIALOG);
                close.setAction("MOSSER");
                getApplicationContext().sendBroadcast(close);
            }
        }
        //---------------------- REPORTE DE UNIDADES CUANDO ESTA LIBRE Y OCUPADO----------------------

        appState.setEnviarU(appState.getEnviarU() + 1);
        // The reconnect counter grows on every tick, whatever the unit state.
        appState.setContreconexion(appState.getContreconexion() + 1);
        reporteTiempo++;

        // Example: OCUPADO gives 30, and since the test is > 30 with a reset to 0, a keep-alive
        // goes out every 31 ticks. Accepted or assigned gives 3, so one goes out every 4 ticks.
        if (appState.getEstadoUnidad().equals(EstadosUnidad.OCUPADO)) {
            TiempoF = 30;//30
        } else if (appState.getEstadoUnidad().equals(EstadosUnidad.LIBRE) || appState.getEstadoUnidad().equals(EstadosUnidad.SERVICIO_SIN_TURNO)) {
            TiempoF = 20;//20
        } else if (appState.getEstadoUnidad().equals(EstadosUnidad.SERVICIO_ACEPTADO) || appState.getEstadoUnidad().equals(EstadosUnidad.SERVICIO_ASIGNADO)) {
            TiempoF = 3;//3
        } else {
            TiempoF = 30;
        }

        if (appState.getEnviarU() > TiempoF) {
            appState.setEnviarU(0);
            // The catch keeps a failing send from escaping run(). An exception leaving a TimerTask
            // ends the Timer's thread and stops all later ticks.
            try {
                actualizaGps();
            } catch (Exception e) {
                e.printStackTrace();
                Log.i(TAG, "moduleEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEE");
            }
        }
        //---------------------- RECONEXION A INTERNET---------------------------------
        if (appState.getContreconexion() > 70) {
            appState.setEnviarU(0);
            Log.i(TAG, "module*********************** HACE LA RECONEXIOS ************************");
            appState.setContreconexion(0);
            Intent i = new Intent();
            i.putExtra("CMD", C.RECONNECT);
            i.setAction("COM");
            getApplicationContext().sendBroadcast(i);
        }
        //--------------------- TAXIMETRO EN MODO SERVICIO --------------------------------------------------------------------------
        if (appState.getEstadoUnidad().equals(EstadosUnidad.SERVICIO_ACEPTADO/*ACEPTA EL SERVICIO*/)) {
            // A flag value of 7 freezes the countdown: the stored values are rewritten unchanged,
            // but the display broadcasts still go out.
            if (appState.getFlagService() == 7) {
                segundos = segundos;
                appState.setMinutossservice(appState.getMinutossservice());
                appState.setSegundosservice(segundos);
                MuestarTimeService();
            } else {
                // Example: from 59, after 59 ticks segundos hits 0, is set back to 59, and one
                // minute is taken off. The stored seconds therefore never show 0.
                segundos--;
                if (segundos == 0) {
                    segundos = 59;
                    appState.setMinutossservice(appState.getMinutossservice() - 1);
                }
                appState.setSegundosservice(segundos);
                MuestarTimeService();
            }
        } else {
            // Leaving the accepted state clears the freeze flag and restarts the seconds at 59 for
            // the next service.
            appState.setFlagService(0);
            segundos = 59;
        }

        //---------------------- TAXIMETRO DE ESPERA EN MODO DE ESPERA------------------------------------------------------------------------------------------
        CodigoCiudad = Integer.parseInt(appState.getCodciudad());
        // Runs in every unit state and caps the waiting seconds at the city's limit, clearing them
        // and the metres. City codes not listed are never capped here.
        switch (CodigoCiudad) {
            case 76001:
                if (appState.getSegundos() >= 50) {
                    appState.setSegundos(0);
                    appState.setMetrosRecorridos(0);
                }
                break;
            case 5001:
                if (appState.getSegundos() >= 60) {
                    appState.setSegundos(0);
                    appState.setMetrosRecorridos(0);
                }
                break;
            case 17001:
                if (appState.getSegundos() >= 60) {
                    appState.setSegundos(0);
                    appState.setMetrosRecorridos(0);
                }
                break;
            case 54001:
                if (appState.getSegundos() >= 60) {
                    appState.setSegundos(0);
                    appState.setMetrosRecorridos(0);
                }
                break;
            case 55:
                if (appState.getSegundos() >= 45) {
                    appState.setSegundos(0);
                    appState.setMetrosRecorridos(0);
                }
                break;
            case 11001:
                if (appState.getSegundos() >= 30) {
                    appState.setSegundos(0);
                    appState.setMetrosRecorridos(0);
                }
                break;

        }

        // The waiting meter only advances in these three states and only while the taximeter is
        // active. Example for 11001: the limit is 30, the seconds count 1 to 30, and at exactly 30
        // ReporteUnidades adds a unit and zeroes them. Any value already past the limit was
        // cleared by the switch above.
        if (appState.getEstadoUnidad().equals(EstadosUnidad.OCUPADO) || appState.getEstadoUnidad().equals(EstadosUnidad.SANCIONADO) || appState.getEstadoUnidad().equals(EstadosUnidad.FIN_SERVICIO)) {
            CodigoCiudad = Integer.parseInt(appState.getCodciudad());
            switch (CodigoCiudad) {
                case 76001:
                    appState.setTiempoEsperaTax(50);
                    if (appState.isTaximetroAct()) {
                        appState.setSegundos(appState.getSegundos() + 1);
                        MuestarProgressBar();
                        if (appState.getSegundos() == appState.getTiempoEsperaTax()) {
                            ReporteUnidades();
                        }
                    }
                    break;
                case 5001:
                    appState.setTiempoEsperaTax(60);
                    if (appState.isTaximetroAct()) {
                        appState.setSegundos(appState.getSegundos() + 1);
                        MuestarProgressBar();
                        if (appState.getSegundos() == appState.getTiempoEsperaTax()) {
                            ReporteUnidades();
                        }
                    }
                    break;
                case 17001:
                    appState.setTiempoEsperaTax(60);
                    if (appState.isTaximetroAct()) {
                        appState.setSegundos(appState.getSegundos() + 1);
                        MuestarProgressBar();
                        if (appState.getSegundos() == appState.getTiempoEsperaTax()) {
                            ReporteUnidades();
                        }
                    }
                    break;
                case 54001:
                    appState.setTiempoEsperaTax(60);
                    if (appState.isTaximetroAct()) {
                        appState.setSegundos(appState.getSegundos() + 1);
                        MuestarProgressBar();
                        if (appState.getSegundos() == appState.getTiempoEsperaTax()) {
                            ReporteUnidades();
                        }
                    }
                    break;
                case 55:
                    appState.setTiempoEsperaTax(45);
                    if (appState.isTaximetroAct()) {
                        appState.setSegundos(appState.getSegundos() + 1);
                        MuestarProgressBar();
                        if (appState.getSegundos() == appState.getTiempoEsperaTax()) {
                            ReporteUnidades();
                        }
                    }
                    break;
                case 11001:
                    appState.setTiempoEsperaTax(30);
                    if (appState.isTaximetroAct()) {
                        appState.setSegundos(appState.getSegundos() + 1);
                        MuestarProgressBar();
                        if (appState.getSegundos() == appState.getTiempoEsperaTax()) {
                            ReporteUnidades();
                        }
                    }
                    break;
            }
        }

        /// ENVIO DE ACEPTACIONES
        if (appState.getEstadoUnidad().equals(EstadosUnidad.SERVICIO_ACEPTADO) || appState.getEstadoUnidad().equals(EstadosUnidad.SERVICIO_ASIGNADO)) {
            // A flag value of 7 stops the resends, and an id of 0 means there is no service to
            // accept.
            if (appState.getFlagAceptacionServicio() != 7 && appState.getIdServicio() != 0) {
                contAceptacion++;
                // With >= 5 and a reset to 0, the acceptance event is rebroadcast every 5 ticks
                // while the flag stays unset.
                if (contAceptacion >= 5) {
                    if (appState.getServiZonas() != 1 && !appState.getEstadoUnidad().equals(EstadosUnidad.FIN_SERVICIO)) {
                        Log.i(TAG, "111111111111111111111111111111111111111111111111111");
                        contAceptacion = 0;
                        Intent acepta = new Intent();
                        acepta.putExtra("CMD", "INTERNO");
                        acepta.putExtra("EVENT", MI.ACEPTAR_SERVICIO.name());
                        acepta.setAction("CONTROLLER");
                        context.sendBroadcast(acepta);
                    }
                }
            }
        } else if (!appState.getEstadoUnidad().equals(EstadosUnidad.FIN_SERVICIO)) {
            contAceptacion = 0;
            appState.setFlagAceptacionServicio(0);
        }

        ///ENVIO DE LLEGADAS Y RECHAZOS
        if (appState.getEstadoUnidad().equals(EstadosUnidad.OCUPADO)) {
            if (appState.getFlagSendHr() == 3) {// getFlagSendHrConfirm 7: ya se confirmó; getFlagSendHr 3: continua enviando el hr
                contHR++;
                Log.i(TAG, "++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++ MARCO    " + contHR + "  !!!   " + appState.getFlagSendHrConfirm());
                if (appState.getFlagSendHrConfirm() != 7) {
                    // The cap is checked before sending and ContEnvioHr grows after each send.
                    // After the 6th HR broadcast the next tick marks it confirmed and clears the
                    // send flag, so at most 6 go out, about 5 ticks apart.
                    if (ContEnvioHr > 5) {
                        appState.setFlagSendHrConfirm(7);
                        appState.setFlagSendHr(0);
                        ContEnvioHr = 0;
                    }
                    if (contHR >= 5) {
                        contHR = 0;
                        Intent acepta = new Intent();
                        acepta.putExtra("CMD", "INTERNO");
                        acepta.putExtra("EVENT", MI.HR_VERDADERO.name());
                        acepta.setAction("CONTROLLER");
                        context.sendBroadcast(acepta);
                        ContEnvioHr++;
                    }
                }
            } else {
                // While OCUPADO, any send-flag value other than 3 clears both counters and both HR
                // flags.
                contHR = 0;
                ContEnvioHr = 0;
                appState.setFlagSendHrConfirm(0);
                appState.setFlagSendHr(0);
            }
        }


        // Enviar varias veces el mensaje de finalizacion
        if (appState.getEstadoUnidad().equals(EstadosUnidad.FIN_SERVICIO)) {
            if (appState.getFlagSendFin() == 3) {
                contFin++;
                Log.i(TAG, "++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++ MARCO    " + contFin + "  !!!   " + appState.getFlagSendFin());
                // The finish event repeats every 5 ticks with no cap until the flag is no longer
                // 3.
                if (contFin >= 5) {
                    contFin = 0;
                    Intent acepta = new Intent();
                    acepta.putExtra("CMD", "INTERNO");
                    acepta.putExtra("EVENT", MI.FINALIZA_SERVICIO.name());
                    acepta.setAction("CONTROLLER");
                    context.sendBroadcast(acepta);
                }
            } else {
                // In FIN_SERVICIO any other flag value clears the counter and stores 0 as the
                // flag.
                contFin = 0;
                appState.setFlagSendFin(0);
            }
        }

    }

    // ----------------------------------------------------------------------------------------------------------------------------
    private class mainTask extends TimerTask {
        /**
         * Adapts Timer's callback to Temporizador.
         */
        @Override
        public void run() {
            Temporizador();
        }
    }

    //----------------------Send actualizacion gps al servidor---------------------------------------------------------------------------------------
    public void actualizaGps() {
        try {
            PackageInfo pinfo = null;
            int localVersion = 0;
            String KeepAlive;
            // Seeds the device frame from the GPS frame the first time it is null. The keep-alive
            // itself always uses the GPS frame.
            if (appState.getTramaGPSdevice() == null) {
                appState.setTramaGPSdevice(appState.getTramaGPS());
            }
            pinfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            localVersion = pinfo.versionCode;
            KeepAlive = "{" + appState.getPin() + "f" + '|' + localVersion + '|' + appState.getTramaGPS() + "}";
            Intent keep = new Intent();
            keep.putExtra("CMD", C.SEND);
            keep.putExtra("DATA", KeepAlive);
            keep.setAction("COM");
            getApplicationContext().sendBroadcast(keep);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // ---------------------------------------------------------------------------------------------------------------------------------------------------------
    private void MuestarTimeService() {
        // The intents carry only the command. The seconds were stored in appState just before each
        // call, for the "MENU" and "DIRSERVI" receivers.
        Intent time3 = new Intent();
        time3.putExtra("CMD", C.TIEMPO_SERVICIO);
        time3.setAction("MENU");
        getApplicationContext().sendBroadcast(time3);

        Intent time4 = new Intent();
        time4.putExtra("CMD", C.CRONOMETRO);
        time4.setAction("DIRSERVI");
        getApplicationContext().sendBroadcast(time4);
    }

    // --------------------------------------------------------------------------------------------------------------------------------------------
    private void MuestarProgressBar() {
        appState.setSegundos(appState.getSegundos());
        // Sends the same "TAX" command 1 used by ReporteUnidades.
        Intent unid = new Intent();
        unid.putExtra("CMD", 1);
        unid.setAction("TAX");
        getApplicationContext().sendBroadcast(unid);

    }

    // --------------------------------------------------------------------------------------------------------------------------------------------
    private void ReporteUnidades() {
        // segundos is used as scratch space here: it is loaded from contax, incremented, and
        // written back. Example: contax 4 becomes 5.
        appState.setSegundos(appState.getContax());
        appState.setSegundos(appState.getSegundos() + 1);
        Log.i(TAG, "Entra a sumar unidaddes +++++++");
        appState.setContax(appState.getSegundos());
        // Clearing seconds, distance and metres starts the next waiting unit from zero.
        appState.setSegundos(0);
        appState.setDistancia(0);
        appState.setMetrosRecorridos(0);
        Intent unid = new Intent();
        unid.putExtra("CMD", 1);
        unid.setAction("TAX");
        getApplicationContext().sendBroadcast(unid);
    }

    //-----------------------------CANCELA EL TIMER---------------------------------------------------------------------------------------------
    @Override
    public void onDestroy() {
        Log.i(TAG, "Se Cancela el Timer.......: ");
        super.onDestroy();
        // Cancelling stops further ticks. A tick that is already running still finishes.
        timer.cancel();
    }

}
