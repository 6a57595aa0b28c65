/*
 * Drives the app's taximeter screens under Robolectric, with the central answering over loopback.
 * Each test logs in through entra and opens a meter from the menu or by intent. It feeds GPS fixes
 * through unidades until the meter has counted units, and presses buttons and list items by their
 * visible text through elige. Then it checks the shown fare, the spoken phrases and the fare frame
 * the central receives, whose five comma-separated fields follow the cedula. The default time zone
 * is saved before each test and restored after it, because hora moves it so the app's clock reads
 * a chosen weekday and hour.
 */
package com.dranonor.radioloco;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.PowerManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import central.Central;
import com.dranonor.radioloco.activities.AMainMenu;
import com.dranonor.radioloco.activities.ATaximeter;
import com.dranonor.radioloco.activities.sucursales.ATaximeCali;
import com.dranonor.radioloco.activities.sucursales.ATaximeCucuta;
import com.dranonor.radioloco.activities.sucursales.ATaximeManizales;
import com.dranonor.radioloco.activities.sucursales.ATaximeMedellin;
import com.dranonor.radioloco.activities.sucursales.ATaximeMexico;

import java.time.DayOfWeek;
import java.time.Duration;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.util.Arrays;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

/**
 * The taximeters as the driver runs them against a central on loopback: opening them from the menu,
 * the city meters, the tarificador, street services and the fares they send.
 */
@RunWith(RobolectricTestRunner.class)
public class TaximetroTest extends ConCentral
{
	/** Dates that some taximeter charges as a holiday, as MM-dd. */
	private static final List<String> FESTIVOS = Arrays.asList("03-23", "03-25", "03-28", "03-29", "04-02", "04-03",
			"05-01", "05-13", "05-18", "06-03", "06-08", "06-10", "06-15", "06-29", "07-01", "07-20", "08-07", "08-17",
			"08-19", "10-12", "10-14", "11-02", "11-16", "12-08", "12-25");

	/**
	 * Time zone in force before the test; hora changes the JVM-wide default, so later tests would
	 * run on a shifted clock if it were not put back.
	 */
	private TimeZone zona;

	@Before
	public void guardaLaZona() throws Exception
	{
		zona = TimeZone.getDefault();
	}

	@After
	public void devuelveLaZona() throws Exception
	{
		// Runs even when a test fails, so a shifted zone never leaks into the next test.
		TimeZone.setDefault(zona);
	}

	@Test
	public void elMenuAbreElTaximetroDeLaCiudad() throws Exception
	{
		entra("55");
		tel.gps(4.65, -74.05, 0);
		tel.corre(300);

		elige("Taxímetro");
		elige("Tarificador");
		assertTrue(tel.llega(ATaximeter.class, 5000));
		tel.atras();
		tel.corre(300);

		// The central's {RE|1 leaves the unit LIBRE; in that state the Tarificador refuses with a
		// spoken message and the menu stays on top.
		central.envia("{RE|1");
		tel.corre(500);
		assertEquals(EstadosUnidad.LIBRE, tel.app.getEstadoUnidad());
		elige("Taxímetro");
		elige("Tarificador");
		assertTrue(tel.llega(AMainMenu.class, 5000));
		assertTrue(tel.dichos().contains("Por favor desenturnese para utilizar el tarificador"));
		elige("Taxímetro");
		elige("Taximetro");
		assertTrue(tel.llega(ATaximeMexico.class, 5000));
		tel.atras();
		tel.corre(300);

		// While the unit is still LIBRE, code 11001 keeps the menu on top, while 5001 and 17001
		// open their city meters straight from Taxímetro.
		tel.app.setCodciudad("11001");
		elige("Taxímetro");
		assertTrue(tel.llega(AMainMenu.class, 5000));
		tel.app.setCodciudad("5001");
		elige("Taxímetro");
		assertTrue(tel.llega(ATaximeMedellin.class, 5000));
		tel.atras();
		tel.corre(300);
		tel.app.setCodciudad("17001");
		elige("Taxímetro");
		assertTrue(tel.llega(ATaximeManizales.class, 5000));
	}

	/** S3: ten units in Manizales show 3100 and charge the 3500 minimum. */
	@Test
	public void manizalesCuentaDistanciaYCobraElMinimo() throws Exception
	{
		entra("17001");
		tel.gps(4.65, -74.05, 0);
		tel.corre(300);
		elige("Taxímetro");
		assertTrue(tel.llega(ATaximeManizales.class, 5000));

		elige("Iniciar");
		assertTrue(tel.dichos().contains("Inicio detaximetro"));
		elige("Continuar");
		assertTrue(tel.dichos().contains("Eltaximetro yaesta activo"));
		// Ten units at 120 m/s show $3100, yet the frame sent on stop carries 3500 in its first
		// field.
		unidades(10, 120);
		tel.corre(1200);
		assertEquals("$ 3100", texto("outval"));

		elige("Stop");
		elige("SI");
		assertTrue(textoDialogo().contains("Es correcto el valor: 3100"));
		elige("CORRECTO");
		String fin = tel.trama(central, "{123456j|", 3000);
		assertNotNull(fin);
		assertTrue(fin, fin.contains("|1234567|3500,0,0,0,0|"));
		assertEquals(EstadosUnidad.OCUPADO, tel.app.getEstadoUnidad());

		// A second stop after the fare was sent finds the meter already stopped and only speaks
		// that.
		elige("Stop");
		elige("SI");
		assertTrue(tel.dichos().contains("Eltaximetro yaesta detenido"));
	}

	@Test
	public void medellinCorrigeElValorDesdeSuMinimo() throws Exception
	{
		entra("5001");
		tel.gps(4.65, -74.05, 0);
		tel.corre(300);
		elige("Taxímetro");
		assertTrue(tel.llega(ATaximeMedellin.class, 5000));

		// In FIN_SERVICIO the meter refuses to start and speaks the warning; once the state is
		// OCUPADO, Iniciar starts it.
		tel.app.setEstadoUnidad(EstadosUnidad.FIN_SERVICIO);
		elige("Iniciar");
		assertTrue(tel.dichos().contains("usted seencuentra enturnado"));
		tel.app.setEstadoUnidad(EstadosUnidad.OCUPADO);
		elige("Iniciar");
		tel.corre(2100);
		// About 2.1 s of real time must add at least 2 counted seconds before the units are fed.
		assertTrue(tel.app.getSegundos() >= 2);
		unidades(5, 75);
		tel.corre(1200);
		assertEquals("$3115", texto("outval"));

		elige("Stop");
		elige("SI");
		elige("INCORRECTO");
		// 4500 is refused with a toast and the meter stays active, so Stop can be pressed again;
		// 4600 is accepted.
		escribe("4500");
		elige("Ok");
		assertEquals("El Valor que digito no es correcto... ", ShadowToast.getTextOfLatestToast());
		assertTrue(tel.app.isTaximetroAct());
		elige("Stop");
		elige("SI");
		elige("INCORRECTO");
		escribe("4600");
		elige("Ok");
		String fin = tel.trama(central, "{123456j|", 3000);
		assertNotNull(fin);
		// The frame keeps the shown 3115 in the first field and the driver's corrected 4600 in the
		// second.
		assertTrue(fin, fin.contains("|1234567|3115,4600,0,0,0|"));
	}

	/** Cali's door and night toggles raise the fare; Cucuta's add nothing to it, and its correction floor is 3900. */
	@Test
	public void caliYCucutaRecargosYCorreccion() throws Exception
	{
		entra("76001");
		tel.gps(4.65, -74.05, 0);
		tel.corre(300);
		// Opened by intent, as the service key path does, because the menu does not offer these
		// cities.
		abre(ATaximeCali.class);
		elige("Iniciar");
		tel.corre(1200);
		assertEquals("$4300", texto("outval"));
		tel.paso("toca recnocfes");
		tel.paso("toca recpuerta");
		tel.corre(1200);
		// The two toggles take the fare from the starting $4300 to $6600, and the frame flags both
		// with 1 in the third and fourth fields.
		assertEquals("$6600", texto("outval"));
		elige("Stop");
		elige("SI");
		elige("CORRECTO");
		String fin = tel.trama(central, "{123456j|", 3000);
		assertNotNull(fin);
		assertTrue(fin, fin.contains("|1234567|6600,0,1,1,0|"));
		tel.atras();
		tel.corre(300);

		tel.app.setCodciudad("54001");
		abre(ATaximeCucuta.class);
		elige("Iniciar");
		tel.corre(1200);
		assertEquals("$4000", texto("outval"));
		tel.paso("toca recnocfes");
		tel.corre(1200);
		// Cucuta's night toggle leaves $4000 unchanged, but the frame still sets its fourth field
		// to 1.
		assertEquals("$4000", texto("outval"));
		elige("Stop");
		elige("SI");
		elige("INCORRECTO");
		// 3800 is refused; 3900 is the lowest correction accepted here.
		escribe("3800");
		elige("Ok");
		assertEquals("El Valor que digito no es correcto... ", ShadowToast.getTextOfLatestToast());
		elige("Stop");
		elige("SI");
		elige("INCORRECTO");
		escribe("3900");
		elige("Ok");
		fin = tel.trama(central, "{123456j|", 3000);
		assertNotNull(fin);
		assertTrue(fin, fin.contains("|1234567|4000,3900,0,1,0|"));
	}

	/**
	 * S5: Mexico sends the total it tells the driver, not the units part; past 50 units with the airport
	 * surcharge on, it charges the fare on the screen; a distance unit restarts the waiting seconds.
	 */
	@Test
	public void mexicoEnviaElTotalQueDiceYMuestra() throws Exception
	{
		// Noon on a non-holiday Wednesday, so no night or Sunday surcharge applies.
		hora(DayOfWeek.WEDNESDAY, 12);
		entra("55");
		tel.gps(4.65, -74.05, 0);
		tel.corre(300);
		elige("Taxímetro");
		elige("Taximetro");
		assertTrue(tel.llega(ATaximeMexico.class, 5000));

		elige("Iniciar");
		assertTrue(tel.dichos().contains("iNICIO DE TAXI METRO"));
		unidades(10, 250);
		// Ten units at 250 m/s come from fast fixes, and each unit resets the waiting seconds, so
		// fewer than 5 remain.
		assertTrue(String.valueOf(tel.app.getSegundos()), tel.app.getSegundos() < 5);
		tel.corre(1200);
		assertEquals("$45.70", texto("outval"));

		// A fix at the airport-zone coordinates, also used by the night test, before the count is
		// topped up past 50 units.
		tel.gps(4.695, -74.14, 250);
		tel.corre(100);
		// Tops up to 54 units in total, whatever count the earlier fixes reached.
		unidades(54 - tel.app.getContax(), 250);
		tel.corre(1200);
		assertEquals("$126.66", texto("outval"));
		elige("Stop");
		elige("SI");
		assertTrue(tel.dichos().contains("ELTOTAL DESU CARRERAES126.66Pesos"));
		String fin = tel.trama(central, "{123456j|", 3000);
		assertNotNull(fin);
		assertTrue(fin, fin.contains("|1234567|126.66,0,0,0,0|"));
	}

	/** S1: a street service in cash, then 90 units of 78 pesos end the trip at 7000, sent until {R1. */
	@Test
	public void tarificadorServicioEnEfectivoYUnidades() throws Exception
	{
		hora(DayOfWeek.WEDNESDAY, 10);
		entra("11001");
		tel.gps(4.65, -74.05, 0);
		tel.corre(300);
		elige("Taxímetro");
		assertTrue(tel.llega(ATaximeter.class, 5000));

		elige("Iniciar Servicio");
		elige("Servicio En Efectivo");
		String crea = tel.trama(central, "{123456p|", 3000);
		assertNotNull(crea);
		// The creation frame carries the driver name from the login reply and a null address
		// field.
		assertTrue(crea, crea.startsWith("{123456p|0|JUAN PEREZ|null||"));
		// A {R3| reply with 0 refuses; its dialog joins the code and the text with two spaces.
		central.envia("{R3|0|Sin cobertura");
		tel.corre(500);
		assertTrue(textoDialogo().contains("0  Sin cobertura"));
		elige("Aceptar");
		tel.atras();

		elige("Iniciar Servicio");
		elige("Servicio En Efectivo");
		assertNotNull(tel.trama(central, "{123456p|", 3000));
		// A {R3| reply with 1 accepts: the unit becomes FIN_SERVICIO, the meter runs and the
		// finish button appears.
		central.envia("{R3|1|x");
		tel.corre(500);
		assertEquals(EstadosUnidad.FIN_SERVICIO, tel.app.getEstadoUnidad());
		assertTrue(tel.app.isTaximetroAct());
		assertEquals("FINALIZAR SERVICIO", texto("finalizar"));

		elige("FINALIZAR SERVICIO");
		// 90 units at 78 pesos make 7020; both the dialog and the frame show 7000.
		escribe("90");
		elige("Ok");
		assertTrue(textoDialogo().contains("EL COSTO DE LA CARRERA SERIA: $7,000pesos"));
		elige("Correcto");
		assertTrue(textoDialogo().contains("El total de su carrera es: $7,000 pesos"));
		String fin = tel.trama(central, "{123456j|", 3000);
		assertNotNull(fin);
		assertTrue(fin, fin.contains("|1234567|7000,7000,0,0,0|"));
		// The fare frame is sent again while unanswered; {R1| acknowledges it, the unit turns
		// OCUPADO and no frame follows within 6 s.
		assertNotNull(tel.trama(central, "{123456j|", 7000));
		central.envia("{R1|");
		tel.corre(500);
		assertEquals(EstadosUnidad.OCUPADO, tel.app.getEstadoUnidad());
		assertNull(tel.trama(central, "{123456j|", 6000));
		elige("Ok");
		assertTrue(tel.llega(AMainMenu.class, 5000));
	}

	/** At night, in the airport zone: 128 units give 10000, plus 1900 night and 3900 airport. */
	@Test
	public void tarificadorRecargoNocturnoYAeropuerto() throws Exception
	{
		// 22:00 on a non-holiday Wednesday, inside the night surcharge.
		hora(DayOfWeek.WEDNESDAY, 22);
		entra("11001");
		tel.gps(4.69477184302, -74.138071304, 0);
		tel.corre(300);
		elige("Taxímetro");
		elige("Iniciar Servicio");
		elige("Servicio En Efectivo");
		assertNotNull(tel.trama(central, "{123456p|", 3000));
		central.envia("{R3|1|x");
		tel.corre(1500);
		assertTrue(textoDialogo().contains("Esta usted recogiendo o dejando un servicio en el Aeropuerto?"));
		elige("SI");
		assertEquals("Recargo Noc/Dom/Fes = $1900", texto("txtnoc"));

		elige("FINALIZAR SERVICIO");
		escribe("128");
		elige("Ok");
		elige("Correcto");
		String fin = tel.trama(central, "{123456j|", 3000);
		assertNotNull(fin);
		// 10000 for the 128 units plus 1900 night plus 3900 airport makes 15800; the last two
		// fields flag night and airport.
		assertTrue(fin, fin.contains("|1234567|15800,15800,0,1,1|"));
	}

	/** Code 55 ends in pesos with decimals; on a Sunday the Noc/Dom/Fes flag is set. */
	@Test
	public void tarificadorCobraPesosElDomingo() throws Exception
	{
		hora(DayOfWeek.SUNDAY, 12);
		entra("55");
		tel.gps(4.65, -74.05, 0);
		tel.corre(300);
		elige("Taxímetro");
		elige("Tarificador");
		elige("Iniciar Servicio");
		elige("Servicio En Efectivo");
		assertNotNull(tel.trama(central, "{123456p|", 3000));
		central.envia("{R3|1|x");
		tel.corre(500);
		// Right after creation no units are counted, yet the fare already reads 27.
		assertEquals(0, tel.app.getContax());
		assertEquals(27, tel.app.getValorCarrera());

		elige("FINALIZAR SERVICIO");
		assertTrue(textoDialogo().contains("TOTAL SERVICIO SIN RECARGOS"));
		escribe("45.7");
		elige("Ok");
		elige("Correcto");
		assertTrue(tel.dichos().contains("Eltotal desu carreraes 45.7pesos"));
		String fin = tel.trama(central, "{123456j|", 3000);
		assertNotNull(fin);
		// The Sunday sets the fourth field to 1; the decimal total 45.7 travels as typed.
		assertTrue(fin, fin.contains("|1234567|45.7,45.7,0,1,0|"));
		central.envia("{R1|");
		tel.corre(300);
	}

	/** A digital vale: the central asks for a physical vale's user and refuses, then asks the user and creates. */
	@Test
	public void tarificadorServicioConVale() throws Exception
	{
		entra("11001");
		tel.gps(4.65, -74.05, 0);
		tel.corre(300);
		elige("Taxímetro");

		elige("Iniciar Servicio");
		elige("Servicio Con Vale");
		escribe("777");
		elige("Ok");
		elige("Correcto");
		String vale = tel.trama(central, "{123456q|", 3000);
		assertNotNull(vale);
		// The first vale query has step 0, the vale number, DIGITAL and a 0 user.
		assertTrue(vale, vale.startsWith("{123456q|0|777|DIGITAL|0|"));
		// {R4|1|0 asks for the user; the next query then marks the vale FISICO, and {R4|1|1 later
		// marks it DIGITAL.
		central.envia("{R4|1|0");
		tel.corre(500);
		escribe("4321");
		elige("Ok");
		vale = tel.trama(central, "{123456q|", 3000);
		assertTrue(vale, vale.startsWith("{123456q|1|777|FISICO|4321|"));
		central.envia("{R4|2|Vale no valido");
		tel.corre(500);
		assertTrue(textoDialogo().contains("Vale no valido"));
		elige("Aceptar");
		// After the {R4|2 refusal, no creation frame is sent within a second.
		assertNull(tel.trama(central, "{123456p|", 1000));

		elige("Iniciar Servicio");
		elige("Servicio Con Vale");
		escribe("777");
		elige("Ok");
		elige("Correcto");
		assertNotNull(tel.trama(central, "{123456q|0|777|", 3000));
		central.envia("{R4|1|1");
		tel.corre(500);
		escribe("4321");
		elige("Ok");
		vale = tel.trama(central, "{123456q|", 3000);
		assertTrue(vale, vale.startsWith("{123456q|1|777|DIGITAL|4321|"));
		// {R4|3 accepts: exactly one creation frame follows, with the vale number in its fourth
		// field.
		central.envia("{R4|3|OK");
		String crea = tel.trama(central, "{123456p|", 3000);
		assertNotNull(crea);
		assertTrue(crea, crea.startsWith("{123456p|0|JUAN PEREZ|777||"));
		assertNull(tel.trama(central, "{123456p|", 1000));
		central.envia("{R3|1|x");
		tel.corre(500);
		assertEquals(EstadosUnidad.FIN_SERVICIO, tel.app.getEstadoUnidad());
	}

	/** Each meter keeps the screen on while it is open and lets it go when it closes. */
	@Test
	public void losTaximetrosSueltanLaPantallaAlCerrar() throws Exception
	{
		entra("11001");
		tel.gps(4.65, -74.05, 0);
		tel.corre(300);
		for(Class<?> cls : Arrays.asList(ATaximeter.class, ATaximeCali.class, ATaximeCucuta.class,
				ATaximeManizales.class, ATaximeMedellin.class, ATaximeMexico.class))
		{
			abre(cls);
			// The newest wake lock is the one the meter just opened took; going back must release
			// that same lock.
			PowerManager.WakeLock luz = ShadowPowerManager.getLatestWakeLock();
			assertTrue(cls.getSimpleName(), luz.isHeld());
			tel.atras();
			tel.corre(300);
			assertTrue(tel.llega(AMainMenu.class, 5000));
			assertFalse(cls.getSimpleName(), luz.isHeld());
		}
	}

	/** A phone with no geocoding service answers null: the street service goes out with no address. */
	@Test
	@Config(shadows = SinGeocodificador.class)
	public void tarificadorCreaElServicioSinGeocodificador() throws Exception
	{
		// Runs with Geocoder.getFromLocation answering null, so the address field must come out as
		// null without failing the request.
		entra("11001");
		tel.gps(4.65, -74.05, 0);
		tel.corre(300);
		elige("Taxímetro");
		assertTrue(tel.llega(ATaximeter.class, 5000));

		elige("Iniciar Servicio");
		elige("Servicio En Efectivo");
		String crea = tel.trama(central, "{123456p|", 3000);
		assertNotNull(crea);
		assertTrue(crea, crea.startsWith("{123456p|0|JUAN PEREZ|null||"));
	}

	/** Before the first GPS fix the street service goes out with no address, and the meter runs. */
	@Test
	public void tarificadorCreaElServicioSinUbicacion() throws Exception
	{
		entra("11001");
		elige("Taxímetro");
		assertTrue(tel.llega(ATaximeter.class, 5000));
		// No GPS fix has been given, so the app has no location when the service is requested.
		assertNull(tel.app.getLocation());

		elige("Iniciar Servicio");
		elige("Servicio En Efectivo");
		String crea = tel.trama(central, "{123456p|", 3000);
		assertNotNull(crea);
		assertTrue(crea, crea.startsWith("{123456p|0|JUAN PEREZ|null||"));
		central.envia("{R3|1|x");
		tel.corre(1500);
		assertTrue(tel.app.isTaximetroAct());
		// After acceptance the meter screen is still on top and running.
		assertTrue(tel.arriba() instanceof ATaximeter);
	}

	/** The Geocoder of a phone without a geocoding backend. */
	@Implements(Geocoder.class)
	public static class SinGeocodificador
	{
		@Implementation
		protected List<Address> getFromLocation(double latitud, double longitud, int maximo)
		{
			// Null instead of an empty list, as a device with no geocoding backend may answer.
			return null;
		}
	}

	/** Login as the driver does it, with PIN 123456 in the given city, until the main menu shows. */
	private void entra(String ciudad) throws Exception
	{
		tel.arranca();
		// Waits for the app's first frame, then answers the PIN request with the city code under
		// test.
		tel.trama(central, "{0R|", 5000);
		central.envia("{RP|1|123456|" + ciudad + "|");
		tel.corre(500);
		tel.paso("escribe login 1234567");
		tel.paso("toca ingresar");
		tel.trama(central, "{123456a|1234567|", 5000);
		// The login reply supplies the name JUAN PEREZ that later service frames carry.
		central.envia("{R0|0|JUAN PEREZ|1|77|1|1|3001234567");
		// Polls for up to about ten seconds in 100 ms steps before the final check.
		for(int n = 0; n < 100 && !(tel.arriba() instanceof AMainMenu); n++)
			tel.corre(100);
		tel.corre(500);
		assertTrue(tel.llega(AMainMenu.class, 5000));
	}

	/** Presses a button or chooses an item by its text, then lets the phone run a moment. */
	private void elige(String texto)
	{
		tel.elige(texto);
		tel.corre(300);
	}

	/** Opens a meter as the service key path of the main menu does. */
	private void abre(Class<?> cls)
	{
		// The intent is started from the application context, which needs FLAG_ACTIVITY_NEW_TASK.
		tel.app.startActivity(new Intent(tel.app, cls).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		tel.corre(300);
		assertTrue(cls.isInstance(tel.arriba()));
	}

	/** GPS fixes at the speed given (m/s) until the meter has counted n more units. */
	private void unidades(int n, float velocidad)
	{
		// Target is the current count plus n; at most 3n fixes, 60 ms apart, are sent, and the
		// loop stops at the target.
		int meta = tel.app.getContax() + n;
		for(int k = 0; k < 3 * n && tel.app.getContax() < meta; k++)
		{
			tel.gps(4.65, -74.05, velocidad);
			tel.corre(60);
		}
		// The count must match exactly, so a fix that counts two units at once fails here.
		assertEquals(meta, tel.app.getContax());
	}

	/** The phone's clock zone set so that now is the given weekday and hour, on no holiday. */
	private static void hora(DayOfWeek dia, int hora)
	{
		// Searches days around today in UTC in the order 0, −1, +1, −2, +2 … up to −11 and +10,
		// taking the first with the wanted weekday that is not in FESTIVOS.
		LocalDateTime ahora = LocalDateTime.ofInstant(Instant.now(), ZoneOffset.UTC);
		for(int d = 0; d <= 21; d++)
		{
			LocalDate f = ahora.toLocalDate().plusDays(d % 2 == 0 ? d / 2 : -(d + 1) / 2);
			if(f.getDayOfWeek() == dia && !FESTIVOS.contains(String.format("%02d-%02d", f.getMonthValue(), f.getDayOfMonth())))
			{
				// The zone's offset is the gap from now in UTC to that day at hora:30, so local
				// now falls on the target. Example: on a Monday 15:00 UTC, a Wednesday at 12 is
				// found at d=4 and gives an offset of 45.5 h. The half hour keeps a test of a few
				// minutes inside the same hour.
				TimeZone.setDefault(new SimpleTimeZone((int) Duration.between(ahora, f.atTime(hora, 30)).toMillis(), "Prueba"));
				return;
			}
		}
		// Reached only when no matching weekday in the 22-day window is free of holidays.
		throw new IllegalStateException("Sin dia");
	}

	private String texto(String id)
	{
		// Looks up the view id by name in the com.dranonor.tablet package and reads it from the
		// top screen; if that screen has no such view, getText throws a NullPointerException.
		return ((TextView) tel.arriba().findViewById(
				tel.app.getResources().getIdentifier(id, "id", "com.dranonor.tablet"))).getText().toString();
	}

	private void escribe(String texto)
	{
		// Types into the first text field of the open dialog.
		tel.paso("escribe dialogo " + texto);
	}

	private String textoDialogo()
	{
		Dialog d = tel.dialogo();
		StringBuilder s = new StringBuilder();
		// With no dialog open the result is empty, so a contains check fails instead of throwing.
		if(d != null)
			textos(d.getWindow().getDecorView(), s);
		return s.toString();
	}

	private void textos(View v, StringBuilder s)
	{
		// Depth-first walk that adds each TextView's text on its own line, in layout order, hidden
		// views included.
		if(v instanceof TextView)
			s.append(((TextView) v).getText()).append('\n');
		if(v instanceof ViewGroup)
			for(int n = 0; n < ((ViewGroup) v).getChildCount(); n++)
				textos(((ViewGroup) v).getChildAt(n), s);
	}
}
