package com.selbetix.fingpay.datacache;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.selbetix.fingpay.data.BankDetailsMasterDataModel;
import com.selbetix.fingpay.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Wraps DataHelper with one shared connection; every operation opens it and closes the helper on
 * return, so no cursor or database handle outlives a call.
 */
public class DataSource {

	private SQLiteDatabase database;
	private DataHelper dbHelper;

	public ShardPreferences shardPreferences;
	public Banks banks;

	/**
	 * 
	 * @param context
	 *            The Android context.
	 */
	public DataSource(Context context) {
		// If construction fails, dbHelper, shardPreferences or banks stay null and later calls
		// will throw a NullPointerException.
		try {
			dbHelper = new DataHelper(context);
			shardPreferences = new ShardPreferences();
			banks= new Banks();
		} catch (SQLiteException e) {
		} catch (VerifyError e) {
		}
	}

	/**
	 * Opens this database connection.
	 * 
	 * @throws SQLException
	 * 
	 * @return none
	 */
	@SuppressLint("NewApi")
	public void open() throws SQLException {
		// Reopens only when there is no handle or the previous one was closed, so repeated open()
		// calls reuse an open connection.
		if (((database != null) && (!database.isOpen()) || (database == null))) {
			try {
				// A failure here is swallowed and leaves database unchanged, possibly null or
				// closed.
				database = dbHelper.getWritableDatabase();
			} catch (Exception ex) {
			}

		}
	}

	/**
	 * Opens this database connection for reading.
	 * 
	 * @throws SQLException
	 * 
	 * @return none
	 */
	public void openRead() throws SQLException {

		if (((database != null) && (!database.isOpen()) || (database == null))) {
			database = dbHelper.getReadableDatabase();
		}

	}

	/**
	 * Closes this database connection.
	 * 
	 * @return none
	 */
	public void close() {

		// Closing the helper closes the shared database, including one another caller is still
		// using.
		if ((database != null) && (database.isOpen())) {
			dbHelper.close();
		}
	}



	public class ShardPreferences {

		/**
		 * Inserts or modifies a shared preference.
		 * 
		 * @param key
		 *            A shared value name.
		 * @param value
		 *            The value.
		 * 
		 * @return none
		 */
		public void set(String key, String value) {
			// The nested exists, create and update calls each open and close again, so the
			// connection is closed already when set() reaches its own close().
			open();
			try {
				int iId = -1;
				// A null or invalid value is stored as an empty string, matching the not null
				// column.
				if (Utils.isValidString(value) == false) {
					value = "";
				}
				// An invalid key is silently ignored and nothing is written.
				if (Utils.isValidString(key)) {
					iId = exists(key);
					if (iId == -1) {
						create(key, value);
					} else {
						update(key, value);
					}
				}
			} catch (Exception ex) {

			}
			close();
		}

		/**
		 * Updates a shared preference.
		 * 
		 * @param key
		 *            A shared value name.
		 * @param value
		 *            The value.
		 * 
		 * @return none
		 */
		public void update(String key, String value) {
			open();
			try {
				ContentValues values = new ContentValues();
				values.put(DataHelper.SHARED_PREF_COLUMN_VALUE, value);
				// Updates every row with this key, so existing duplicates all receive the new
				// value.
				database.update(DataHelper.SHARED_PREF_TABLE_NAME, values, DataHelper.SHARED_PREF_COLUMN_KEY + " = ?", new String[] { key });
			} catch (Exception ex) {

			}
			close();
		}

		/**
		 * Inserts a shared preference.
		 * 
		 * @param key
		 *            A shared value name.
		 * @param value
		 *            The value.
		 * 
		 * @return none
		 */
		public void create(String key, String value) {
			open();
			try {
				ContentValues values = new ContentValues();
				values.put(DataHelper.SHARED_PREF_COLUMN_KEY, key);
				values.put(DataHelper.SHARED_PREF_COLUMN_VALUE, value);
				database.insert(DataHelper.SHARED_PREF_TABLE_NAME, null, values);

			} catch (Exception exception) {

			}
			close();
		}

		/**
		 * Deletes a shared preference.
		 * 
		 * @param key
		 *            A shared value name.
		 * 
		 * @return none
		 */
		public void delete(String key) {
			open();
			try {
				database.delete(DataHelper.SHARED_PREF_TABLE_NAME, DataHelper.SHARED_PREF_COLUMN_KEY + " = ?", new String[] { key });
			} catch (Exception ex) {

			}
			close();
		}

		/**
		 * Gets all shared preferences.
		 * 
		 * @param none
		 * 
		 * @return List of SharedPreferenceItem.
		 */
		public List<SharedPreferenceItem> getAll() {
			openRead();
			Cursor cursor = null;
			List<SharedPreferenceItem> items = new ArrayList<SharedPreferenceItem>();
			try {
				cursor = database.query(DataHelper.SHARED_PREF_TABLE_NAME, DataHelper.SHARED_PREF_COLUMNS, null, null, null, null, null);
				cursor.moveToFirst();
				// An empty table leaves the cursor after the last row immediately and returns an
				// empty list.
				while (cursor.isAfterLast() == false) {
					SharedPreferenceItem item = cursorToItem(cursor);
					items.add(item);
					cursor.moveToNext();
				}
			} catch (Exception ex) {

			}
			if (cursor != null) {
				cursor.close();
			}
			close();
			// Return the item list
			return items;
		}

		/**
		 * Gets shared preference.
		 * 
		 * @param key
		 *            A shared value name.
		 * 
		 * @return The value as String.
		 */
		public String getValue(String key) {
			openRead();
			Cursor cursor = null;
			// A missing key, or a query failure, returns an empty string, the same result as a key
			// stored with an empty value.
			String value = "";
			try {
				String selectQuery = "SELECT  " + DataHelper.SHARED_PREF_COLUMN_VALUE + " FROM " + DataHelper.SHARED_PREF_TABLE_NAME + " WHERE " + DataHelper.SHARED_PREF_COLUMN_KEY
						+ " = ?";
				cursor = database.rawQuery(selectQuery, new String[] { key });

				if (cursor.moveToFirst()) {
					value = cursor.getString(0);
				}
			} catch (Exception ex) {

			}
			if (cursor != null) {
				cursor.close();
			}
			close();
			return value;
		}

		/**
		 * Checks if shared preference exists.
		 * 
		 * @param key
		 *            A shared value name.
		 * 
		 * @return The ID, -1 if no existence.
		 */
		public int exists(String key) {
			openRead();
			int id = -1;
			try {
				String selectQuery = "SELECT  " + DataHelper.SHARED_PREF_KEY_ID + " FROM " + DataHelper.SHARED_PREF_TABLE_NAME + " WHERE " + DataHelper.SHARED_PREF_COLUMN_KEY + " = ?";
				Cursor cursor = database.rawQuery(selectQuery, new String[] { key });

				// Only the first matching row id is returned when duplicate keys exist.
				if (cursor.moveToFirst()) {
					id = cursor.getInt(0);
				}
				cursor.close();
			} catch (Exception exception) {

			}
			close();
			return id;
		}

		/**
		 * Creates a SharedPreferenceItem from the current database cursor row.
		 * 
		 * @param cursor
		 *            The cursor positioned on a key/value row.
		 * 
		 * @return The SharedPreferenceItem object.
		 */
		private SharedPreferenceItem cursorToItem(Cursor cursor) {
			return new SharedPreferenceItem(cursor.getString(0), cursor.getString(1));
		}
	}


	public class Banks {

		/**
		 * Deletes all cached banks if the database could be opened.
		 * 
		 * @param none
		 * 
		 * @return none
		 */
		public void truncateTable() {
			// Open connection
			open();
			// Create SQL statement
			if (database != null) {
				// The null check skips the delete when open() failed, unlike clearAll(), which
				// would throw.
				database.execSQL("DELETE FROM " + DataHelper.BANKS_TABLE_NAME);
			}
			// Close connection
			close();
		}

        

        /**
         * Deletes all cached banks.
         *
         * @param none
         *
         * @return none
         */
        public void clearAll() {
            open();
            database.execSQL("DELETE FROM " + DataHelper.BANKS_TABLE_NAME);
            close();
        }

		/**
		 * Replaces the cached banks with the given list.
		 * 
		 * @param BanksList
		 *            The banks to cache.
		 * 
		 * @return The number of inserted rows, -1 if the list is not valid.
		 */
		public int cacheBanks(List<BankDetailsMasterDataModel> BanksList) {
			// A null or invalid list returns -1 before the table is touched, so the existing cache
			// survives.
			if (Utils.isValidArrayList((ArrayList) BanksList) == false) {
				return -1;
			}

			int count = 0;
			// Old rows are deleted outside the transaction below, so a failure during the inserts
			// leaves the cache empty or partly filled.
			truncateTable();
			open();
			// Start a transaction
			database.beginTransaction();
			for (BankDetailsMasterDataModel bankModel : BanksList) {
				ContentValues values = new ContentValues();

                values.put(DataHelper.BANKS_COLUMN_ID, bankModel.getId());
                values.put(DataHelper.BANKS_COLUMN_ACTIVE_FLAG, bankModel.getActiveFlag());
                values.put(DataHelper.BANKS_COLUMN_BANK_NAME,bankModel.getBankName());
                values.put(DataHelper.BANKS_COLUMN_BANK_IIN, bankModel.getIinno());
                values.put(DataHelper.BANKS_COLUMN_DETAILS,  bankModel.getDetails());
                values.put(DataHelper.BANKS_COLUMN_REMARKS, bankModel.getRemarks());
                values.put(DataHelper.BANKS_COLUMN_TIMESTAMP,  bankModel.getTimestamp());
				// insert returns -1 on failure, so count holds only the rows actually written; 10
				// banks with 1 failing gives 9.
				if (database.insert(DataHelper.BANKS_TABLE_NAME, null, values) > -1) {
					count++;
				}
			}
			// Mark the transaction successful so the inserts are committed.
			database.setTransactionSuccessful();
			database.endTransaction();
			close();
			return count;
		}

		/**
		 * Reads all cached banks.
		 * 
		 * @return The cached banks.
		 */
		public ArrayList<BankDetailsMasterDataModel> getAllBankss() {
			// Create new ArrayList
			ArrayList<BankDetailsMasterDataModel> Banks = new ArrayList<BankDetailsMasterDataModel>();
			// Open connection
			openRead();
			// Create SQL statement
			Cursor dCursor = database.rawQuery("SELECT * FROM " + DataHelper.BANKS_TABLE_NAME, null);

			// Process the values
			if (dCursor.moveToFirst()) {
				// Column indexes are looked up by name once, so the result does not depend on
				// column order in the table.
				int idCol = dCursor.getColumnIndex(DataHelper.BANKS_COLUMN_ID);
				int ativeFlagCol = dCursor.getColumnIndex(DataHelper.BANKS_COLUMN_ACTIVE_FLAG);
                int bankNameCol = dCursor.getColumnIndex(DataHelper.BANKS_COLUMN_BANK_NAME);
                int bankIINCol = dCursor.getColumnIndex(DataHelper.BANKS_COLUMN_BANK_IIN);
                int detailsCol = dCursor.getColumnIndex(DataHelper.BANKS_COLUMN_DETAILS);
                int remarksCol = dCursor.getColumnIndex(DataHelper.BANKS_COLUMN_REMARKS);
                int timeStampCol = dCursor.getColumnIndex(DataHelper.BANKS_COLUMN_TIMESTAMP);

				do {
					BankDetailsMasterDataModel bankModel = new   BankDetailsMasterDataModel();

					bankModel.setId(dCursor.getInt(idCol));
					bankModel.setActiveFlag(dCursor.getInt(ativeFlagCol));
					bankModel.setBankName(dCursor.getString(bankNameCol));
					bankModel.setIinno(dCursor.getString(bankIINCol));
					bankModel.setDetails(dCursor.getString(detailsCol));
					bankModel.setRemarks(dCursor.getString(remarksCol));
					bankModel.setTimestamp(dCursor.getString(timeStampCol));
					Banks.add(bankModel);
				}while (dCursor.moveToNext());
			}
			dCursor.close();

			// Close connection
			close();
			// Return ArrayList
			return Banks;
		}
	}


}
