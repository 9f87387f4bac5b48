package com.lanlaza.mobiledictator;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * DBAdapter: the app's database. tbVersion.dbversion records the version its data is at.
 */
public class DBAdapter extends SQLiteOpenHelper {

	private static final String DB_NAME = "mobiledictator.db";
	/** The version upgradeDB() brings a database to. */
	static final int CURRENT_DB_VERSION = 3;

	private SQLiteDatabase myDataBase;

	public DBAdapter(Context context) {
		super(context, DB_NAME, null, 1);
	}

	/** Makes the database, with its table tbVersion, when it does not exist yet. */
	public void createDataBase() {
		getWritableDatabase();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table tbVersion (dbversion integer)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public void openDataBase() {
		myDataBase = getWritableDatabase();
	}

	public Cursor selectRecordsFromDB(String query, String[] selectionArgs) {
		return myDataBase.rawQuery(query, selectionArgs);
	}

	/**
	 * Brings a database at dbversion (0: new, with no version row yet; 2: older) to the current version
	 * and records that version in tbVersion.
	 */
	public void upgradeDB(int dbversion) {
		myDataBase.delete("tbVersion", null, null);
		myDataBase.execSQL("insert into tbVersion (dbversion) values (?)", new Object[] { CURRENT_DB_VERSION });
	}
}
