/*
 * Tests the main menu after a full login: messages to the central or to a PIN, the inbox and the
 * service history with their deletion, user messages and replies, work mode, a new phone number,
 * routes, sharing, arrival with a key, and documents. Before each test the phone logs in and the
 * central's received frames are cleared, so tel.trama only sees frames sent by the test's own
 * steps. abre and difusion read the intents and broadcasts that the app leaves in the Robolectric
 * shadows.
 */
package com.dranonor.radioloco;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import central.Central;
import com.dranonor.radioloco.activities.AMsgRec;
import com.dranonor.radioloco.activities.ASaveServices;
import com.dranonor.radioloco.activities.AWorkMode;
import com.dranonor.radioloco.bd.DBController;
import com.dranonor.radioloco.bd.DBController2;
import com.dranonor.radioloco.services.FlyBitch;
import com.dranonor.tablet.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The main menu's messages, options and documents, as the driver uses them after login.
 */
@RunWith(RobolectricTestRunner.class)
public class MenuOpcionesTest extends ConCentral
{
	@Before
	public void entraAlMenu() throws Exception
	{
		tel.entra(central);
		// Without this, a prefix such as {123456T| could match a frame sent during login.
		central.tramas.clear();
	}

	/** The text field of the dialog on top, found by class since it has no id. */
	private EditText campo()
	{
		return tel.campo(tel.dialogo().getWindow().getDecorView());
	}

	private String fila(int n)
	{
		// Item n of ListViewMessage on the top activity, as text.
		return ((ListView) tel.arriba().findViewById(R.id.ListViewMessage)).getAdapter().getItem(n).toString();
	}

	/** Plays the step (toca or elige) and returns the intent for another app that it opened. */
	private Intent abre(String paso)
	{
		// Splits only at the first space, so targets containing spaces stay whole.
		String[] p = paso.split(" ", 2);
		if(p[0].equals("toca"))
			tel.vista(p[1]).performClick();
		else
			tel.elige(p[1]);
		// Idling first runs the click's work, so its startActivity is recorded before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent i = shadowOf(tel.app).getNextStartedActivity();
		tel.corre(300);
		return i;
	}

	private void servicioAceptado(String lat, String lon)
	{
		// SERVICIO_ACEPTADO with these string coordinates is the state the route and arrival
		// options read.
		tel.app.setServiceLat(lat);
		tel.app.setServiceLon(lon);
		tel.app.setEstadoUnidad(EstadosUnidad.SERVICIO_ACEPTADO);
	}

	@Test
	public void mensajeNuevoALaCentralOAUnPin() throws Exception
	{
		tel.paso("elige Mensajes");
		tel.paso("elige Nuevo Mensaje");
		tel.paso("elige MENSAJE CENTRAL");
		tel.paso("escribe Mensaje Hola central");
		tel.paso("elige Enviar");
		// A central message goes to 000000 and a PIN message goes to that PIN, both as a T frame
		// with the six-digit target right before the text.
		assertNotNull(tel.trama(central, "{123456T|000000Hola central}", 3000));

		tel.paso("elige Mensajes");
		tel.paso("elige Nuevo Mensaje");
		tel.paso("elige MENSAJE A UN PIN");
		tel.paso("escribe Destino 654321");
		tel.paso("escribe Mensaje Voy");
		tel.paso("elige Enviar");
		assertNotNull(tel.trama(central, "{123456T|654321Voy}", 3000));
		assertTrue(tel.dichos().contains("MENSAJE ENVIADO CORRECTAMENTE"));
	}

	@Test
	public void mensajeConPinMaloOVacioNoSeEnvia() throws Exception
	{
		tel.paso("elige Mensajes");
		tel.paso("elige Nuevo Mensaje");
		tel.paso("elige MENSAJE A UN PIN");
		tel.paso("escribe Destino 6543");
		tel.paso("escribe Mensaje Voy");
		tel.paso("elige Enviar");
		tel.paso("elige Mensajes");
		tel.paso("elige Nuevo Mensaje");
		tel.paso("elige MENSAJE A UN PIN");
		tel.paso("escribe Destino 654321");
		tel.paso("elige Enviar");
		// A four-digit target, and then an empty text, both stop sending: no T frame arrives
		// within 1 s.
		assertNull(tel.trama(central, "{123456T|", 1000));
	}

	@Test
	public void buzonMuestraLosMensajesYSeBorra() throws Exception
	{
		central.envia("{RT|Recoger en la 80");
		tel.corre(500);
		assertTrue(tel.dichos().contains("Recoger en la 80"));
		// RT makes the phone speak the text and start FlyBitch; opening the inbox stops it.
		assertNotNull(tel.servicio(FlyBitch.class));

		tel.paso("elige Mensajes");
		tel.paso("elige Buzon de Entrada");
		assertTrue(tel.llega(AMsgRec.class, 5000));
		// Rows start with their number and end with the text; what lies between is not checked.
		assertTrue(fila(0), fila(0).startsWith("1. ") && fila(0).endsWith(". Recoger en la 80"));
		assertNull(tel.servicio(FlyBitch.class));

		tel.arriba().onBackPressed();
		tel.corre(300);
		tel.paso("elige Mensajes");
		tel.paso("elige Borrar Mensajes");
		tel.paso("elige SI");
		assertTrue(tel.dichos().contains("MENSAJES BORRADOS CORRECTAMENTE"));
		// After the deletion, a new DBController reads no messages.
		assertTrue(new DBController(tel.app).selectAllMessages().isEmpty());
	}

	@Test
	public void historicoMuestraLosServiciosYSeBorra() throws Exception
	{
		// A row written directly through DBController2 shows in ASaveServices.
		new DBController2(tel.app).insertService("Calle 80 Nombre Usuario: Ana", "EXTERNO");
		tel.paso("elige Mensajes");
		tel.paso("elige Historico Servicios");
		assertTrue(tel.llega(ASaveServices.class, 5000));
		assertTrue(fila(0), fila(0).startsWith("1. ") && fila(0).endsWith(". Calle 80 Nombre Usuario: Ana"));

		tel.arriba().onBackPressed();
		tel.corre(300);
		tel.paso("elige Mensajes");
		tel.paso("elige Eliminar Servicios");
		tel.paso("elige SI");
		assertTrue(tel.dichos().contains("SERVICIOS BORRADOS CORRECTAMENTE"));
		assertTrue(new DBController2(tel.app).selectAllServices().isEmpty());
	}

	@Test
	public void mensajeDelUsuarioSeDiceYSeResponde() throws Exception
	{
		recibeMensaje("Estoy en la puerta");
		assertTrue(tel.dichos().contains("Estoy en la puerta"));
		// RM shows the message dialog, speaks the text, and stores it as a service row ending with
		// it.
		assertTrue(new DBController2(tel.app).selectAllServices().get(0).get("SERVICE").toString().endsWith("Estoy en la puerta"));
		tel.paso("elige RESPONDER");
		campo().setText("Ya llego");
		tel.paso("elige ENVIAR");
		// Replies go as T frames to 000001.
		assertNotNull(tel.trama(central, "{123456T|000001Ya llego}", 3000));

		recibeMensaje("Donde viene");
		tel.paso("elige RESPONDER");
		tel.paso("elige PREDETERMINADOS");
		// The run gives the list of set replies time to show before one is chosen.
		tel.corre(600);
		tel.paso("elige Voy en camino.");
		tel.paso("elige ENVIAR");
		assertNotNull(tel.trama(central, "{123456T|000001Voy en camino.}", 3000));

		recibeMensaje("Gracias");
		Dialog mensaje = tel.dialogo();
		tel.paso("elige OK");
		// OK only closes the dialog.
		assertFalse(mensaje.isShowing());
	}

	/** The central sends {RM|texto}; the phone runs until the "Mensaje!!!" dialog shows it. */
	private void recibeMensaje(String texto)
	{
		central.envia("{RM|" + texto);
		// Polls for up to 5 s in 100 ms runs until a dialog is up and the screen has the text
		// indented four spaces on its own line.
		long fin = System.currentTimeMillis() + 5000;
		while(System.currentTimeMillis() < fin && !(tel.dialogo() != null && tel.pantalla().contains("    " + texto + "\n")))
			tel.corre(100);
	}

	@Test
	public void modoDeTrabajoAbreConLoQueDiceLaCentral() throws Exception
	{
		tel.paso("elige M\u00e1s opciones");
		tel.paso("toca btnformas");
		// btnformas asks the central with an h frame. The RW answer H|1|2|1000 sets flagzona 1,
		// flagpostulado 2 and spinner position 1.
		assertNotNull(tel.trama(central, "{123456h|", 3000));
		central.envia("{RW|H|1|2|1000");
		tel.corre(3200);
		assertTrue(tel.llega(AWorkMode.class, 5000));
		assertEquals(1, tel.app.getFlagzona());
		assertEquals(2, tel.app.getFlagpostulado());
		assertEquals(1, ((Spinner) tel.arriba().findViewById(R.id.distancia)).getSelectedItemPosition());
	}

	/** The COM broadcast whose frame starts with the prefix. */
	private Intent difusion(String prefijo)
	{
		// Returns the first matching broadcast sent so far, or null if there is none.
		for(Intent i : shadowOf(tel.app).getBroadcastIntents())
			if("COM".equals(i.getAction()) && i.getStringExtra("DATA") != null && i.getStringExtra("DATA").startsWith(prefijo))
				return i;
		return null;
	}

	@Test
	public void modoDeTrabajoConfirmadoSaleSoloHaciaLaApp() throws Exception
	{
		tel.paso("elige M\u00e1s opciones");
		tel.paso("toca btnformas");
		central.envia("{RW|H|1|2|1000");
		tel.corre(3200);
		assertTrue(tel.llega(AWorkMode.class, 5000));
		tel.paso("toca confirmar");
		tel.paso("elige Ok");
		assertNotNull(tel.trama(central, "{123456g|0|1|1000|", 3000));
		// Confirming sends a g frame, and the COM broadcast carrying it is limited to this app's
		// package.
		assertEquals(tel.app.getPackageName(), difusion("{123456g|").getPackage());
	}

	@Test
	public void telefonoNuevoSeEnviaYSeGuarda() throws Exception
	{
		tel.paso("elige M\u00e1s opciones");
		tel.paso("toca btnhr");
		campo().setText("2001234567");
		tel.paso("elige ENVIAR");
		// 2001234567 is rejected as at login. 3109876543 goes as ACTTEL to 000000, is saved as the
		// driver's phone, and is broadcast only to this app.
		assertEquals("Por Favor Digite un Telefono Correcto!!! ", ShadowToast.getTextOfLatestToast());
		campo().setText("3109876543");
		tel.paso("elige ENVIAR");
		assertNotNull(tel.trama(central, "{123456T|000000ACTTEL3109876543}", 3000));
		assertEquals("3109876543", tel.app.getTelefonoConductor());
		assertEquals(tel.app.getPackageName(), difusion("{123456T|000000ACTTEL").getPackage());
	}

	@Test
	public void rutaDelServicioConWazeOGoogleMaps() throws Exception
	{
		tel.paso("elige M\u00e1s opciones");
		tel.paso("toca btnwaze");
		// With no accepted service, the option only speaks a notice; coordinates of 0.00000 make
		// Waze refuse.
		assertTrue(tel.dichos().contains("Usted notiene servicio asignado"));

		servicioAceptado("0.00000", "0.00000");
		tel.paso("elige M\u00e1s opciones");
		tel.paso("toca btnwaze");
		tel.paso("elige WAZE");
		tel.paso("elige Aceptar");
		assertTrue(tel.dichos().contains("Servicio sin coordenadas"));

		servicioAceptado("4.66", "-74.06");
		tel.gps(4.65, -74.05, 0);
		tel.paso("elige M\u00e1s opciones");
		tel.paso("toca btnwaze");
		tel.paso("elige WAZE");
		// Waze gets the service point; Google Maps gets the GPS fix as the start and the service
		// point as the end.
		assertEquals("waze://?ll=4.66,-74.06&navigate=yes", abre("elige Aceptar").getDataString());
		tel.paso("elige M\u00e1s opciones");
		tel.paso("toca btnwaze");
		assertEquals("http://maps.google.com/maps?saddr=4.65,-74.05&daddr=4.66,-74.06", abre("elige GOOGLE MAPS").getDataString());
	}

	@Test
	public void compartirSugerenciaYEstadoDeCuenta() throws Exception
	{
		tel.paso("elige M\u00e1s opciones");
		Intent comparte = abre("toca compartir");
		assertEquals(Intent.ACTION_SEND, comparte.getAction());
		// Sharing carries the app's store link; the suggestion mail uses the PIN in its subject,
		// and retirar opens a page for this PIN without leaving a dialog.
		assertTrue(comparte.getStringExtra(Intent.EXTRA_TEXT).contains("play.google.com/store/apps/details?id=com.dranonor.tablet"));
		tel.paso("elige M\u00e1s opciones");
		tel.paso("toca sugerencias");
		tel.paso("escribe Mensaje Buena app");
		Intent correo = abre("elige Enviar");
		assertEquals("support@company-b.example", correo.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertEquals("SUGERENCIA  123456", correo.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("Buena app", correo.getStringExtra(Intent.EXTRA_TEXT));
		tel.paso("elige M\u00e1s opciones");
		assertEquals("http://203.0.113.10:8180/form/ContabilidadController?movil=123456", abre("toca retirar").getDataString());
		assertNull(tel.dialogo());
	}

	@Test
	public void llegadaConClaveEImagenDeLaCalle() throws Exception
	{
		tel.gps(4.65, -74.05, 0);
		tel.app.setIdServicio(77);
		tel.app.setClaveServicio(42);
		servicioAceptado("4.651", "-74.05");
		tel.corre(6500);
		tel.paso("elige M\u00e1s opciones");
		// The street view intent starts with the service coordinates.
		assertTrue(abre("elige Imagen de la calle").getDataString().startsWith("google.streetview:cbll=4.651,-74.05&"));

		tel.paso("elige M\u00e1s opciones");
		tel.paso("elige Llegada y clave");
		// Llegada y clave sends G with service 77 and the position. Key 42, the one set above,
		// sends H with 1, is spoken as correct, and ends the service.
		assertNotNull(tel.trama(central, "{123456G|77|4.65~", 3000));
		campo().setText("42");
		tel.paso("elige Ok");
		assertNotNull(tel.trama(central, "{123456H|77|1|4.65~", 3000));
		assertTrue(tel.dichos().contains("Clave correcta."));
		assertEquals(EstadosUnidad.FIN_SERVICIO, tel.app.getEstadoUnidad());
	}

	@Test
	public void claveErradaTresVecesEnviaHrFalso() throws Exception
	{
		tel.gps(4.65, -74.05, 0);
		tel.app.setIdServicio(77);
		tel.app.setClaveServicio(42);
		servicioAceptado("4.651", "-74.05");
		tel.corre(6500);
		// Each of three wrong keys is spoken as Clave errada. After the third, H goes with 2, and
		// the state stays SERVICIO_ACEPTADO.
		for(int n = 0; n < 3; n++)
		{
			tel.paso("elige M\u00e1s opciones");
			tel.paso("elige Llegada y clave");
			campo().setText("13");
			tel.paso("elige Ok");
		}
		assertNotNull(tel.trama(central, "{123456H|77|2|4.65~", 3000));
		assertEquals(3, tel.dichos().stream().filter("Clave errada"::equals).count());
		assertEquals(EstadosUnidad.SERVICIO_ACEPTADO, tel.app.getEstadoUnidad());
	}

	@Test
	public void documentosEnBogotaYVencidos() throws Exception
	{
		// Documentos opens a plate query with the PIN. City code 5001 makes it only speak that the
		// function is unavailable.
		assertTrue(abre("elige Documentos").getDataString().endsWith("/consultas/placa/index.php?pin=123456&mclave=1234567&continuar=SII"));

		tel.app.setCodciudad("5001");
		tel.paso("elige Documentos");
		assertTrue(tel.dichos().contains("Funcion no disponible para esta sucursal."));

		// R5 lists expired documents split at ~, one dialog item each.
		central.envia("{R5|SOAT~Tecnomecanica");
		tel.corre(500);
		AlertDialog d = (AlertDialog) tel.dialogo();
		assertEquals(2, d.getListView().getAdapter().getCount());
		assertEquals("Tecnomecanica", d.getListView().getAdapter().getItem(1));
	}
}
