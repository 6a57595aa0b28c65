/*
 * Drives a service from start to finish against the central: an offer (RS) or an assignment (RG,
 * RY|4) arrives, and the phone acknowledges it, shows AServicio or ADirServicio, and accepts with
 * an S frame. It then checks the passenger's key through G and H frames and opens the taximeter
 * that the city code selects. Helpers build the shared steps: libre frees the unit, envia sends
 * over one connection, asignado sets up an assigned service and clave answers the key dialog.
 * Other tests cover returned offers, cancellations, address changes, messages, route intents,
 * heard services and the work mode.
 */
package com.dranonor.radioloco;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.PowerManager;
import android.speech.RecognizerIntent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import central.Central;
import com.dranonor.radioloco.activities.ADirServicio;
import com.dranonor.radioloco.activities.AMainMenu;
import com.dranonor.radioloco.activities.AMuestraServicios;
import com.dranonor.radioloco.activities.AServicio;
import com.dranonor.radioloco.activities.ATaximeter;
import com.dranonor.radioloco.activities.AWorkMode;
import com.dranonor.radioloco.activities.sucursales.ATaximeManizales;
import com.dranonor.radioloco.activities.sucursales.ATaximeMedellin;
import com.dranonor.radioloco.bd.DBController2;
import com.dranonor.radioloco.services.Controller;
import com.dranonor.tablet.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A service from the offer to the taximeter, as the phone runs it against the central on loopback.
 */
@RunWith(RobolectricTestRunner.class)
public class ServicioTest extends ConCentral
{
	/** Logged in, with a fix in Bogota and the unit LIBRE (turn given by the central). */
	private void libre() throws Exception
	{
		tel.entra(central);
		tel.gps(4.65, -74.05, 0);
		// Sending through envia means only the newest connection gets RY|2; the LIBRE check guards
		// every test that builds on this helper.
		envia("{RY|2|0|100");
		tel.corre(500);
		assertEquals(EstadosUnidad.LIBRE, tel.app.getEstadoUnidad());
	}

	/**
	 * A central talks to a unit on its newest connection; the stand-in writes to every open one.
	 * This closes all but the newest connection, then sends the line, so it arrives once.
	 */
	private void envia(String linea) throws Exception
	{
		List<Socket> conexiones = ReflectionHelpers.getField(central, "conexiones");
		// The range is copied so the loop does not walk a live view of the central's list, and
		// Math.max keeps it valid when no connection exists (size 0 gives subList(0,0)); with
		// three connections, indices 0 and 1 are closed and index 2 stays open.
		for(Socket s : new ArrayList<>(conexiones.subList(0, Math.max(0, conexiones.size() - 1))))
			s.close();
		central.envia(linea);
	}

	/** A direct assignment at the lat/lon given, confirmed by the central when confirmada. */
	private void asignado(String lat, boolean confirmada) throws Exception
	{
		// An empty movil means nothing is appended after the longitude.
		asignado(lat, confirmada, "");
	}

	/** The same; movil "|APPMOVIL" marks a service asked for from the mobile app. */
	private void asignado(String lat, boolean confirmada, String movil) throws Exception
	{
		// Service id 1234 comes back in the S, G, H and c frames, and 42 is the key the clave
		// tests accept.
		envia("{RG|CALLE 100 # 15-20|1234|MARIA|42|05|" + lat + "|-74.05" + movil);
		assertNotNull(tel.trama(central, "{123456S-ACK}", 3000));
		assertTrue(tel.llega(ADirServicio.class, 5000));
		if(confirmada)
		{
			// RZ is the central's confirmation of the acceptance; without it, the key button only
			// shows the no-answer toast.
			envia("{RZ|");
			tel.corre(500);
		}
	}

	/** Types the key in the key dialog and presses Ok. */
	private void clave(String clave)
	{
		Dialog d = tel.dialogo();
		assertNotNull(d);
		// The field is searched in the dialog's own decor view, because it belongs to the dialog
		// and not to the activity.
		tel.campo(d.getWindow().getDecorView()).setText(clave);
		tel.paso("elige Ok");
	}

	private int veces(String dicho)
	{
		// Only exact matches are counted, so a test can tell three spoken errors from one.
		int n = 0;
		for(String d : tel.dichos())
			if(d.equals(dicho))
				n++;
		return n;
	}

	@Test
	public void ofertaAceptadaQuedaAceptadaYElTurnoAbreLaDireccion() throws Exception
	{
		libre();
		envia("{RS|CALLE 100 # 15-20|1234|MARIA|42|05|4.66|-74.05");
		assertNotNull(tel.trama(central, "{123456S-ACK}", 3000));
		assertTrue(tel.llega(AServicio.class, 5000));
		tel.corre(1500);
		// The expected text depends on the 1500 ms run, so changing that run changes the value to
		// expect.
		assertEquals("14", ((TextView) tel.vista("regresiva")).getText().toString());

		tel.paso("elige ACEPTAR");
		// Accepting sends S with the service id and the unit's own position 4.65~-74.05, not the
		// offer's coordinates.
		assertNotNull(tel.trama(central, "{123456S|1234|4.65~-74.05~", 3000));
		assertEquals(EstadosUnidad.SERVICIO_ACEPTADO, tel.app.getEstadoUnidad());
		assertTrue(tel.llega(AMainMenu.class, 5000));

		// Once the state is SERVICIO_ACEPTADO, the turn button opens the address screen instead of
		// asking for a turn.
		tel.paso("toca desenturnado");
		assertTrue(tel.llega(ADirServicio.class, 5000));
	}

	@Test
	public void ofertaNoAceptadaSeDevuelveALos16s() throws Exception
	{
		libre();
		envia("{RS|CALLE 100 # 15-20|1234|MARIA|42|05|4.66|-74.05");
		assertNotNull(tel.trama(central, "{123456S-ACK}", 3000));
		assertNull(tel.trama(central, "{123456I|", 14000));
		assertNotNull(tel.trama(central, "{123456I|1234|4.65~-74.05~", 4000));
		assertTrue(tel.dichos().contains("Devolucion de servicio porno visualizar"));
		assertEquals(EstadosUnidad.OCUPADO, tel.app.getEstadoUnidad());
		assertTrue(tel.llega(AMainMenu.class, 5000));
	}

	@Test
	public void ofertaDejadaConAtrasNoSigueContando() throws Exception
	{
		libre();
		envia("{RS|CALLE 100 # 15-20|1234|MARIA|42|05|4.66|-74.05");
		assertTrue(tel.llega(AServicio.class, 5000));
		tel.corre(1500);
		tel.paso("atras");
		assertTrue(tel.llega(AMainMenu.class, 5000));
		int cuenta = tel.app.getTimeAcepta();
		tel.corre(2500);
		// The counter must not move over 2.5 s after leaving, which shows the countdown stopped
		// with the screen.
		assertEquals(cuenta, tel.app.getTimeAcepta());
	}

	@Test
	public void ofertaLejanaSeDevuelveEnSeguida() throws Exception
	{
		libre();
		envia("{RS|CALLE 100 # 15-20|1234|MARIA|42|05|4.80|-74.05");
		assertNotNull(tel.trama(central, "{123456I|1234|4.65~-74.05~", 3000));
		assertTrue(tel.llega(AMainMenu.class, 5000));
	}

	@Test
	public void asignacionDirectaAbreLaDireccionYRepiteLaAceptacionHastaRZ() throws Exception
	{
		libre();
		envia("{RG|CALLE 100 # 15-20|1234|MARIA|42|05|4.66|-74.05");
		assertNotNull(tel.trama(central, "{123456S-ACK}", 3000));
		assertTrue(tel.llega(ADirServicio.class, 5000));
		assertEquals("CALLE 100 # 15-20 Nombre: MARIA", ((TextView) tel.vista("direccionServicio")).getText().toString());
		assertTrue(tel.dichos().contains("Servicio asignado"));
		// Only the end of the stored row is compared; it uses " Nombre Usuario: " where the label
		// uses " Nombre: ".
		assertTrue(new DBController2(tel.app).selectAllServices().get(0).get("SERVICE").toString()
				.endsWith(". CALLE 100 # 15-20 Nombre Usuario: MARIA"));
		assertEquals(EstadosUnidad.SERVICIO_ACEPTADO, tel.app.getEstadoUnidad());

		// Until RZ arrives the S frame keeps repeating, so waiting up to 7 s catches a repeat
		// after the first one.
		assertNotNull(tel.trama(central, "{123456S|1234|4.65~-74.05~", 7000));
		String reloj = ((TextView) tel.vista("cronometro")).getText().toString();
		assertTrue(reloj, reloj.matches("4:[0-5][0-9]"));
		envia("{RZ|");
		tel.corre(500);
		assertEquals(7, tel.app.getFlagAceptacionServicio());
		// After RZ the flag is 7, and no further S frame goes out within 6 s.
		assertNull(tel.trama(central, "{123456S|", 6000));

		tel.paso("atras");
		assertTrue(tel.llega(AMainMenu.class, 5000));
		tel.corre(1500);
		// The timer keeps running on the menu after leaving the address screen, still in minute 4.
		assertTrue(((TextView) tel.vista("cronometro")).getText().toString().matches("4:[0-5][0-9]"));
	}

	@Test
	public void asignacionPorEstadoAbreLaDireccionYAcepta() throws Exception
	{
		libre();
		// RY|4 carries the service in its last field, split by ~ in its own order (address, name,
		// key, lat, lon, 05, id), and the phone answers it directly with S.
		envia("{RY|4|0|CALLE 100 # 15-20~MARIA~42~4.66~-74.05~05~1234");
		assertNotNull(tel.trama(central, "{123456S|1234|4.65~-74.05~", 3000));
		assertTrue(tel.llega(ADirServicio.class, 5000));
		assertEquals("CALLE 100 # 15-20 Nombre: MARIA", ((TextView) tel.vista("direccionServicio")).getText().toString());
		tel.corre(1500);
		assertTrue(((TextView) tel.vista("cronometro")).getText().toString().matches("4:[0-5][0-9]"));
		assertEquals(EstadosUnidad.SERVICIO_ACEPTADO, tel.app.getEstadoUnidad());
	}

	@Test
	public void claveCorrectaAbreElTaximetroYElHRSeRepiteHastaRX() throws Exception
	{
		libre();
		asignado("4.655", false);
		tel.pantalla();
		tel.paso("toca button_clave");
		// Without RZ the key button only shows this toast and opens no dialog.
		assertTrue(tel.pantalla().contains("[toast] NO SE HA RECIBIDO RESPUESTA DE ACEPTACION..."));
		assertNull(tel.dialogo());

		envia("{RZ|");
		tel.corre(500);
		tel.paso("toca button_clave");
		// After RZ the same button sends G and opens the key dialog; key 42 then sends H with 1,
		// sets FIN_SERVICIO and opens ATaximeter.
		assertNotNull(tel.trama(central, "{123456G|1234|4.65~-74.05~", 3000));
		clave("42");
		assertNotNull(tel.trama(central, "{123456H|1234|1|4.65~-74.05~", 3000));
		assertEquals(EstadosUnidad.FIN_SERVICIO, tel.app.getEstadoUnidad());
		assertTrue(tel.llega(ATaximeter.class, 5000));

		envia("{R1|");
		// R1 makes the phone send H|0|1 repeatedly until RX arrives; after RX no H frame comes
		// within 7 s.
		assertNotNull(tel.trama(central, "{123456H|0|1|", 7000));
		envia("{RX|");
		assertNull(tel.trama(central, "{123456H|", 7000));
	}

	@Test
	public void sinUbicacionLaClaveSePideUnaVezSinReportarAlFrente() throws Exception
	{
		tel.entra(central);
		envia("{RY|2|0|100");
		tel.corre(500);
		asignado("4.655", true);
		tel.paso("toca button_clave");
		// The unit has no position, so no G frame is sent, yet the dialog opens and H later goes
		// out without coordinates.
		assertNull(tel.trama(central, "{123456G|", 1500));
		int abiertos = 0;
		// ShadowDialog keeps every dialog ever shown, so only the ones still showing are counted.
		for(Dialog d : ShadowDialog.getShownDialogs())
			if(d.isShowing())
				abiertos++;
		assertEquals(1, abiertos);
		clave("42");
		assertNotNull(tel.trama(central, "{123456H|1234|1|", 3000));
	}

	@Test
	public void claveErradaTresVecesEnviaHRFalso() throws Exception
	{
		libre();
		asignado("4.66", true);
		tel.paso("toca button_clave");
		assertNotNull(tel.trama(central, "{123456G|1234|4.65~-74.05~", 3000));
		// In this case the press also sends a U frame with the unit's position alongside G.
		assertNotNull(tel.trama(central, "{123456U|4.65~-74.05~", 3000));
		tel.pantalla();
		clave("11");
		assertTrue(tel.pantalla().contains("[toast] CLAVE ERRADA"));
		// A wrong key closes the dialog, so the button is pressed again before each new key is
		// typed.
		tel.paso("toca button_clave");
		clave("12");
		tel.paso("toca button_clave");
		clave("13");
		// The third wrong key sends H with 2 instead of 1, and three "Clave errada" lines are
		// spoken before the menu returns.
		assertNotNull(tel.trama(central, "{123456H|1234|2|4.65~-74.05~", 3000));
		assertEquals(3, veces("Clave errada"));
		assertTrue(tel.pantalla(), tel.arriba() instanceof AMainMenu);
	}

	@Test
	public void claveCorrectaEnMedellinAbreSuTaximetro() throws Exception
	{
		libre();
		// The city code is set before the assignment and chooses which taximeter screen the
		// correct key opens; 17001 opens the other one below.
		tel.app.setCodciudad("5001");
		asignado("4.655", true);
		tel.paso("toca button_clave");
		clave("42");
		assertTrue(tel.llega(ATaximeMedellin.class, 5000));
	}

	@Test
	public void claveCorrectaEnManizalesAbreSuTaximetro() throws Exception
	{
		libre();
		tel.app.setCodciudad("17001");
		asignado("4.655", true);
		tel.paso("toca button_clave");
		clave("42");
		assertTrue(tel.llega(ATaximeManizales.class, 5000));
	}

	@Test
	public void mensajesEscritoPredefinidoYPorVoz() throws Exception
	{
		libre();
		// The service is marked as requested from the mobile app; the cancel test below uses the
		// same marker.
		asignado("4.655", true, "|APPMOVIL");
		tel.paso("toca button_msg");
		tel.paso("toca button_msg1");
		tel.campo(tel.dialogo().getWindow().getDecorView()).setText("Voy tarde");
		tel.paso("elige ENVIAR");
		// A typed or predefined text follows 000000 in the T frame, while one sent after speech
		// follows 000001.
		assertNotNull(tel.trama(central, "{123456T|000000Voy tarde}", 3000));

		tel.paso("toca button_msg");
		tel.paso("toca button_msg1");
		tel.paso("elige PREDEFINIDOS");
		tel.paso("elige Demora por Trafico.");
		tel.paso("elige ENVIAR");
		assertNotNull(tel.trama(central, "{123456T|000000Demora por Trafico.}", 3000));

		tel.paso("toca button_msg");
		tel.paso("toca button_msg2");
		tel.paso("toca button_msg1");
		// The last intent opened is a speech-recognition request, which voz then answers.
		assertTrue(tel.abiertos().get(tel.abiertos().size() - 1).contains(RecognizerIntent.ACTION_RECOGNIZE_SPEECH));
		voz("ya casi llego");
		tel.paso("elige ENVIAR");
		assertNotNull(tel.trama(central, "{123456T|000001ya casi llego}", 3000));

		voz("no se oye");
		tel.paso("elige PREDEFINIDOS");
		tel.paso("elige Voy en camino.");
		tel.paso("elige ENVIAR");
		// The 000001 prefix stays after a voice attempt even when a predefined text is sent.
		assertNotNull(tel.trama(central, "{123456T|000001Voy en camino.}", 3000));
	}

	@Test
	public void cancelacionDelConductorEnviaLaRazonSeparada() throws Exception
	{
		libre();
		asignado("4.655", true, "|APPMOVIL");
		assertEquals("CANCELAR SERV.", ((TextView) tel.vista("button_atras")).getText().toString());
		tel.paso("toca button_atras");
		tel.paso("elige Usuario Se fue");
		// For an app service the button reads CANCELAR SERV.; choosing "Usuario Se fue" sends c
		// with reason 2 as its own field, and ADirServicio stays on top.
		assertNotNull(tel.trama(central, "{123456c|1234|2|4.65~-74.05~", 3000));
		assertTrue(tel.llega(ADirServicio.class, 5000));
	}

	@Test
	public void cancelacionDeLaCentralYCambioDeDireccion() throws Exception
	{
		libre();
		asignado("4.655", false);
		// RY|18 replaces the address and name of the open service and sets the acceptance flag to
		// 7.
		envia("{RY|18|0|CARRERA 7 # 45-10~PEDRO~42~4.655~-74.05~05~1234");
		tel.corre(500);
		assertEquals(7, tel.app.getFlagAceptacionServicio());
		assertEquals("CARRERA 7 # 45-10 Nombre: PEDRO", ((TextView) tel.vista("direccionServicio")).getText().toString());
		// A trailing VALEF on the address is shown as "CON VALE FISICO".
		envia("{RY|5|0|CALLE 26 # 68-20 VALEF~PEDRO~42~4.655~-74.05~05~1234");
		tel.corre(500);
		assertEquals("CALLE 26 # 68-20 CON VALE FISICO Nombre: PEDRO", ((TextView) tel.vista("direccionServicio")).getText().toString());

		// RC with the service id is acknowledged with S-ACK, shows SERVICIO CANCELADO..., sets the
		// state to OCUPADO and returns to the menu after about 3 s.
		envia("{RC|1234");
		assertNotNull(tel.trama(central, "{123456S-ACK}", 3000));
		assertEquals("SERVICIO CANCELADO...", ((TextView) tel.vista("direccionServicio")).getText().toString().trim());
		assertEquals(EstadosUnidad.OCUPADO, tel.app.getEstadoUnidad());
		tel.corre(3200);
		assertTrue(tel.llega(AMainMenu.class, 5000));

		envia("{RY|2|0|100");
		tel.corre(500);
		asignado("4.655", true);
		// RY|1|3 cancels the same way without an acknowledgement being checked.
		envia("{RY|1|3|100");
		tel.corre(500);
		assertEquals("SERVICIO CANCELADO...", ((TextView) tel.vista("direccionServicio")).getText().toString().trim());
		assertEquals(EstadosUnidad.OCUPADO, tel.app.getEstadoUnidad());
		tel.corre(3200);
		assertTrue(tel.llega(AMainMenu.class, 5000));
	}

	@Test
	public void rutasPorWazeOGoogleMaps() throws Exception
	{
		libre();
		asignado("4.655", true);
		// Before a PIN is set, the route button opens the first route app straight away.
		tel.vista("button_waze").performClick();
		assertEquals("waze://?ll=4.655,-74.05&navigate=yes", abierto().getDataString());

		// Once this PIN is stored, the same button asks which route app to use.
		tel.app.setPin("201234");
		tel.paso("toca button_waze");
		tel.elige("GOOGLE MAPS");
		Intent mapa = abierto();
		assertEquals("com.google.android.maps.MapsActivity", mapa.getComponent().getClassName());
		// The maps link runs from the unit's position to the service's coordinates.
		assertEquals("http://maps.google.com/maps?saddr=4.65,-74.05&daddr=4.655,-74.05", mapa.getDataString());
		tel.paso("toca button_waze");
		tel.elige("WAZE");
		assertEquals("waze://?ll=4.655,-74.05&navigate=yes", abierto().getDataString());
	}

	/** The Intent the screen has just sent to another app. */
	private Intent abierto()
	{
		// Pending main-looper work is run first so the started intent has been recorded before it
		// is read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent i = shadowOf(tel.app).peekNextStartedActivity();
		assertNotNull(i);
		tel.corre(300);
		return i;
	}

	@Test
	public void serviciosEscuchadosEnCuadros() throws Exception
	{
		libre();
		// An RH line carrying a neighbourhood field goes to AMuestraServicios, with id 5678
		// followed by lat and lon.
		envia("{RH|CALLE 80 # 20-10|CHAPINERO|5678|4.66|-74.05");
		assertTrue(tel.llega(AMuestraServicios.class, 5000));
		tel.corre(1000);
		assertTrue(((TextView) tel.vista("serv1")).getText().toString().startsWith("CALLE 80 # 20-10|CHAPINERO"));
		assertTrue(tel.dichos().contains("CHAPINERO"));
		assertTrue(sonando());

		envia("{RH|CALLE 90 # 11-05|USAQUEN|5679|4.66|-74.05");
		tel.corre(500);
		assertTrue(((TextView) tel.vista("serv2")).getText().toString().startsWith("CALLE 90 # 11-05|USAQUEN"));
		// A second heard service fills the next box and leaves serv3 empty.
		assertEquals("", ((TextView) tel.vista("serv3")).getText().toString().trim());

		tel.paso("toca imgserv1");
		// Tapping the first box applies for it with a K frame carrying its id 5678.
		assertNotNull(tel.trama(central, "{123456K|5678|4.65~-74.05~", 3000));
	}

	@Test
	public void cuadrosCerradosSueltanLaPantalla() throws Exception
	{
		libre();
		envia("{RH|CALLE 80 # 20-10|CHAPINERO|5678|4.66|-74.05");
		assertTrue(tel.llega(AMuestraServicios.class, 5000));
		// The activity's own wakelock field is read so the test can see that going back releases
		// it.
		PowerManager.WakeLock pantalla = ReflectionHelpers.getField(tel.arriba(), "wakelock");
		assertTrue(pantalla.isHeld());
		tel.paso("atras");
		assertTrue(tel.llega(AMainMenu.class, 5000));
		assertFalse(pantalla.isHeld());
	}

	@Test
	public void serviciosEscuchadosEnAlertas() throws Exception
	{
		libre();
		// Mode 0 shows heard services as alerts on the menu, with the background picked by the
		// neighbourhood field: *VALED* gives bordevaled, CHAPINERO gives borde2 and TARJETA DE
		// CREDITO gives bordetc.
		tel.app.setModovisualizar(0);
		envia("{RH|CALLE 80 # 20-10|*VALED*|5678|4.66|-74.05");
		tel.corre(1000);
		assertTrue(tel.llega(AMainMenu.class, 5000));
		assertEquals("CALLE 80 # 20-10", ((TextView) tel.vista("text")).getText().toString());
		assertEquals(R.drawable.bordevaled, shadowOf(tel.vista("fondoservice").getBackground()).getCreatedFromResId());
		assertTrue(sonando());
		tel.paso("toca postularse");
		assertNotNull(tel.trama(central, "{123456K|5678|4.65~-74.05~", 3000));
		assertNull(tel.dialogo());

		envia("{RH|CALLE 90 # 11-05|CHAPINERO|5679|4.66|-74.05");
		tel.corre(1000);
		assertEquals(R.drawable.borde2, shadowOf(tel.vista("fondoservice").getBackground()).getCreatedFromResId());
		tel.paso("toca rechazarse");
		assertNull(tel.dialogo());

		envia("{RH|CALLE 100 # 7-30|TARJETA DE CREDITO|5680|4.66|-74.05");
		tel.corre(1000);
		assertEquals(R.drawable.bordetc, shadowOf(tel.vista("fondoservice").getBackground()).getCreatedFromResId());
		// An alert left unanswered for 7.2 s closes itself and sends no K frame.
		tel.corre(7200);
		assertNull(tel.dialogo());
		assertNull(tel.trama(central, "{123456K|", 100));
	}

	@Test
	public void modoDeTrabajoMuestraLaDistanciaYEnviaLaEleccion() throws Exception
	{
		tel.entra(central);
		tel.gps(4.65, -74.05, 0);
		tel.paso("elige Más opciones");
		tel.paso("toca btnformas");
		assertNotNull(tel.trama(central, "{123456h|4.65~-74.05~", 3000));
		// The reply's last field, 1500, is shown as the selected distance, and the screen opens
		// about 3 s after the reply.
		envia("{RW|H|1|2|1500");
		tel.corre(3300);
		assertTrue(tel.llega(AWorkMode.class, 5000));
		assertEquals("1500 m", ((Spinner) tel.vista("distancia")).getSelectedItem());
		assertTrue(((RadioButton) tel.vista("alertas")).isChecked());

		tel.paso("toca cuadros");
		// Choosing a mode changes the stored value at once, before it is confirmed.
		assertEquals(0, tel.app.getModovisualizar());
		tel.paso("toca confirmar");
		tel.paso("elige Ok");
		// Confirming sends g with mode 0, then 1 and the 1500 distance; the later RW|G is spoken
		// as confirmed.
		assertNotNull(tel.trama(central, "{123456g|0|1|1500|4.65~-74.05~", 3000));
		assertTrue(tel.llega(AMainMenu.class, 5000));
		envia("{RW|G");
		tel.corre(500);
		assertTrue(tel.dichos().contains("Modo de trabajo confirmado"));
	}

	/** The new-service sound of ExternalHandler was started. */
	private boolean sonando()
	{
		Object externo = ReflectionHelpers.getField(tel.servicio(Controller.class), "external");
		MediaPlayer mp = ReflectionHelpers.getField(externo, "mp");
		ShadowMediaPlayer.State estado = shadowOf(mp).getState();
		// A completed playback also counts, since a short sound may already have ended before the
		// check.
		return estado == ShadowMediaPlayer.State.STARTED || estado == ShadowMediaPlayer.State.PLAYBACK_COMPLETED;
	}

	/** The speech recognizer answers the screen with the text heard. */
	private void voz(String texto)
	{
		Intent oido = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList(texto)));
		// The recognizer's answer is a RESULT_OK result holding a one-item EXTRA_RESULTS list,
		// delivered to the top activity; the run afterwards lets the screen handle it.
		shadowOf(tel.arriba()).receiveResult(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), Activity.RESULT_OK, oido);
		tel.corre(300);
	}
}
