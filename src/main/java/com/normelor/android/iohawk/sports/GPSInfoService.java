/*
 * Reads and writes the gpsinfo table created by DBOpenHelper, turning rows into GPSInfo objects
 * and back. Records are inserted whole, removed by id, location or time, fetched singly by id, or
 * read in pages by offset and count. find and getScrollData close their cursors and return
 * objects, while getCursorScrollData and select return open cursors that the caller must close.
 */
package com.normelor.android.iohawk.sports;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class GPSInfoService {
		
		private DBOpenHelper dbOpenHelper;
		/**
		 * Opened in the constructor and reassigned by every method before use. insert and two of
		 * the deletes close it afterwards.
		 */
		private SQLiteDatabase db;
		
		public GPSInfoService(Context context)
		{
			dbOpenHelper = new DBOpenHelper(context);
			db = dbOpenHelper.getWritableDatabase();
		}
		
		public void insert(GPSInfo gpsinfo)
		{
			db = dbOpenHelper.getWritableDatabase();
			ContentValues contentValues = new ContentValues();
			// Prefixing "" turns a null field into the text "null", so no column is ever stored as
			// SQL NULL through this method.
			contentValues.put("location", ""+gpsinfo.getLocation());
			contentValues.put("timeInterval", ""+gpsinfo.getTimeInterval());
			contentValues.put("distance", ""+gpsinfo.getDistance());
			contentValues.put("time", ""+gpsinfo.getTime());
			contentValues.put("topspeed", ""+gpsinfo.getTopspeed());
			contentValues.put("avgspeed", ""+gpsinfo.getAvgspeed());
			db.insert("gpsinfo", null, contentValues);
			// This closes the shared handle. Each method fetches it again from the helper first.
			db.close();
	    }

        public void delete(Integer id)
        {
            db = dbOpenHelper.getWritableDatabase();
            // The id is bound as a parameter. A null id matches no row, because gpsinfoid=NULL is
            // never true.
            db.execSQL("delete from gpsinfo where gpsinfoid=?", new Object[]{id});
        }

		public void delete(GPSInfo gpsinfo)
	    {
			db = dbOpenHelper.getWritableDatabase();
			// Removes every row whose location text equals this object's location, not just one
			// row. A null location matches rows stored as the text null.
			db.delete("gpsinfo", "location=?", new String[]{""+gpsinfo.getLocation()});
			db.close();
	    }
		public void deleteByTime(GPSInfo gpsinfo){
			db = dbOpenHelper.getWritableDatabase();
			// Works like the delete by location but is keyed on the time text, so every row
			// sharing that time is removed.
			db.delete("gpsinfo", "time=?", new String[]{""+gpsinfo.getTime()});
			db.close();
		}
	    
		public GPSInfo find(Integer id)
	    {
	        db = dbOpenHelper.getWritableDatabase();
	        Cursor cursor = db.rawQuery("select * from gpsinfo where gpsinfoid=?",
	            new String[]{String.valueOf(id)});
	        GPSInfo gpsinfo = null;
	        // Returns null when no row has this id. Otherwise only the first row is read.
	        if(cursor.moveToFirst()){
				int gpsinfoid=cursor.getInt(cursor.getColumnIndex("gpsinfoid"));
				String location = cursor.getString(cursor.getColumnIndex("location"));
				String timeInterval = cursor.getString(cursor.getColumnIndex("timeInterval"));
				String distance = cursor.getString(cursor.getColumnIndex("distance"));
				String time = cursor.getString(cursor.getColumnIndex("time"));
				String topspeed = cursor.getString(cursor.getColumnIndex("topspeed"));
				String avgspeed = cursor.getString(cursor.getColumnIndex("avgspeed"));
				gpsinfo = new GPSInfo(gpsinfoid, location, timeInterval,distance,time,topspeed,avgspeed);
	        }
	        cursor.close();
	        return gpsinfo;
	    }
			
	    
		public List<GPSInfo> getScrollData(int offset, int maxResult){
	        List<GPSInfo> gpsinfos = new ArrayList<GPSInfo>();
	        db = dbOpenHelper.getWritableDatabase();
	        // Uses SQLite's LIMIT offset,count form. For example, offset 20 with maxResult 10
	        // returns at most 10 rows after skipping 20, in whatever order SQLite gives without
	        // ORDER BY.
	        Cursor cursor = db.rawQuery("select * from gpsinfo limit ?,?",
	                new String[]{String.valueOf(offset), String.valueOf(maxResult)});
	        	while(cursor.moveToNext())
	        	{
	        		int gpsinfoid=cursor.getInt(cursor.getColumnIndex("gpsinfoid"));
		        	String location=cursor.getString(cursor.getColumnIndex("location"));
		        	String timeInterval = cursor.getString(cursor.getColumnIndex("timeInterval"));
		        	String distance = cursor.getString(cursor.getColumnIndex("distance"));
		        	String time = cursor.getString(cursor.getColumnIndex("time"));
					String topspeed = cursor.getString(cursor.getColumnIndex("topspeed"));
					String avgspeed = cursor.getString(cursor.getColumnIndex("avgspeed"));
	            	GPSInfo gpsinfo = new GPSInfo(gpsinfoid, location, timeInterval,distance,time,topspeed,avgspeed);
	            	gpsinfos.add(gpsinfo);
	        	}
	        cursor.close();
	        return gpsinfos;

	    }

		public Cursor getCursorScrollData(int offset, int maxResult){

			db = dbOpenHelper.getWritableDatabase();
			// gpsinfoid is aliased to _id, the column name CursorAdapter requires, and avgspeed is
			// left out.
			return db.rawQuery("select gpsinfoid as _id,location,timeInterval,distance,time," +
							"topspeed from gpsinfo limit ?,?",
					new String[]{String.valueOf(offset), String.valueOf(maxResult)});

		}

		public Cursor select() 
		{
		   // The query below passes null for the column list and for every clause, so it returns
		   // all columns of all rows in an open cursor.
		   db = dbOpenHelper.getReadableDatabase();
		   //参数1：表名
		   //参数2：要想显示的列
		   //参数3：where子句
		   //参数4：where子句对应的条件值
		   //参数5：分组方式
		   //参数6：having条件
		   //参数7：排序方式
		   return db.query("gpsinfo", null, null, null,
		                             null, null, null, null);
		}

}
