/*
 * Shows the notebooks that SQLHelper returns as a list of names, reloads them on every resume, and
 * opens CategoryList2Activity for a tapped row with that notebook's created-date millis and name.
 * lstNotebook and lstName are parallel lists: loadNotebooks rebuilds lstName from lstNotebook in
 * order, and the click handler maps a row position back into lstNotebook. The options menu exports
 * the database, imports the file that export writes and reloads the list, or starts the file
 * browser or the settings screen.
 */
package com.dalsazo.notebook;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.dalsazo.notebook.helpers.CommonFunctions;
import com.dalsazo.notebook.helpers.DataBaseHelperLocal;
import com.dalsazo.notebook.helpers.ExceptionHandler;
import com.dalsazo.notebook.helpers.FileName;
import com.dalsazo.notebook.helpers.FileUtil;
import com.dalsazo.notebook.helpers.SQLHelper;
import com.dalsazo.notebook.model.Notebook;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The launcher: lists the notebooks by name. A tap opens the notebook's notes.
 */
public class CategoryListActivity extends CustomActivity {

	/**
	 * Export writes this file without a timestamp, so Import finds it.
	 */
	private static final String EXPORT_FILE_PREFIX = "notebook";

	SQLHelper objSQLHelper;
	List<Notebook> lstNotebook = new ArrayList<>();
	/**
	 * The adapter keeps this list object, so it is only cleared and refilled, never replaced.
	 */
	List<String> lstName = new ArrayList<>();
	ArrayAdapter<String> adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Replaces the process-wide default handler for all threads before anything else in the
		// screen can throw.
		Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(CategoryListActivity.this));
		CommonFunctions.Log(getApplicationContext(), FileName.TIMER, "CategoryListActivity - Start");
		setContentView(R.layout.activity_list_file);
		objSQLHelper = new SQLHelper(getApplicationContext());

		ListView listView = findViewById(R.id.listView);
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, lstName);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// This position is valid only while lstName mirrors lstNotebook one-to-one, which
				// loadNotebooks ensures.
				Notebook notebook = lstNotebook.get(position);
				Intent intent = new Intent(getApplicationContext(), CategoryList2Activity.class);
				// A notebook is keyed by its created date, which is sent here as epoch
				// milliseconds.
				intent.putExtra("categoryid", notebook.getCreated_date().getTime());
				intent.putExtra("categoryname", notebook.getName());
				startActivity(intent);
			}
		});

		ActionBar_Init(getString(R.string.app_name), "", false);
		Admob_Init();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloading here shows notebooks that were added, renamed or deleted while another screen
		// was in front.
		loadNotebooks();
	}

	private void loadNotebooks() {
		objSQLHelper.getNotebookList(lstNotebook);
		lstName.clear();
		for (Notebook notebook : lstNotebook)
			lstName.add(notebook.getName());
		// The adapter does not see in-place list changes until it is told about them.
		adapter.notifyDataSetChanged();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.item_export:
				String path = objSQLHelper.export(DataBaseHelperLocal.DB_NAME, EXPORT_FILE_PREFIX, false);
				CommonFunctions.ShowDialog(this, "Export", path);
				break;
			case R.id.item_import:
				// Rebuilds the path that export is expected to use: a folder named after the app
				// in external storage, holding notebook.xml.
				File file = new File(new File(Environment.getExternalStorageDirectory(), getString(R.string.app_name)), EXPORT_FILE_PREFIX + ".xml");
				try {
					String msg = new Util(getApplicationContext()).importFile(FileUtil.readFileFromExternalStorage(file.getAbsolutePath()));
					CommonFunctions.ShowDialog(this, "Import", msg);
					// Reloads at once, because no resume follows the dialog.
					loadNotebooks();
				} catch (Exception e) {
					// Any failure, such as a missing file, shows an error dialog with the path
					// instead of crashing the app.
					CommonFunctions.CatchError(this, "Import of " + file.getAbsolutePath() + " failed: " + e.getMessage());
				}
				break;
			case R.id.item_browse:
				startActivity(new Intent(this, ListFileActivity.class));
				break;
			case R.id.item_settings:
				startActivity(new Intent(this, SettingsActivity.class));
				break;
			default:
				return super.onOptionsItemSelected(item);
		}
		return true;
	}
}
