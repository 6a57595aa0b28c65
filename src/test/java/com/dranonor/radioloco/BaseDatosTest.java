/*
 * Tests that fill the history databases with raw SQLite rows and read them back through the
 * screens' ListViews and through DBController2 and MensajesUsuario. They check the row limits and
 * which end holds the newest row. Each controller is opened and closed first, so its tables exist
 * when llena inserts into the same database file.
 */
package com.dranonor.radioloco;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.widget.ListView;

import com.dranonor.radioloco.activities.AHistoricoMensajesUsuario;
import com.dranonor.radioloco.activities.AMsgRec;
import com.dranonor.radioloco.activities.ASaveServices;
import com.dranonor.radioloco.bd.DBController;
import com.dranonor.radioloco.bd.DBController2;
import com.dranonor.radioloco.bd.MensajesUsuario;
import com.dranonor.tablet.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/**
 * The local history tables, read as the screens and the main menu read them once they hold many rows.
 */
@RunWith(RobolectricTestRunner.class)
public class BaseDatosTest
{
	/**
	 * The Robolectric application, used both to open the raw databases and as the controllers'
	 * context.
	 */
	private final Context app = RuntimeEnvironment.getApplication();

	/** Stores n rows "<prefijo>1".."<prefijo>n" in the table, oldest first, with the insert time as _id. */
	private void llena(String base, String tabla, String texto, String tipo, String prefijo, int n)
	{
		SQLiteDatabase db = app.openOrCreateDatabase(base, Context.MODE_PRIVATE, null);
		// Starts n seconds back so the ids, one second apart, end at about now: with n 250, the
		// first row is 249 s old.
		long ahora = System.currentTimeMillis() - n * 1000L;
		for(int i = 1; i <= n; i++)
		{
			ContentValues fila = new ContentValues();
			fila.put("_id", ahora + i * 1000L);
			fila.put(texto, prefijo + i);
			fila.put(tipo, "EXTERNO");
			// insertOrThrow fails the test on a duplicate _id or a missing table instead of
			// silently skipping the row.
			db.insertOrThrow(tabla, null, fila);
		}
		db.close();
	}

	/** The rows that the screen's list shows. */
	private ArrayList<String> filas(Class<? extends Activity> pantalla)
	{
		Activity a = Robolectric.buildActivity(pantalla).setup().get();
		ListView lista = (ListView) a.findViewById(R.id.ListViewMessage);
		ArrayList<String> filas = new ArrayList<String>();
		// Reads every item the adapter holds, so the count is what the screen lists.
		for(int i = 0; i < lista.getAdapter().getCount(); i++)
			filas.add((String) lista.getAdapter().getItem(i));
		return filas;
	}

	@Test
	public void historialesConMasDe200FilasMuestranLasMasNuevasPrimero()
	{
		new DBController(app).close();
		llena("RLPLUS", "MESSAGES", "MESSAGE_TEXT", "MESSAGE_TYPE", "mensaje ", 250);
		ArrayList<String> mensajes = filas(AMsgRec.class);
		// Of 250 rows the screen keeps 200, numbered from 1 with the newest first, so row 200 is
		// mensaje 51 (250 - 199).
		assertEquals(200, mensajes.size());
		assertEquals("1. mensaje 250", mensajes.get(0));
		assertEquals("200. mensaje 51", mensajes.get(199));

		new DBController2(app).close();
		llena("RLPLUS2", "SERVICES", "SERVICE_TEXT", "SERVICE_TYPE", "servicio ", 250);
		ArrayList<String> servicios = filas(ASaveServices.class);
		assertEquals(200, servicios.size());
		assertEquals("1. servicio 250", servicios.get(0));
		assertEquals("200. servicio 51", servicios.get(199));

		// AHistoricoMensajesUsuario lists the same RLPLUS2 SERVICES rows that were just written,
		// with the same limit and order.
		ArrayList<String> usuario = filas(AHistoricoMensajesUsuario.class);
		assertEquals(200, usuario.size());
		assertEquals("1. servicio 250", usuario.get(0));
		assertEquals("200. servicio 51", usuario.get(199));
	}

	@Test
	public void conMasDe100ServiciosLeerYAllServiceLleganAlMasNuevo()
	{
		new DBController2(app).close();
		llena("RLPLUS2", "SERVICES", "SERVICE_TEXT", "SERVICE_TYPE", "servicio ", 150);

		DBController2 servicios = new DBController2(app);
		// Leer returns the newest row. AllService returns the 100 newest rows, oldest first: of
		// 150 rows, that is servicio 51 to servicio 150.
		String ultimo = servicios.Leer();
		assertTrue(ultimo, ultimo.contains("SERVICE=servicio 150"));
		ArrayList<String> todos = servicios.AllService();
		assertEquals(100, todos.size());
		assertEquals("servicio 51", todos.get(0));
		assertEquals("servicio 150", todos.get(99));
		servicios.close();

		// MensajesUsuario reads the same SERVICES rows, so it reaches servicio 150 too.
		MensajesUsuario usuario = new MensajesUsuario(app);
		ultimo = usuario.Leer();
		assertTrue(ultimo, ultimo.contains("SERVICE=servicio 150"));
		assertEquals("servicio 150", usuario.AllService().get(99));
		usuario.close();
	}
}
