/*
 * Edits one note. Opened with a zero or absent created_date extra, it starts blank and saving
 * inserts a new note under the notebook given by categoryid. Opened with a nonzero one, it loads
 * that note and saving updates it. Both paths then close the activity.
 */
package com.dalsazo.notebook;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.EditText;

import com.dalsazo.notebook.helpers.CommonFunctions;
import com.dalsazo.notebook.helpers.ExceptionHandler;
import com.dalsazo.notebook.helpers.FileName;
import com.dalsazo.notebook.helpers.SQLHelper;
import com.dalsazo.notebook.model.Note;

import java.util.Calendar;
import java.util.Date;

public class NoteActivity extends CustomActivity{

	SQLHelper objSQLHelper;
	/**
	 * categoryid holds the owning notebook's created date in milliseconds and id the note's
	 * created date in milliseconds; both default to 0, which marks a new note.
	 */
	long categoryid, id;
	String categoryname;
	EditText txt_title, txt_body;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(NoteActivity.this));
		CommonFunctions.Log(getApplicationContext(), FileName.TIMER, "CategoryListActivity - Start");
		setContentView(R.layout.note_editor1);
		objSQLHelper = new SQLHelper(getApplicationContext());
		categoryid = getIntent().getLongExtra("categoryid", 0);
		id = getIntent().getLongExtra("created_date", 0);
		categoryname = getIntent().getStringExtra("categoryname");
		txt_title = findViewById(R.id.txt_title);
		txt_body = findViewById(R.id.txt_body);
		ActionBar_Init(categoryname, "", true);
		
		if (id != 0) {
			Note note = objSQLHelper.getNote(id);
			txt_title.setText(note.getTitle());
			txt_body.setText(note.getBody());
			// Places the cursor after the loaded text in each field.
			txt_title.setSelection(txt_title.length());
			txt_body.setSelection(txt_body.length());
		}
		
		Admob_Init();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu_save, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.item_save:
				Calendar calendar = Calendar.getInstance();
				Note note = new Note();
				if (id == 0) {
					// The notebook is linked by its created date, rebuilt from categoryid, and the
					// note's own created date is the save time.
					note.setNotebook_created_date(new Date(categoryid));
					note.setTitle(txt_title.getText().toString());
					note.setBody(txt_body.getText().toString());
					note.setCreated_date(calendar.getTime());
					objSQLHelper.insertNote(note);
				} else {
					// Only title, body and modified date are set beside the created date, which is
					// carried over from the intent so updateNote receives the same value the note
					// was loaded with through getNote.
					note.setCreated_date(new Date(id));
					note.setTitle(txt_title.getText().toString());
					note.setBody(txt_body.getText().toString());
					note.setModified_date(calendar.getTime());
					objSQLHelper.updateNote(note);
				}
				finish();
				break;
			// The action bar's up button behaves like the back key.
			case android.R.id.home:
				onBackPressed();
				break;
			default:
				return super.onOptionsItemSelected(item);
		}
		return true;
	}
}
