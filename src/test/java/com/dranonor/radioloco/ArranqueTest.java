/*
 * Robolectric tests that start the app against the loopback central from ConCentral and check its
 * login paths: the first-start PIN, a full login into the main menu, a closed central, PIN 0, an
 * error code, the phone-number prompt, a start from saved state, the keep-alive and reconnection,
 * the menu lights, and no network. Each test drives the phone through tel. It reads what the
 * central received with tel.trama, which returns the first frame starting with the given prefix
 * within the given milliseconds, or null.
 */
package com.dranonor.radioloco;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import central.Central;
import com.dranonor.radioloco.activities.AMainMenu;
import com.dranonor.radioloco.activities.ASplash;
import com.dranonor.radioloco.services.Controller;
import com.dranonor.radioloco.services.SLocation;
import com.dranonor.radioloco.services.SSocketTCP;
import com.dranonor.radioloco.services.STemporizador;
import com.dranonor.tablet.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Start and login against a central on loopback, as the phone runs the app.
 */
@RunWith(RobolectricTestRunner.class)
public class ArranqueTest extends ConCentral
{
	@Test
	public void primerArranqueMuestraElPin() throws Exception
	{
		tel.arranca();
		// The first frame is a 0R request with the values shown; the central answers RP with
		// status 1, PIN 123456 and city code 11001.
		assertNotNull(tel.trama(central, "{0R|9999|356938035643809|", 5000));
		central.envia("{RP|1|123456|11001|");
		tel.corre(500);

		// The splash shows the PIN from RP, and the app stores the city code from the next field.
		assertEquals("PIN: 123456", ((TextView) tel.vista("textpin")).getText().toString().trim());
		assertEquals("11001", tel.app.getCodciudad());
	}

	@Test
	public void ingresoAbreElMenuConSusServicios() throws Exception
	{
		tel.entra(central);

		assertTrue(tel.llega(AMainMenu.class, 5000));
		assertNotNull(tel.servicio(SSocketTCP.class));
		assertEquals("123456", ((TextView) tel.arriba().findViewById(R.id.numeropin)).getText().toString());
		assertTrue(tel.dichos().contains("Bienvenido a CentralCab: JUAN PEREZ"));
	}

	@Test
	public void centralCaidaMuestraElIngreso() throws Exception
	{
		// With the central closed before start, the connection cannot be made, and the splash
		// shows its ingresar button.
		central.cerrar();
		tel.arranca();
		tel.corre(1000);

		assertTrue(tel.vista("ingresar").isShown());
	}

	@Test
	public void pinCeroEsTelefonoSinRegistroYPideElPais() throws Exception
	{
		tel.arranca();
		tel.trama(central, "{0R|", 5000);
		// A PIN of 0 in RP marks a phone without registration: the app stores 999999 as its PIN
		// and shows the country choice.
		central.envia("{RP|1|0|");
		tel.corre(500);

		assertEquals("999999", tel.app.getPin());
		assertTrue(tel.vista("colombia").isShown());
	}

	@Test
	public void codigoDeErrorMuestraSuMensaje() throws Exception
	{
		// The login is answered with R0 and code 3; its message shows in a dialog, and the app
		// then returns to the splash.
		tel.ingresa(central, "{R0|3|");
		tel.corre(2000);

		assertEquals("EL IDENTIFICADOR DE LA TABLETA NO CORRESPONDE A ESTE PIN !!!",
				shadowOf((AlertDialog) tel.dialogo()).getMessage().toString());
		assertTrue(tel.llega(ASplash.class, 5000));
	}

	@Test
	public void sinTelefonoPideUnNumeroValidoYLoEnvia() throws Exception
	{
		// This R0 answer makes the app ask for the driver's phone number in a dialog.
		tel.ingresa(central, "{R0|0|JUAN PEREZ|1|77|1|1");
		tel.corre(2000);

		((EditText) shadowOf((AlertDialog) tel.dialogo()).getView()).setText("2001234567");
		tel.paso("elige ENVIAR");
		// A number starting with 2 is rejected by a toast. 3001234567 is accepted and sent as a T
		// frame to 000000 with ACTTEL before the number.
		assertEquals("Por Favor Digite un Telefono Correcto!!! ", ShadowToast.getTextOfLatestToast());
		((EditText) shadowOf((AlertDialog) tel.dialogo()).getView()).setText("3001234567");
		tel.paso("elige ENVIAR");

		assertEquals("{123456T|000000ACTTEL3001234567}", tel.trama(central, "{123456T|", 5000));
		assertTrue(tel.llega(AMainMenu.class, 5000));
	}

	@Test
	public void arranqueConEstadoGuardadoVaAlMenu() throws Exception
	{
		// With a saved PIN and LIBRE state, the start skips the login and opens the menu with
		// Controller running, which sends an f frame.
		tel.app.setPin("123456");
		tel.app.setEstadoUnidad(EstadosUnidad.LIBRE);
		tel.arranca();

		assertTrue(tel.llega(AMainMenu.class, 5000));
		assertNotNull(tel.servicio(Controller.class));
		assertNotNull(tel.trama(central, "{123456f|", 5000));
	}

	@Test
	public void elEnlaceSeAnunciaRepiteElKeepAliveYSeReconecta() throws Exception
	{
		tel.app.setPin("123456");
		tel.gps(4.65, -74.05, 0);
		// SLocation is started and run first so that a fix exists when Controller and the socket
		// start; the f frame then carries 4.65 and -74.05.
		tel.app.startService(new Intent(tel.app, SLocation.class));
		tel.corre(500);
		tel.app.startService(new Intent(tel.app, Controller.class));
		tel.app.startService(new Intent(tel.app, SSocketTCP.class));
		tel.corre(500);
		assertNotNull(tel.trama(central, "{123456f|1|4.65~-74.05~", 5000));
		assertNotNull(tel.trama(central, "{123456R|9999|", 5000));

		tel.app.startService(new Intent(tel.app, STemporizador.class));
		// With STemporizador running, setting EnviarU to 30 brings another f frame, and setting
		// Contreconexion to 70 brings a LOGIN frame.
		tel.app.setEnviarU(30);
		assertNotNull(tel.trama(central, "{123456f|", 5000));
		tel.app.setContreconexion(70);
		assertNotNull(tel.trama(central, "{123456LOGIN}", 5000));
	}

	@Test
	public void lasLucesDelMenuSiguenElEnlace() throws Exception
	{
		tel.entra(central);
		tel.gps(4.65, -74.05, 0);
		// After an RY from the central and a GPS fix, both ledsI and ledsG show the on drawable.
		central.envia("{RY|3|0|0");
		tel.corre(1000);
		ImageView senal = (ImageView) tel.arriba().findViewById(R.id.ledsI);
		assertEquals(R.drawable.on, luz(senal));
		assertEquals(R.drawable.on, luz((ImageView) tel.arriba().findViewById(R.id.ledsG)));

		central.cerrar();
		// A COM broadcast with CMD C.RECONNECT, sent after the central closes, turns ledsI off.
		Intent caida = new Intent("COM");
		caida.putExtra("CMD", C.RECONNECT);
		tel.app.sendBroadcast(caida);
		tel.corre(1000);
		assertEquals(R.drawable.off, luz(senal));
	}

	@Test
	public void sinRedAvisaYCierra() throws Exception
	{
		// Every network the shadow ConnectivityManager lists is marked disconnected. The start
		// finds no network, shows the custom toast and closes, leaving no activity on top.
		for(NetworkInfo red : ((ConnectivityManager) tel.app.getSystemService(Context.CONNECTIVITY_SERVICE)).getAllNetworkInfo())
			shadowOf(red).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
		tel.arranca();

		assertTrue(ShadowToast.showedCustomToast("COMPRUEBE SUS DATOS O CONEXION A INTERNET, NO SE ENCUENTRA RED... \n CERRANDO APLICACION...  ", R.id.text));
		assertEquals(null, tel.arriba());
	}

	private static int luz(ImageView led)
	{
		// Reads the resource id that the shadow recorded the drawable as built from, so on and off
		// can be compared as ids.
		return shadowOf(led.getDrawable()).getCreatedFromResId();
	}
}
