/*
 * Opens the SQLite file gps_iohawk.db at version 1 and creates its single table gpsinfo, which
 * holds an auto-numbered id plus six text columns.
 */
package com.normelor.android.iohawk.sports;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBOpenHelper extends SQLiteOpenHelper {

	    public DBOpenHelper(Context context) {
	        super(context, "gps_iohawk.db", null, 1);
	    }

	    @Override
	    public void onCreate(SQLiteDatabase db) {
	        // IF NOT EXISTS keeps this statement from failing when the table already exists.
	        db.execSQL("CREATE TABLE IF NOT EXISTS " +
        		"gpsinfo (gpsinfoid integer primary key autoincrement, "
        		+ "location varchar, "
        		+ "timeInterval varchar,"
        		+ "distance varchar,"
        		+ "time varchar,"
        		+ "topspeed varchar,"
        		+ "avgspeed varchar)");
	    }

	    @Override
	    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	    }

	}
