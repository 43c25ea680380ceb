/*
 * Opens the local SQLite database that holds two tables: key/value settings, and a cached bank
 * list whose columns mirror the bank model's fields. Android calls onCreate only when the database
 * file does not exist yet, and onUpgrade when DATABASE_VERSION is higher than the stored version.
 * The upgrade drops both tables and recreates them, so any version bump discards all saved
 * settings and cached banks.
 */
package com.selbetix.fingpay.datacache;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DataHelper extends SQLiteOpenHelper {

	/**
	 * This is the database file name; changing it makes the app open a new, empty database.
	 */
	public static final String DATABASE_NAME = "quaberix";
	/**
	 * Raising this runs onUpgrade, which wipes both tables.
	 */
	public static final int DATABASE_VERSION = 1;
	
	
	// sharedpreferences table
	public static final String SHARED_PREF_TABLE_NAME = "sharedpreferences";
	public static final String SHARED_PREF_KEY_ID = "SHARED_PREF_KEY_ID";
	public static final String SHARED_PREF_COLUMN_KEY = "KEY";
	public static final String SHARED_PREF_COLUMN_VALUE = "VALUE";
	
	/**
	 * Leaves out the id column, and keeps key before value because readers fetch these columns by
	 * position: 0 for key, 1 for value.
	 */
	public static final String[] SHARED_PREF_COLUMNS = { SHARED_PREF_COLUMN_KEY, SHARED_PREF_COLUMN_VALUE };
	
	/**
	 * KEY is not declared unique, so a key stays single only if callers look for an existing row
	 * before inserting.
	 */
	public static final String SHARED_PREF_DATABASE_CREATE = "create table " + SHARED_PREF_TABLE_NAME 
			+ "("
			+ SHARED_PREF_KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ SHARED_PREF_COLUMN_KEY + " text not null, "
			+ SHARED_PREF_COLUMN_VALUE + " text not null"
			+ ");";
	
	// Banks table
	public static final String BANKS_TABLE_NAME = "BANKS";
	protected static final String BANKS_KEY_ID = "BANKS_KEY_ID";
	protected static final String BANKS_COLUMN_ID = "BANKS_COLUMN_ID";
	protected static final String BANKS_COLUMN_ACTIVE_FLAG ="BANKS_COLUMN_ACTIVE_FLAG";
	protected static final String BANKS_COLUMN_BANK_NAME ="BANKS_COLUMN_BANK_NAME";
	protected static final String BANKS_COLUMN_BANK_IIN="BANKS_COLUMN_BANK_IIN";
	protected static final String BANKS_COLUMN_DETAILS="BANKS_COLUMN_DETAILS";
	protected static final String BANKS_COLUMN_REMARKS="BANKS_COLUMN_REMARKS";
    protected static final String BANKS_COLUMN_TIMESTAMP="BANKS_COLUMN_TIMESTAMP";


	  public static final String BANKS_DATABASE_CREATE = "create table " + BANKS_TABLE_NAME 
		+ "("
		+ BANKS_KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
		+ BANKS_COLUMN_ID + " INTEGER, " 
		+ BANKS_COLUMN_ACTIVE_FLAG + " INTEGER, " 
		+ BANKS_COLUMN_BANK_NAME + " TEXT," 
		+ BANKS_COLUMN_BANK_IIN + " TEXT," 
		+ BANKS_COLUMN_DETAILS + " TEXT," 
		+ BANKS_COLUMN_REMARKS + " TEXT," 
		+ BANKS_COLUMN_TIMESTAMP + " TEXT "
		+ ");";

	 
		public String[] BANKSColumns = new String[] { 
				  BANKS_KEY_ID 
				, BANKS_COLUMN_ID
				, BANKS_COLUMN_ACTIVE_FLAG
				, BANKS_COLUMN_BANK_NAME
				, BANKS_COLUMN_BANK_IIN
				, BANKS_COLUMN_DETAILS
				, BANKS_COLUMN_TIMESTAMP
				, BANKS_COLUMN_TIMESTAMP
				};
	

	public DataHelper(Context context) {
		// Passing null as the cursor factory uses the default cursor; the database itself opens
		// lazily on the first getWritableDatabase or getReadableDatabase call.
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(SHARED_PREF_DATABASE_CREATE);
		db.execSQL(BANKS_DATABASE_CREATE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// IF EXISTS lets the drop succeed even when a table was never created.
		db.execSQL("DROP TABLE IF EXISTS " + SHARED_PREF_TABLE_NAME);
		db.execSQL("DROP TABLE IF EXISTS " + BANKS_TABLE_NAME);
		onCreate(db);
	}


}
