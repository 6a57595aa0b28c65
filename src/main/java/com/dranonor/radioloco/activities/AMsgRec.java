/*
 * Lists received messages from DBController, numbered from 1, and opens a link when a tapped entry
 * holds one. onCreate stops the FlyBitch service, reads all messages, adds rows of the form "n.
 * text" and sets a click listener. That listener splits the tapped row on '&' and hands the part
 * after the first '&' to EnviaPagina, which starts an ACTION_VIEW intent. onPause finishes the
 * activity, so leaving the screen closes it.
 */
package com.dranonor.radioloco.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.dranonor.radioloco.bd.DBController;
import com.dranonor.radioloco.services.FlyBitch;
import com.dranonor.tablet.R;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class AMsgRec extends Activity {

	private ListView ListViewMessage;

	private ArrayAdapter<String> listAdapter;

	private LinearLayout listaMensajes;

	private DBController db;

	private int contadorMsgs;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A window feature has to be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.readmessages);

		// The custom title layout can be set only after the content view exists.
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.barratitle);
		ListViewMessage = (ListView) findViewById(R.id.ListViewMessage);

		Context context = this.getApplicationContext();
		contadorMsgs = 0;
		listAdapter = new ArrayAdapter<String>(this, R.layout.simplerow);

		db = new DBController(context);
		Date date;
		List<HashMap<String, Object>> lista;
		lista = db.selectAllMessages();
		this.stopService(new Intent(this, FlyBitch.class));
		Log.e("Mensajes  ", " " + lista.size());
		for (HashMap<String, Object> item : lista) {

			contadorMsgs++;

			// Each ID must be a Long; a null or any other type throws here.
			long idMensaje = ((Long) item.get("ID"));

			date = new Date(idMensaje);

			String fecha = date.toString();

			fecha.toString().split("\\s");

			String texto = (String) item.get("MESSAGE");
			listAdapter.add(contadorMsgs + ". " + texto);

		}

		ListViewMessage.setAdapter(listAdapter);

		// Un mensaje con "&" lleva un enlace tras el separador; se abre al pulsarlo
		ListViewMessage.setOnItemClickListener(new OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, final View view,
					int position, long id) {

				String itemAtPosition = (String) parent
						.getItemAtPosition(position);

				try {

					// For "2. hola&enlace" this gives ["2. hola", "enlace"], so link[1] is
					// "enlace". With no '&' the length is 1 and nothing opens; text after a second
					// '&' is dropped.
					String[] link = itemAtPosition.split("\\&");

					if (link.length > 1) {
						String enlace = link[1];
						Log.e("TAG------------------------------",
								enlace);
						EnviaPagina(enlace);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});

		// The listener reads only the adapter's rows, so the store can close now.
		db.close();

	}

	public void EnviaPagina(String link) {

		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setData(Uri.parse(link));
		startActivity(i);

	}

	@Override
	public void onPause() {
		super.onPause();
		Log.i("RL", "Mensajes Resividosresumeeeen");
		// Finishing on pause means returning to this screen always builds a fresh list.
		finish();
	}

}
