/*
 * Stores service entries in the SQLite database RLPLUS2, one row per entry with a time-stamped
 * text and a type string. The constructor opens the database through the nested helper and
 * compiles one insert statement, which insertService rebinds on each call. Three readers return
 * the newest rows in different shapes: selectAllServices gives up to 200 maps, newest first;
 * AllService gives up to 100 texts, oldest first; Leer gives the newest row as one string.
 * MensajesUsuario uses the same database name, version and table, so rows written through one
 * class are read through the other.
 */
package com.dranonor.radioloco.bd;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class DBController2{
	private static final String APPNAME = "RLPLUS";
	private static final String MODULE = "DBCONTROLLER";
	private static final String TABLE_NAME = "SERVICES";
	private static final String CREATE_TABLE_SERVICES="CREATE TABLE SERVICES (  _id INTEGER PRIMARY KEY NOT NULL,  SERVICE_TEXT TEXT NOT NULL,  SERVICE_TYPE TEXT NOT NULL  ) ";

	/**
	 * The larger of the bound value and one more than the stored maximum _id becomes the key. An
	 * empty table counts as maximum 0. For example, a bound 7000 against a stored 9000 gives 9001.
	 */
	private static final String INSERT_SERVICE = " INSERT INTO SERVICES (_id, SERVICE_TEXT, SERVICE_TYPE ) values (max(?, (SELECT ifnull(max(_id),0)+1 from SERVICES)),?,?)";
	private SQLiteDatabase db;
	private SQLiteStatement insertStmt;

	private static final String DATABASE_NAME = "RLPLUS2";

	private static final int DATABASE_VERSION = 1002;

	private Context context;


	private DBHelper openHelper;

	/**
	 * If opening fails, the inner catch leaves db null. compileStatement then throws a
	 * NullPointerException, which the outer catch absorbs, so the object is still built with
	 * insertStmt null.
	 */
	public DBController2(Context _context) {
		try{
			this.context = _context;
			this.openHelper = new DBHelper(this.context);
			try{
				this.db = openHelper.getWritableDatabase();
			} catch (Exception e) {
				e.printStackTrace();
			}
			this.insertStmt = this.db.compileStatement(INSERT_SERVICE);
		} catch (Exception ex){
			ex.printStackTrace();
		}
	}

	/**
	 * Insert a new HistoricalService
	 * 
	 * @param service
	 */
	public void insertService(String service, String type) {
		// The text is "dd de MMMM" with Spanish month names, then an unpadded time and the entry.
		// For example, 14:05:09 is written "14:5:9". Failures are only printed, so nothing tells
		// the caller that the row was not stored.
		try{
			Log.i(APPNAME, MODULE + " INSERT SERVICE " + service);
			SimpleDateFormat formateador = new SimpleDateFormat("dd 'de' MMMM", new Locale("es", "ES"));
			Date fechaDate = new Date();
			String fecha = formateador.format(fechaDate);

			Calendar calendario = new GregorianCalendar();
			int hora, minutos, segundos;
			hora =calendario.get(Calendar.HOUR_OF_DAY);
			minutos = calendario.get(Calendar.MINUTE);
			segundos = calendario.get(Calendar.SECOND);

			String horafinal = hora + ":" + minutos + ":" + segundos;
			String datefinal = fecha +  " " + horafinal + ". " +  service; 

			// The current time in milliseconds is the primary key; an insert in a millisecond that
			// is already taken gets the next free number, so the row is still stored.
			insertStmt.bindLong(1, new Date().getTime());
			this.insertStmt.bindString(2, datefinal);
			this.insertStmt.bindString(3, type);

			this.insertStmt.executeInsert();
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
	}
	/**
	 * Every row is removed, because the where clause is null. With no catch here, a null db
	 * surfaces as an exception to the caller.
	 */
	public void deleteAllServices(){
		this.db.delete(TABLE_NAME, null, null);
	}
	/**
	 * Maps carry the keys ID (a Long), SERVICE and TYPE. No rows gives an empty list, and an error
	 * part-way keeps the maps already added.
	 */
	public List<HashMap<String,Object>> selectAllServices() {
		Log.d(APPNAME, MODULE + ": SELECT ALL SERVICES ");
		List<HashMap<String,Object>> list = new ArrayList<HashMap<String,Object>>();
		try{
			// The newest 200 rows are taken and put back in time order; the loop walks them
			// backwards, so the newest row comes first.
			Cursor cursor = this.db.rawQuery("SELECT _id,SERVICE_TEXT, SERVICE_TYPE from (SELECT _id,SERVICE_TEXT, SERVICE_TYPE from SERVICES order by _id desc limit 200) order by _id" ,new String[]{});
			if (cursor.moveToLast()) {
				do {
					HashMap<String, Object> map = new HashMap<String, Object>();
					map.put("ID", cursor.getLong(0));
					map.put("SERVICE",cursor.getString(1));
					map.put("TYPE",cursor.getString(2));
					Log.v(APPNAME, MODULE + ": FOUND SERVICE " + map.get("SERVICE"));
					list.add(map);
				} while (cursor.moveToPrevious());
			}

			if(cursor!=null && !cursor.isClosed()){
				cursor.close();
			}
		} catch(Exception ex){
			Log.d(APPNAME, MODULE + ": SELECT ALL SERVICES ERROR " + ex.getMessage());
			ex.printStackTrace();
		}
		return list;
	}
	
	/**
	 * Returns only the text column of the newest 100 rows, oldest first; on any error the rows read
	 * so far are returned.
	 */
	public ArrayList<String> AllService() {
		ArrayList<String> Servicios = new ArrayList<String>();

		try {
			Cursor c = this.db.rawQuery("SELECT _id,SERVICE_TEXT, SERVICE_TYPE from (SELECT _id,SERVICE_TEXT, SERVICE_TYPE from SERVICES order by _id desc limit 100) order by _id" ,new String[]{});
			// moveToFirst returns false on an empty result, so an empty table yields an empty
			// list.
			if (c.moveToFirst()) {
				do {
					String Servicio = c.getString(1);
					Servicios.add(Servicio);
				} while(c.moveToNext());
			}
			
			if(c!=null && !c.isClosed()){
				c.close();
			}
		} catch (Exception e) {
		}
		return Servicios;
	}
	/**
	 * Returns the newest row as HashMap.toString text; on an empty table getLong throws and "" is
	 * returned.
	 */
	public String Leer() {
		String Result="";
		Cursor c = null;
		try {
			c = this.db.rawQuery("SELECT _id,SERVICE_TEXT, SERVICE_TYPE from (SELECT _id,SERVICE_TEXT, SERVICE_TYPE from SERVICES order by _id desc limit 100) order by _id" ,new String[]{});
			// The rows are in ascending _id order, so the last one has the largest key.
			c.moveToLast();
			HashMap<String, Object> map = new HashMap<String, Object>();
			// HashMap keeps no insertion order, so the three entries can appear in any order in
			// the text, e.g. "{TYPE=..., ID=9001, SERVICE=...}".
			map.put("ID", c.getLong(0));
			map.put("SERVICE",c.getString(1));
			map.put("TYPE",c.getString(2));
			c.moveToLast();
			Result=map.toString();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			// Runs on success and on failure, so the cursor is closed on both paths.
			if(c!=null){
				c.close();
			}
		}
		return Result;

	}

	/**
	 * The database is closed first, then the helper, and both fields are set to null.
	 */
	public void close(){
		this.db.close();
		this.openHelper.close();
		this.db = null;
		this.openHelper = null;
	}

	/**
	 * Opens version 1002 of RLPLUS2. A new file goes through onCreate, and a file with a lower
	 * version goes through onUpgrade.
	 */
	private static class DBHelper extends SQLiteOpenHelper {

		DBHelper(final Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		/**
		 * Create DB Tables
		 */
		@Override
		public void onCreate(final SQLiteDatabase db) {
			Log.i(APPNAME, MODULE + " CREATE TABLES");
			db.execSQL(CREATE_TABLE_SERVICES);
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see
		 * android.database.sqlite.SQLiteOpenHelper#onUpgrade(android.database
		 * .sqlite.SQLiteDatabase, int, int)
		 */
		@Override
		public void onUpgrade(final SQLiteDatabase db, final int oldVersion,
				final int newVersion) {
			// Upgrading drops the SERVICES table and recreates it empty, so stored entries are
			// lost.
			Log.i(APPNAME, MODULE + " DROP TABLES AND RECREATE");
			db.execSQL("DROP TABLE IF EXISTS " + 
					"" + TABLE_NAME + "");
			onCreate(db);
		}
	}

}
