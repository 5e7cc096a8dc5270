/*
 * Stores lots and per-trader tender entries in a local SQLite database named by Utils.NAME, in two
 * tables linked by lot number. getLotDetails joins them by hand, looking up the Tender row for the
 * given trader for each lot. Tender rows are written with flag '0'. UpdateFlag sets it to 1,
 * CheckFlag reports whether no row is still at 0, and getLotEntryFlag returns the rows still at 0.
 * Most methods open the writable database, do one operation and close it, turning a
 * SQLiteException into 0, false, null or an empty list.
 */
package com.ixsaren.tumeric.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class DatabaseHandler extends SQLiteOpenHelper {

	/**
	 * Resolved once here so that dropAllTable can delete the database file directly.
	 */
	private final File mDatabaseFile;
	// Database Version
	private static final int DATABASE_VERSION = 1;

	// Database Name
	private static final String DATABASE_NAME = Utils.NAME;

	// Table Names
	private static final String TABLE_LOTDET = "Lotdetails";
	private static final String TABLE_LOTENTRY = "Tender";

	// Constructor
	public DatabaseHandler(Context context) {
		// SQLiteOpenHelper calls onCreate when the database is first created, and onUpgrade once
		// DATABASE_VERSION is raised above the stored version.
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		mDatabaseFile = context.getDatabasePath(DATABASE_NAME);
	}

	// Creating Tables
	@Override
	public void onCreate(SQLiteDatabase db) {

		// Lotdetails Table
		String CREATE_LOTDET_TABLE = "CREATE TABLE IF NOT EXISTS" + " "
				+ TABLE_LOTDET + "(" + "id INT PRIMARY KEY NOT NULL, "
				+ "divcode INT(6) NOT NULL, " + "inwno INT(6) NOT NULL, "
				+ "inwdt DATE NOT NULL, " + "tenderdt DATE NOT NULL, "
				+ "agentcode INT(6) NOT NULL, " + "sno INT(3) NOT NULL, "
				+ "lotno INT(6) NOT NULL, " + "totalkgs FLOAT(12,3) NOT NULL"
				+ ")";

		// id is declared INT, not INTEGER, PRIMARY KEY, so it is not the rowid alias and must be
		// supplied, which addLotdetails does.
		db.execSQL(CREATE_LOTDET_TABLE);

		// Lot Entry Table
		String CREATE_LOTENT_TABLE = "CREATE TABLE IF NOT EXISTS" + " "
				+ TABLE_LOTENTRY + "(" + "id INTEGER PRIMARY KEY NOT NULL, "
				+ "divcode INT(6) NOT NULL, " + "tenderdt DATE NOT NULL, "
				+ "tradercode INT(6) NOT NULL, " + "sno INT(3) NOT NULL, "
				+ "lotno INT(6) NOT NULL, " + "fingerprice INTEGER(10) NOT NULL, "
				+ "bulbprice INTEGER(10) NOT NULL, "
				+ "totalkgs FLOAT(12,3) NOT NULL, " + "flag varchar(10)" + ")";

		// The Tender id is INTEGER PRIMARY KEY, so inserts that omit it get the next rowid.
		// getLotEntryFlag reads columns by index in this declared order.
		db.execSQL(CREATE_LOTENT_TABLE);

	}

	/**
	 * Dropping and recreating both tables discards every stored lot and tender entry on a version
	 * change.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Drop older table if existed
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_LOTDET);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_LOTENTRY);
		// Create tables again
		onCreate(db);
	}

	/**
	 * Adding Lotdetails
	 */
	public long addLotdetails(Lotdetails ldts) {
		// Holds the new row id from insert, or -1 when insert rejects the row (for example a
		// duplicate id). It becomes 0 when a SQLiteException is caught.
		long cnt = 0;
		SQLiteDatabase db = this.getWritableDatabase();

		try {
			ContentValues values = new ContentValues();
			// Values go in as strings; the INT and FLOAT column affinities convert numeric text to
			// numbers.
			values.put("id", ldts.getId().toString());
			values.put("divcode", ldts.getDivcode().toString());
			values.put("inwno", ldts.getInwno().toString());
			values.put("inwdt", ldts.getInwdt().toString());
			values.put("tenderdt", ldts.getTenderdt());
			values.put("agentcode", ldts.getAgentcode().toString());
			values.put("sno", ldts.getSno().toString());
			values.put("lotno", ldts.getLotno().toString());
			values.put("totalkgs", ldts.getTotalkgs().toString());

			// Inserting Row
			cnt = db.insert(TABLE_LOTDET, null, values);
		} catch (SQLiteException sqe) {
			return 0;
		} finally {
			// Runs even when the catch block returns early, so the database is closed on both
			// paths.
			db.close();
		}

		return cnt;
	}

	/**
	 * Adding LotEntry
	 */
	public long addLotEntry(Lotdetails ldts) {
		long cnt = 0;
		SQLiteDatabase db = this.getWritableDatabase();

		try {
			ContentValues values = new ContentValues();
			values.put("divcode", ldts.getDivcode().toString());
			values.put("tenderdt", ldts.getTenderdt().toString());
			values.put("tradercode", ldts.getTradercode().toString());
			values.put("sno", ldts.getSno().toString());
			values.put("lotno", ldts.getLotno().toString());
			values.put("fingerprice", ldts.getFingerprice().toString());
			values.put("bulbprice", ldts.getBulbprice().toString());
			values.put("totalkgs", ldts.getTotalkgs().toString());
			// '0' marks an entry not yet flagged, which CheckFlag and getLotEntryFlag select on.
			values.put("flag", "0");

			// Inserting Row
			cnt = db.insert(TABLE_LOTENTRY, null, values);
		} catch (SQLiteException sqe) {
			return 0;
		} finally {
			db.close();
		}

		return cnt;
	}

	/**
	 * Select SQL
	 */

	public ArrayList<Lotdetails> getLotDetails(String tradercode) {
		ArrayList<Lotdetails> ldtslst = new ArrayList<Lotdetails>();
		Cursor cursor = null;

		SQLiteDatabase db = this.getWritableDatabase();
		try {
			// Every lot is read whatever the trader; tradercode only filters the Tender lookup
			// below.
			String selectQuery = "SELECT divcode,sno,lotno,totalkgs FROM Lotdetails";

			cursor = db.rawQuery(selectQuery, null);

			if (cursor.moveToFirst()) {
				do {
					Lotdetails ldts = new Lotdetails();
					ldts.setDivcode(cursor.getString(0));
					ldts.setSno(cursor.getString(1));
					ldts.setLotno(cursor.getString(2));
					ldts.setTotalkgs(cursor.getString(3));

					String subquery = "SELECT fingerprice,bulbprice from Tender where tradercode = ?"
							+ " AND lotno = ?";
					Cursor subcursor = db.rawQuery(subquery, new String[] {
							String.valueOf(tradercode), cursor.getString(2) });

					// Prices are copied only when exactly one Tender row matches this trader and
					// lot. With no match or several matches both prices become "", so trader "5"
					// with two bids on lot "12" shows blanks.
					if (subcursor.getCount() == 1) {
						if (subcursor.moveToFirst()) {
							do {
								ldts.setFingerprice(subcursor.getString(0));
								ldts.setBulbprice(subcursor.getString(1));
							} while (subcursor.moveToNext());
						}
					} else {
						ldts.setFingerprice("");
						ldts.setBulbprice("");
					}
					// Closed on each pass, so one sub-cursor per lot is open at a time.
					subcursor.close();
					ldtslst.add(ldts);
				} while (cursor.moveToNext());
			}
		} catch (SQLiteException sqe) {
			// Partial results are dropped on error, which makes the result look the same as having
			// no lots.
			ldtslst.clear();
			return ldtslst;
		} finally {
			if (cursor != null) cursor.close();
			db.close();
		}
		return ldtslst;
	}

	public Boolean UpdateFlag(String lotno) {

		SQLiteDatabase db = null;
		try {
			db = this.getWritableDatabase();

			// Matches on lotno alone, so every trader's Tender row for that lot is flagged.
			String query = "Update Tender set flag = 1 where lotno = ?";
			db.execSQL(query, new Object[] { lotno });

			return true;
		} catch (SQLiteException sqe) {
			return false;
		} finally {
			if (db != null) db.close();
		}
	}

	/**
	 * Returns true only when no row has flag 0. An error also gives false, so false alone does not
	 * say which case occurred.
	 */
	public boolean CheckFlag() {
		SQLiteDatabase db = null;
		int cnt = 0;
		try {
			db = this.getWritableDatabase();

			String query = "Select * from Tender where flag = 0";
			Cursor cursor = db.rawQuery(query, null);
			cnt = cursor.getCount();
			cursor.close();

			if (cnt == 0) {
				return true;
			}
		} catch (SQLiteException e) {
			return false;
		} finally {
			if (db != null) db.close();
		}

		return false;
	}

	public long InsertLotEntry(String divcode, String tradercode, String sno,
			String lotno, String fingerprice, String bulbprice, String totalkgs) {

		// Holds the new row id, -1 if insert rejects the row, or 0 when a SQLiteException is
		// caught.
		long cnt = 0;
		try {
			// The tender date is today's date as yyyy-MM-dd in the device's default time zone.
			SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
			Calendar cndr = Calendar.getInstance();

			SQLiteDatabase db = this.getWritableDatabase();

			ContentValues values = new ContentValues();
			values.put("divcode", divcode);
			values.put("tenderdt", sdf1.format(cndr.getTime()));
			values.put("tradercode", tradercode);
			values.put("sno", sno);
			values.put("lotno", lotno);
			values.put("fingerprice", fingerprice);
			values.put("bulbprice", bulbprice);
			values.put("totalkgs", totalkgs);
			values.put("flag", "0");

			// Inserting Row
			cnt = db.insert(TABLE_LOTENTRY, null, values);
		} catch (SQLiteException sqe) {
		}

		return cnt;
	}

	public int UpdateLotEntry(String lotno, String finger, String bulb) {
		SQLiteDatabase db = null;
		try {
			db = this.getWritableDatabase();

			// Updates every row with this lot number for any trader. It returns 1 even when no row
			// matched, because execSQL reports no count.
			String query = "update Tender SET fingerprice = ?"
					+ ", bulbprice = ? where lotno = ?";

			db.execSQL(query, new Object[] { finger, bulb, lotno });

		} catch (SQLiteException sqe) {

			return 0;
		} finally {
			if (db != null) db.close();
		}

		return 1;
	}

	public ArrayList<Lotdetails> getLotEntryFlag() {
		ArrayList<Lotdetails> lstldts = null;
		SQLiteDatabase db = null;
		Cursor cursor = null;

		try {
			lstldts = new ArrayList<Lotdetails>();
			db = this.getWritableDatabase();

			String query = "Select * from Tender where flag = 0";
			cursor = db.rawQuery(query, null);

			if (cursor.moveToFirst()) {
				do {
					Lotdetails ldts = new Lotdetails();
					// Indexes follow the CREATE order of Tender; index 0 (id) and 9 (flag) are not
					// read.
					ldts.setDivcode(cursor.getString(1));
					ldts.setTenderdt(cursor.getString(2));
					ldts.setTradercode(cursor.getString(3));
					ldts.setSno(cursor.getString(4));
					ldts.setLotno(cursor.getString(5));
					ldts.setFingerprice(cursor.getString(6));
					ldts.setBulbprice(cursor.getString(7));
					ldts.setTotalkgs(cursor.getString(8));
					lstldts.add(ldts);
				} while (cursor.moveToNext());
			}

		} catch (SQLiteException sqe) {
			lstldts.clear();
			// On error this returns null, not an empty list, so callers must check for null.
			return null;
		} finally {
			if (cursor != null) cursor.close();
			if (db != null) db.close();
		}

		return lstldts;
	}

	public int deleteAllTables() {

		SQLiteDatabase db = this.getWritableDatabase();

		try {
			// Both deletes share one transaction; without setTransactionSuccessful, endTransaction
			// rolls back and neither table is cleared. The tables stay; only their rows go.
			db.beginTransaction();
			db.delete(TABLE_LOTDET, null, null);
			db.delete(TABLE_LOTENTRY, null, null);
			db.setTransactionSuccessful();
		} catch (SQLiteException sqe) {
			return 0;
		} finally {
			db.endTransaction();
			db.close();
		}

		return 1;
	}

	public void dropAllTable() {
		// Deletes the database file at the path found in the constructor; the boolean result is
		// ignored.
		mDatabaseFile.delete();
	}

}
