package com.dranonor.radioloco;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import central.Central;
import com.dranonor.radioloco.activities.AMainMenu;
import com.dranonor.radioloco.services.SSocketTCP;
import com.dranonor.tablet.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Start and login against a central on loopback, as the phone runs the app.
 */
@RunWith(RobolectricTestRunner.class)
public class ArranqueTest
{
	private Central central;
	private Telefono tel;

	@Before
	public void enciende() throws Exception
	{
		central = new Central(0);
		tel = new Telefono();
		tel.enciende("127.0.0.1", central.getPuerto());
	}

	@After
	public void apaga() throws Exception
	{
		central.cerrar();
	}

	@Test
	public void primerArranqueMuestraElPin() throws Exception
	{
		tel.arranca();
		assertNotNull(tel.trama(central, "{0R|9999|356938035643809|", 5000));
		central.envia("{RP|1|123456|11001|");
		tel.corre(500);

		assertEquals("PIN: 123456", ((TextView) tel.vista("textpin")).getText().toString().trim());
		assertEquals("11001", tel.app.getCodciudad());
	}

	@Test
	public void ingresoAbreElMenuConSusServicios() throws Exception
	{
		tel.entra(central);

		assertTrue(tel.arriba() instanceof AMainMenu);
		assertNotNull(tel.servicio(SSocketTCP.class));
		assertEquals("123456", ((TextView) tel.arriba().findViewById(R.id.numeropin)).getText().toString());
		assertTrue(tel.dichos().contains("Bienvenido a CentralCab: JUAN PEREZ"));
	}
}
