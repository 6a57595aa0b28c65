/*
 * Runs the launch screen: it checks network and location, then either resumes an open session and
 * opens AMainMenu, or identifies the device and collects a login. ConectarTcp sends the IMEI to
 * the server on a worker thread and posts the returned PIN to the UI through handler; PIN 999999
 * leads to a phone login with a country choice, and any other PIN to a document login. Continua
 * sends the login frame through ClientThread2, and revisarCedula turns the reply into a code in
 * appState that opens AMainMenu, asks for a mobile number or shows a server message. The socket
 * field, the connected flag and the static ElPin are shared across these threads.
 */
package com.dranonor.radioloco.activities;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.dranonor.radioloco.C;
import com.dranonor.radioloco.Constantes;
import com.dranonor.radioloco.EstadosUnidad;
import com.dranonor.radioloco.RLPlus;
import com.dranonor.radioloco.bd.GMailSender;
import com.dranonor.radioloco.comercial.APantallaInicial;
import com.dranonor.radioloco.services.Controller;
import com.dranonor.radioloco.services.SLocTaximetro;
import com.dranonor.radioloco.services.SLocation;
import com.dranonor.radioloco.services.SSocketTCP;
import com.dranonor.radioloco.services.STemporizador;
import com.dranonor.radioloco.services.STextToSpeech;
import com.dranonor.tablet.R;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.ConnectException;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.regex.Pattern;

import javax.mail.AuthenticationFailedException;
import javax.mail.Authenticator;
import javax.mail.MessagingException;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;

import org.jasypt.encryption.pbe.StandardPBEStringEncryptor;
import org.jasypt.exceptions.EncryptionOperationNotPossibleException;

/**
 * {@link ASplash} Codigo fuente de la actividad de la splash
 * 
 */
@SuppressLint("NewApi")
public class ASplash extends Activity
{
    /**
     * Prefix placed before most log messages of this screen; TAG is the log tag they are written
     * under.
     */
    private static final String module = "SPLASH";
    private final static String TAG = "RLPlus";
    /**
     * Created in onCreate on the main thread, so runnables posted from the ConectarTcp worker run
     * on the UI thread, where the views can be changed.
     */
    private Handler handler;
    private LocationManager location;
    /**
     * Application object holding the shared session state (IMEI, PIN, country, error code, flags)
     * that every step of the login reads and writes.
     */
    private RLPlus appState;
    /**
     * Reader and writer of ClientThread2's login socket; the writer encodes as LATIN1.
     */
    private BufferedReader bufferEntrada;
    private BufferedWriter bufferSalida;
    private ImageButton ingresar;
    private TextView pin;
    /**
     * Progress dialog shown by Continua and dismissed by ClientThread2 on each of its exit paths.
     */
    private ProgressDialog pd;
    /**
     * Worker started by TcpConect2 to run ClientThread2.
     */
    private Thread cThread2;
    /**
     * First two digits of the PIN, parsed in the ConectarTcp UI runnable. The value 20 switches
     * the login field to text input; any other value, including the default 0, makes it numeric.
     */
    private int pinunidad;
    /**
     * Frame sent by ConectarTcp to ask the server for this device's PIN, built in onCreate.
     * Example: IMEI 123 gives {0R|9999|123|<GPS frame>}.
     */
    private String Reinicio;
    
    /**
     * Server message chosen by revisarCedula for codes 1 to 6 and unknown codes, shown in
     * ClientThread2's dialog.
     */
    private String respuesta;
    
    /*
     * Encriptacion
     */
    private static String SendEncriptada;
    /**
     * Result of DesencriptarData; an empty string when decryption fails.
     */
    private static String SendDesncriptada;
    /**
     * PIN copied from appState once the ConectarTcp reply is applied. encrypt and decrypt build
     * their key from it, so it must be set before either one runs.
     */
    private static String ElPin;
    /**
     * Header and body of the frame as split by EncriptarData.
     */
    private static String encabezado, trama;

    
    /*
     * Para mandar mail
     */
    
    Session session;

    /**
     * Constructor
     */
    public ASplash()
    {
    }


    /**
     * Login field; it holds the document number, or the phone number when the PIN is 999999.
     */
    private EditText cedula;

    private final int DURACION_SPLASH = 4000;

    /**
     * Login frame built by Continua and written as is by ClientThread2.
     */
    private String SendCedula;

    /**
     * True only while ClientThread2 holds an open login socket. TcpConect2 checks it to avoid a
     * second concurrent attempt, and onKeyDown checks it to decide whether to close the socket.
     */
    private boolean connected = false;
    
 
    /**
     * Starts the screen. With no network it shows a notice and finishes; with the network location
     * provider off it asks the user to enable it. If appState shows an open session (logout flag
     * 1, signal flag 7, or unit state accepted or free), it starts the services once and jumps to
     * AMainMenu. Otherwise it asks the server for the PIN through ConectarTcp.
     */
    @TargetApi(Build.VERSION_CODES.GINGERBREAD) @Override
    protected void onCreate(Bundle savedInstanceState)
    {
	super.onCreate(savedInstanceState);
	
	// The application class is RLPlus, so this cast reaches the shared session state.
	appState = ((RLPlus) getApplicationContext());
	
	/**
	 * Vincular las Vistas
	 */
	this.setContentView(R.layout.splash);
	
	
	pin = (TextView) findViewById(R.id.textpin);
	cedula = (EditText) findViewById(R.id.login);
	ingresar = (ImageButton) findViewById(R.id.ingresar);
	
	DisplayMetrics metricData = new DisplayMetrics();
	getWindowManager().getDefaultDisplay().getMetrics(metricData);
	int heightPantalla,widthPantalla,densidadPantalla,anchoReal,altoReal;
	
	// Font size in pixels for small screens: a display 480 px wide gives 480 / 35 = 13 px by
	// integer division.
	int sizeFont=metricData.widthPixels / 35;

	DisplayMetrics metrics = new DisplayMetrics();
	    getWindowManager().getDefaultDisplay().getMetrics(metrics);
	
	    heightPantalla = metrics.heightPixels;
	    widthPantalla = metrics.widthPixels;
	    densidadPantalla = metrics.densityDpi;
	    anchoReal = getWindowManager().getDefaultDisplay().getWidth();
	    altoReal = getWindowManager().getDefaultDisplay().getHeight();

	    // Only small, low-density screens (at most 480x320 and 160 dpi) get the smaller PIN label;
	    // larger screens keep the size from the layout.
	    if( (anchoReal <= 480) && (altoReal <= 320) && (densidadPantalla <= 160)){
	    	pin.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeFont);
	    }
	
		
	TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
	// The IMEI identifies the device to the server in both the restart frame and the login frame.
	String imei = tm.getDeviceId();
	appState.setImei(imei);
	
	Log.i(TAG,module + ": ESTE ES EL iMEI DEL CELULAR : " + appState.getImei());

	handler = new Handler();

	/**
	 * Verificar si existe conexion a internet
	 */
	if (!verificaConexion(this))
	{
	    LayoutInflater inflater = getLayoutInflater();
	    View layout = inflater.inflate(R.layout.custom_toast,(ViewGroup) findViewById(R.id.custom_toast_layout_id));
	    // set a custom layout
	    ImageView image = (ImageView) layout.findViewById(R.id.image);
	    image.setImageResource(R.drawable.ic_launcher);
	    TextView text = (TextView) layout.findViewById(R.id.text);
	    text.setTextColor(Color.BLACK);
	    text.setText("COMPRUEBE SUS DATOS O CONEXION A INTERNET, NO SE ENCUENTRA RED... \n CERRANDO APLICACION...  ");

	    // setGravity method is used to set the gravity for your Toast
	    // message.
	    // It will set the position of your message on the screen
	    
	    for (int i = 0; i < 4; i++)
	    {
		// Four long toasts with the same view are queued one after another, so the notice stays
		// visible after finish closes the screen.
		Toast toast = new Toast(getApplicationContext());
		toast.setDuration(Toast.LENGTH_LONG);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setView(layout);
		toast.show();
	    }
	    // Without a connection no service starts and the rest of onCreate is skipped.
	    finish();
	    return;
	}

	if (!isGPSActivated())
	{
	    /**
	     * Actualmente el GPS esta desactivado
	     */
	    Log.i(getClass().getSimpleName(), "GPS no Activado, el usuario debe de activarlo");
	    // The dialog either finishes the screen or opens the location settings and finishes, so
	    // the login flow does not run in this pass.
	    showWindowEnabledGPS();
	}
	else
	{	  
		// Any of these states means a session is already open, so the login is skipped.
		if(( appState.getFlagLogOut() == 1)
				|| ( appState.getFlagsenal() == 7) 
				|| appState.getEstadoUnidad().equals(EstadosUnidad.SERVICIO_ACEPTADO)
				|| appState.getEstadoUnidad().equals(EstadosUnidad.LIBRE)
				 )
		{
		    /*
		     * Todo Bien normal ir al menu principal del servicio de taxislibres
		     * Iniciar Servicios y los que hagan falta
		     */
		  Log.i(TAG,module + "******************"+ appState.getFlagLogOut());
		try
		{
		    // Keeps this activity instance from starting the services twice; this branch starts
		    // five services and leaves out SLocTaximetro.
		    if (!initialized)
		    {
			Log.i(TAG,module + ": SERVICES INITIALIZATION");
			Intent intentLocation = new Intent(this, SLocation.class);
			this.startService(intentLocation);
			Intent intentSpeech = new Intent(this,STextToSpeech.class);
			startService(intentSpeech);
			Intent intentController = new Intent(this,Controller.class);
			startService(intentController);
			Intent intentTempo = new Intent(this, STemporizador.class);
			startService(intentTempo);
			Intent intentComunication = new Intent(this, SSocketTCP.class);
			startService(intentComunication);
			initialized = true;
		    }
		}
		catch (Exception e)
		{
		    e.printStackTrace();
		    Log.i(TAG,module + ": " + e.getMessage());
		}
		/**
		 * Todo Bien normal ir al menu principal del servicio de
		 * taxislibres
		 */
		Intent acti = new Intent();
		acti.setClass(getApplicationContext(), AMainMenu.class);
		startActivity(acti);
		// Finishing removes the splash from the back stack, so Back from the menu does not return
		// here.
		finish();
       
		}
		else
		{
		    /*
		     * Este proceso es normal
		     */
		    Reinicio = "{" + 0 + "R" + "|" + 9999 + "|" + appState.getImei()
		 + "|" + appState.getTramaGPS() + "}";

		  if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.FROYO)
               {
               // permitAll lifts every StrictMode thread check on the main thread. It is applied
               // only above Froyo, the versions where the StrictMode API exists.
               StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();

               StrictMode.setThreadPolicy(policy);

               }
		
		 /*
		  * Identificar el pin y la cedula por medio de la conexion tcp
		  */
        ConectarTcp();
            
		}
	}

	
	
    }

   
    
    /**
     * Opens the system chooser with an email prefilled with a fixed recipient, a subject and the
     * given text; the message/rfc822 type directs it to mail apps.
     */
    protected void sendEmail(String mensajito) {
	
	  String[] to={"usuario@correo.example"};
	Intent emailintent = new Intent(android.content.Intent.ACTION_SEND);
	emailintent.putExtra(android.content.Intent.EXTRA_EMAIL, to);
	emailintent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Un mensaje de la app");
	emailintent.putExtra(android.content.Intent.EXTRA_TEXT, mensajito);
	emailintent.setType("message/rfc822");
	startActivity(Intent.createChooser(emailintent, "Email"));
	
    }

 
    /**
     * Esta funcion comprueba si el proveedor de ubicacion por red esta activado o no
     * 
     * @return true si esta activado o false si esta desactivado
     */
    private boolean isGPSActivated()
    {
	// Returns whether the network location provider is enabled; the provider list read from secure
	// settings is only logged. The LocationManager is kept in the location field.
	String provider = Settings.Secure.getString(getContentResolver(),Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
	location = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);

	Log.i(getClass().getSimpleName(), "Los Proveedores de Ubicacion son: " + provider);
	return location.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    /**
     * Muestra una ventana dialogo en la cual se le dice al usuario que active
     * el GPS para el correcto funcionamiento de la aplicacion
     */
    private void showWindowEnabledGPS()
    {

	// Back cancels the dialog and finishes the screen. Aceptar opens the system location settings
	// and also finishes, so the app must be launched again once location is enabled.
	AlertDialog.Builder builderAlert = new AlertDialog.Builder(ASplash.this);
	builderAlert.setIcon(R.drawable.dialog);
	builderAlert.setTitle(getString(R.string.app_name));
	builderAlert.setMessage(getString(R.string.text_gps_disabled));
	builderAlert.setOnCancelListener(new DialogInterface.OnCancelListener()
	{
	    public void onCancel(DialogInterface dialog)
	    {
		Log.i(getClass().getSimpleName(),"Detectada la tecla de retroceder en la pantalla de dialogo");
		Log.i(getClass().getSimpleName(),"Se da por terminada la App");
		finish();
	    }
	});
	builderAlert.setPositiveButton("Aceptar",new DialogInterface.OnClickListener()
	{
	    public void onClick(DialogInterface dialog,
		    int whichButton)
	    {
		Log.i(getClass().getSimpleName(),"Ejecutando la Pantalla de configuracion del sistema para activar el GPS");
		Intent setting = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		startActivityForResult(setting,0);
		finish();
	    }
	});

	AlertDialog dialog = builderAlert.create();
	dialog.show();
    }
    
    private void RevisaPais()
    {
    	// Phone-number logins need a country, which the ListaPaises dialog provides.
    	ListaPaises();
    }

    /**
     * Replaces accented letters with their plain forms; for example, Señor becomes Senor. The two
     * tables are paired by index, so any change must keep them the same length and aligned.
     */
    public static String quitarCaracteresEsp(String s) {

		String msgSin = "\u00e1\u00e0\u00e4\u00e9\u00e8\u00eb\u00ed\u00ec\u00ef\u00f3\u00f2\u00f6\u00fa\u00f9u\u00f1\u00c1\u00c0\u00c4\u00c3\u00c9\u00c8\u00cb\u00cd\u00cc\u00cf\u00d3\u00d2\u00d6\u00da\u00d9\u00dc\u00d1\u00e7\u00c7";

		String msgCon = "aaaeeeiiiooouuunAAAaEEEIIIOOOUUUNcC";

		String msgFin = "";

		for (int i = 0; i < msgSin.length(); i++) {

		    // Each pass replaces every occurrence of one character, and the replacements
		    // accumulate because s is reassigned.
		    msgFin = s.replace(msgSin.charAt(i), msgCon.charAt(i));

		    s = msgFin;

		}

		return msgFin;

    }

    /**
     * Funcion en la cual s verifica la conexion a internet, En esta funcion
     * revisa si se puede conectar de cualquier manera a internet,
     * 
     * @param ctx
     *            Contexto
     * @return True si existe conexion a internet
     */
    public static boolean verificaConexion(Context ctx)
    {
    	
    // Returns true if the first or second entry of getAllNetworkInfo is CONNECTED. Only those two
    // are checked, so a device whose only connected network is third in the list is reported as
    // offline.
    Log.i(TAG,"********************* Comprueba Conexion a Internet");
	boolean bConectado = false;
	
	ConnectivityManager connec = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
	// No sólo wifi, también GPRS
	NetworkInfo[] redes = connec.getAllNetworkInfo();
	// Se revisan como maximo las dos primeras redes
	for (int i = 0; i < 2 && i < redes.length; i++)
	{
	    if (redes[i].getState() == NetworkInfo.State.CONNECTED)
	    {
		bConectado = true;
	    }
	}
	    
	Log.i("taxislibres", "Conexion es: " + bConectado);
	return bConectado;
    }

   

    /**
     * Shared by ConectarTcp, ClientThread2 and onKeyDown; each new connection overwrites it.
     */
    private Socket socket = null;

  
    /**
     * Asks the server for the device PIN on a new thread. It sends Reinicio as one line and splits
     * the single reply line on '|'. With more than two fields, field 2 is the PIN (0 becomes
     * 999999) and field 3, if present, is the city code; with fewer fields the PIN is 999999. A
     * null reply leaves the PIN unchanged. The finally block closes the streams and the socket,
     * then posts the UI update through handler whether or not the exchange succeeded.
     */
    private void ConectarTcp()
    {

	/**
	 * Consultar el pin de la unidad al servidor
	 */
	Thread cThread = new Thread(new Runnable()
	{
		public void run()
	    {
		try
		{
		    /*
		     * Revisamos primero la conexion a nuestro servidor
		     */
		    
			Log.d(TAG,module + " Entra al Try");
			int puerto = Integer.parseInt(appState.getPort());
			socket = new Socket(appState.getHost(), puerto);
		    	// Reads wait at most 25 seconds before a SocketTimeoutException is thrown.
		    	socket.setSoTimeout(25000);
		    
			// Auto-flush makes println send the frame at once.
			dataOutputStream = new PrintWriter(socket.getOutputStream(),true);             
			dataInputStream = new InputStreamReader(socket.getInputStream());
	
			Log.d(TAG,module + "CONECTADO   ***********   " + Reinicio);
			
			dataOutputStream.println(Reinicio);
	
			BufferedReader bufferedReader = new BufferedReader(dataInputStream);
	
			String dataSocket = bufferedReader.readLine();

			if (dataSocket != null)
			{
	
			    cadenaObtenida = dataSocket;
			    String[] Pin = cadenaObtenida.split("\\|");
			    
			    if (Pin.length > 2)
				{	

			    Log.i(TAG,module + "++++++++++++++++++++: " + Pin[0] + " "+ Pin[1] + "  " +Pin[2]);
			    // Example: the reply a|b|0|11 sets PIN 999999 and city 11, while a|b|201234 sets
			    // PIN 201234 and leaves the city code unchanged.
			    if(Pin[2].equals("0")) appState.setPin("999999");
			    else	appState.setPin(Pin[2]);
			    if(Pin.length > 3) appState.setCodciudad(Pin[3]);
			    Log.i(TAG,module + "++++++++++++++++++: " + appState.getPin() + "  El codigo de la ciudad es: "+appState.getCodciudad());
				}
			    else
			    {
				    Log.i(TAG,module + "+++++++++PARECE QUE NO ESTA REGITRADO+++++++++++: ");
				    appState.setPin("999999");
			    }
	
			}
	
		}
		catch (UnknownHostException e1)
		{
		    Log.e(getClass().getSimpleName(),"Error tipo: UnknownHostException");
		    e1.printStackTrace();
		}
		catch (ConnectException e)
		{
		    Log.e(getClass().getSimpleName(),"Error tipo: ConnectException");
		    e.printStackTrace();
		}
		catch (SocketTimeoutException e)
		{
		    Log.e(getClass().getSimpleName(),"Error tipo: SocketTimeoutException");
		    e.printStackTrace();
		}
		catch (IOException e)
		{
		    Log.e(getClass().getSimpleName(),"Error tipo: IOException");
		    e.printStackTrace();
		}
		finally
		{
		    Log.d(TAG,module + " Sale de Todo  ");
	
			try
			{
			    // The null checks cover a connect that failed before the streams were opened.
			    if (dataOutputStream != null)
			    {
				    dataOutputStream.close();
			    }
			    if (dataInputStream != null)
			    {
				    dataInputStream.close();
			    }
			    if (socket != null)
			    {
				    socket.close();
			    }
			    // Views can only be changed on the UI thread, so the result is posted through
			    // handler.
			    handler.post(new Runnable()
			    {
			    	@Override
				public void run()
				{
				    // Shown once the lookup finishes, whatever its outcome.
				    cedula.setVisibility(View.VISIBLE);
				    ingresar.setVisibility(View.VISIBLE);
				    pin.setText("PIN: "+appState.getPin()+"    ");
				    try
				    {
					    if (appState.getPin().equals("999999"))
					    {
					    cedula.setHint("Digite su Telefono");
					    }
				    }
				    catch (Exception e)
				    {
					    e.printStackTrace();
				    }
				    Log.i(TAG,module + "/////////////////////" + appState.getPin());
				    
				    // PIN 999999 means the device is not registered: the country dialog opens and
				    // the login field asks for a phone number.
				    if (appState.getPin().equals("999999"))
				    {
					
					Log.i(TAG,module + "/////////////////////" + appState.getPin());
					RevisaPais();
					
				    }
				    else
				    {
					    try
					    {
					    	// Example: PIN 201234 gives pinunidad 20, which switches the field to
					    	// text input. A PIN shorter than two characters throws here; the
					    	// exception is only logged and pinunidad keeps its previous value.
					    	String PinUnidad=appState.getPin().substring(0, 2);
					    	pinunidad = Integer.parseInt(PinUnidad);
					    	Log.i(TAG,module + "/////////////////////" + pinunidad);
					    }
					    catch (Exception e)
					    {
						    e.printStackTrace();
					    }
				    }
				    
				    if(pinunidad==20)
				    {
					cedula.setInputType(InputType.TYPE_CLASS_TEXT);
				    }
				    else
				    {
					cedula.setInputType(InputType.TYPE_CLASS_NUMBER);
				    }
				    
				    // ElPin is set only here, after the PIN is known, and Continua's encryption
				    // depends on it.
				    ElPin=appState.getPin();
				}
			    });
			}
			catch (IOException e)
			{
			    e.printStackTrace();
			}
		}
	    }
	});
	cThread.start();
    }
    
    /**
     * Shows the country dialog with three radio buttons. Each button stores its country in
     * appState and unchecks the other two, so only one stays checked. Cancelling shows a reminder
     * and opens a new dialog, so this dialog closes only through Register with a country checked.
     * Exceptions raised while building it are ignored.
     */
    public void ListaPaises()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View fieldsView = getLayoutInflater().inflate(R.layout.paises, null);
		
		Log.i(getClass().getSimpleName(), "Cargado el View, se crean los intems del formulario");
		final RadioButton colombia= (RadioButton) fieldsView.findViewById(R.id.colombia);
		final RadioButton mexico= (RadioButton) fieldsView.findViewById(R.id.mexico);
		final RadioButton panama= (RadioButton) fieldsView.findViewById(R.id.panama);
		
		try
		{
			Button register = (Button) fieldsView.findViewById(R.id.button_register);

			builder.setView(fieldsView).setCancelable(true);

			final AlertDialog dialog = builder.create();
			dialog.show();
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener()
			{

	            @Override
	            public void onCancel(DialogInterface dialog)
	            {
	                Toast.makeText(getApplicationContext(), "Por favor seleccione un Pais",
	                                Toast.LENGTH_LONG).show();
	                ListaPaises();
	            }
			});

			colombia.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					appState.setPais("Colombia");
					if (mexico.isChecked())
						mexico.setChecked(false);
					if (panama.isChecked())
						panama.setChecked(false);
				}

			});

			mexico.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					appState.setPais("Mexico");
					if (colombia.isChecked())
						colombia.setChecked(false);
					if (panama.isChecked())
						panama.setChecked(false);
				}

			});

			panama.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					appState.setPais("Panama");
					if (mexico.isChecked())
						mexico.setChecked(false);
					if (colombia.isChecked())
						colombia.setChecked(false);
				}

			});

			register.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (colombia.isChecked() || mexico.isChecked()
							|| panama.isChecked()) {
						// Falls back to Colombia if a box is checked but no country has been
						// stored.
						if(appState.getPais() == null)
						  {
							appState.setPais("Colombia");		
						  }
						Toast.makeText(getApplicationContext(),"Usted a Seleccionado: "+appState.getPais(), Toast.LENGTH_LONG)
								.show();
						
						// Dismissing does not trigger the cancel listener, so the dialog is not
						// reopened.
						dialog.dismiss();

					} else {
						Toast.makeText(getApplicationContext(),
								"Por favor seleccione un Pais",
								Toast.LENGTH_LONG).show();

					}
				}

			});

		}
		catch (Exception e1){}
	}

	/**
	 * Writer and reader of ConectarTcp's PIN socket, closed in its finally block.
	 */
	protected InputStreamReader dataInputStream;
	/**
	 * Last raw reply line received by ConectarTcp.
	 */
	private String cadenaObtenida;
	protected PrintWriter dataOutputStream;
	/**
	 * Set by initServices, and by onCreate's open-session branch, once this instance has started
	 * the services.
	 */
	private boolean initialized = false;
    

    /**
     * Funcion que se ejecuta cuando se le da en continuar
     * 
     * @param v
     *            v
     */
    public void onLoginClicked(View v)
    {
 
	// Handles the login button. With PIN 999999 the field holds a phone number: 10 characters are
	// accepted for any country, and 8 or 9 only for Panama; other lengths show an error. Example:
	// 61234567 passes for Panama but not for Colombia. Accepted numbers go to AlertTelefono for
	// confirmation. Any other PIN means a document login: the stored driver emails and documents
	// are logged, and Continua sends the login frame.
	final String documento =  cedula.getText().toString();    
    appState.setCedula(documento);
    
	
	if (appState.getPin().equals("999999"))
	{

	    if(appState.getCedula().equals(""))
	    {
		Toast.makeText(getApplicationContext(), "POR FAVOR INGRESE SU TELEFONO",Toast.LENGTH_LONG).show();
		
	    }
	    else
	    {

			if(appState.getCedula().length() < 10)
			{
				if(appState.getPais().equals("Panama"))
				{
				    if(appState.getCedula().length() < 8)
				    {
						Toast.makeText(getApplicationContext(), "POR FAVOR INGRESE SU TELEFONO CORRECTO",Toast.LENGTH_LONG).show();
				    }
				    else
				    {
						AlertTelefono();        
				    }
				}
				
				else
				{
				    Toast.makeText(getApplicationContext(), "POR FAVOR INGRESE SU TELEFONO CORRECTO",Toast.LENGTH_LONG).show();	
				}
			  
			}
			else if(appState.getCedula().length() > 10)
			{
				Toast.makeText(getApplicationContext(), "POR FAVOR INGRESE SU TELEFONO CORRECTO",Toast.LENGTH_LONG).show();
			}
			else
			{
				AlertTelefono();
			  
			}
	    
	    }
	
	}
	else
	{

	    // Reads the driver email and document slots that ConfirmarMail writes to the default
	    // shared preferences.
	    SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
	    Log.i(TAG, "***********El Email1 es : " + sharedPreferences.getString(Constantes.EmailConductor1, ""));
	    Log.i(TAG, "***********El Email2 es : " + sharedPreferences.getString(Constantes.EmailConductor2, ""));
	    Log.i(TAG, "***********El Email3 es : " + sharedPreferences.getString(Constantes.EmailConductor3, ""));
	    Log.i(TAG, "***********La Cedula1 es : " + sharedPreferences.getString(Constantes.CedulaConductor1, ""));
	    Log.i(TAG, "***********La Cedula2 es : " + sharedPreferences.getString(Constantes.CedulaConductor2, ""));
	    Log.i(TAG, "***********La Cedula3 es : " + sharedPreferences.getString(Constantes.CedulaConductor3, ""));
	    
	    Continua();
	    
	}

    }

	/**
	 * Asks the user to confirm the phone number. SI starts four services and, when a country is
	 * set, opens APantallaInicial and finishes; with no country it shows a reminder, and the
	 * services have already been started. NO closes the dialog and leaves the field as it was.
	 */
	private void AlertTelefono()
    {

	    AlertDialog.Builder alertbox = new AlertDialog.Builder(this);
	    alertbox.setMessage("SU TELEFONO ES: "+ appState.getCedula()+" ?");
	    alertbox.setPositiveButton("SI", new DialogInterface.OnClickListener() {
	     
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				Log.i(TAG,"----------------- ENTRA A LOS INTENT DE LA PARTE COMERCIAL ------------------"+appState.getPais());
				
				Intent intentSpeech = new Intent(ASplash.this, STextToSpeech.class);
			    startService(intentSpeech);
			    startService(new Intent(ASplash.this, Controller.class));
			    startService(new Intent(ASplash.this, SSocketTCP.class));
			    startService(new Intent(ASplash.this, SLocation.class));
			    
			    if (appState.getPais() == null || appState.getPais().equals(""))
			    {
			    	Toast.makeText(getApplicationContext(),"Por Favor seleccione el Pais", Toast.LENGTH_LONG).show();
			    }
			    else
			    {
			    	Intent volver = new Intent();
			    	// The start goes through the application context, which needs
			    	// FLAG_ACTIVITY_NEW_TASK to launch an activity.
			    	volver.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			    	volver.setClass(getApplicationContext(),APantallaInicial.class);
			    	getApplicationContext().startActivity(volver);
					
					finish();
			    }

			}
	    });
	     
	    alertbox.setNegativeButton("NO", new DialogInterface.OnClickListener() {
	     
	        public void onClick(DialogInterface arg0, int arg1) {
	        	
	        }
	    });
	     
	    alertbox.show();

    }
	
	/**
	 * Starts a document login: it shows the progress dialog, builds SendCedula and hands it to
	 * ConectarTcp2. Example: PIN 201234 and document 123 give {201234a|123|<IMEI>|<GPS frame>}.
	 * EncriptarData runs first and needs ElPin, which the PIN lookup sets.
	 */
	private void Continua()
	{
	    try
	    {
	    	// The last argument makes the dialog cancelable; cancelling it does not stop the login
	    	// thread.
	    	pd = ProgressDialog.show(ASplash.this,"AUTENTICACION DE USUARIO", "Esperando respuesta del Servidor... ", true,true);
	    }
	    catch(Exception e)
	    {
		e.printStackTrace();
	    }
	    
	     SendCedula = "{"+appState.getPin()+"a|"+appState.getCedula()+"|"+appState.getImei()+"|"+appState.getTramaGPS()+"}";
	    
	     Log.i(TAG, "------Lo q se envia son encriptar -----------"+SendCedula);
	     
	     EncriptarData(SendCedula);
	     
	    ConectarTcp2();
	}

	/**
	 * Created with the activity on the main thread, so its posts run on the UI thread.
	 */
	final Handler mHandler = new Handler();

    
	/**
	 * Se conecta con el servidor a traves de un Socket TCP, en la cual se
	 * envia la cadena con la cedula. Esto se realiza en un Hilo
	 * background, y asi el hilo principal (UI) esta libre para atender las
	 * acciones que se relacionen en la interfaz de usuario.
	 */
	private void ConectarTcp2()
	{

	    /**
	     * Esperar un segundo antes de lanzar la conexion
	     */
	    Thread cThread2 = new Thread()
	    {
		public void run()
		{
		    try
		    {
			// The one-second pause runs on a plain thread so the UI stays responsive; after it,
			// TcpConect2 is posted to the main thread.
			Thread.sleep(1000);
		    }
		    catch (InterruptedException e)
		    {
			e.printStackTrace();
		    }
		    mHandler.post(TcpConect2);
		}
	    };
	    // Each call starts a new delay thread; retries from ClientThread2's error path come back
	    // through here.
	    cThread2.start();
	}

	// Create runnable for posting
	final Runnable TcpConect2 = new Runnable()
	{
	    // Starts ClientThread2 only when no login socket is open, so a retry that arrives during
	    // an active exchange is dropped.
	    public void run()
	    {

		if (!connected)
		{
		    cThread2 = new Thread(new ClientThread2());
		    cThread2.start();
		}
	    }
	};
	
	/**
	 * Runs one login exchange on a worker thread: it connects, writes SendCedula, reads the reply,
	 * passes it to revisarCedula and acts on the resulting code. Code 7 asks for a mobile number,
	 * and codes other than 0 and 7 show respuesta. Code 0 needs nothing here, because
	 * revisarCedula has already opened AMainMenu. A read timeout shows a timeout dialog; any other
	 * exception, including a malformed reply, closes the socket and retries through ConectarTcp2.
	 */
	public class ClientThread2 implements Runnable
	{

	    @Override
	    public void run()
	    {
		Log.d(TAG, module + " ALISTANDO PARA CONECTAR");

		/**
		 * Revisamos primero la conexion a nuestro servidor
		 */
		try
		{
		    Log.d(TAG, module + " Entra al Try");

		    int puertico = Integer.parseInt(appState.getPort());
		    socket = new Socket(appState.getHost(), puertico);
		    
		    // A reply that takes more than 20 seconds ends in the SocketTimeoutException branch
		    // below.
		    socket.setSoTimeout(20000);
		    
		    
		    Log.d(TAG, module + "C: Connecting...");
		    /*
		        The BufferedWriter is a character-output stream that buffers the output to the socket.
		        BufferedWriter(OutputStreamWriter(outputStream)) the OutputStreamWriter is a bridge from character streams to byte streams.
		        Characters written to it are translated into bytes.
		     */
		    bufferSalida = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream(),"LATIN1"));

		    /*
		        The buffered reader is created wrapping the input stream of the socket.
		    */
		    bufferEntrada = new BufferedReader(new InputStreamReader(socket.getInputStream()));
		    
		    Log.d(TAG, module + "CONECTADO");

		    connected = true;


			// The frame is written without a line terminator and flushed at once.
			bufferSalida.write(SendCedula);
			bufferSalida.flush();

		    /*
		        Se leen hasta 170 caracteres de la respuesta; los saltos de linea se cambian por '['
		    */
			char[] bytes=new char[200];
			// A single read returns whatever has arrived, so a longer or fragmented reply is cut
			// off. At end of stream read gives -1, which Math.max turns into 0, producing an empty
			// string.
			int leidos=bufferEntrada.read(bytes,0,170);
			StringBuilder builder=new StringBuilder();
			for (char a:Arrays.copyOf(bytes,Math.max(leidos,0)))
			{
				if(a=='\n' || a=='\r') a='[';
				builder.append(a);
			}
			String Consulta =builder.toString();
		    Log.i("Conexion ", "Se Recibe en String: " + Consulta);

			// Decrypting only fills SendDesncriptada; revisarCedula below parses the received text
			// Consulta.
			DesencriptarData(Consulta);

		    Log.d(TAG, module + " Sale de Todo ___________________ "+Consulta);

		    connected = false;
			socket.close();

		    revisarCedula(Consulta);
		    
		    if(appState.getCodError() == 0)
		    {
		    	
		    }
		    else if (appState.getCodError() == 7)
		    {
				// revisarCedula sets code 7 when the server reports success but no usable phone
				// number.
				DigitarValorTelefono();
		    }
		    else runOnUiThread(new Runnable() {
                @Override
                public void run() {
                try {
                    // Dialogs must be built on the UI thread, hence runOnUiThread; respuesta was
                    // set by revisarCedula.
                    AlertDialog.Builder codierror = new AlertDialog.Builder(ASplash.this);
                    codierror.setTitle("RESPUESTA DE SERVIDOR!!!");
                    codierror.setMessage(respuesta + " !!!");
                    codierror.setNegativeButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface arg0, int arg1) {
                        }
                    });
                    codierror.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                }
            });
		    /**
		     * Cerrar Todos los elementos
		     */
		    pd.dismiss();
		}catch (SocketTimeoutException ste) {
            // A timeout shows a message and does not retry.
            connected = false;
            try {
                socket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            pd.dismiss();
            Log.e(TAG, module + ": SE RECIBE :"+"Tiempo expirado para recibir respuesta operador  ");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        AlertDialog.Builder codierror = new AlertDialog.Builder(ASplash.this);
                        codierror.setTitle("RESPUESTA DE SERVIDOR X TIME OUT!!!");
                        codierror.setMessage("NO HAY RESPUESTA DEL SERVIDOR, INTENTE MAS TARDE!!!");
                        codierror.setNegativeButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface arg0, int arg1) {
                            }
                        });
                        codierror.show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

        }
		catch (Exception e1)
		{
			// Other failures (an unreachable host, a port that is not a number, a reply
			// revisarCedula cannot parse) dismiss the progress dialog and start another attempt.
			// Attempts repeat about once a second until one gets a reply that parses or times out.
			pd.dismiss();
			e1.printStackTrace();
			Log.e(TAG, module + " S: Error", e1);
			connected = false;
			try
			{
			    if (socket != null) socket.close();
			}
			catch (IOException e)
			{
			    e.printStackTrace();
			}

			Log.i(TAG, module + " NO SE PUDO CONECTAR AL SERVIDOR");

			runOnUiThread(new Runnable()
			{

			    @Override
			    public void run()
			    {
				try
				{
					// The retry runs on the UI thread, where ConectarTcp2 starts a new delay
					// thread.
					ConectarTcp2();
				}
				catch (Exception e)
				{
				    e.printStackTrace();
				}

			    }
			});

		}
	    }
	};
    
    /**
     * Parses a login reply, split on '|', into appState. A field 0 equal to {RT means code 6;
     * otherwise field 1 is the numeric code. Field 2 is the driver name, field 4 goes to
     * setCodigoModipay, and field 7 gives the first 10 characters of the phone. Example:
     * {A|0|NOMBRE|x|77|y|z|3001234567} gives code 0, code 77 and phone 3001234567. The reply needs
     * at least two fields, with a numeric field 1 unless field 0 is {RT; otherwise this method
     * throws.
     */
    private void revisarCedula(String rtacentral)
    {

	    String[] SeparaTrama;

	    Log.d(TAG, module + "   " + rtacentral);
	
	    SeparaTrama = rtacentral.split("\\|");
	
	    Log.i(TAG, "-----------------" + SeparaTrama[0] + "   " + SeparaTrama[1]);
	    appState.setFlagdialoginicio(1);

	    if(SeparaTrama[0].equals("{RT")) appState.setCodError(6);
	    else  appState.setCodError(Integer.parseInt(SeparaTrama[1]));
	   

	   

	    Log.i(TAG, module + " Peuwba:  " + SeparaTrama.length + "++"+SeparaTrama[0]+"**"+SeparaTrama[1]);

	    if (SeparaTrama.length > 2)
	    {
		
		appState.setNombreConductor(SeparaTrama[2]);
		if (SeparaTrama.length > 4)
		{
		    appState.setCodigoModipay(SeparaTrama[4]);
		}
	    }

	    try
	    {
		Log.i(TAG, module + " =================  Tama\u00f1o Trama  ===============   " + SeparaTrama.length);
		if (SeparaTrama.length > 7)
		{
		    // A phone field shorter than 10 characters makes substring throw; the exception is
		    // logged and the previous phone is kept.
		    appState.setTelefonoConductor(SeparaTrama[7].substring(0, 10));
		    Log.i(TAG, module + " ================= ESTE ES EL TELEFONO  ===============   " + appState.getTelefonoConductor());
		}
	    }
	    catch (Exception e)
	    {
		e.printStackTrace();
	    }
	    Log.i(TAG, module + " =================  TELEFONO CONDUCTOR  ===============   " + appState.getTelefonoConductor());
	    // Only code 0 changes screens here; every other code just selects respuesta.
	    switch (appState.getCodError())
	    {

	    case 0:

		// A missing phone, or one stored as the text null or 0, turns success into code 7, which
		// makes ClientThread2 ask for it; the services still start.
		if (appState.getTelefonoConductor() == null || appState.getTelefonoConductor().equals(null) || appState.getTelefonoConductor().equals("null") || appState.getTelefonoConductor().equals("0"))
		{
		    Log.i(TAG, module + " =================  DEBE DIGITAR EL TELEFONO  ===============   ");
		    appState.setCodError(7);
		    if (!initialized)
		    {
			// initServices also sets the logout flag to 1, so the next onCreate skips the login.
			initServices();
		    }
		}
		else
		{
		    if (!initialized)
		    {
			initServices();
		    }
		    
		    
	            /*
	             * Activar el Timmer del Enturnado(Comunicaciones TCP)
	             */
	          appState.setInicioEnturnado(7);
	          appState.setFlagsaludo(1);
		    
		    /**
		     * Registrar Evento Taxista ingreso los login
		     */
		    
		    try
		    {
				// Get tracker.
				Tracker t = ((RLPlus) this.getApplication()).getTracker(RLPlus.TrackerName.APP_TRACKER);
		
				// Set screen name.
				// Where path is a String representing the screen name.
				t.setScreenName("Taxista ingreso Cedula Correcta");
				
				// Send a screen view.
				t.send(new HitBuilders.AppViewBuilder().build());	
		    }
		    catch (Exception e)
		    {
				e.printStackTrace();
		    }

		    
		    Intent acti = new Intent();
		    // This runs on ClientThread2's worker thread and starts the menu through the
		    // application context, which needs FLAG_ACTIVITY_NEW_TASK.
		    acti.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		    acti.setClass(getApplicationContext(), AMainMenu.class);
		    getApplicationContext().startActivity(acti);
		    // Code 0 stays set, so ClientThread2 does nothing more after this returns.
		    finish();

		}
		break;

	    case 1:

		respuesta= "USUARIO NO REGISTRADO";
	
		break;

	    case 2:

		respuesta= "TABLETA NO REGISTRADA";
		
		break;

	    case 3:

		respuesta="EL IDENTIFICADOR DE LA TABLETA NO CORRESPONDE A ESTE PIN";
		
		break;

	    case 4:

		respuesta= "EL IDENTIFICADOR DE LA TABLETA ESTA REGISTRADO A MAS DE UN PIN ";
		
		break;

	    case 5:

		respuesta = "NO SE LOGRA VALIDAR EL IDENTIFICADOR";

		break;
		
	    case 6:

		    respuesta = "MOVIL NO REGISTRADO";
		    
		break;

	    // Unknown codes get a generic message and, like codes 1 to 6, are shown by ClientThread2.
	    default:

		respuesta = "NO ES CLARA LA RESPUESTA DEL SERVIDOR";		
		
		break;
	    }
    
	}
    /**
     * Asks for the driver's mobile number in a dialog built on the UI thread. Only exactly 10
     * characters starting with 3 or 5 are accepted; for example, 3001234567 passes, while
     * 4001234567 or a nine-digit number shows an error and reopens the dialog. An accepted number
     * is stored and broadcast as an ACTTEL frame, and the screen moves to AMainMenu.
     */
    private void DigitarValorTelefono()
    {
    	runOnUiThread(new Runnable() {
            public void run() {
            	try
            	{
            		
            	    AlertDialog.Builder alert = new AlertDialog.Builder(ASplash.this);
            	    alert.setTitle("***  NUMERO DE CELULAR  ***");
            	    alert.setMessage("Por favor digite su numero de celular para que el usuario pueda contactarse con usted.");

            	    final EditText input = new EditText(ASplash.this);
            	    input.setInputType(InputType.TYPE_CLASS_NUMBER);
            	    alert.setView(input);

            	    alert.setPositiveButton("ENVIAR", new DialogInterface.OnClickListener() {
            	    	public void onClick(DialogInterface dialog, int whichButton)
            	    	{
            	    		Editable value = input.getText();
            	    		String valordigitado=value+"";
            	    		
            	    		if(valordigitado==null || valordigitado.equals(null) || valordigitado.equals("null") || valordigitado.equals("") || valordigitado.length() < 10 || valordigitado.length() > 10 )
            	    		{
            	    			Toast.makeText(getApplicationContext(),"Por Favor Digite un Telefono Correcto!!! ", Toast.LENGTH_LONG).show();        		    
            	    		    DigitarValorTelefono();
            	    		}
            	    		else
            	    		{
            	    			try {
									String primerN = valordigitado.substring(0, 1);
									Log.i(TAG,module + " =================  EL PRIMER NUMERO ES  ===============   "+primerN);

									if(primerN.equals("3") || primerN.equals("5") )
									{
										appState.setTelefonoConductor(valordigitado);
										// Example: PIN 201234 and number 3001234567 give
										// {201234T|000000ACTTEL3001234567}.
										String ActTel = "{"+appState.getPin()+"T|000000ACTTEL"+valordigitado+"}";
										// The frame goes out as a COM broadcast limited to this
										// package, with CMD set to C.SEND and the frame in DATA.
										Intent keep = new Intent();
						                keep.putExtra("CMD",C.SEND);
						                keep.putExtra("DATA",ActTel);
						                keep.setAction("COM");
						                keep.setPackage(getPackageName());
						                getApplicationContext().sendBroadcast(keep);
						                

					            	    /*
					            	     * Activar el Timmer del Enturnado(Comunicaciones TCP)
					            	     */
					            	  appState.setInicioEnturnado(7);
					            	  appState.setFlagsaludo(1);
					            	    
					            	  Intent acti = new Intent();
					            	  acti.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					            	  acti.setClass(getApplicationContext(), AMainMenu.class);
					            	  getApplicationContext().startActivity(acti);
					            	  finish();
										
									}
									else
									{
										Toast.makeText(getApplicationContext(),"Por Favor Digite un Telefono Correcto!!! ", Toast.LENGTH_LONG).show();        		    
			            	    		DigitarValorTelefono();
									}
	                	    		
								} catch (Exception e) {
									e.printStackTrace();
								}
                    		
            	    		}
            	    		
            	    	}
            	    });

            	    alert.show();
            	}
            	catch(Exception e)
            	{
            		e.printStackTrace();
            	}
            		
            }
        });
    	
    }

    
    /**
     * Starts the six background services, SLocTaximetro included, and sets the logout flag to 1 so
     * that onCreate treats the next launch as an open session. A failure is logged and leaves
     * initialized false.
     */
    private void initServices()
    {
	try
	{
	    Log.i(TAG, module + ": SERVICES INITIALIZATION");
	    appState.setFlagLogOut(1);
	    // Bloque de Codigo para inicializar el servicio de Posicionamiento
	    // GSP
	    Intent intentLocation = new Intent(this, SLocation.class);
	    this.startService(intentLocation);
	    /*
	     * Iniciar 
	     */
	    Intent intentSpeech = new Intent(this, STextToSpeech.class);
	    startService(intentSpeech);
	    /*
	     * Servicio Principal del sistema
	     */
	    Intent intentController = new Intent(this, Controller.class);
	    startService(intentController);
	    /*
	     * Servicio Temporizador
	     */
	    Intent intentTempo = new Intent(this, STemporizador.class);
	    startService(intentTempo);
	    /*
	     * Servicio de Conexion de Datos hacia el SERVIDOR
	     */
	    Intent intentComunication = new Intent(this, SSocketTCP.class);
	    startService(intentComunication);
	    /*
	     * Servicio de Actualizar la Posicion del Usuario mediante GPS en el Taximetro
	     */
	    Intent intentLocation2 = new Intent(this, SLocTaximetro.class);
	    startService(intentLocation2);
	    
	    initialized = true;
	}
	catch (Exception e)
	{
	    e.printStackTrace();
	    Log.i(TAG, module + ": " + e.getMessage());
	}

    }

    /**
     * Splits the frame after its first 7 characters, encrypts the rest without the final brace,
     * and stores header + ciphertext + } in SendEncriptada. Example: {201234a|123|x} gives the
     * header {201234 and the body a|123|x. The input must be at least 8 characters long, or
     * substring throws.
     */
    private void EncriptarData(String sinencriptar)
	{
 
 	int tamañotrama = sinencriptar.length()-1;
 	
 	encabezado = sinencriptar.substring(0, 7);

 	trama = sinencriptar.substring(7, tamañotrama);

 	
 	String encriptado = encrypt(trama);
 	
 	SendEncriptada = encabezado+encriptado+"}";
 	
 	
 	Log.i("CONEXION" , "+++++++++++++++ENCRIPTADOOOOOOO+++++++++++++ "+SendEncriptada);
 
 
	}

    /**
     * Decrypts a reply into SendDesncriptada; decrypt already returns an empty string on failure,
     * and anything else thrown is only logged.
     */
    private void DesencriptarData(String DesData)
	{

    	try {
    		 
    		Log.i("CONEXION" , "DDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDD ");

    		SendDesncriptada = decrypt(DesData);
    		
        	Log.i("CONEXION" , "+++++++++++++++DESENCRIPTADOOOOOOO+++++++++++++ "+SendDesncriptada);

		} catch (Exception e) {

			e.printStackTrace();
		}
 
	}
    
	/**
	 * Encrypts with jasypt's StandardPBEStringEncryptor using PBEWithMD5AndDES and a key derived
	 * from ElPin; a new encryptor is built on every call.
	 */
	public static String encrypt(String cadena)
	{
		String devuelve;
		String key=construirLlave(ElPin);
		StandardPBEStringEncryptor s = new StandardPBEStringEncryptor();
		s.setAlgorithm("PBEWithMD5AndDES");
		s.setPassword(key);
		devuelve = s.encrypt(cadena);
		return devuelve;
	}
	
	/**
	 * Uses the same key and algorithm as encrypt; any decryption failure returns an empty string
	 * instead of throwing.
	 */
	public static String decrypt(String cadena)
	{
		
		String devuelve;
		String key=construirLlave(ElPin);
		StandardPBEStringEncryptor s = new StandardPBEStringEncryptor();
		s.setAlgorithm("PBEWithMD5AndDES");
		s.setPassword(key);
		

			
		try{
			
			devuelve = s.decrypt(cadena);
	         
         }catch(EncryptionOperationNotPossibleException e){
        
        	Log.i("COMERCIAL" , "No se logra Desencriptar la trama"+cadena+e);
        	
            devuelve = "";
            
         } catch (Exception e) {

			e.printStackTrace();
			devuelve = "";
		}

        		

		return devuelve;
	}
	/**
	 * Builds the key from the PIN, a fixed seed and the reversed PIN, in that order. Example: PIN
	 * 1234 gives 1234, then the seed, then 4321. A null PIN throws, because its length is read.
	 */
	public static String construirLlave(String pin)
	{
		 //La llave se obtiene asi: PIN + Semilla + PIN Invertido 
         //1. Invertimos el PIN 
         String pinInv = "";
         for(int x=pin.length()-1; x>=0; x--)
         {
                 pinInv += pin.charAt(x); 
         }
         
        //2. Unimos el pin con la semilla y con el PIN invertido 
         String llave = pin + "@$jJj" + pinInv;
		
		return llave;
	}
	
	/**
	 * Authenticator that answers a javax.mail session's credential request with a fixed account.
	 */
	class sistemas extends Authenticator
	{

	    @Override
	    public PasswordAuthentication getPasswordAuthentication()
	    {
		String username = "cuenta@correo.example";
		String password = "YOUR_PASSWORD";
		return new PasswordAuthentication(username, password);
	    }
	}

 /**
  * Lists the device accounts whose names match the email pattern in a single-choice dialog.
  * Choosing one saves it, with the given document, in the first driver email and document slots of
  * the default shared preferences, stores it in appState and starts the login through Continua.
  * Both buttons only close the dialog.
  */
 public void ConfirmarMail(final String cedula) {
	    
	    String mail;
	    int contmail = 0;
	    ArrayList<String> correos = new ArrayList<String>();

	    Pattern emailPattern = Patterns.EMAIL_ADDRESS; // api level 8+
	    Account[] accounts = AccountManager.get(getApplicationContext()).getAccounts();
	    for (Account account : accounts)
	    {
	    	if (emailPattern.matcher(account.name).matches())
		    {
		        mail = account.name;
		        Log.e("SendMail", "=====================  " + mail);
		        correos.add(mail);
		        contmail++;
		    }
	    }

	    correos.get(contmail - 1);

	    final Dialog dialog = new Dialog(this);
	    dialog.setContentView(R.layout.list);
	    AlertDialog.Builder builderSingle = new AlertDialog.Builder(this);
	    
	    builderSingle.setTitle("CONFIRME SU CORREO ELECTRONICO");

	    final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this,android.R.layout.select_dialog_singlechoice);

	    for (int contadorDir = 0; contadorDir < contmail; contadorDir++)
	    {
	    	arrayAdapter.add(correos.get(contadorDir));
	    }
	    
	    

	    builderSingle.setPositiveButton("Digitar Correo", new DialogInterface.OnClickListener()
	    {
	        @Override
	        public void onClick(DialogInterface dialog, int which)
	        {
	            dialog.dismiss();
	        }
	    });

	    builderSingle.setNegativeButton("Salir", new DialogInterface.OnClickListener()
	    {

	        @Override
	        public void onClick(DialogInterface dialog, int which)
	        {
	            dialog.dismiss();
	        }
	    });

	    builderSingle.setAdapter(arrayAdapter, new DialogInterface.OnClickListener()
	    {

	        @Override
	        public void onClick(DialogInterface dialog, int which)
	        {
	            String strName = arrayAdapter.getItem(which);
	            Toast.makeText(getApplicationContext(), strName, Toast.LENGTH_LONG).show();

	            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
	            SharedPreferences.Editor editor = sharedPreferences.edit();

	            editor.putString(Constantes.EmailConductor1,strName);
	            editor.putString(Constantes.CedulaConductor1, cedula);

	            // Commit the edits!
	            editor.commit();
	            
	            appState.setCorreoElectronico(strName);
	            
	            
		        Continua();
	        	
	        }
	    });

	    builderSingle.show();
	}

	 /**
	  * Sends one fixed email through GMailSender off the UI thread; doInBackground returns true
	  * when send completes and false on any exception.
	  */
	 class SendEmailAsyncTask extends AsyncTask<Void, Void, Boolean> {
			
			
			 GMailSender m = new GMailSender("remitente@correo.example", "YOUR_PASSWORD");

		     /**
		      * Only sets the recipients, sender, subject and body; the message is sent later, in
		      * doInBackground.
		      */
		     public SendEmailAsyncTask() {
		         Log.v(SendEmailAsyncTask.class.getName(), "SendEmailAsyncTask()");
		         String[] toArr = {"usuario@correo.example"};
		         m.setTo(toArr);
		         m.setFrom("remitente@correo.example");
		         m.setSubject("Email from Android");
		         m.setBody("body.");
		         
		         Log.e("SendMail", "==================== SE ENVIO EL MENSAJE ========================");
		     }

		     @Override
		     protected Boolean doInBackground(Void... params)
		     {
		         Log.v(SendEmailAsyncTask.class.getName(), "doInBackground()");
		         try
		         {
		             m.send();
		             return true;
		         } 
		         catch (AuthenticationFailedException e)
		         {
		             Log.e(SendEmailAsyncTask.class.getName(), "Bad account details");
		             e.printStackTrace();
		             return false;
		         } 
		         catch (MessagingException e)
		         {
		             e.printStackTrace();
		             return false;
		         } 
		         catch (Exception e)
		         {
		             e.printStackTrace();
		             return false;
		         }
		     }
		}
			
		 /**
		  * Back stops SLocation, closes the login socket if one is open and finishes, consuming
		  * the key. Home is only logged and then passed to the default handling.
		  */
		 @Override
		    public boolean onKeyDown(int keyCode, KeyEvent event) {
		        switch(keyCode)
		        {
		        
		        case KeyEvent.KEYCODE_HOME:
		            Log.i(TAG, module + "Se Oprimio el Boton de Back");
		            break;
		            case KeyEvent.KEYCODE_BACK:
		        	
		                Intent intentGPS = new Intent(this, SLocation.class);
		                stopService(intentGPS);
		                
		            try
				    {
					if (connected)
					{
                            socket.close();
					}
				    }
				    catch (IOException e)
				    {
				    e.printStackTrace();
				    }
		            
		            finish();
		            return true;
		        }
		        return super.onKeyDown(keyCode, event);
		    }
		    
		/*
		 * ANALITYCS
		 */
		    @Override
		    protected void onStart()
		    {
			// Reports the screen start to Google Analytics activity tracking, paired with the stop
			// report in onStop.
			super.onStart();
			Log.d(TAG, module + " ========================onStart=============================");
		       GoogleAnalytics.getInstance(this).reportActivityStart(this);
		    }

		    @Override
		    protected void onStop()
		    {
			super.onStop();
			Log.d(TAG, module + " ========================onStop=============================");
		     GoogleAnalytics.getInstance(this).reportActivityStop(this);
		    }
		    
		    /**
		     * Adds nothing to the default resume.
		     */
		    @Override
			protected void onResume() {
			        super.onResume();
			}

		/**
		 * Releases view drawables, asks for garbage collection and stops SLocation; of the
		 * services this screen starts, only SLocation is stopped here.
		 */
		@Override
		protected void onDestroy()
		{
		    super.onDestroy();
		    unbindDrawables(findViewById(R.id.splash));
		    System.gc();
		    Intent intentGPS = new Intent(this, SLocation.class);
            stopService(intentGPS);
		}

		/**
		 * Walks the view tree depth first, clearing each background's callback so the drawables no
		 * longer reference the views, and empties each group after its children are processed.
		 */
		private void unbindDrawables(View view)
		{
		    if (view.getBackground() != null)
		    {
			view.getBackground().setCallback(null);
		    }
		    if (view instanceof ViewGroup)
		    {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
			{
			    unbindDrawables(((ViewGroup) view).getChildAt(i));
			}
			((ViewGroup) view).removeAllViews();
		    }
		}

	    /**
	     * Adds the asplash menu; returning true makes it shown.
	     */
	    @Override
		public boolean onCreateOptionsMenu(Menu menu) {
			// Inflate the menu; this adds items to the action bar if it is present.
			getMenuInflater().inflate(R.menu.asplash, menu);
			return true;
		}

	
		
}
