package com.dranonor.radioloco;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.SystemClock;
import android.widget.TextView;

import com.dranonor.radioloco.activities.AMainMenu;
import com.dranonor.radioloco.activities.AServicio;
import com.dranonor.radioloco.services.SLocTaximetro;

import java.net.Socket;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.util.ReflectionHelpers;

/**
 * The background services as the phone runs them against the central on loopback: the link, the
 * location listeners, the taximeter's distance and the services the central offers.
 */
@RunWith(RobolectricTestRunner.class)
public class SegundoPlanoTest extends ConCentral
{
	/** Logged in, with a fix in Bogota and the unit LIBRE. */
	private void libre() throws Exception
	{
		tel.entra(central);
		tel.gps(4.65, -74.05, 0);
		central.envia("{RY|2|0|100");
		tel.corre(500);
		assertEquals(EstadosUnidad.LIBRE, tel.app.getEstadoUnidad());
	}

	private LocationManager ubicacion()
	{
		return (LocationManager) tel.app.getSystemService(Context.LOCATION_SERVICE);
	}

	@Test
	public void unaConexionQueSeReabreSiLaEscrituraFalla() throws Exception
	{
		tel.entra(central);
		// the main menu's start ends with a disconnect, and its next frame reconnects
		tel.corre(3000);
		List<Socket> conexiones = ReflectionHelpers.getField(central, "conexiones");
		assertEquals(1, conexiones.size());

		for(Socket s : conexiones)
			s.close();
		central.tramas.clear();
		// a screen's frames go out on the broken link until one finds it reset
		String reconexion = null;
		for(int n = 0; n < 5 && reconexion == null; n++)
		{
			tel.app.sendBroadcast(new Intent("COM").putExtra("CMD", C.SEND).putExtra("DATA", "{123456O|}"));
			reconexion = tel.trama(central, "{123456f|", 1000);
		}
		assertNotNull(reconexion);
	}

	@Test
	public void salirSueltaElGpsDelTaximetro() throws Exception
	{
		tel.entra(central);
		LocationListener taximetro = ReflectionHelpers.getField(tel.servicio(SLocTaximetro.class), "locationListener");
		assertTrue(shadowOf(ubicacion()).getLocationUpdateListeners().contains(taximetro));
		tel.atras();
		tel.elige("SI");
		tel.corre(3500);
		assertNull(tel.servicio(SLocTaximetro.class));
		assertFalse(shadowOf(ubicacion()).getLocationUpdateListeners().contains(taximetro));
	}

	@Test
	public void taximetroDeMedellinSinUbicacionDeLaUnidad() throws Exception
	{
		tel.entra(central);
		tel.app.setCodciudad("5001");
		tel.app.setTaximetroAct(true);
		tel.app.setEstadoUnidad(EstadosUnidad.OCUPADO);
		tel.app.setLocation(null);
		int unidades = tel.app.getContax();

		// a fix too coarse for SLocation reaches only the taximeter's listener
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(4.65);
		l.setLongitude(-74.05);
		l.setSpeed(75);
		l.setAccuracy(150);
		l.setTime(System.currentTimeMillis());
		l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		shadowOf(ubicacion()).simulateLocation(l);
		tel.corre(300);
		assertNull(tel.app.getLocation());

		// the next fix, stored by SLocation, counts again
		tel.gps(4.65, -74.05, 75);
		tel.corre(300);
		tel.gps(4.65, -74.05, 75);
		tel.corre(300);
		assertTrue(tel.app.getContax() > unidades);
	}

	@Test
	public void servicioAsignadoSinCoordenadasSeOfrece() throws Exception
	{
		libre();
		central.tramas.clear();
		central.envia("{RS|CALLE 100 # 15-20|1234|MARIA|42|05| | ");
		assertNotNull(tel.trama(central, "{123456S-ACK}", 3000));
		assertTrue(tel.llega(AServicio.class, 5000));
		assertEquals(EstadosUnidad.SERVICIO_ASIGNADO, tel.app.getEstadoUnidad());
	}

	@Test
	public void servicioEscuchadoSinBarrioSeAvisaYSueltaLaPantalla() throws Exception
	{
		libre();
		tel.app.setModovisualizar(0);
		central.envia("{RH|CALLE 80 # 20-10|5678|4.66|-74.05");
		tel.corre(1000);
		assertTrue(tel.llega(AMainMenu.class, 5000));
		assertEquals("CALLE 80 # 20-10", ((TextView) tel.vista("text")).getText().toString());
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
	}
}
