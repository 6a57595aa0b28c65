/*
 * Tests for a phone the central answers with PIN 0, which the app runs as a commercial sign-up.
 * They cover the country dialog, confirming the phone number, the country menus (AMenuMexico for
 * Mexico, AMenu for Colombia and Panama), document photos sent by mail, taking turns, an offered
 * service, and exit. The helpers build on each other: sinRegistro starts the app, comercial adds
 * the country and the number, and the document helpers tap buttons, stand in for the camera, and
 * take btnsend through its delayed terms dialog. Legacy graphics is the default; the tests that
 * decode or scale photos switch to native graphics.
 */
package com.dranonor.radioloco;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.TextView;

import central.Central;
import com.dranonor.radioloco.activities.ASplash;
import com.dranonor.radioloco.comercial.AInstrucciones;
import com.dranonor.radioloco.comercial.AMenu;
import com.dranonor.radioloco.comercial.AMenuMexico;
import com.dranonor.radioloco.comercial.APantallaInicial;
import com.dranonor.radioloco.services.Controller;
import com.dranonor.radioloco.services.SSocketTCP;
import com.dranonor.radioloco.services.STextToSpeech;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The unregistered phone (PIN 0 from the central): country, phone number, commercial menus, documents,
 * listening for services, logout.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class ComercialTest extends ConCentral
{
	/** First start answered with PIN 0: the country dialog comes up. */
	private void sinRegistro() throws Exception
	{
		tel.arranca();
		// The first frame is the 0R request; the RP answer with PIN 0 then brings up the country
		// dialog.
		assertNotNull(tel.trama(central, "{0R|", 5000));
		central.envia("{RP|1|0|11001|");
		tel.corre(500);
	}

	/** Country, phone number and SI: the phone is on APantallaInicial. */
	private void comercial(String pais, String telefono) throws Exception
	{
		// Chooses the country, confirms it, enters the number in login and answers SI; callers
		// still check that APantallaInicial opened.
		sinRegistro();
		tel.paso("toca " + pais);
		tel.paso("toca button_register");
		tel.paso("escribe login " + telefono);
		tel.paso("toca ingresar");
		tel.paso("elige SI");
	}

	/** Runs the looper past the 5 s check of btnsend without waiting for it. */
	private void adelanta(long ms)
	{
		// idleFor moves the looper's clock so posts delayed by up to ms run now; tel.corre(100)
		// then lets the phone run briefly.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
		tel.corre(100);
	}

	/** Taps a document button, checks the camera intent and writes the photo as the camera does. */
	private void fotografia(String boton, String carpeta, String nombre) throws Exception
	{
		tel.vista(boton).performClick();
		// getNextStartedActivity removes the intent it returns, so each call reads the camera
		// intent started by this tap.
		Intent camara = shadowOf(tel.app).getNextStartedActivity();
		File foto = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), carpeta + "/" + nombre);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camara.getAction());
		// The intent must name the file in the Downloads subfolder that the app later attaches.
		assertEquals(Uri.fromFile(foto), camara.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
		// No camera runs: an 800x800 JPEG is written where the camera would save it, and that file
		// is what the mail attaches.
		ImageIO.write(new BufferedImage(800, 800, BufferedImage.TYPE_INT_RGB), "jpg", foto);
	}

	/** Taps a document button and the driver cancels the camera: nothing is written to the file. */
	private void cancelaCamara(String boton)
	{
		tel.vista(boton).performClick();
		Intent camara = shadowOf(tel.app).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camara.getAction());
		// Delivers RESULT_CANCELED with no data to the activity on top, as the camera does when
		// the driver backs out.
		shadowOf(tel.arriba()).receiveResult(camara, Activity.RESULT_CANCELED, null);
	}

	/** btnsend, the 5 s check, ACEPTAR: returns what the screen shows then. */
	private String aceptaTerminos()
	{
		tel.paso("toca btnsend");
		// The terms dialog only appears after the 5 s check, so the clock must move before ACEPTAR
		// can be chosen.
		adelanta(5000);
		tel.paso("elige ACEPTAR");
		return tel.pantalla();
	}

	/** btnsend, the 5 s check, ACEPTAR: returns the mail the chooser was given. */
	private Intent enviaDocumentos()
	{
		tel.paso("toca btnsend");
		adelanta(5000);
		((AlertDialog) tel.dialogo()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent selector = shadowOf(tel.app).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, selector.getAction());
		tel.corre(100);
		// The mail intent travels inside the chooser as EXTRA_INTENT.
		return selector.getParcelableExtra(Intent.EXTRA_INTENT);
	}

	@Test
	public void paisSinEleccionSeRechazaYCancelarLoVuelveAMostrar() throws Exception
	{
		sinRegistro();
		// Without registration, the splash shows PIN 999999.
		assertEquals("PIN: 999999", ((TextView) tel.vista("textpin")).getText().toString().trim());
		tel.pantalla();

		tel.paso("toca button_register");
		// Registering with no country picked gives a toast. After back, a new dialog object is
		// shown rather than the first one.
		assertTrue(tel.pantalla().contains("[toast] Por favor seleccione un Pais"));
		Object primero = tel.dialogo();
		tel.paso("atras");
		assertNotNull(tel.dialogo());
		assertNotSame(primero, tel.dialogo());

		tel.paso("toca mexico");
		tel.paso("toca button_register");
		// Choosing mexico and registering stores Mexico and closes the dialog.
		assertTrue(tel.pantalla().contains("[toast] Usted a Seleccionado: Mexico"));
		assertNull(tel.dialogo());
		assertEquals("Mexico", tel.app.getPais());
	}

	@Test
	public void telefonoDeDiezDigitosSeConfirmaYAbreLaPantallaInicial() throws Exception
	{
		sinRegistro();
		tel.paso("toca colombia");
		tel.paso("toca button_register");
		tel.pantalla();
		tel.paso("toca ingresar");
		assertTrue(tel.pantalla().contains("[toast] POR FAVOR INGRESE SU TELEFONO\n"));
		// Nine and eleven digits are both rejected by a toast with no dialog; only ten digits
		// reach the SI/NO question.
		for(String malo : new String[] {"300123456", "30012345678"})
		{
			tel.paso("escribe login " + malo);
			tel.paso("toca ingresar");
			assertTrue(tel.pantalla().contains("[toast] POR FAVOR INGRESE SU TELEFONO CORRECTO"));
			assertNull(tel.dialogo());
		}
		tel.paso("escribe login 3001234567");
		tel.paso("toca ingresar");
		assertTrue(tel.pantalla().contains("SU TELEFONO ES: 3001234567 ?"));
		// NO leaves the phone on the splash, where ingresar can be tapped again with the same
		// number.
		tel.paso("elige NO");
		assertTrue(tel.llega(ASplash.class, 5000));

		tel.paso("toca ingresar");
		tel.paso("elige SI");
		// SI opens APantallaInicial and starts the speech service.
		assertTrue(tel.llega(APantallaInicial.class, 5000));
		assertNotNull(tel.servicio(STextToSpeech.class));
	}

	@Test
	public void mexicoAbreSuMenuYLasInstruccionesVuelvenAEl() throws Exception
	{
		comercial("mexico", "5512345678");
		assertTrue(tel.llega(APantallaInicial.class, 5000));
		tel.paso("atras");
		// On APantallaInicial, back asks before exiting; NO stays there.
		assertTrue(tel.pantalla().contains("¿Confirma que desea Salir...?"));
		tel.paso("elige NO");

		// For Mexico, Siguiente opens AMenuMexico. From the instructions, back asks before
		// leaving, and Atrás returns to the menu.
		tel.paso("elige Siguiente");
		assertTrue(tel.llega(AMenuMexico.class, 5000));
		tel.paso("toca btninstruc");
		assertTrue(tel.llega(AInstrucciones.class, 5000));
		tel.paso("atras");
		assertTrue(tel.pantalla().contains("¿Confirma que desea Salir...?"));
		tel.paso("elige NO");
		assertTrue(tel.llega(AInstrucciones.class, 5000));
		tel.paso("elige Atrás");
		assertTrue(tel.llega(AMenuMexico.class, 5000));
	}

	@Test
	public void panamaConOchoDigitosAbreAMenu() throws Exception
	{
		// Panama accepts an eight-digit number and goes to AMenu, not the Mexico menu.
		comercial("panama", "61234567");
		assertTrue(tel.llega(APantallaInicial.class, 5000));
		tel.paso("elige Siguiente");
		assertTrue(tel.llega(AMenu.class, 5000));
		tel.paso("toca btninstruc");
		tel.paso("elige Atrás");
		assertTrue(tel.llega(AMenu.class, 5000));
	}

	@Test
	public void documentosDeAMenuVanPorCorreoOSeListanLosQueFaltan() throws Exception
	{
		comercial("colombia", "3001234567");
		tel.paso("elige Siguiente");

		tel.paso("toca btnsend");
		adelanta(5000);
		// The first btnsend shows the terms after 5 s; RECHAZAR closes them, and no other app is
		// opened.
		assertTrue(tel.pantalla().contains("TAXI EJEMPLO LOS NÚMERO UNO"));
		tel.paso("elige RECHAZAR");
		assertNull(tel.dialogo());
		assertTrue(tel.abiertos().isEmpty());

		tel.paso("toca btnsend");
		adelanta(5000);
		tel.paso("elige ACEPTAR");
		String falta = tel.pantalla();
		// ACEPTAR with no photos lists each missing document instead of mailing.
		assertTrue(falta.contains("LA DOCUMENTACION ESTA INCOMPLETA..."));
		assertTrue(falta.contains("Falta la foto de la Licencia de Conducción"));
		assertTrue(falta.contains("Falta la foto de la Tarjeta de Propiedad 2"));
		tel.paso("elige ACEPTAR");

		String carpeta = "Taxi Ejemplo Doc";
		// Each button has its own file name; the second side of a document gets a 2 after the 1.
		fotografia("btncedula", carpeta, "Cedula1.jpg");
		fotografia("btncedula2", carpeta, "Cedula12.jpg");
		fotografia("btnlicencia", carpeta, "Licencia de Conducción1.jpg");
		fotografia("btnfotou", carpeta, "Foto Usuario1.jpg");
		fotografia("btntpropiedad", carpeta, "Tarjeta de Propiedad1.jpg");
		fotografia("btntpropiedad2", carpeta, "Tarjeta de Propiedad12.jpg");
		fotografia("btntoperacion", carpeta, "Tarjeta de Operacion1.jpg");
		fotografia("btnfotov", carpeta, "Foto Vehiculo1.jpg");
		Intent correo = enviaDocumentos();

		assertEquals(Intent.ACTION_SEND_MULTIPLE, correo.getAction());
		ArrayList<Uri> fotos = correo.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
		// All eight files are attached and have content, while the raw capture Cedula1.jpg is
		// gone, so the attachments are not the capture files themselves.
		assertEquals(8, fotos.size());
		for(Uri foto : fotos)
			assertTrue(foto.getPath(), new File(foto.getPath()).length() > 0);
		File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), carpeta);
		assertFalse(new File(dir, "Cedula1.jpg").exists());
		assertTrue(correo.getStringExtra(Intent.EXTRA_TEXT).contains("Mi número de Movil es: 3001234567"));
		// After the mail, a confirmation dialog is on screen.
		assertTrue(tel.pantalla().contains("CONFIRMACION"));
	}

	@Test
	public void fotoCanceladaEnAMenuFaltaAlEnviar() throws Exception
	{
		comercial("colombia", "3001234567");
		tel.paso("elige Siguiente");
		// The other seven buttons are only tapped. After btnfotov is cancelled, only the vehicle
		// photo is listed as missing, and no chooser is opened.
		for(String boton : new String[] {"btncedula", "btncedula2", "btnlicencia", "btnfotou", "btntpropiedad", "btntpropiedad2", "btntoperacion"})
			tel.paso("toca " + boton);
		cancelaCamara("btnfotov");

		String falta = aceptaTerminos();
		assertTrue(falta.contains("LA DOCUMENTACION ESTA INCOMPLETA..."));
		assertTrue(falta.contains("Falta la foto del Vehiculo"));
		assertFalse(falta.contains("Falta la foto Cedula"));
		assertFalse(falta.contains(Intent.ACTION_CHOOSER));
	}

	/**
	 * Native graphics so that the app's image decoding and scaling work on real bitmaps.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void documentosDeAMenuMexicoSinFotoValidaNoSeEnvianNiSeConfirman() throws Exception
	{
		comercial("mexico", "5512345678");
		tel.paso("elige Siguiente");
		for(String boton : new String[] {"btnseguro", "btntcirculacion", "btnfotov", "btnife", "btnife2", "btndomicilio", "btntarjeton", "btntarjeton2"})
			tel.paso("toca " + boton);
		// In the Mexico menu, cancelling btnfotou leaves only the user photo missing.
		cancelaCamara("btnfotou");
		String falta = aceptaTerminos();
		assertTrue(falta.contains("LA DOCUMENTACION ESTA INCOMPLETA..."));
		assertTrue(falta.contains("Falta la foto del Usuario"));
		assertFalse(falta.contains("Falta la foto Seguro"));
		tel.paso("elige ACEPTAR");

		// a capture the decoder cannot read
		Files.write(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "Taxis Libres Doc/Foto Usuario1.jpg").toPath(), "sin foto".getBytes());
		// With Foto Usuario1.jpg holding bytes that are not an image, sending shows Falla de Envio
		// and neither the confirmation nor a chooser.
		String falla = aceptaTerminos();
		assertTrue(falla.contains("Falla de Envio"));
		assertFalse(falla.contains("CONFIRMACIÓN"));
		assertFalse(falla.contains(Intent.ACTION_CHOOSER));
		tel.paso("elige ACEPTAR");

		// the driver leaves for the instructions before the terms come up
		tel.paso("toca btnsend");
		tel.paso("toca btninstruc");
		assertTrue(tel.llega(AInstrucciones.class, 5000));
		// Moving the clock after the screen change checks that the delayed terms do not appear
		// over the instructions.
		adelanta(5000);
		assertFalse(tel.pantalla().contains("MOVIL URBANO LOS NÚMERO UNO"));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void documentosDeAMenuMexicoSeFotografianYVanPorCorreo() throws Exception
	{
		comercial("mexico", "5512345678");
		tel.paso("elige Siguiente");

		for(String boton : new String[] {"btnseguro", "btntcirculacion", "btnfotov", "btnife", "btnife2", "btndomicilio", "btntarjeton", "btntarjeton2", "btnfotou"})
			tel.paso("toca " + boton);
		// The first app opened is the camera, known by its capture action.
		assertTrue(tel.abiertos().get(0).startsWith(MediaStore.ACTION_IMAGE_CAPTURE));
		Intent correo = enviaDocumentos();

		// The Mexico menu mails one recipient with one copy, a fixed subject, and a body holding
		// the tablet id and the phone number.
		assertArrayEquals(new String[] {"contacto@movilurbano.example"}, correo.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertArrayEquals(new String[] {"tecnologia@movilurbano.example"}, correo.getStringArrayExtra(Intent.EXTRA_CC));
		assertEquals("Documentos de Inscripción", correo.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(correo.getStringExtra(Intent.EXTRA_TEXT).contains("Tablet es: 356938035643809\nMi número de Movil es: 5512345678"));
		ArrayList<Uri> fotos = correo.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
		// Nine photos, each scaled below 1600 px wide; reading them back needs native decoding.
		assertEquals(9, fotos.size());
		for(Uri foto : fotos)
			assertTrue(foto.getPath(), ImageIO.read(new File(foto.getPath())).getWidth() < 1600);
		String aviso = tel.pantalla();
		assertTrue(aviso.contains("CONFIRMACIÓN"));
		assertTrue(aviso.contains("estará recibiendo un correo de confirmación"));
		tel.paso("elige ACEPTAR");
		// ACEPTAR on the confirmation closes the app, leaving no activity on top.
		assertNull(tel.arriba());
	}

	@Test
	public void enturnadoEscuchaServiciosYSePostula() throws Exception
	{
		// The fix is set before sign-up, so the K frame later carries 4.65 and -74.05.
		tel.gps(4.65, -74.05, 0);
		comercial("colombia", "3001234567");
		tel.paso("elige Siguiente");
		// The commercial menu starts the socket and Controller, and the frames use PIN 999999.
		assertNotNull(tel.servicio(SSocketTCP.class));
		assertNotNull(tel.servicio(Controller.class));
		assertNotNull(tel.trama(central, "{999999f|", 5000));

		tel.paso("elige Enturnar");
		tel.paso("elige SI");
		// Enturnar sends U with the phone number; Desenturnar sends C; Enturnar again sends U.
		assertEquals("{999999U|3001234567}", tel.trama(central, "{999999U|", 3000));
		tel.paso("elige Desenturnar");
		tel.paso("elige SI");
		assertNotNull(tel.trama(central, "{999999C|", 3000));

		tel.paso("elige Enturnar");
		tel.paso("elige SI");
		assertNotNull(tel.trama(central, "{999999U|", 3000));
		// the phone keeps the driver's choice of corner alerts (AWorkMode "cuadros")
		tel.app.setModovisualizar(0);
		// The dialog shows the part before the > and then DIST with the part after it. postularse
		// answers with K, the fourth field 4321, and the phone's position.
		central.envia("{RH|CALLE 10 # 20-30>500|CHAPINERO|4321|4.65|-74.05");
		tel.corre(1000);
		assertTrue(tel.pantalla().contains("CALLE 10 # 20-30\nDIST: 500"));
		tel.paso("toca postularse");
		assertNotNull(tel.trama(central, "{999999K|4321|4.65~-74.05~", 3000));
	}

	@Test
	public void salirDeAMenuPreguntaYAtrasCierra() throws Exception
	{
		comercial("colombia", "3001234567");
		tel.paso("elige Siguiente");
		tel.paso("elige Salir");
		// Salir asks CERRAR APLICACION; NO keeps the phone on AMenu.
		assertTrue(tel.pantalla().contains("CERRAR APLICACION..."));
		tel.paso("elige NO");
		assertTrue(tel.llega(AMenu.class, 5000));

		// The state is set to LIBRE so the test can see that confirming exit sets it to OCUPADO
		// and stops the speech and socket services.
		tel.app.setEstadoUnidad(EstadosUnidad.LIBRE);
		tel.paso("atras");
		assertTrue(tel.pantalla().contains("¿Confirma que desea Salir...?"));
		tel.paso("elige SI");
		assertNull(tel.arriba());
		assertNull(tel.servicio(STextToSpeech.class));
		assertNull(tel.servicio(SSocketTCP.class));
		assertEquals(EstadosUnidad.OCUPADO, tel.app.getEstadoUnidad());
	}

	@Test
	public void atrasEnAMenuMexicoPreguntaYSalirCierra() throws Exception
	{
		comercial("mexico", "5512345678");
		tel.paso("elige Siguiente");
		// In AMenuMexico, back itself asks CERRAR APLICACION, while in AMenu back asks ¿Confirma
		// que desea Salir...?.
		tel.paso("atras");
		assertTrue(tel.pantalla().contains("CERRAR APLICACION..."));
		tel.paso("elige NO");
		assertTrue(tel.llega(AMenuMexico.class, 5000));

		tel.paso("elige Salir");
		tel.paso("elige SI");
		assertNull(tel.arriba());
		assertNull(tel.servicio(STextToSpeech.class));
		assertNull(tel.servicio(SSocketTCP.class));
	}
}
