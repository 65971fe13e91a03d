/*
 * Opens the local SQLite notebook database at schema version 5. It creates a notebook table and a
 * note table and seeds each with one sample row. A note belongs to a notebook through
 * notebook_created_date, which holds the parent's created_date in epoch milliseconds. When a
 * stored database has an older version, both tables are dropped and rebuilt, so stored rows are
 * replaced by the samples.
 */
package com.dalsazo.notebook.helpers;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.Calendar;

public class DataBaseHelperLocal extends SQLiteOpenHelper
{
	public static String DB_NAME = "notebook.db";
	private Context mycontext;

	SQLiteDatabase myDataBase;
	
	private static final String TBL_NOTEBOOK_CREATE = 
		    "CREATE TABLE notebook ("
		    + "name TEXT, "
		    + "created_date INTEGER, "
		    + "modified_date INTEGER);";
		 
		private static final String TBL_NOTEBOOK_DROP = 
		    "DROP TABLE notebook;";
		 
		private static final String TBL_NOTE_CREATE = 
		    "CREATE TABLE note ("
		    + "notebook_created_date INTEGER, "
		    + "title TEXT, "
		    + "body TEXT, "
		    + "created_date INTEGER, "
		    + "modified_date INTEGER);";
		 
		private static final String TBL_NOTE_DROP = 
		    "DROP TABLE note;";
		
		/**
		 * Both sample timestamps are taken once, when the class loads; the note's is one
		 * millisecond later, so the two rows get distinct created dates.
		 */
		private static final long notebook_created_date = Calendar.getInstance().getTime().getTime();
		private static final long note_created_date = Calendar.getInstance().getTime().getTime() + 1;

		private static final String TBL_NOTEBOOK_INSERT = 
			    "insert into notebook"
			    + " (name, created_date"
			    + ") values('Sample Notebook 1','" + notebook_created_date + "');";
			
		/**
		 * The sample note's notebook_created_date equals the sample notebook's created_date, so it
		 * belongs to that notebook. The values are quoted, but SQLite's INTEGER column affinity
		 * stores them as numbers.
		 */
		private static final String TBL_NOTE_INSERT = 
			    "insert into note"
			    + " (notebook_created_date, title"
			    + ", body, created_date"
			    + ") values('" + notebook_created_date + "','Sample Title','Sample Body','" + note_created_date + "');";
	 
	public DataBaseHelperLocal(Context context)
	{
		super(context, DB_NAME, null, 5);
		this.mycontext = context;
	}

	/**
	  * Open the database connection.
	  */
	 public SQLiteDatabase opendatabase() throws SQLException
	 { 
	  //Open the database
	 
	  return this.getWritableDatabase();
	 }

	 /**
	  * Close the database connection.
	  */
	 @Override
	 public synchronized void close() 
	 {
		    if(myDataBase != null)
		    myDataBase.close();
		    super.close();
	 }
	 
	 @Override
	 public void onCreate(SQLiteDatabase db) {
		 // Statements run in order, tables before inserts; an exception from any one is caught and
		 // skips the remaining ones.
		 try {
			 db.execSQL(TBL_NOTEBOOK_CREATE);
			 db.execSQL(TBL_NOTE_CREATE);
			 db.execSQL(TBL_NOTEBOOK_INSERT);
			 db.execSQL(TBL_NOTE_INSERT);
		 } catch(Exception ex) { }
	 }

	 @Override
	 public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		 try {
			 db.execSQL(TBL_NOTEBOOK_DROP);
			 db.execSQL(TBL_NOTE_DROP);
			 db.execSQL(TBL_NOTEBOOK_CREATE);
			 db.execSQL(TBL_NOTE_CREATE);
			 db.execSQL(TBL_NOTEBOOK_INSERT);
			 db.execSQL(TBL_NOTE_INSERT);
		 } catch(Exception ex) { }
	 }
}
