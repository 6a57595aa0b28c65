/*
 * Shows every stored service as a numbered list. onCreate opens DBController2, reads all service
 * rows, adds each row's SERVICE text to an ArrayAdapter bound to the list view, then closes the
 * database. The list is built once per creation and is not refreshed while the screen stays open.
 */
package com.dranonor.radioloco.activities;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.dranonor.radioloco.bd.DBController2;
import com.dranonor.tablet.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class ASaveServices extends Activity{	
	private LinearLayout listaServicios;
	private DBController2 db2;
	/**
	 * Running row number, reset to 0 in onCreate so numbering starts at 1 each time the screen is
	 * created.
	 */
	private int contadorService;
	private ArrayAdapter<String> listAdapter;
	private ListView  ListViewService;
	private final static String module = " SERVICIOS RECIBIDOS";
	private static final String TAG = "RLPlus";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		this.setContentView(R.layout.readmessages);		
		this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.barratitle);	
		ListViewService=(ListView)findViewById(R.id.ListViewMessage);
		Context context2=getApplicationContext();
		contadorService=0;
		listAdapter = new ArrayAdapter<String>(this,R.layout.simplerow);	             
		db2 = new DBController2(context2);
		ArrayList<HashMap<String, Object>> lista2 = (ArrayList<HashMap<String, Object>>) db2.selectAllServices();
		String texto2;
		// Rows appear in the order selectAllServices returns them, and an empty result leaves an
		// empty list; each ID must be a Long or the cast throws.
		for (HashMap<String, Object> item2 : lista2) {
			contadorService++;
			long idServicio = (Long) item2.get("ID");
			Date fecha = new Date(idServicio);
			String[] tiempos = fecha.toString().split("\\s");
			texto2= (String) item2.get("SERVICE");
			listAdapter.add(""+contadorService+". "+texto2);
		}
		ListViewService.setAdapter(listAdapter);
		db2.close();
	
	}
}
