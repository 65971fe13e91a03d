/*
 * Wraps the app's SQLite database, opened through DataBaseHelperLocal, and reads and writes
 * notebook and note rows. Each row is identified by its created_date in milliseconds, and notes
 * point to their notebook through notebook_created_date. Statements are built by joining strings,
 * with text values passed through quote. Most write and check methods go through the private
 * execSQL and rawQuery, which log failures and swallow them, while the public Execute methods let
 * exceptions reach the caller. export walks sqlite_master, turns each table into XML with the
 * inner XmlBuilder, and writes the result to a folder named after the app in external storage.
 */
package com.dalsazo.notebook.helpers;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.dalsazo.notebook.R;
import com.dalsazo.notebook.model.Note;
import com.dalsazo.notebook.model.Notebook;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class SQLHelper {
	
	/**
	 * Used for logging through CommonFunctions and for reading the app_name resource when
	 * exporting.
	 */
	Context _context;
	private DataBaseHelperLocal myDbHelper;

	/**
	 * Stays null if opening throws in the constructor. Several methods reopen it when isOpen is
	 * false, for example after Close.
	 */
	SQLiteDatabase db;
	/**
	 * Replaced by a new builder on each export, so text from an earlier export is not carried
	 * over.
	 */
	private XmlBuilder xmlBuilder;
	
	public SQLHelper(Context context) {
		_context = context;
		try{
			myDbHelper = new DataBaseHelperLocal(_context);
			db = myDbHelper.opendatabase();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns the first column of the first row as a string. It needs at least one row: with none,
	 * moveToFirst fails and getString throws to the caller.
	 */
	public String ExecuteScalar(String sql){
		if(db.isOpen() == false)
			db = myDbHelper.opendatabase();
		Cursor c = db.rawQuery(sql, null);
		c.moveToFirst();
		String value = c.getString(0);
		c.close();
		return value;
	}
	
	public void Execute(String sql){
		if(db.isOpen() == false)
			db = myDbHelper.opendatabase();
		db.execSQL(sql);
	}

	/**
	 * Logs the SQL under QUERY and returns the open cursor, which the caller must close.
	 */
	public Cursor ExecuteField(String sql){
		if(db.isOpen() == false)
			db = myDbHelper.opendatabase();
		CommonFunctions.Log(_context, FileName.QUERY, sql);
		return db.rawQuery(sql, null);
	}

	/**
	 * Failures are only logged under INFO, so callers cannot tell whether the statement ran.
	 */
	private void execSQL(String sqlCommand) {
		try {
			Log.d("MYTAG", sqlCommand);
			db.execSQL(sqlCommand);
			Log.d("MYTAG", "Query executed successfully");
		} catch (Exception e) {
			Log.d("MYTAG", e.toString());
			CommonFunctions.Log(_context, FileName.INFO, e.toString());
		}
	}

	/**
	 * Returns null on failure. Callers then call getCount on null, which throws, and their own
	 * catch turns that into false.
	 */
	private Cursor rawQuery(String sqlCommand) {
		try {
			Log.d("MYTAG", sqlCommand);
			return db.rawQuery(sqlCommand, null);
		} catch (Exception e) {
			Log.d("MYTAG", e.toString());
			CommonFunctions.Log(_context, FileName.INFO, e.toString());
		}
		return null;
	}

	// Doubles single quotes so text can be placed inside an SQL string literal
	private static String quote(String value) {
		// For example, it's becomes it''s. Null stays null, which concatenation then writes as the
		// text null inside the quotes.
		return value == null ? null : value.replace("'", "''");
	}
	
	/**
	 * Both bounds are inclusive. The query goes through ExecuteField, so it is logged and the
	 * caller must close the cursor.
	 */
	public Cursor getLocationCursor(long startTime, long endTime) {		
		String sql = "select * from location where timestamp >=" + startTime + " and timestamp <=" + endTime;
		return ExecuteField(sql);
	}
	
	/**
	 * When modified_date is null, that column is left out of the insert. Dates are written as
	 * quoted millisecond numbers, such as '1000'. A null created_date throws inside the try, so it
	 * is only logged and nothing is inserted.
	 */
	public void insertNotebook(Notebook notebook) {
		String sql;
		try {
			if(notebook.getModified_date() != null) {
				sql = "insert into notebook "
						+ "(name, "
						+ "created_date, "
						+ "modified_date) "
						+ "values("
						+ "'" + quote(notebook.getName()) + "',"
						+ "'" + notebook.getCreated_date().getTime() + "',"
						+ "'" + notebook.getModified_date().getTime() + "'"
						+ ");";
			} else {
				sql = "insert into notebook "
						+ "(name, "
						+ "created_date) "
						+ "values("
						+ "'" + quote(notebook.getName()) + "',"
						+ "'" + notebook.getCreated_date().getTime() + "'"
						+ ");";
			}					
			execSQL(sql);
		} catch (Exception e) {
			Log.d("MYTAG", e.toString());
			CommonFunctions.Log(_context, FileName.INFO, e.toString());
		}
	}

	/**
	 * The row is found by created_date, so name and modified_date change but the identity does
	 * not. A null modified_date throws before any SQL runs, and the error is only logged.
	 */
	public void updateNotebook(Notebook notebook) {
		String sql;
		try {	
			sql = "update notebook set "
					+ "name='" + quote(notebook.getName()) + "',"
					+ " modified_date='" + notebook.getModified_date().getTime() + "'"
					+ " where created_date=" + notebook.getCreated_date().getTime();	
			execSQL(sql);
		} catch (Exception e) {
			Log.d("MYTAG", e.toString());
			CommonFunctions.Log(_context, FileName.INFO, e.toString());
		}
	}
	
	/**
	 * execSQL catches errors itself, so the note delete still runs even if the notebook delete
	 * fails.
	 */
	public void deleteNotebook(long notebookCreatedDate) {
		String sql;
		try {	
			sql = "delete from notebook where created_date=" + notebookCreatedDate;
			execSQL(sql);
			sql = "delete from note where notebook_created_date=" + notebookCreatedDate;
			execSQL(sql);
		} catch (Exception e) {
			Log.d("MYTAG", e.toString());
			CommonFunctions.Log(_context, FileName.INFO, e.toString());				
		}
	}
	
	/**
	 * Returns false both when no row matches and when the query fails.
	 */
	public boolean isNotebookExists(long createdDate) {
		try {
			Cursor cursor = rawQuery("select * from notebook where created_date=" + createdDate);
			int count = cursor.getCount();
			cursor.close();
			return count > 0;
		} catch (Exception e) {
			Log.d("MYTAG", e.toString());
			CommonFunctions.Log(_context, FileName.INFO, e.toString());				
		}
		return false;
	}
	
	/**
	 * Returns true only when the stored row is older than the given notebook, with a null date on
	 * either side counting as 0. Example: stored null and given 500 means 0 < 500, so true. Stored
	 * 500 and given 500 gives false here and true in isNotebookMatched. A missing row gives false.
	 */
	public boolean isNotebookLatest(Notebook notebook) {
		try {
			long mod_date = notebook.getModified_date() == null ? 0 : notebook.getModified_date().getTime();
			Cursor cursor = rawQuery("select * from notebook where created_date=" + notebook.getCreated_date().getTime() + " and ifnull(modified_date,0) < " + mod_date);
			int count = cursor.getCount();
			cursor.close();
			return count > 0;
		} catch (Exception e) {
			Log.d("MYTAG", e.toString());
			CommonFunctions.Log(_context, FileName.INFO, e.toString());				
		}
		return false;
	}
	
	/**
	 * Returns true when the stored modified_date equals the given one, with null treated as 0 on
	 * both sides.
	 */
	public boolean isNotebookMatched(Notebook notebook) {
		try {
			long mod_date = notebook.getModified_date() == null ? 0 : notebook.getModified_date().getTime();
			Cursor cursor = rawQuery("select * from notebook where created_date=" + notebook.getCreated_date().getTime() + " and ifnull(modified_date,0) = " + mod_date);
			int count = cursor.getCount();
			cursor.close();
			return count > 0;
		} catch (Exception e) {
			Log.d("MYTAG", e.toString());
			CommonFunctions.Log(_context, FileName.INFO, e.toString());				
		}
		return false;
	}

	/**
	 * The note is tied to its notebook by that notebook's created_date. As with notebooks,
	 * modified_date is left out of the insert when it is null.
	 */
	public void insertNote(Note note) {
		String sql;
		try {
			if(note.getModified_date() != null) {
				sql = "insert into note "
						+ "(notebook_created_date, "
						+ "title, "
						+ "body, "
						+ "created_date, "
						+ "modified_date) "
						+ "values("
						+ "'" + note.getNotebook_created_date().getTime() + "',"
						+ "'" + quote(note.getTitle()) + "',"
						+ "'" + quote(note.getBody()) + "',"
						+ "'" + note.getCreated_date().getTime() + "',"
						+ "'" + note.getModified_date().getTime() + "'"
						+ ");";
			} else {			
				sql = "insert into note "
						+ "(notebook_created_date, "
						+ "title, "
						+ "body, "
						+ "created_date) "
						+ "values("
						+ "'" + note.getNotebook_created_date().getTime() + "',"
						+ "'" + quote(note.getTitle()) + "',"
						+ "'" + quote(note.getBody()) + "',"
						+ "'" + note.getCreated_date().getTime() + "'"
						+ ");";
			}		
			execSQL(sql);
		} catch (Exception e) {
			Log.d("MYTAG", e.toString());
			CommonFunctions.Log(_context, FileName.INFO, e.toString());
		}
	}

	/**
	 * The row is found by the note's created_date. Title, body and modified_date are replaced, and
	 * a null modified_date aborts the update with only a log entry.
	 */
	public void updateNote(Note note) {
		String sql;
		try {	
			sql = "update note set "
					+ "title='" + quote(note.getTitle()) + "',"
					+ " body='" + quote(note.getBody()) + "',"
					+ " modified_date='" + note.getModified_date().getTime() + "'"
					+ " where created_date=" + note.getCreated_date().getTime();
			execSQL(sql);
		} catch (Exception e) {
			Log.d("MYTAG", e.toString());
			CommonFunctions.Log(_context, FileName.INFO, e.toString());
		}
	}

	public void deleteNote(long noteCreatedDate) {
		String sql;
		try {	
			sql = "delete from note where created_date=" + noteCreatedDate;	
			execSQL(sql);
		} catch (Exception e) {
			Log.d("MYTAG", e.toString());
			CommonFunctions.Log(_context, FileName.INFO, e.toString());
		}
	}
	
	/**
	 * Uses the same rules as isNotebookExists, applied to the note table.
	 */
	public boolean isNoteExists(long createdDate) {
		try {
			Cursor cursor = rawQuery("select * from note where created_date=" + createdDate);
			int count = cursor.getCount();
			cursor.close();
			return count > 0;
		} catch (Exception e) {
			Log.d("MYTAG", e.toString());
			CommonFunctions.Log(_context, FileName.INFO, e.toString());				
		}		
		return false;
	}
	
	/**
	 * Uses the same comparison as isNotebookLatest, applied to the note table.
	 */
	public boolean isNoteLatest(Note note) {
		try {
			long mod_date = note.getModified_date() == null ? 0 : note.getModified_date().getTime();
			Cursor cursor = rawQuery("select * from note where created_date=" + note.getCreated_date().getTime() + " and ifnull(modified_date,0)  < " + mod_date);
			int count = cursor.getCount();
			cursor.close();
			return count > 0;
		} catch (Exception e) {
			Log.d("MYTAG", e.toString());
			CommonFunctions.Log(_context, FileName.INFO, e.toString());				
		}
		return false;
	}	
	
	/**
	 * Uses the same comparison as isNotebookMatched, applied to the note table.
	 */
	public boolean isNoteMatched(Note note) {
		try {
			long mod_date = note.getModified_date() == null ? 0 : note.getModified_date().getTime();
			Cursor cursor = rawQuery("select * from note where created_date=" + note.getCreated_date().getTime() + " and ifnull(modified_date,0) = " + mod_date);
			int count = cursor.getCount();
			cursor.close();
			return count > 0;
		} catch (Exception e) {
			Log.d("MYTAG", e.toString());
			CommonFunctions.Log(_context, FileName.INFO, e.toString());				
		}
		return false;
	}
	
	/**
	 * Re-points the note to another notebook by writing target_note's created_date into
	 * notebook_created_date. The target is passed as a Note, and only its created_date is read.
	 */
	public void moveNote(Note note, Note target_note) {
		String sql;
		try {	
			sql = "update note set "
					+ "notebook_created_date='" + target_note.getCreated_date().getTime() + "'"
					+ " where created_date=" + note.getCreated_date().getTime();
			execSQL(sql);
		} catch (Exception e) {
			Log.d("MYTAG", e.toString());
			CommonFunctions.Log(_context, FileName.INFO, e.toString());
		}
	}
	
	/**
	 * Clears the caller's list, refills it, and returns that same list. A stored date read as 0
	 * leaves the matching field unset rather than setting it to Date(0).
	 */
	public List<Notebook> getNotebookList(List<Notebook> list) {
		list.clear();
		if(db.isOpen() == false)
			db = myDbHelper.opendatabase();
		Cursor cursor = rawQuery("select * from notebook");
		// Column indexes are looked up on every row, although they are the same for the whole
		// cursor.
		while(cursor.moveToNext()){
			final int columnIndex_name = cursor.getColumnIndex("name");
			final int columnIndex_createdDate = cursor.getColumnIndex("created_date");
			final int columnIndex_modifiedDate = cursor.getColumnIndex("modified_date");
			
			Notebook notebook = new Notebook();
			notebook.setName(cursor.getString(columnIndex_name));			
			if(cursor.getLong(columnIndex_createdDate) != 0)
				notebook.setCreated_date(new Date(cursor.getLong(columnIndex_createdDate)));
			if(cursor.getLong(columnIndex_modifiedDate) != 0)
				notebook.setModified_date(new Date(cursor.getLong(columnIndex_modifiedDate)));
			
			list.add(notebook);
		}
		cursor.close();
		return list;
	}
	
	/**
	 * Fills the list only with notes whose notebook_created_date equals the given value, using the
	 * same rule that a date read as 0 is left unset.
	 */
	public List<Note> getNoteList(List<Note> list, long notebookCreatedDate){
		list.clear();
		String sql = "select * from note where notebook_created_date=" + notebookCreatedDate;
		if(db.isOpen() == false)
			db = myDbHelper.opendatabase();
		Cursor cursor = rawQuery(sql);
		while(cursor.moveToNext()){
			final int columnIndex_notebookCreatedDate = cursor.getColumnIndex("notebook_created_date");
			final int columnIndex_title = cursor.getColumnIndex("title");
			final int columnIndex_body = cursor.getColumnIndex("body");
			final int columnIndex_createdDate = cursor.getColumnIndex("created_date");
			final int columnIndex_modifiedDate = cursor.getColumnIndex("modified_date");
			
			// The notebook link is always set, so a value read as 0 becomes Date(0) instead of
			// being left unset.
			Date nb_cd = new Date(cursor.getLong(columnIndex_notebookCreatedDate));
			
			Note note = new Note();
			note.setNotebook_created_date(nb_cd);
			note.setTitle(cursor.getString(columnIndex_title));
			note.setBody(cursor.getString(columnIndex_body));
			if(cursor.getLong(columnIndex_createdDate) != 0)
				note.setCreated_date(new Date(cursor.getLong(columnIndex_createdDate)));
			if(cursor.getLong(columnIndex_modifiedDate) != 0)
				note.setModified_date(new Date(cursor.getLong(columnIndex_modifiedDate)));
			list.add(note);
		}
		cursor.close();
		return list;
	}
	
	/**
	 * Needs a matching row; with none, reading the cursor throws to the caller. Unlike
	 * getNoteList, all dates are always set, so a missing modified_date comes back as Date(0)
	 * rather than null.
	 */
	public Note getNote(long noteCreatedDate){
		String sql = "select * from note where created_date=" + noteCreatedDate;
		if(db.isOpen() == false)
			db = myDbHelper.opendatabase();
		Cursor cursor = rawQuery(sql);
		cursor.moveToFirst();
		final int columnIndex_notebookCreatedDate = cursor.getColumnIndex("notebook_created_date");
		final int columnIndex_title = cursor.getColumnIndex("title");
		final int columnIndex_body = cursor.getColumnIndex("body");
		final int columnIndex_createdDate = cursor.getColumnIndex("created_date");
		final int columnIndex_modifiedDate = cursor.getColumnIndex("modified_date");
		
		Date nb_created_date = new Date(cursor.getLong(columnIndex_notebookCreatedDate));
		Date created_date = new Date(cursor.getLong(columnIndex_createdDate));
		Date modified_date = new Date(cursor.getLong(columnIndex_modifiedDate));
		
		Note note = new Note();
		note.setNotebook_created_date(nb_created_date);
		note.setTitle(cursor.getString(columnIndex_title));
		note.setBody(cursor.getString(columnIndex_body));
		note.setCreated_date(created_date);
		note.setModified_date(modified_date);
		cursor.close();
		return note;
	}	

	public void Close(){
		db.close();
	}
	
	/**
	 * Does the same as Close: it only closes the database handle.
	 */
	public void CloseAndDelete(){
		db.close();
	}
	

	/**
	 * Returns the absolute path of the written file, or an empty string if an IOException occurs.
	 * Every sqlite_master entry is dumped with select *, except android_metadata, sqlite_sequence
	 * and names starting with uidx.
	 */
	public String export(String db_name, String exportFileNamePrefix, boolean appendTimestamp) {
		Log.i("MYTAG", "exporting database - " + db_name + " exportFileNamePrefix=" + exportFileNamePrefix);
		String result = "";
		try {
			xmlBuilder = new XmlBuilder();
			xmlBuilder.start(db_name);
			
			Cursor cur = db.rawQuery("select * from sqlite_master", new String[] {});
			Log.d("MYTAG", "select * from sqlite_master, cur size " + cur.getCount());
			if (cur.moveToFirst()) {
				do {
					String name = cur.getString(cur.getColumnIndex("name"));
					Log.d("MYTAG", "table name " + name);
					if (!name.equals("android_metadata")
							&& !name.equals("sqlite_sequence")
							&& !name.startsWith("uidx")) {
						exportTable(name);
					}
				} while (cur.moveToNext());
			}
			cur.close();
			String outString = xmlBuilder.end();			 
			Date myDate = Calendar.getInstance().getTime();
			// Seconds use the single-letter pattern s, so 5 seconds prints as 5, not 05. Without
			// appendTimestamp the file name is just the prefix plus .xml, so each export replaces
			// the previous file.
			SimpleDateFormat sdf = new SimpleDateFormat("_yyyy_MM_dd_HH_mm_s");
		    String dateStr = sdf.format(myDate);
			if(appendTimestamp) {
				result = writeToFile(outString, exportFileNamePrefix + dateStr + ".xml");
			} else {
				result = writeToFile(outString, exportFileNamePrefix + ".xml");
			}
			Log.i("MYTAG", "exporting database complete");
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Writes one Row for each result row and one col for each column, with every value read as a
	 * string. A table with no rows still gets an empty table element.
	 */
	private void exportTable(String tableName) throws IOException {
		Log.d("MYTAG", "exporting table - " + tableName);
		xmlBuilder.openTable(tableName);
		String sql = "select * from " + tableName;
		Cursor cur = db.rawQuery(sql, new String[] {});
		if (cur.moveToFirst()) {
			String columnName;
			int columns = cur.getColumnCount();
			do {
				xmlBuilder.openRow();
				for (int i = 0; i < columns; i++) {
					columnName = cur.getColumnName(i);
					xmlBuilder.addColumn(columnName, cur.getString(i));
				}
				xmlBuilder.closeRow();
			} while (cur.moveToNext());
		}
		cur.close();
		xmlBuilder.closeTable();
	}

	/**
	 * The folder is named after the app_name resource and sits under the external storage root.
	 * FileOutputStream truncates an existing file, so an export with the same name overwrites it.
	 */
	private String writeToFile(String xml, String filename) throws IOException {
		String appName = _context.getResources().getString(R.string.app_name);		
		File root = new File(Environment.getExternalStorageDirectory(), appName);
	    if (!root.exists()) {
	        root.mkdirs();
	    }
		File file = new File(root, filename);
		file.createNewFile();
		ByteBuffer buffer = ByteBuffer.wrap(xml.getBytes());
		FileChannel chan = (new FileOutputStream(file)).getChannel();
		
		try{
			chan.write(buffer);
		}finally{
			if(chan != null){
				chan.close();
			}
		}
		Log.i("MYTAG", file.getAbsolutePath());
		return file.getAbsolutePath();
	}

	/**
	 * Builds the document in one StringBuilder. The expected order of calls is start, then for
	 * each table openTable, then for each row openRow, addColumn for each column and closeRow,
	 * then closeTable, and finally end. Only column values are escaped; database, table and column
	 * names are inserted as given.
	 */
	class XmlBuilder {
		private static final String ROW_CLOSE = "\t\t</Row>\n";
		private static final String ROW_OPEN = "\t\t<Row>\n";
		private static final String TABLE_CLOSE = "\t</table>\n";
		private static final String TABLE_OPEN = "\t<table name='";
		private static final String DB_CLOSE = "</database>\n";
		private static final String DB_OPEN = "<database name='";
		private static final String CLOSE_WITH_TICK_NEWLINE = "'>\n";
		private static final String CLOSE_WITH_TICK = "'>";
		private static final String COL_OPEN = "\t\t\t<col name='";
		private static final String COL_CLOSE = "</col>\n";
		private final StringBuilder sb = new StringBuilder();
		private static final String OPEN_XML_STANZA = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n";

		public XmlBuilder(){
		}

		void start(String databaseName) {
			sb.append(OPEN_XML_STANZA);
			sb.append(DB_OPEN + databaseName + CLOSE_WITH_TICK_NEWLINE);
		}

		/**
		 * Returns the whole document but does not reset the builder, so calling end again would
		 * append a second closing tag.
		 */
		String end() {
			sb.append(DB_CLOSE);
			return sb.toString();
		}

		void openTable(String tableName) {
			sb.append(TABLE_OPEN + tableName + CLOSE_WITH_TICK_NEWLINE);
		}

		void closeTable() {
			sb.append(TABLE_CLOSE);
		}

		void openRow() {
			sb.append(ROW_OPEN);
		}

		void closeRow() {
			sb.append(ROW_CLOSE);
		}

		/**
		 * htmlEncode escapes markup characters in the value, so a<b is written as a&lt;b.
		 */
		void addColumn(String name, String val) {
			// A null value is written as the text null, which the import reads as no date.
			sb.append(COL_OPEN + name + CLOSE_WITH_TICK + (val == null ? null : TextUtils.htmlEncode(val)) + COL_CLOSE); //<col name='varname'>value</col>
		}
	}
	
}
