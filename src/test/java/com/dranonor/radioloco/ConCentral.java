package com.dranonor.radioloco;

import central.Central;

import org.junit.After;
import org.junit.Before;

/**
 * Each test gets a central on loopback and a phone pointed at it; the phone is switched off after it.
 */
public abstract class ConCentral
{
	protected Central central;
	protected Telefono tel;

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
		tel.apaga();
		central.cerrar();
	}
}
