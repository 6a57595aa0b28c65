/*
 * Exercises the screen AMainMenu shows after login, driving the phone harness tel against the
 * central that ConCentral provides. Each test starts from the menu, then feeds a position or a
 * central line and runs the phone's clock with tel.corre so that handlers and timers fire.
 * Assertions then read the frames the central received, the spoken lines, the unit's state and the
 * views. Turn requests, status replies, sanctions, the service timer and logout are each traced as
 * a frame out, a reply in and a state change.
 */
package com.dranonor.radioloco;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.os.PowerManager;
import android.widget.ImageView;
import android.widget.TextView;

import central.Central;
import com.dranonor.radioloco.activities.ADirServicio;
import com.dranonor.radioloco.activities.AMainMenu;
import com.dranonor.radioloco.services.SSocketTCP;
import com.dranonor.tablet.R;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

/**
 * The main menu after login: opening, turn, status query, what the central tells it, logout.
 */
@RunWith(RobolectricTestRunner.class)
public class MenuPrincipalTest extends ConCentral
{
	@Before
	public void entraAlMenu() throws Exception
	{
		// Runs before every test, so each one starts at the menu with a link to the central; a
		// test that needs a position must still call tel.gps itself.
		tel.entra(central);
	}

	private TextView texto(int id)
	{
		// Looks the view up in whichever activity is on top, so it finds menu views only while the
		// menu is showing.
		return (TextView) tel.arriba().findViewById(id);
	}

	private int luz(int id)
	{
		// Reads back the drawable resource the ImageView was built from, so a light can be
		// compared with R.drawable.on instead of comparing bitmaps.
		return shadowOf(((ImageView) tel.arriba().findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	/** The central's line, then the phone runs a moment. */
	private void recibe(String linea)
	{
		central.envia(linea);
		// 600 ms gives the line time to arrive and be handled before the caller's assertions read
		// the unit's state.
		tel.corre(600);
	}

	@Test
	public void abreConSaludoLucesYNombre() throws Exception
	{
		tel.gps(4.65, -74.05, 0);
		// The position comes first because the greeting and both lights are checked; 6500 ms lets
		// startup finish before AMainMenu is awaited.
		tel.corre(6500);

		assertTrue(tel.llega(AMainMenu.class, 5000));
		assertTrue(tel.dichos().contains("Bienvenido a CentralCab: JUAN PEREZ"));
		assertEquals(R.drawable.on, luz(R.id.ledsI));
		assertEquals(R.drawable.on, luz(R.id.ledsG));
		// Only the prefix is compared, because the distance that follows "Dist: " depends on the
		// position.
		assertTrue(texto(R.id.nombre).getText().toString().startsWith("JUAN PEREZ      Dist: "));
		assertTrue(texto(R.id.version).getText().toString().startsWith("V"));
	}

	@Test
	public void turnoSeTomaYSeDeja() throws Exception
	{
		tel.gps(4.65, -74.05, 0);
		tel.corre(300);
		// Before any request the unit is OCUPADO, which is why the first press on desenturnado
		// asks to take the turn.
		assertEquals(EstadosUnidad.OCUPADO, tel.app.getEstadoUnidad());

		tel.paso("toca desenturnado");
		assertNotNull(tel.dialogo());
		// The press shows a waiting dialog and sends an e frame carrying latitude 4.65; the dialog
		// stays open until the central answers.
		assertNotNull(tel.trama(central, "{123456e|4.65~", 3000));
		// RE|1 grants the turn: the state becomes LIBRE, the phone says ENTURNADO, the dialog
		// closes and the name turns green.
		recibe("{RE|1");
		assertEquals(EstadosUnidad.LIBRE, tel.app.getEstadoUnidad());
		assertTrue(tel.dichos().contains("ENTURNADO"));
		assertNull(tel.dialogo());
		assertEquals(Color.GREEN, texto(R.id.nombre).getCurrentTextColor());

		tel.paso("toca desenturnado");
		// While LIBRE the same button sends a C frame instead, and RW| confirms leaving the turn,
		// turning the name red.
		assertNotNull(tel.trama(central, "{123456C|4.65~", 3000));
		recibe("{RW|");
		assertTrue(tel.dichos().contains("Desenturnado"));
		assertNull(tel.dialogo());
		assertEquals(Color.RED, texto(R.id.nombre).getCurrentTextColor());
	}

	@Test
	public void turnoSinGpsSinRespuestaOSinSenal() throws Exception
	{
		// Frames recorded during login are cleared so that the null check below sees only what
		// this press sends.
		central.tramas.clear();
		tel.paso("toca desenturnado");
		assertTrue(tel.dichos().contains("Sin Senial de G.P.S"));
		assertNull(tel.dialogo());
		assertNull(tel.trama(central, "{123456e|", 500));

		tel.gps(4.65, -74.05, 0);
		tel.paso("toca desenturnado");
		assertNotNull(tel.trama(central, "{123456e|4.65~", 3000));
		// With no reply, idling the main looper for 12 s lets the wait run out, which closes the
		// dialog and sends an f frame.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(12000));
		assertNull(tel.dialogo());
		assertNotNull(tel.trama(central, "{123456f|4.65~", 3000));

		Intent corta = new Intent("COM");
		corta.putExtra("CMD", C.DISCONECT);
		// A COM broadcast with CMD DISCONECT drops the link; after that a press shows the
		// no-signal toast and no e frame reaches the central.
		tel.app.sendBroadcast(corta);
		tel.corre(300);
		central.tramas.clear();
		tel.paso("toca desenturnado");
		assertEquals("POR FAVOR INTENTE DE NUEVO, NO SE ENCUENTRA SE\u00d1AL", ShadowToast.getTextOfLatestToast());
		assertNull(tel.dialogo());
		assertNull(central.espera("{123456e|", 300));
	}

	@Test
	public void turnoSegunEstadoDeLaUnidad() throws Exception
	{
		// Each state set here picks a different branch of the same press: SANCIONADO only speaks,
		// FIN_SERVICIO speaks and sends a j frame, and SERVICIO_ACEPTADO opens ADirServicio.
		tel.app.setEstadoUnidad(EstadosUnidad.SANCIONADO);
		tel.paso("toca desenturnado");
		assertTrue(tel.dichos().contains("Usted esta sancionado"));

		tel.app.setEstadoUnidad(EstadosUnidad.FIN_SERVICIO);
		tel.paso("toca desenturnado");
		assertTrue(tel.dichos().contains("Finalizando el Servicio, espere un momento..."));
		assertNotNull(tel.trama(central, "{123456j|", 3000));

		tel.app.setDireccionServicio("Calle 80 # 10-20");
		tel.app.setNombreUsuario("Ana");
		tel.app.setEstadoUnidad(EstadosUnidad.SERVICIO_ACEPTADO);
		tel.paso("toca desenturnado");
		assertTrue(tel.llega(ADirServicio.class, 5000));
	}

	@Test
	public void estadoPreguntadoYRespuestasDeLaCentral() throws Exception
	{
		tel.elige("Actualizar");
		assertNotNull(tel.dialogo());
		assertNotNull(tel.trama(central, "{123456O|", 5000));
		tel.corre(200);
		// The dialog closes on its own within 200 ms, before any reply arrives.
		assertNull(tel.dialogo());

		// The first field of an RY reply sets the state: 2 gives LIBRE with a green name, 3 gives
		// OCUPADO with red, and 12 gives SANCIONADO.
		recibe("{RY|2|0|150");
		assertEquals(EstadosUnidad.LIBRE, tel.app.getEstadoUnidad());
		assertEquals(Color.GREEN, texto(R.id.nombre).getCurrentTextColor());
		recibe("{RY|3|0|150");
		assertEquals(EstadosUnidad.OCUPADO, tel.app.getEstadoUnidad());
		assertEquals(Color.RED, texto(R.id.nombre).getCurrentTextColor());
		recibe("{RY|12|0|0");
		assertEquals(EstadosUnidad.SANCIONADO, tel.app.getEstadoUnidad());
		// RA|12 only announces QRT and keeps the sanction, while RA|5 lifts it to OCUPADO.
		recibe("{RA|12|0");
		assertTrue(tel.dichos().contains("En este momento se encuentra QRT"));
		assertEquals(EstadosUnidad.SANCIONADO, tel.app.getEstadoUnidad());
		recibe("{RA|5|0");
		assertEquals(EstadosUnidad.OCUPADO, tel.app.getEstadoUnidad());
		assertTrue(tel.dichos().contains("Sancion levantada"));
	}

	@Test
	public void laCentralSancionaPideUbicacionYCambiaElPin() throws Exception
	{
		// The position is needed because the RU request below is answered with a U frame that
		// carries the latitude.
		tel.gps(4.65, -74.05, 0);
		recibe("{RQ|");
		assertEquals(EstadosUnidad.SANCIONADO, tel.app.getEstadoUnidad());
		assertTrue(tel.dichos().contains("Sancionado desde central"));
		recibe("{RO|");
		assertEquals(EstadosUnidad.OCUPADO, tel.app.getEstadoUnidad());

		// This line is sent without recibe because the test waits on the U frame through tel.trama
		// instead of running a fixed time.
		central.envia("{RU|");
		assertNotNull(tel.trama(central, "{123456U|4.65~", 3000));

		// The value after the B field replaces the stored PIN.
		recibe("{RK|B|654321");
		assertEquals("654321", tel.app.getPin());
	}

	@Test
	public void enturnadoRepiteLaSolicitudCada501Metros() throws Exception
	{
		recibe("{RY|2|0|150");
		// The unit is made LIBRE first and the frames this produces are cleared, so only the
		// frames caused by movement are counted.
		central.tramas.clear();
		tel.gps(4.65, -74.05, 300);
		assertNull(tel.trama(central, "{123456e|", 500));
		tel.gps(4.651, -74.05, 300);
		// A position at the same spot sends nothing within 500 ms; moving the latitude from 4.65
		// to 4.651 resends e carrying the new latitude.
		assertNotNull(tel.trama(central, "{123456e|4.651~", 2000));
	}

	@Test
	public void cronometroDelServicioAceptado() throws Exception
	{
		tel.app.setMinutossservice(7);
		tel.app.setEstadoUnidad(EstadosUnidad.SERVICIO_ACEPTADO);
		tel.corre(2500);
		// Starting from 7 minutes, 2.5 s of running shows either 7:xx or just under it, depending
		// on when the first tick lands, so the pattern accepts minute 6 or 7.
		assertTrue(texto(R.id.cronometro).getText().toString().matches("[67]:[0-5][0-9]"));
	}

	@Test
	public void salirCierraServiciosYPantalla() throws Exception
	{
		tel.gps(4.65, -74.05, 0);
		recibe("{RY|2|0|150");
		PowerManager.WakeLock pantalla = ShadowPowerManager.getLatestWakeLock();
		// The lock is checked as held while LIBRE, so the false at the end shows that logout
		// released it.
		assertTrue(pantalla.isHeld());
		tel.atras();
		tel.elige("SI");
		assertNotNull(tel.trama(central, "{123456k|1234567|", 3000));
		assertNotNull(tel.trama(central, "{123456C|", 3000));
		// Answering SI sends a k frame and then a C frame; 3500 ms lets the services stop, after
		// which SSocketTCP is gone and the menu is no longer on top.
		tel.corre(3500);
		assertNull(tel.servicio(SSocketTCP.class));
		assertFalse(tel.arriba() instanceof AMainMenu);
		assertFalse(pantalla.isHeld());
	}
}
