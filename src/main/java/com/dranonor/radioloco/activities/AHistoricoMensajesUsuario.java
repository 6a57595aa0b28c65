/*
 * Shows the stored MensajesUsuario rows as a numbered list. Everything happens once in onCreate:
 * it reads every row, adds each row's SERVICE text prefixed by a running count, binds the adapter
 * to the ListView and closes the store.
 */
package com.dranonor.radioloco.activities;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.dranonor.radioloco.bd.MensajesUsuario;
import com.dranonor.tablet.R;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class AHistoricoMensajesUsuario extends Activity {
	private ListView ListViewService;

	private ArrayAdapter<String> listAdapter;

	private LinearLayout listaServicios;

	private MensajesUsuario db2;

	private int contadorService;

	private static final String TAG = "RLPlus";

	private static final String module = " Mensajes Usuario";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.histousuario);

		ListViewService = (ListView) findViewById(R.id.ListViewMessage);

		Context context2 = this.getApplicationContext();
		// The count restarts at zero on each creation, so numbering always begins at 1.
		contadorService = 0;
		listAdapter = new ArrayAdapter<String>(this, R.layout.simplerow);

		db2 = new MensajesUsuario(context2);
		Date date;
		List<HashMap<String, Object>> lista2;

		lista2 = db2.selectAllServices();

		for (HashMap<String, Object> item2 : lista2) {

			contadorService++;

			// The ID value must be stored as a Long; a null or a value of another type makes this
			// cast throw and onCreate fail.
			long idMensaje = ((Long) item2.get("ID"));

			date = new Date(idMensaje);

			String fecha = date.toString();

			fecha.toString().split("\\s");

			// With contadorService at 2 and texto2 "abc", the row added is "2. abc".
			String texto2 = (String) item2.get("SERVICE");
			listAdapter.add(contadorService + ". " + texto2);

		}

		ListViewService.setAdapter(listAdapter);

		// Closed only after the loop, because the rows are read into the list before it ends.
		db2.close();

	}

}
