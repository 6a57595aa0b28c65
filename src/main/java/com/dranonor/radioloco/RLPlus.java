/*
 * Holds the app's process-wide shared state as one Android Application object that any screen or
 * service can reach. Most values are plain in-memory fields behind getters and setters. Others are
 * mirrored into the default SharedPreferences: their setters write the key, commit it, and then
 * update the field. Their getters either reread the key on every call or reload it only while the
 * field still holds a sentinel. onCreate must have set up prefs and editor before any persisted
 * accessor runs. getTracker separately builds Google Analytics trackers on first request and
 * caches one per TrackerName.
 */
package com.dranonor.radioloco;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Chronometer;

import com.dranonor.tablet.R;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.text.SimpleDateFormat;
import java.util.HashMap;

/**
 * Single shared instance for the whole process. Fields without a stored key start at Java defaults
 * (0, false, null) or their initializer in every new process, while stored keys survive restarts.
 */
public class RLPlus extends Application {

	/**
	 * Used as the log tag when onCreate fails.
	 */
	protected String appName = "RLPlus";
	/**
	 * Prefixed to the exception message in the onCreate error log.
	 */
	protected String module = "RLPlus";

	/**
	 * Set once in onCreate and used by every getter that reads a stored key; stays null if
	 * onCreate's setup throws.
	 */
	private SharedPreferences prefs;
	/**
	 * One editor shared by all setters; each setter commits right after its put, so nothing is
	 * left pending between calls.
	 */
	private SharedPreferences.Editor editor;

	private Location location;
	private EstadosUnidad estadoUnidad;
	/**
	 * "0" is the not-loaded sentinel that makes getCodciudad go to prefs.
	 */
	private String codciudad="0";
	private boolean socketConnected = false;
	/**
	 * "0" is the not-loaded sentinel that makes getPin go to prefs.
	 */
	private String pin = "0";
	/**
	 * 0 means not yet loaded; getReConnectInterval fills it from prefs.
	 */
	private int reConnectInterval = 0;
	/**
	 * 0 means not yet loaded; getNetworkTimeout fills it from prefs.
	 */
	private int networkTimeout = 0;
	private String lastMessageSent;
	private String lastMessageReceived;
	/**
	 * Timestamp supplied by the caller through setLastRX; nothing here updates it on its own.
	 */
	private long lastRX = 0;
	private String tipoServicio = "";
	private long idServicio = 0;
	private int claveServicio = 0;
	private int tiempoServicio = 0;
	private long idServicioDevuelto = 0;
	private int numeroVale = 0;
	private String destinoMensaje = "";
	private String textoMensaje = "";
	private boolean turnoConfirmado = false;
	/**
	 * Null until a caller sets it, and held only in memory.
	 */
	private Location ubicacionEnturnado = null;
	private String direccionServicio;
	private String nombreUsuario;
	private String DirServicioAux;

	/**
	 * In-memory value returned by getImei; setImei also stores it, but nothing here reads the
	 * stored key back.
	 */
	private String imei = "0";
	private long baseCronometro;
	private int intentosClave;
	private int Flagsenal;
	private int flagLogOut;
	private int Flagsaludo;
	private int flagEscucha;
	private int flagNoasignar;
	private String totalcarrera;
	private String tramaGPSdevice;
	private int metrosRecorridos;
	private int distancia;
	private long NumberCall;
	private int estaenmapa;
	private String ServiPostulado;
	private String estaenmenu;
	private int tamservpost;
	private String Pais;
	private String Ciudad;
	private String CodigoModipay;
	private double SaldoCupo;

	// Device Version
	private int deviceVersion;

	private boolean taximetroAct;
	private int contax;
	private int valorCarrera;
	private int tiempoEsperaTax;
	private int segundos;
	private int metros;

	private boolean alfrente;
	private int flagtaximetro;

	private String ServiceLat;
	private String ServiceLon;
	private String nombreenTax;
	private int NombreUsuarioTax;
	private String mensajepantalla;
	private int flagGps;
	private int flagService;

	private int segundosservice;
	private int minutossservice;
	private int flagreconexion;
	private int flagupdateApp;
	private int leerServicio;
	private int flagdistanciaPos;
	/**
	 * Full-precision distance; only a truncated int copy goes to prefs.
	 */
	private double DistanciaService;

	private String actualizacion;
	private String flagactualizacion;
	private int contSerPico;
	private int modovisualizar;

	// Servicios en Pantalla
	private String Serviceone;
	private String Servicetwo;
	private String Servicethree;
	private String Servicefour;
	private String Servicefive;
	private String Servicesix;

	private long idServicio1;
	private long idServicio2;
	private long idServicio3;
	private long idServicio4;
	private long idServicio5;
	private long idServicio6;

	private int contadorservice; // Contador para mostrar servicios en pantalla
	private int codError;
	private int appmovil;
	private String cedula;
	private String nombreConductor;
	private String Enturnado;

	private int flagfinservicio;
	private int flagDistanciaManizales;
	private int ServiZonas;

	// Valor Vales
	private int ValeEfectivo;
	private int flagPantalla1;
	private int flagPantalla2;
	private int flagPantalla3;
	private int flagPantalla4;

	private int flagPantalla5;
	private int flagPantalla6;

	private String Barrio;
	private String ServicioSave;

	private int flagRecorrido;
	private int ModoPago;

	private String indicadorllamada;

	private int estadoVarios;

	private int contreconexion;
	private int enviarU;
	private String pruebaBarrio;
	/**
	 * Reference to a UI Chronometer held at application scope; null until setServcronometro is
	 * called.
	 */
	private Chronometer servcronometro;

	private int flagcolortax;

	private int estadocentral;
	private int subestadocentral;

	private int flagAceptacionServicio;
	private int TimeAcepta;

	private int inicioEnturnado;

	private String reconexionflag;

	private int flagEnturnado=0;
	private int btnEnturnado;
	private int flagdialoginicio=0;
	private int flagcuadros=0;
	private int flagicono=0;
	private int flagtiempodialog=0;
	private int flagcontDialogService;
	private boolean initialized;
	private int tiposervicio;
	private int flagzona;
	private int flagpostulado;

	private int tiempodialog;

	/**
	 * Analytics property id used only when getTracker builds APP_TRACKER.
	 */
	private static final String PROPERTY_ID = "UA-00000000-0";

	private String CorreoElectronico;
	private int rtaVale;
	private int sendHrFalso;
	private int flagSendFin;

	public static int GENERAL_TRACKER = 0;

	/**
	 * Chooses which configuration getTracker uses to build a new tracker.
	 */
	public enum TrackerName {
		APP_TRACKER,
		GLOBAL_TRACKER,
		ECOMMERCE_TRACKER,
	}

	/**
	 * Cache filled by getTracker, at most one tracker per TrackerName.
	 */
	public HashMap<TrackerName, Tracker> mTrackers = new HashMap<>();

	/**
	 * Synchronized so that two threads asking for the same name at once cannot both create a
	 * tracker and overwrite each other's map entry.
	 */
	synchronized public Tracker getTracker(TrackerName nombreTracker) {
		if (!mTrackers.containsKey(nombreTracker)) {

			GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
			// APP_TRACKER is built from the property id, GLOBAL_TRACKER from the global_tracker
			// XML resource, and any other value (ECOMMERCE_TRACKER) from the ecommerce_tracker XML
			// resource.
			Tracker tracker = (nombreTracker == TrackerName.APP_TRACKER) ? analytics
			.newTracker(PROPERTY_ID)
					: ((nombreTracker == TrackerName.GLOBAL_TRACKER) ? analytics
			.newTracker(R.xml.global_tracker)
					: analytics.newTracker(R.xml.ecommerce_tracker));
			mTrackers.put(nombreTracker, tracker);

		}
		// Later calls with the same name return the cached tracker without touching
		// GoogleAnalytics.
		return mTrackers.get(nombreTracker);
	}

	// configuracion
	private String host;
	private String port;

	/**
	 * Prepares the preference store before any persisted accessor can be used. If this throws, the
	 * error is only logged, and prefs and editor stay null for the rest of the process.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		try {
			// Uses the base context because the preference store is keyed by the application
			// context.
			Context ctx = getBaseContext();
			prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
			// A single editor is kept; SharedPreferences edits are applied only when commit is
			// called.
			editor = prefs.edit();
		} catch (Exception e) {
			Log.e(appName, module + e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * This location is what getTramaGPS formats; locationTax is a separate value.
	 */
	public Location getLocation() {
		return location;
	}

	public void setLocation(Location location) {
		this.location = location;
	}

	/**
	 * In-memory flag that starts false in each process and is changed only through
	 * setSocketConnected.
	 */
	public boolean isSocketConnected() {
		return socketConnected;
	}

	public void setSocketConnected(boolean socketConnected) {
		this.socketConnected = socketConnected;
	}

	/**
	 * Stores the pin first and then caches it, so getPin returns the new value without reading
	 * prefs. The boolean result of commit is ignored.
	 */
	public void setPin(String _pin) {
		editor.putString("pin", _pin);
		editor.commit();
		this.pin = _pin;
	}

	public String getPin() {
		// Goes to prefs only while the field holds "0" or "105020". Example: in a fresh process
		// the field is "0"; if the stored pin is "4711", that value is cached and later calls skip
		// prefs. If nothing is stored, "0" comes back and the next call reads prefs again.
		if (pin.equals("0")||pin.equals("105020")) {
			this.pin = prefs.getString("pin", "0");
		}
		return pin;
	}

	/**
	 * A stored 0 is indistinguishable from "not loaded", so getReConnectInterval will reread the
	 * key on every call after setting 0.
	 */
	public void setReConnectInterval(int reConnectInterval) {
		editor.putInt("reConnectInterval", reConnectInterval);
		editor.commit();
		this.reConnectInterval = reConnectInterval;

	}

	public int getReConnectInterval() {
		// Lazy load with a default of 10000. Example: a first call with nothing stored returns
		// 10000, caches it, and later calls return the field directly.
		if (reConnectInterval == 0) {
			this.reConnectInterval = prefs.getInt("reConnectInterval", 10000);
		}
		return reConnectInterval;
	}

	/**
	 * Same write-through pattern as setReConnectInterval, under key networkTimeout.
	 */
	public void setNetworkTimeout(int networkTimeout) {
		editor.putInt("networkTimeout", networkTimeout);
		editor.commit();
		this.networkTimeout = networkTimeout;

	}

	public int getNetworkTimeout() {
		// Lazy load with a default of 60000; a stored value of 0 keeps triggering a reread.
		if (networkTimeout == 0) {
			this.networkTimeout = prefs.getInt("networkTimeout", 60000);
		}

		return networkTimeout;
	}

	/**
	 * Builds a tilde-separated string of latitude, longitude, altitude, speed, accuracy and fix
	 * time. With no location it returns the fixed placeholder below, which does not follow the
	 * tilde layout.
	 */
	public String getTramaGPS() {

		String gps = "0000.0000N00000.0000W0000.0000.0000000000000";

		if (location != null) {

			// The time uses the pattern day, month, two-digit year, hour, minute, second, in the
			// device's default time zone. A new formatter is made per call because
			// SimpleDateFormat is not thread-safe.
			SimpleDateFormat sdf = new SimpleDateFormat("ddMMyyHHmmss");
			String fecha = sdf.format(location.getTime());

			// The numbers come from Java's default double and float to String conversion. Example:
			// a latitude of 0.0005 prints as "5.0E-4", so a parser must accept exponent notation.
			gps = location.getLatitude() + "~"
					+ location.getLongitude() + "~"
					+ location.getAltitude() + "~"
					+ location.getSpeed() + "~"
					+ location.getAccuracy() + "~" + fecha;
		}

		return gps;

	}

	/**
	 * Rereads the stored constant name on every call, falling back to "OCUPADO". Enum valueOf
	 * throws IllegalArgumentException if the stored string matches no EstadosUnidad constant.
	 */
	public EstadosUnidad getEstadoUnidad() {

		String valor = prefs.getString("estadoUnidad", "OCUPADO");
		estadoUnidad = EstadosUnidad.valueOf(valor);
		return estadoUnidad;
	}

	/**
	 * Persists the constant's name() so that getEstadoUnidad can map it back with valueOf; a null
	 * argument throws before anything is stored.
	 */
	public void setEstadoUnidad(EstadosUnidad estadoUnidad) {
		editor.putString("estadoUnidad", estadoUnidad.name());
		editor.commit();
		this.estadoUnidad = estadoUnidad;
	}

	public String getLastMessageSent() {
		return lastMessageSent;
	}

	public void setLastMessageSent(String lastMessageSent) {
		this.lastMessageSent = lastMessageSent;
	}

	public String getLastMessageReceived() {
		return lastMessageReceived;
	}

	public void setLastMessageReceived(String lastMessageReceived) {
		this.lastMessageReceived = lastMessageReceived;
	}

	/**
	 * Milliseconds value chosen by the caller; it is only read back through getLastRX.
	 */
	public void setLastRX(long milis) {
		lastRX = milis;
	}

	public long getLastRX() {
		return lastRX;
	}

	public long getIdServicio() {
		return idServicio;
	}

	public void setIdServicio(long idServicio) {
		this.idServicio = idServicio;
	}

	public int getClaveServicio() {
		return claveServicio;
	}

	public void setClaveServicio(int claveServicio) {
		this.claveServicio = claveServicio;
	}

	public String getDireccionServicio() {
		return direccionServicio;
	}

	public void setDireccionServicio(String direccionServicio) {
		this.direccionServicio = direccionServicio;
	}

	public String getNombreUsuario() {
		return nombreUsuario;
	}

	public void setNombreUsuario(String nombreUsuario) {
		this.nombreUsuario = nombreUsuario;
	}

	public int getTiempoServicio() {
		return tiempoServicio;
	}

	public void setTiempoServicio(int tiempoServicio) {
		this.tiempoServicio = tiempoServicio;
	}

	public long getIdServicioDevuelto() {
		return idServicioDevuelto;
	}

	public void setIdServicioDevuelto(long idServicioDevuelto) {
		this.idServicioDevuelto = idServicioDevuelto;
	}

	public String getTipoServicio() {
		return tipoServicio;
	}

	public void setTipoServicio(String tipoServicio) {

		this.tipoServicio = tipoServicio;
	}

	public int getNumeroVale() {
		return numeroVale;
	}

	public void setNumeroVale(int numeroVale) {
		this.numeroVale = numeroVale;
	}

	public Location getUbicacionEnturnado() {
		return ubicacionEnturnado;
	}

	public void setUbicacionEnturnado(Location ubicacionEnturnado) {
		this.ubicacionEnturnado = ubicacionEnturnado;
	}

	public boolean isTurnoConfirmado() {
		return turnoConfirmado;
	}

	public void setTurnoConfirmado(boolean turnoConfirmado) {
		this.turnoConfirmado = turnoConfirmado;
	}

	public String getDestinoMensaje() {
		return destinoMensaje;
	}

	public void setDestinoMensaje(String destinoMensaje) {
		this.destinoMensaje = destinoMensaje;
	}

	public String getTextoMensaje() {
		return textoMensaje;
	}

	public void setTextoMensaje(String textoMensaje) {
		this.textoMensaje = textoMensaje;
	}

	/**
	 * Reads prefs on every call and falls back to a built-in default host, so a value set by
	 * setHost survives restarts.
	 */
	public String getHost() {
		host = prefs.getString("host", "203.0.113.10");
		return host;
	}

	public void setHost(String _host) {
		editor.putString("host", _host);
		editor.commit();
		host = _host;
	}

	/**
	 * The port is kept as a String with a default of "11005", so callers must parse it themselves.
	 */
	public String getPort() {
		port = prefs.getString("port", "11005");
		return port;
	}

	public void setPort(String _port) {
		editor.putString("port", _port);
		editor.commit();
		port = _port;
	}

	// configuraciones app
	// Configuracion Taximetro
	public long getBaseCronometro() {
		baseCronometro = prefs.getLong("baseCronometro", 0);
		return baseCronometro;
	}

	public void setBaseCronometro(long _baseCronometro) {
		editor.putLong("baseCronometro", _baseCronometro);
		editor.commit();
		baseCronometro = _baseCronometro;
	}

	/**
	 * Persisted counter that defaults to 0 and is reread on every call.
	 */
	public int getIntentosClave() {
		intentosClave = prefs.getInt("intentosClave", 0);
		return intentosClave;
	}

	public void setIntentosClave(int _intentosClave) {
		editor.putInt("intentosClave", _intentosClave);
		editor.commit();
		intentosClave = _intentosClave;
	}

	/**
	 * Persisted flag that defaults to false and is reread on every call.
	 */
	public boolean isAlfrente() {
		alfrente = prefs.getBoolean("alfrente", false);
		return alfrente;
	}

	public void setAlfrente(boolean _alfrente) {
		editor.putBoolean("alfrente", _alfrente);
		editor.commit();
		alfrente = _alfrente;
	}

	/**
	 * Persisted value that defaults to 25 when never set.
	 */
	public int getContax() {
		contax = prefs.getInt("contax", 25);
		return contax;
	}

	public void setContax(int _contax) {
		editor.putInt("contax", _contax);
		editor.commit();
		contax = _contax;
	}

	/**
	 * Persisted flag that defaults to false when never set.
	 */
	public boolean isTaximetroAct() {
		taximetroAct = prefs.getBoolean("taximetroAct", false);
		return taximetroAct;
	}

	public void setTaximetroAct(boolean _taximetroAct) {
		editor.putBoolean("taximetroAct", _taximetroAct);
		editor.commit();
		taximetroAct = _taximetroAct;
	}

	/**
	 * Persisted value that defaults to 3500 when never set.
	 */
	public int getValorCarrera() {
		valorCarrera = prefs.getInt("valorCarrera", 3500);
		return valorCarrera;
	}

	public void setValorCarrera(int _valorCarrera) {
		editor.putInt("valorCarrera", _valorCarrera);
		editor.commit();
		valorCarrera = _valorCarrera;
	}

	/**
	 * Persisted value that defaults to 30 when never set.
	 */
	public int getTiempoEsperaTax() {
		tiempoEsperaTax = prefs.getInt("tiempoEsperaTax", 30);
		return tiempoEsperaTax;
	}

	public void setTiempoEsperaTax(int _tiempoEsperaTax) {
		editor.putInt("tiempoEsperaTax", _tiempoEsperaTax);
		editor.commit();
		tiempoEsperaTax = _tiempoEsperaTax;
	}

	/**
	 * Returns only the in-memory field, not the stored "segundos" key, so a new process sees 0
	 * until setSegundos runs.
	 */
	public int getSegundos() {
		return segundos;
	}

	public void setSegundos(int _segundos) {
		editor.putInt("segundos", _segundos);
		editor.commit();
		segundos = _segundos;
	}

	/**
	 * Returns only the in-memory field, not the stored "metros" key, so it starts at 0 in a new
	 * process.
	 */
	public int getMetros() {
		return metros;
	}

	public void setMetros(int _metros) {
		editor.putInt("metros", _metros);
		editor.commit();
		metros = _metros;
	}

	/**
	 * Returns only the in-memory field, not the stored "flagtaximetro" key, so it starts at 0 in a
	 * new process.
	 */
	public int getFlagtaximetro() {
		return flagtaximetro;
	}

	public void setFlagtaximetro(int _flagtaximetro) {
		editor.putInt("flagtaximetro", _flagtaximetro);
		editor.commit();
		flagtaximetro = _flagtaximetro;
	}

	/**
	 * Kept as text and held in memory only; it is null until set.
	 */
	public String getServiceLat() {
		return ServiceLat;
	}

	public void setServiceLat(String _ServiceLat) {
		ServiceLat = _ServiceLat;
	}

	public String getServiceLon() {
		return ServiceLon;
	}

	public void setServiceLon(String _ServiceLon) {
		ServiceLon = _ServiceLon;
	}

	/**
	 * Returns the same Chronometer instance that was handed to the setter, or null if none was
	 * set.
	 */
	public Chronometer getServcronometro() {
		return servcronometro;
	}

	public void setServcronometro(Chronometer _servcronometro) {
		this.servcronometro = _servcronometro;
	}

	public String getMensajepantalla() {
		return mensajepantalla;
	}

	public void setMensajepantalla(String _mensajepantalla) {
		mensajepantalla = _mensajepantalla;
	}

	/**
	 * Returns the in-memory value, which is "0" in a new process until setImei is called.
	 */
	public String getImei() {
		return imei;
	}

	public void setImei(String _imei) {
		editor.putString("imei", _imei);
		editor.commit();
		imei = _imei;
	}

	/**
	 * Rereads the key on every call, with a default of 0.
	 */
	public int getFlagGps() {
		flagGps = prefs.getInt("flagGps", 0);
		return flagGps;
	}

	public void setFlagGps(int _flagGps) {
		editor.putInt("flagGps", _flagGps);
		editor.commit();
		flagGps = _flagGps;
	}

	/**
	 * Persisted value that defaults to 0 and is reread on every call.
	 */
	public int getSegundosservice() {
		segundosservice = prefs.getInt("segundosservice", 0);
		return segundosservice;
	}

	public void setSegundosservice(int _segundosservice) {
		editor.putInt("segundosservice", _segundosservice);
		editor.commit();
		segundosservice = _segundosservice;
	}

	/**
	 * Persisted value that defaults to 0 and is reread on every call.
	 */
	public int getMinutossservice() {
		minutossservice = prefs.getInt("minutossservice", 0);
		return minutossservice;
	}

	public void setMinutossservice(int _minutossservice) {
		editor.putInt("minutossservice", _minutossservice);
		editor.commit();
		minutossservice = _minutossservice;
	}

	/**
	 * Int flag held in memory only; it is separate from the persisted String reconexionflag.
	 */
	public int getFlagreconexion() {
		return flagreconexion;
	}

	public void setFlagreconexion(int flagreconexion) {
		this.flagreconexion = flagreconexion;
	}

	// reconexionflag
	public String getReconexionflag() {
		reconexionflag = prefs.getString("reconexionflag", "Deshabilitado");
		return reconexionflag;
	}

	public void setReconexionflag(String _reconexionflag) {
		editor.putString("reconexionflag", _reconexionflag);
		editor.commit();
		reconexionflag = _reconexionflag;
	}

	/**
	 * Returns only the in-memory field, not the stored "timeAcepta" key, so it starts at 0 in a
	 * new process.
	 */
	public int getTimeAcepta() {
		return TimeAcepta;
	}

	public void setTimeAcepta(int _timeAcepta) {
		editor.putInt("timeAcepta", _timeAcepta);
		editor.commit();
		TimeAcepta = _timeAcepta;
	}

	public int getFlagService() {
		flagService = prefs.getInt("flagService", 0);
		return flagService;
	}

	public void setFlagService(int _flagService) {
		editor.putInt("flagService", _flagService);
		editor.commit();
		flagService = _flagService;
	}

	/**
	 * Rereads the key on every call, with a default of "Nohay".
	 */
	public String getActualizacion() {
		actualizacion = prefs.getString("actualizacion", "Nohay");
		return actualizacion;
	}

	public void setActualizacion(String _actualizacion) {
		editor.putString("actualizacion", _actualizacion);
		editor.commit();
		actualizacion = _actualizacion;
	}

	/**
	 * Rereads the key on every call, with a default of "mensaje".
	 */
	public String getFlagactualizacion() {
		flagactualizacion = prefs.getString("flagactualizacion", "mensaje");
		return flagactualizacion;
	}

	public void setFlagactualizacion(String _flagactualizacion) {
		editor.putString("flagactualizacion", _flagactualizacion);
		editor.commit();
		flagactualizacion = _flagactualizacion;
	}

	/**
	 * These four doubles are returned at full precision, while their stored keys hold only
	 * truncated ints.
	 */
	private double AuxLatService1;
	private double AuxLatService2;
	private double AuxLonService1;
	private double AuxLonService2;

	public double getAuxLatService1() {
		return AuxLatService1;
	}

	/**
	 * The (int) cast drops the fraction toward zero before storing. Example: 5.0689 is stored as 5
	 * and -75.51 as -75, while the field and getter keep the exact value.
	 */
	public void setAuxLatService1(double d) {
		editor.putInt("auxLatService1", (int) d);
		editor.commit();
		AuxLatService1 = d;
	}

	public double getAuxLatService2() {
		return AuxLatService2;
	}

	/**
	 * Same truncating store as setAuxLatService1, under key auxLatService2.
	 */
	public void setAuxLatService2(double d) {
		editor.putInt("auxLatService2", (int) d);
		editor.commit();
		AuxLatService2 = d;
	}

	public double getAuxLonService1() {
		return AuxLonService1;
	}

	/**
	 * Same truncating store, under key auxLonService1; a longitude of -75.51 is saved as -75.
	 */
	public void setAuxLonService1(double d) {
		editor.putInt("auxLonService1", (int) d);
		editor.commit();
		AuxLonService1 = d;
	}

	public double getAuxLonService2() {
		return AuxLonService2;
	}

	/**
	 * Same truncating store, under key auxLonService2.
	 */
	public void setAuxLonService2(double d) {
		editor.putInt("auxLonService2", (int) d);
		editor.commit();
		AuxLonService2 = d;
	}

	// Tiempo Stop
	private int tiempoStop;

	/**
	 * Returns only the in-memory field, not the stored "tiempoStop" key.
	 */
	public int getTiempoStop() {
		return tiempoStop;
	}

	public void setTiempoStop(int _tiempoStop) {
		editor.putInt("tiempoStop", _tiempoStop);
		editor.commit();
		tiempoStop = _tiempoStop;
	}

	// Distancia Service
	public double getDistanciaService() {
		return DistanciaService;
	}

	/**
	 * Stores the distance truncated to an int. Example: 1234.9 is saved as 1234, while the field
	 * keeps 1234.9.
	 */
	public void setDistanciaService(double _distanciaService) {
		editor.putInt("distanciaService", (int) _distanciaService);
		editor.commit();

		DistanciaService = _distanciaService;
	}

	// Contador Servicios Pico y Placa
	public int getContSerPico() {
		contSerPico = prefs.getInt("contSerPico", 0);
		return contSerPico;
	}

	public void setContSerPico(int _contSerPico) {
		editor.putInt("contSerPico", _contSerPico);
		editor.commit();
		contSerPico = _contSerPico;
	}

	/**
	 * Persisted flag that defaults to 0 and is reread on every call.
	 */
	public int getFlagupdateApp() {
		flagupdateApp = prefs.getInt("flagupdateApp", 0);
		return flagupdateApp;
	}

	public void setFlagupdateApp(int _flagupdateApp) {
		editor.putInt("flagupdateApp", _flagupdateApp);
		editor.commit();
		flagupdateApp = _flagupdateApp;
	}

	// Device Version

	public int getDeviceVersion() {
		deviceVersion = prefs.getInt("deviceVersion", 0);
		return deviceVersion;
	}

	public void setDeviceVersion(int _deviceVersion) {
		editor.putInt("deviceVersion", _deviceVersion);
		editor.commit();
		deviceVersion = _deviceVersion;
	}

	/**
	 * First of six persisted display slots, each defaulting to "Sin Servicio". The matching
	 * idServicio1 to idServicio6 fields are memory only, so after a restart the texts come back
	 * but the ids are 0.
	 */
	public String getServiceone() {
		Serviceone = prefs.getString("Serviceone", "Sin Servicio");
		return Serviceone;
	}

	public void setServiceone(String _serviceone) {
		editor.putString("Serviceone", _serviceone);
		editor.commit();
		Serviceone = _serviceone;
	}

	public String getServicetwo() {
		Servicetwo = prefs.getString("Servicetwo", "Sin Servicio");
		return Servicetwo;
	}

	/**
	 * Same write-through pattern as setServiceone, for the second slot.
	 */
	public void setServicetwo(String _servicetwo) {
		editor.putString("Servicetwo", _servicetwo);
		editor.commit();
		Servicetwo = _servicetwo;
	}

	public String getServicethree() {
		Servicethree = prefs.getString("Servicethree", "Sin Servicio");
		return Servicethree;
	}

	/**
	 * Same write-through pattern, for the third slot.
	 */
	public void setServicethree(String _servicethree) {
		editor.putString("Servicethree", _servicethree);
		editor.commit();
		Servicethree = _servicethree;
	}

	public String getServicefour() {
		Servicefour = prefs.getString("Servicefour", "Sin Servicio");
		return Servicefour;
	}

	/**
	 * Same write-through pattern, for the fourth slot.
	 */
	public void setServicefour(String _servicefour) {
		editor.putString("Servicefour", _servicefour);
		editor.commit();
		Servicefour = _servicefour;
	}

	public String getServicefive() {
		Servicefive = prefs.getString("Servicefive", "Sin Servicio");
		return Servicefive;
	}

	/**
	 * Same write-through pattern, for the fifth slot.
	 */
	public void setServicefive(String _servicefive) {
		editor.putString("Servicefive", _servicefive);
		editor.commit();
		Servicefive = _servicefive;
	}

	public String getServicesix() {
		Servicesix = prefs.getString("Servicesix", "Sin Servicio");
		return Servicesix;
	}

	/**
	 * Same write-through pattern, for the sixth slot.
	 */
	public void setServicesix(String _servicesix) {
		editor.putString("Servicesix", _servicesix);
		editor.commit();
		Servicesix = _servicesix;
	}

	/**
	 * In-memory counter that starts at 0 in every process.
	 */
	public int getContadorservice() {
		return contadorservice;
	}

	public void setContadorservice(int contadorservice) {
		this.contadorservice = contadorservice;
	}

	public int getFlagEnturnado() {
		return flagEnturnado;
	}

	public void setFlagEnturnado(int flagEnturnado) {
		this.flagEnturnado = flagEnturnado;
	}

	public int getBtnEnturnado(){
		return btnEnturnado;
	}

	public void setBtnEnturnado(int btnEnturnado){
		this.btnEnturnado=btnEnturnado;
	}

	public int getLeerServicio() {
		return leerServicio;
	}

	public void setLeerServicio(int leerServicio) {
		this.leerServicio = leerServicio;
	}

	/**
	 * Memory-only id paired with the first persisted slot text.
	 */
	public long getIdServicio1() {
		return idServicio1;
	}

	public void setIdServicio1(long idServicio1) {
		this.idServicio1 = idServicio1;
	}

	public long getIdServicio2() {
		return idServicio2;
	}

	public void setIdServicio2(long idServicio2) {
		this.idServicio2 = idServicio2;
	}

	public long getIdServicio3() {
		return idServicio3;
	}

	public void setIdServicio3(long idServicio3) {
		this.idServicio3 = idServicio3;
	}

	public long getIdServicio6() {
		return idServicio6;
	}

	public void setIdServicio6(long idServicio6) {
		this.idServicio6 = idServicio6;
	}

	public long getIdServicio4() {
		return idServicio4;
	}

	public void setIdServicio4(long idServicio4) {
		this.idServicio4 = idServicio4;
	}

	public long getIdServicio5() {
		return idServicio5;
	}

	public void setIdServicio5(long idServicio5) {
		this.idServicio5 = idServicio5;
	}

	/**
	 * Write-through setter; getCedula rereads the key on every call, so the field assignment only
	 * matters until the next get.
	 */
	public void setCedula(String _cedula) {
		editor.putString("cedula", _cedula);
		editor.commit();
		cedula = _cedula;
	}

	/**
	 * Returns "0" when no value was stored.
	 */
	public String getCedula() {
		cedula = prefs.getString("cedula", "0");
		return cedula;
	}

	/**
	 * Rereads the key on every call, with a default of "Flota Demo".
	 */
	public String getNombreConductor() {

		nombreConductor = prefs.getString("nombreConductor", "Flota Demo");
		return nombreConductor;
	}

	public void setNombreConductor(String _nombreConductor) {
		editor.putString("nombreConductor", _nombreConductor);
		editor.commit();
		nombreConductor = _nombreConductor;
	}

	public int getFlagdialoginicio() {
		return flagdialoginicio;
	}

	public void setFlagdialoginicio(int flagdialoginicio) {
		this.flagdialoginicio = flagdialoginicio;
	}

	/**
	 * The six flagPantalla values are memory only and start at 0 in each process.
	 */
	public int getFlagPantalla1() {
		return flagPantalla1;
	}

	public void setFlagPantalla1(int flagPantalla1) {
		this.flagPantalla1 = flagPantalla1;
	}

	public int getFlagPantalla2() {
		return flagPantalla2;
	}

	public void setFlagPantalla2(int flagPantalla2) {
		this.flagPantalla2 = flagPantalla2;
	}

	public int getFlagPantalla3() {
		return flagPantalla3;
	}

	public void setFlagPantalla3(int flagPantalla3) {
		this.flagPantalla3 = flagPantalla3;
	}

	public int getFlagPantalla6() {
		return flagPantalla6;
	}

	public void setFlagPantalla6(int flagPantalla6) {
		this.flagPantalla6 = flagPantalla6;
	}

	public int getFlagPantalla5() {
		return flagPantalla5;
	}

	public void setFlagPantalla5(int flagPantalla5) {
		this.flagPantalla5 = flagPantalla5;
	}

	public int getFlagPantalla4() {
		return flagPantalla4;
	}

	public void setFlagPantalla4(int flagPantalla4) {
		this.flagPantalla4 = flagPantalla4;
	}

	public int getFlagRecorrido() {
		return flagRecorrido;
	}

	public void setFlagRecorrido(int flagRecorrido) {
		this.flagRecorrido = flagRecorrido;
	}

	public int getCodError() {
		return codError;
	}

	public void setCodError(int codError) {
		this.codError = codError;
	}

	/**
	 * Defaults to a single space rather than an empty string, so an isEmpty check on a never-set
	 * value returns false.
	 */
	public String getEnturnado() {
		Enturnado = prefs.getString("Enturnado", " ");
		return Enturnado;
	}

	public void setEnturnado(String _enturnado) {
		editor.putString("Enturnado", _enturnado);
		editor.commit();
		Enturnado = _enturnado;
	}

	public String getBarrio() {
		return Barrio;
	}

	public void setBarrio(String barrio) {
		this.Barrio = barrio;
	}

	public int getEstadoVarios() {
		return estadoVarios;
	}

	public void setEstadoVarios(int estadoVarios) {
		this.estadoVarios = estadoVarios;
	}

	public int getFlagcontDialogService() {
		return flagcontDialogService;
	}

	public void setFlagcontDialogService(int flagcontDialogService) {
		this.flagcontDialogService = flagcontDialogService;
	}

	public String getIndicadorllamada() {
		return indicadorllamada;
	}

	public void setIndicadorllamada(String indicadorllamada) {
		this.indicadorllamada = indicadorllamada;
	}

	public int getFlagcolortax() {
		return flagcolortax;
	}

	public void setFlagcolortax(int flagcolortax) {
		this.flagcolortax = flagcolortax;
	}

	public String getPruebaBarrio() {
		return pruebaBarrio;
	}

	public void setPruebaBarrio(String pruebaBarrio) {
		this.pruebaBarrio = pruebaBarrio;
	}

	public int getFlagcuadros() {
		return flagcuadros;
	}

	public void setFlagcuadros(int flagcuadros) {
		this.flagcuadros = flagcuadros;
	}

	public int getContreconexion() {
		return contreconexion;
	}

	public void setContreconexion(int contreconexion) {
		this.contreconexion = contreconexion;
	}

	public int getEnviarU() {
		return enviarU;
	}

	public void setEnviarU(int enviarU) {
		this.enviarU = enviarU;
	}

	public int getFlagicono() {
		return flagicono;
	}

	public void setFlagicono(int flagicono) {
		this.flagicono = flagicono;
	}

	/**
	 * Rereads the key on every call, with a default of 10.
	 */
	public int getTiempodialog() {
		tiempodialog = prefs.getInt("tiempodialog", 10);
		return tiempodialog;
	}

	public void setTiempodialog(int _tiempodialog) {
		editor.putInt("tiempodialog", _tiempodialog);
		editor.commit();
		tiempodialog = _tiempodialog;
	}

	public int getFlagtiempodialog() {
		return flagtiempodialog;
	}

	public void setFlagtiempodialog(int flagtiempodialog) {
		this.flagtiempodialog = flagtiempodialog;
	}

	public int getTiposervicio() {
		return tiposervicio;
	}

	public void setTiposervicio(int tiposervicio) {
		this.tiposervicio = tiposervicio;
	}

	public String getServicioSave() {
		return ServicioSave;
	}

	public void setServicioSave(String servicioSave) {
		this.ServicioSave = servicioSave;
	}

	public int getFlagzona() {
		return flagzona;
	}

	public void setFlagzona(int flagzona) {
		this.flagzona = flagzona;
	}

	public int getFlagpostulado() {
		return flagpostulado;
	}

	public void setFlagpostulado(int flagpostulado) {
		this.flagpostulado = flagpostulado;
	}

	public int getFlagdistanciaPos() {
		return flagdistanciaPos;
	}

	public void setFlagdistanciaPos(int flagdistanciaPos) {
		this.flagdistanciaPos = flagdistanciaPos;
	}

	public int getFlagEscucha() {
		return flagEscucha;
	}

	public void setFlagEscucha(int flagEscucha) {
		this.flagEscucha = flagEscucha;
	}

	public long getNumberCall() {
		return NumberCall;
	}

	public void setNumberCall(long numberCall) {
		NumberCall = numberCall;
	}

	public int getFlagLogOut() {
		return flagLogOut;
	}

	public void setFlagLogOut(int flagLogOut) {
		this.flagLogOut = flagLogOut;
	}

	public int getFlagsenal() {
		return Flagsenal;
	}

	public void setFlagsenal(int flagsenal) {
		Flagsenal = flagsenal;
	}

	public int getFlagsaludo() {
		return Flagsaludo;
	}

	public void setFlagsaludo(int flagsaludo) {
		Flagsaludo = flagsaludo;
	}

	public int getMetrosRecorridos() {
		return metrosRecorridos;
	}

	public void setMetrosRecorridos(int metrosRecorridos) {
		this.metrosRecorridos = metrosRecorridos;
	}

	public int getDistancia() {
		return distancia;
	}

	public void setDistancia(int distancia) {
		this.distancia = distancia;
	}

	public int getEstaenmapa() {
		return estaenmapa;
	}

	public void setEstaenmapa(int estaenmapa) {
		this.estaenmapa = estaenmapa;
	}

	public String getServiPostulado() {
		return ServiPostulado;
	}

	public void setServiPostulado(String serviPostulado) {
		ServiPostulado = serviPostulado;
	}

	public String getEstaenmenu() {
		return estaenmenu;
	}

	public void setEstaenmenu(String estaenmenu) {
		this.estaenmenu = estaenmenu;
	}

	public int getTamservpost() {
		return tamservpost;
	}

	public void setTamservpost(int tamservpost) {
		this.tamservpost = tamservpost;
	}

	public int getEstadocentral() {
		return estadocentral;
	}

	public void setEstadocentral(int estadocentral) {
		this.estadocentral = estadocentral;
	}

	public int getSubestadocentral() {
		return subestadocentral;
	}

	public void setSubestadocentral(int subestadocentral) {
		this.subestadocentral = subestadocentral;
	}

	public int getFlagAceptacionServicio() {
		return flagAceptacionServicio;
	}

	public void setFlagAceptacionServicio(int flagAceptacionServicio) {
		this.flagAceptacionServicio = flagAceptacionServicio;
	}

	public int getNombreUsuarioTax() {
		return NombreUsuarioTax;
	}

	public void setNombreUsuarioTax(int nombreUsuarioTax) {
		NombreUsuarioTax = nombreUsuarioTax;
	}

	public String getNombreenTax() {
		return nombreenTax;
	}

	public void setNombreenTax(String nombreenTax) {
		this.nombreenTax = nombreenTax;
	}

	/**
	 * Memory-only flags that start at 0.
	 */
	private int flagSendHr;
	private int flagSendHrConfirm;

	public int getFlagSendHr() {
		return flagSendHr;
	}

	public void setFlagSendHr(int flagSendHr) {
		this.flagSendHr = flagSendHr;
	}

	public int getFlagSendHrConfirm() {
		return flagSendHrConfirm;
	}

	public void setFlagSendHrConfirm(int flagSendHrConfirm) {
		this.flagSendHrConfirm = flagSendHrConfirm;
	}

	/**
	 * A second location kept apart from location; getTramaGPS never reads it.
	 */
	private Location locationTax;

	public Location getLocationTax() {
		return locationTax;
	}

	public void setLocationTax(Location locationTax) {
		this.locationTax = locationTax;
	}

	public int getInicioEnturnado() {
		return inicioEnturnado;
	}

	public void setInicioEnturnado(int inicioEnturnado) {
		this.inicioEnturnado = inicioEnturnado;
	}

	/**
	 * Rereads the key on every call, with a default of 7.
	 */
	public int getModovisualizar() {
		modovisualizar = prefs.getInt("modovisualizar", 7);
		return modovisualizar;
	}

	public void setModovisualizar(int _modovisualizar) {
		editor.putInt("modovisualizar", _modovisualizar);
		editor.commit();
		modovisualizar = _modovisualizar;
	}

	public int getFlagNoasignar() {
		return flagNoasignar;
	}

	public void setFlagNoasignar(int flagNoasignar) {
		this.flagNoasignar = flagNoasignar;
	}

	public String getTotalcarrera() {
		return totalcarrera;
	}

	public void setTotalcarrera(String totalcarrera) {
		this.totalcarrera = totalcarrera;
	}

	public String getTramaGPSdevice() {
		return tramaGPSdevice;
	}

	public void setTramaGPSdevice(String tramaGPSdevice) {
		this.tramaGPSdevice = tramaGPSdevice;
	}

	/**
	 * Rereads the key on every call and returns false until setInitialized(true) has been
	 * committed.
	 */
	public boolean isInitialized() {
		initialized = prefs.getBoolean("initialized", false);
		return initialized;
	}

	public void setInitialized(boolean _initialized) {
		editor.putBoolean("initialized", _initialized);
		editor.commit();
		initialized = _initialized;
	}

	public int getAppmovil() {
		return appmovil;
	}

	public void setAppmovil(int appmovil) {
		this.appmovil = appmovil;
	}

	public int getValeEfectivo() {
		return ValeEfectivo;
	}

	public void setValeEfectivo(int valeEfectivo) {
		ValeEfectivo = valeEfectivo;
	}

	public int getModoPago() {
		return ModoPago;
	}

	public void setModoPago(int modoPago) {
		ModoPago = modoPago;
	}

	public int getFlagfinservicio() {
		return flagfinservicio;
	}

	public void setFlagfinservicio(int flagfinservicio) {
		this.flagfinservicio = flagfinservicio;
	}

	public int getFlagDistanciaManizales() {
		return flagDistanciaManizales;
	}

	public void setFlagDistanciaManizales(int flagDistanciaManizales) {
		this.flagDistanciaManizales = flagDistanciaManizales;
	}

	public int getServiZonas() {
		return ServiZonas;
	}

	public void setServiZonas(int serviZonas) {
		ServiZonas = serviZonas;
	}

	public String getPais() {
		return Pais;
	}

	public void setPais(String pais) {
		this.Pais = pais;
	}

	public String getCiudad() {
		return Ciudad;
	}

	public void setCiudad(String ciudad) {
		this.Ciudad = ciudad;
	}

	public String getCodigoModipay() {
		return CodigoModipay;
	}

	public void setCodigoModipay(String codigoModipay) {
		this.CodigoModipay = codigoModipay;
	}

	public double getSaldoCupo() {
		return SaldoCupo;
	}

	public void setSaldoCupo(double saldoCupo) {
		this.SaldoCupo = saldoCupo;
	}

	/**
	 * Uses the same sentinel rule as getPin, reloading while the field is "0" or "105020", but
	 * reads the key "Codciudad" with a capital C.
	 */
	public String getCodciudad() {
		if (codciudad.equals("0")||codciudad.equals("105020")) {
			codciudad = prefs.getString("Codciudad", "0");
		}
		return codciudad;
	}

	/**
	 * The key written here must stay "Codciudad" to match the key that getCodciudad reads.
	 */
	public void setCodciudad(String codciudad) {

		editor.putString("Codciudad", codciudad);
		editor.commit();
		this.codciudad = codciudad;
	}

	public String getDirServicioAux() {
		return DirServicioAux;
	}

	public void setDirServicioAux(String dirServicioAux) {
		DirServicioAux = dirServicioAux;
	}

	public int getFlagSendFin() {
		return flagSendFin;
	}

	public void setFlagSendFin(int flagSendFin) {
		this.flagSendFin = flagSendFin;
	}

	public int getSendHrFalso() {
		return sendHrFalso;
	}

	public void setSendHrFalso(int sendHrFalso) {
		this.sendHrFalso = sendHrFalso;
	}

	public int getRtaVale() {
		return rtaVale;
	}

	public void setRtaVale(int rtaVale) {
		this.rtaVale = rtaVale;
	}

	/**
	 * The field is declared below; Java lets methods use fields declared later in the class body.
	 */
	public String getTelefonoConductor() {
		return TelefonoConductor;
	}

	public void setTelefonoConductor(String telefonoConductor) {
		TelefonoConductor = telefonoConductor;
	}

	private String TelefonoConductor;

	public String getCorreoElectronico() {
		return CorreoElectronico;
	}

	public void setCorreoElectronico(String correoElectronico) {
		this.CorreoElectronico = correoElectronico;
	}

	/**
	 * In-memory value that starts at 0; its field is declared after these accessors.
	 */
	public int getPropinaServicio() {
		return PropinaServicio;
	}

	public void setPropinaServicio(int propinaServicio) {
		PropinaServicio = propinaServicio;
	}

	private int PropinaServicio;

}
