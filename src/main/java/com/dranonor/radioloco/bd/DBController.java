/*
 * Keeps a log of messages in the local SQLite database RLPLUS, one row per message with a
 * time-stamped text and a type string. The constructor opens the database through the nested
 * helper and compiles one insert statement, which insertMessage rebinds and runs on every call.
 * selectAllMessages reads back up to 200 of the newest rows, newest first. close releases the
 * connection, and no later call can use this instance.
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

public class DBController{
	private static final String APPNAME = "RLPLUS";
	private static final String MODULE = "DBCONTROLLER";
	private static final String TABLE_NAME = "MESSAGES";
	private static final String CREATE_TABLE_MESSAGES = "CREATE TABLE MESSAGES (  _id INTEGER PRIMARY KEY NOT NULL,  MESSAGE_TEXT TEXT NOT NULL,  MESSAGE_TYPE TEXT NOT NULL  ) ";
 
	/**
	 * The first parameter is a candidate key. The subquery yields one more than the largest stored
	 * _id, or 1 on an empty table, and the larger of the two wins, so keys always rise. For
	 * example, with a stored maximum of 5000 and a bound value of 5000, the row gets 5001.
	 */
	private static final String INSERT_MESSAGE = " INSERT INTO MESSAGES (_id, MESSAGE_TEXT, MESSAGE_TYPE ) values (max(?, (SELECT ifnull(max(_id),0)+1 from MESSAGES)),?,?)";
	private SQLiteDatabase db;
	private SQLiteStatement insertStmt;

	private static final String DATABASE_NAME = "RLPLUS";

	private static final int DATABASE_VERSION = 1001;

	private Context context;


	private DBHelper openHelper;

	/**
	 * A failure here is only logged. Any field not yet assigned stays null, and the other methods
	 * then work with that null.
	 */
	public DBController(Context _context) {
		try{
			this.context = _context;
			this.openHelper = new DBHelper(this.context);
			this.db = openHelper.getWritableDatabase();
			this.insertStmt = this.db.compileStatement(INSERT_MESSAGE);
		} catch (Exception ex){
			Log.e(APPNAME, MODULE + "  " + ex.getMessage());
			ex.printStackTrace();
		}
	}

	/**
	 * Insert a new HistoricalMessage
	 * 
	 * @param message
	 */
	public void insertMessage(String message, String type) {
		// The stored text is a Spanish day and month, then the time, then the message. For
		// example, at 9:07:03 the time reads "9:7:3", because the fields are not zero-padded.
		// Errors are only printed, so the caller cannot tell whether the row was saved.
		try{
			Log.i(APPNAME, MODULE + " INSERT MESSAGE " + message);
			SimpleDateFormat formateador = new SimpleDateFormat("dd 'de' MMMM", new Locale("es", "ES"));
			Date fechaDate = new Date();
			String fecha = formateador.format(fechaDate);

			Calendar calendario = new GregorianCalendar();
			int hora, minutos, segundos;
			hora =calendario.get(Calendar.HOUR_OF_DAY);
			minutos = calendario.get(Calendar.MINUTE);
			segundos = calendario.get(Calendar.SECOND);

			String horafinal = hora + ":" + minutos + ":" + segundos;
			String datefinal = fecha +  " " + horafinal + ". " +  message; 

			// The current time in milliseconds is the primary key; an insert in a millisecond that
			// is already taken gets the next free number, so the message is still stored.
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
	 * With no where clause, every row is removed. This method has no catch, so it throws if db is
	 * null.
	 */
	public void deleteAllMessages(){
		this.db.delete(TABLE_NAME, null, null);
	}
	/**
	 * Each map holds ID (a Long), MESSAGE and TYPE. An empty table gives an empty list, and an
	 * error part-way returns the maps built so far.
	 */
	public List<HashMap<String,Object>> selectAllMessages() {
		Log.d(APPNAME, MODULE + ": SELECT ALL MESSAGES ");
		List<HashMap<String,Object>> list = new ArrayList<HashMap<String,Object>>();
		try{
			// The newest 200 rows are taken and put back in time order; the loop walks them
			// backwards, so the newest row comes first.
			Cursor cursor = this.db.rawQuery("SELECT _id,MESSAGE_TEXT, MESSAGE_TYPE from (SELECT _id,MESSAGE_TEXT, MESSAGE_TYPE from MESSAGES order by _id desc limit 200) order by _id" ,new String[]{});
			if (cursor.moveToLast()) {
				do {
					HashMap<String, Object> map = new HashMap<String, Object>();
					map.put("ID", cursor.getLong(0));
					map.put("MESSAGE",cursor.getString(1));
					map.put("TYPE",cursor.getString(2));
					Log.v(APPNAME, MODULE + ": FOUND MESSAGE " + map.get("MESSAGE"));
					list.add(map);
				} while (cursor.moveToPrevious());
			}

			if(cursor!=null && !cursor.isClosed()){
				cursor.close();
			}
		} catch(Exception ex){
			Log.d(APPNAME, MODULE + ": SELECT ALL MESSAGES ERROR " + ex.getMessage());
			ex.printStackTrace();
		}
		return list;
	}

	/**
	 * The database is closed before its helper, and both references are dropped.
	 */
	public void close(){
		this.db.close();
		this.openHelper.close();
		this.db = null;
		this.openHelper = null;
	}
	/**
	 * Opens version 1001 of RLPLUS. SQLiteOpenHelper calls onCreate for a new file and onUpgrade
	 * when the file holds a lower version.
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
			db.execSQL(CREATE_TABLE_MESSAGES);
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
			// An upgrade keeps no data: the table is dropped and rebuilt empty.
			Log.i(APPNAME, MODULE + " DROP TABLES AND RECREATE");
			db.execSQL("DROP TABLE IF EXISTS " + 
					"" + TABLE_NAME + "");
			onCreate(db);
		}
	}

}
