package com.dranonor.radioloco;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import central.Central;
import com.dranonor.radioloco.activities.ASplash;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.util.ReflectionHelpers;

/**
 * The phone's system for the app under Robolectric: it points the app at a central, gives a device id,
 * permissions, location providers and media, creates the services and activities that the app starts,
 * runs the main looper in step with real time, plays steps and shows what the screen shows.
 *
 * Started by hand: mvn -q test -Dtest=Telefono -Dcentral=127.0.0.1:PORT -Dpasos=FILE
 * Steps, one a line: toca ID | escribe ID TEXTO | elige TEXTO | atras | arranca | aviso | gps LAT LON VELOCIDAD | espera MS
 * (escribe dialogo TEXTO types into the text field of the open dialog; aviso taps the newest notification)
 * The camera writes a small plain JPEG to the file an ACTION_IMAGE_CAPTURE names in EXTRA_OUTPUT.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Telefono
{
	public RLPlus app;
	private final List<ActivityController<? extends Activity>> pila = new ArrayList<>();
	/** Screens under the top one: paused and stopped already. */
	private final java.util.Set<ActivityController<? extends Activity>> parados = new java.util.HashSet<>();
	private final Map<Class<?>, ServiceController<? extends Service>> servicios = new HashMap<>();
	private final List<String> dichos = new ArrayList<>();
	private final List<String> abiertos = new ArrayList<>();
	private int toastsVistos;
	private int abiertosVistos;
	private int dichosVistos;
	private ShadowTextToSpeech voz;
	private int vozVista;
	private long reloj;
	private Location fijo;

	/** Started by the README's command: plays the steps file against the central given. */
	@Test
	public void arrancar() throws Exception
	{
		// Robolectric traces every broadcast on stderr; the person at the phone does not need it
		java.io.PrintStream err = System.err;
		System.setErr(new java.io.PrintStream(new java.io.OutputStream()
		{
			private final java.io.ByteArrayOutputStream linea = new java.io.ByteArrayOutputStream();

			public void write(int b)
			{
				linea.write(b);
				if(b == '\n')
				{
					if(!linea.toString().startsWith("Intent = "))
						err.print(linea);
					linea.reset();
				}
			}
		}, true));
		String[] central = System.getProperty("central", "127.0.0.1:11005").split(":");
		enciende(central[0], Integer.parseInt(central[1]));
		arranca();
		System.out.println(pantalla());
		String pasos = System.getProperty("pasos");
		if(pasos != null)
			for(String paso : Files.readAllLines(new File(pasos).toPath()))
				if(!paso.isBlank() && !paso.startsWith("#"))
				{
					System.out.println("> " + paso);
					paso(paso);
					System.out.println(pantalla());
				}
		File png = new File(System.getProperty("png", "target/pantalla.png"));
		if(arriba() == null)
		{
			System.out.println("No queda pantalla abierta: no se guarda imagen");
			return;
		}
		guardaPantalla(png);
		System.out.println("Pantalla guardada en " + png);
	}

	/** What the phone's system gives before the app starts. */
	public void enciende(String host, int puerto)
	{
		app = (RLPlus) RuntimeEnvironment.getApplication();
		app.setHost(host);
		app.setPort(String.valueOf(puerto));
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");
		try
		{
			shadowOf(app).grantPermissions(app.getPackageManager()
					.getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
		}
		catch(PackageManager.NameNotFoundException e)
		{
			throw new IllegalStateException(e);
		}
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		Settings.Secure.putString(app.getContentResolver(), "mock_location", "0");
		ShadowMediaPlayer.setMediaInfoProvider(fuente -> new ShadowMediaPlayer.MediaInfo(500, 0));
		Robolectric.buildContentProvider(Medios.class).create("media");
		reloj = System.currentTimeMillis();
	}

	/**
	 * The phone's media scanner: for an app below API 30 a camera intent's file Uri is scanned
	 * (MediaStore.scanFile) before it leaves the app; this one gives back the file's own Uri.
	 */
	public static class Medios extends ContentProvider
	{
		public boolean onCreate() { return true; }
		public Bundle call(String metodo, String arg, Bundle extras)
		{
			Bundle b = new Bundle();
			b.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return b;
		}
		public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
		public String getType(Uri u) { return null; }
		public Uri insert(Uri u, ContentValues v) { return null; }
		public int delete(Uri u, String s, String[] a) { return 0; }
		public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	public void arranca()
	{
		abre(ASplash.class, new Intent(app, ASplash.class));
		corre(500);
	}

	/** Runs the phone until the central gets a frame that starts with the prefix; null after ms. */
	public String trama(Central central, String prefijo, long ms) throws InterruptedException
	{
		long fin = System.currentTimeMillis() + ms;
		String t;
		while((t = central.espera(prefijo, 50)) == null && System.currentTimeMillis() < fin)
			corre(50);
		return t;
	}

	/** First start and login as the driver does it: PIN 123456 in city 11001, cedula 1234567. */
	public void entra(Central central) throws InterruptedException
	{
		ingresa(central, "{R0|0|JUAN PEREZ|1|77|1|1|3001234567");
		trama(central, "{123456f|", 10000);
		corre(500);
	}

	/** First start with PIN 123456, then the cedula, answered by the central with the reply given. */
	public void ingresa(Central central, String respuesta) throws InterruptedException
	{
		arranca();
		trama(central, "{0R|", 5000);
		central.envia("{RP|1|123456|11001|");
		corre(500);
		paso("escribe login 1234567");
		paso("toca ingresar");
		trama(central, "{123456a|1234567|", 5000);
		central.envia(respuesta);
	}

	/** Runs the phone for ms of real time: starts and stops what the app asks for, runs the main looper. */
	public void corre(long ms)
	{
		long fin = System.currentTimeMillis() + ms;
		do
		{
			atiende();
			long ahora = System.currentTimeMillis();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.max(0, ahora - reloj)));
			reloj = ahora;
			atiende();
			try
			{
				Thread.sleep(20);
			}
			catch(InterruptedException e)
			{
				return;
			}
		}
		while(System.currentTimeMillis() < fin);
	}

	private void atiende()
	{
		Intent i;
		while((i = shadowOf(app).getNextStartedService()) != null)
		{
			Class<?> cls = clase(i);
			ServiceController<? extends Service> s = servicios.get(cls);
			if(s == null)
			{
				s = Robolectric.buildService(cls.asSubclass(Service.class), i).create();
				servicios.put(cls, s);
			}
			s.withIntent(i).startCommand(0, 1);
			// a phone that has a fix hands it to a listener as it registers
			if(fijo != null)
				gps(fijo.getLatitude(), fijo.getLongitude(), fijo.getSpeed());
		}
		while((i = shadowOf(app).getNextStoppedService()) != null)
		{
			ServiceController<? extends Service> s = servicios.remove(clase(i));
			if(s != null)
				s.destroy();
		}
		while((i = shadowOf(app).getNextStartedActivity()) != null)
		{
			if(i.getComponent() != null && i.getComponent().getClassName().startsWith("com.dranonor"))
				abre(clase(i).asSubclass(Activity.class), i);
			else
			{
				abiertos.add(describe(i));
				if(MediaStore.ACTION_IMAGE_CAPTURE.equals(i.getAction()) && i.getParcelableExtra(MediaStore.EXTRA_OUTPUT) != null)
					fotografia(new File(((Uri) i.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
			}
		}
		for(int n = pila.size() - 1; n >= 0; n--)
		{
			ActivityController<? extends Activity> a = pila.get(n);
			if(a.get().isFinishing())
			{
				boolean arriba = n == pila.size() - 1;
				pila.remove(n);
				cierra(a);
				if(arriba && !pila.isEmpty() && parados.remove(pila.get(pila.size() - 1)))
					pila.get(pila.size() - 1).restart().resume();
			}
		}
		TextToSpeechVista();
	}

	/** Action, data and extras of an Intent for another app; a chooser shows the Intent it offers. */
	private String describe(Intent i)
	{
		StringBuilder s = new StringBuilder(String.valueOf(i.getAction()));
		if(i.getData() != null)
			s.append(' ').append(i.getData());
		Intent dentro = i.getParcelableExtra(Intent.EXTRA_INTENT);
		if(dentro != null)
			return s.append(" -> ").append(describe(dentro)).toString();
		Bundle extras = i.getExtras();
		if(extras != null)
			for(String clave : new TreeSet<>(extras.keySet()))
			{
				Object valor = extras.get(clave);
				s.append(' ').append(clave.substring(clave.lastIndexOf('.') + 1)).append('=')
						.append(valor instanceof Object[] ? Arrays.toString((Object[]) valor) : valor);
			}
		return s.toString();
	}

	/** The camera's part: a plain grey 1600x1200 picture, written as JPEG to the file the app named. */
	private void fotografia(File archivo)
	{
		java.awt.image.BufferedImage foto = new java.awt.image.BufferedImage(1600, 1200, java.awt.image.BufferedImage.TYPE_INT_RGB);
		java.awt.Graphics2D g = foto.createGraphics();
		g.setColor(java.awt.Color.GRAY);
		g.fillRect(0, 0, 1600, 1200);
		g.dispose();
		try
		{
			archivo.getParentFile().mkdirs();
			ImageIO.write(foto, "jpg", archivo);
		}
		catch(java.io.IOException e)
		{
			throw new IllegalStateException(e);
		}
	}

	/** The app's notifications in the status bar, oldest first. */
	private List<StatusBarNotification> avisos()
	{
		List<StatusBarNotification> avisos = new ArrayList<>(Arrays.asList(
				((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getActiveNotifications()));
		avisos.sort((a, b) -> Long.compare(a.getPostTime(), b.getPostTime()));
		return avisos;
	}

	private void TextToSpeechVista()
	{
		android.speech.tts.TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
		if(tts == null)
			return;
		ShadowTextToSpeech s = shadowOf(tts);
		if(s != voz)
		{
			voz = s;
			vozVista = 0;
		}
		List<String> lista = s.getSpokenTextList();
		while(vozVista < lista.size())
			dichos.add(lista.get(vozVista++));
	}

	private Class<?> clase(Intent i)
	{
		try
		{
			return Class.forName(i.getComponent().getClassName());
		}
		catch(ClassNotFoundException e)
		{
			throw new IllegalStateException(e);
		}
	}

	private void abre(Class<? extends Activity> cls, Intent i)
	{
		if(!pila.isEmpty() && !arriba().isFinishing())
			parados.add(pila.get(pila.size() - 1).pause().stop());
		pila.add(Robolectric.buildActivity(cls, i).setup());
	}

	private void cierra(ActivityController<? extends Activity> a)
	{
		if(!parados.remove(a))
			a.pause().stop();
		a.destroy();
	}

	/** Runs the phone until a screen of that class is on top; false after ms. */
	public boolean llega(Class<? extends Activity> cls, long ms)
	{
		long fin = System.currentTimeMillis() + ms;
		while(!cls.isInstance(arriba()) && System.currentTimeMillis() < fin)
			corre(100);
		return cls.isInstance(arriba());
	}

	/** Switches the phone off: destroys the screens and the services, so no timer or socket outlives a test. */
	public void apaga()
	{
		for(int n = pila.size() - 1; n >= 0; n--)
			cierra(pila.remove(n));
		for(ServiceController<? extends Service> s : servicios.values())
			s.destroy();
		servicios.clear();
	}

	public Activity arriba()
	{
		return pila.isEmpty() ? null : pila.get(pila.size() - 1).get();
	}

	public <T extends Service> T servicio(Class<T> cls)
	{
		ServiceController<? extends Service> s = servicios.get(cls);
		return s == null ? null : cls.cast(s.get());
	}

	/** Everything spoken so far. */
	public List<String> dichos()
	{
		return dichos;
	}

	/** Intents for other apps (browser, camera, mail, maps) that the app opened. */
	public List<String> abiertos()
	{
		return abiertos;
	}

	public Dialog dialogo()
	{
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		for(int n = shown.size() - 1; n >= 0; n--)
			if(shown.get(n).isShowing())
				return shown.get(n);
		return null;
	}

	/** Plays one step of the steps file, then lets the phone run a moment. */
	public void paso(String paso)
	{
		String[] p = paso.trim().split("\\s+", 3);
		switch(p[0])
		{
			case "toca":
				vista(p[1]).performClick();
				break;
			case "escribe":
				((EditText) (p[1].equals("dialogo") ? campo(dialogo().getWindow().getDecorView()) : vista(p[1]))).setText(p.length > 2 ? p[2] : "");
				break;
			case "elige":
				elige(paso.trim().substring(6));
				break;
			case "atras":
				atras();
				break;
			case "arranca":
				arranca();
				break;
			case "aviso":
				List<StatusBarNotification> avisos = avisos();
				if(avisos.isEmpty())
					throw new IllegalArgumentException("No hay avisos");
				try
				{
					avisos.get(avisos.size() - 1).getNotification().contentIntent.send();
				}
				catch(android.app.PendingIntent.CanceledException e)
				{
					throw new IllegalStateException(e);
				}
				break;
			case "gps":
				String[] g = paso.trim().split("\\s+");
				gps(Double.parseDouble(g[1]), Double.parseDouble(g[2]), g.length > 3 ? Float.parseFloat(g[3]) : 0);
				break;
			case "espera":
				corre(Long.parseLong(p[1]));
				return;
			default:
				throw new IllegalArgumentException("Paso desconocido: " + paso);
		}
		corre(300);
	}

	/** The first text field under v. */
	public EditText campo(View v)
	{
		if(v instanceof EditText)
			return (EditText) v;
		for(int n = 0; v instanceof ViewGroup && n < ((ViewGroup) v).getChildCount(); n++)
		{
			EditText e = campo(((ViewGroup) v).getChildAt(n));
			if(e != null)
				return e;
		}
		return null;
	}

	public View vista(String nombre)
	{
		int id = app.getResources().getIdentifier(nombre, "id", "com.dranonor.tablet");
		Dialog d = dialogo();
		View v = d == null ? null : d.getWindow().getDecorView().findViewById(id);
		if(v == null)
			v = arriba().findViewById(id);
		if(v == null)
			throw new IllegalArgumentException("No hay vista " + nombre);
		return v;
	}

	/** Presses a dialog's button, or chooses a list item, or taps a view, by its text. */
	public void elige(String texto)
	{
		Dialog d = dialogo();
		if(d instanceof AlertDialog)
		{
			AlertDialog a = (AlertDialog) d;
			for(int b : new int[] {AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_NEUTRAL})
			{
				Button boton = a.getButton(b);
				if(boton != null && boton.isShown() && texto.equalsIgnoreCase(boton.getText().toString()))
				{
					boton.performClick();
					return;
				}
			}
			ListView lista = a.getListView();
			CharSequence[] items = lista == null ? null : shadowOf(a).getItems();
			for(int n = 0; items != null && lista != null && n < items.length; n++)
				if(texto.equalsIgnoreCase(items[n].toString().trim()))
				{
					lista.performItemClick(null, n, n);
					return;
				}
		}
		View raiz = d != null ? d.getWindow().getDecorView() : arriba().getWindow().getDecorView();
		View v = conTexto(raiz, texto);
		if(v == null)
			throw new IllegalArgumentException("Nada dice " + texto);
		v.performClick();
	}

	private View conTexto(View v, String texto)
	{
		if(v instanceof TextView && v.isShown() && texto.equalsIgnoreCase(((TextView) v).getText().toString().trim()))
			return v;
		if(v instanceof ViewGroup && !(v instanceof AdapterView))
			for(int n = 0; n < ((ViewGroup) v).getChildCount(); n++)
			{
				View h = conTexto(((ViewGroup) v).getChildAt(n), texto);
				if(h != null)
					return h;
			}
		return null;
	}

	public void atras()
	{
		Dialog d = dialogo();
		if(d != null)
		{
			d.onBackPressed();
			return;
		}
		Activity a = arriba();
		KeyEvent abajo = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		a.dispatchKeyEvent(abajo);
		// a screen that leaves the key to Activity tracks it, and the key's release goes back
		if((abajo.getFlags() & KeyEvent.FLAG_START_TRACKING) != 0)
			a.onBackPressed();
		else
			a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	public void gps(double lat, double lon, float velocidad)
	{
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lon);
		l.setSpeed(velocidad);
		l.setAccuracy(5);
		l.setTime(System.currentTimeMillis());
		l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		fijo = l;
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
	}

	/** What the screen shows now, and what was shown or said since the last call. */
	public String pantalla()
	{
		StringBuilder s = new StringBuilder();
		Activity a = arriba();
		s.append("== ").append(a == null ? "(ninguna)" : a.getClass().getSimpleName()).append('\n');
		if(a != null)
			textos(a.getWindow().getDecorView(), s, "  ");
		Dialog d = dialogo();
		if(d != null)
		{
			s.append("  [dialogo]\n");
			textos(d.getWindow().getDecorView(), s, "    ");
			if(d instanceof AlertDialog && ((AlertDialog) d).getListView() != null && shadowOf((AlertDialog) d).getItems() != null)
				for(CharSequence item : shadowOf((AlertDialog) d).getItems())
					s.append("    * ").append(item).append('\n');
		}
		List<Toast> toasts = shadowOf(app).getShownToasts();
		for(; toastsVistos < toasts.size(); toastsVistos++)
		{
			Toast t = toasts.get(toastsVistos);
			String texto = ReflectionHelpers.getField(Shadow.extract(t), "text");
			if((texto == null || texto.isEmpty()) && t.getView() != null)
			{
				StringBuilder v = new StringBuilder();
				textos(t.getView(), v, "");
				texto = v.toString().trim();
			}
			s.append("  [toast] ").append(texto).append('\n');
		}
		for(; dichosVistos < dichos.size(); dichosVistos++)
			s.append("  [dice] ").append(dichos.get(dichosVistos)).append('\n');
		for(; abiertosVistos < abiertos.size(); abiertosVistos++)
			s.append("  [abre] ").append(abiertos.get(abiertosVistos)).append('\n');
		for(StatusBarNotification aviso : avisos())
			s.append("  [aviso] ").append(aviso.getNotification().extras.getCharSequence(Notification.EXTRA_TITLE)).append(": ")
					.append(aviso.getNotification().extras.getCharSequence(Notification.EXTRA_TEXT)).append('\n');
		return s.toString();
	}

	private void textos(View v, StringBuilder s, String margen)
	{
		if(!v.isShown())
			return;
		if(v instanceof TextView)
		{
			CharSequence t = ((TextView) v).getText();
			if(t.length() > 0 || v instanceof EditText)
				s.append(margen).append(v.getId() > 0 && v.getId() >>> 24 == 0x7f ? "[" + app.getResources().getResourceEntryName(v.getId()) + "] " : "")
						.append(t).append('\n');
		}
		else if(v instanceof ViewGroup && !(v instanceof AdapterView))
			for(int n = 0; n < ((ViewGroup) v).getChildCount(); n++)
				textos(((ViewGroup) v).getChildAt(n), s, margen);
		else if(v instanceof ListView)
			for(int n = 0; n < ((ListView) v).getCount(); n++)
				s.append(margen).append("* ").append(((ListView) v).getItemAtPosition(n)).append('\n');
	}

	public void guardaPantalla(File png) throws Exception
	{
		View raiz = arriba().getWindow().getDecorView();
		raiz.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		raiz.layout(0, 0, 480, 800);
		Bitmap b = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		raiz.draw(new Canvas(b));
		png.getParentFile().mkdirs();
		try(FileOutputStream out = new FileOutputStream(png))
		{
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
