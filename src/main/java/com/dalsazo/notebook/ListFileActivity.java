/*
 * Browses the device file system one directory per screen. The directory path arrives as an intent
 * extra, and its visible entries are listed in sorted order. Tapping an entry that is a directory
 * starts another instance of this same activity for it, so the back stack follows the path walked.
 */
package com.dalsazo.notebook;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.dalsazo.notebook.helpers.CommonFunctions;
import com.dalsazo.notebook.helpers.ExceptionHandler;
import com.dalsazo.notebook.helpers.FileName;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ListFileActivity extends CustomActivity{
	
	private ListView listView;
	private String path;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(ListFileActivity.this));
		CommonFunctions.Log(getApplicationContext(), FileName.TIMER, "CategoryListActivity - Start");
		setContentView(R.layout.activity_list_file);
		
		listView = findViewById(R.id.listView);
		
		// Without a path extra the listing starts at the file system root.
		path = "/";
		if (getIntent().hasExtra("path")) {
			path = getIntent().getStringExtra("path");
		} 
		
		ActionBar_Init(path, "", true);
		
		List<String> values = new ArrayList<String>();
		
		File f = new File(path);
		if(!f.canRead())
			setTitle(getTitle() + " (inaccessible)");
		// list() yields null when the path is not a readable directory, which leaves the list
		// empty; names starting with a dot are left out.
		String[] list = f.list();
		if(list != null)
			for(String name: list) {
				if(!name.startsWith("."))
					values.add(name);
			}
		// Plain String order, so uppercase names sort before lowercase ones.
		Collections.sort(values);
		
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_2, android.R.id.text1, values) ;
		// Assign adapter to ListView
		listView.setAdapter(adapter); 
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, final View view,
					int position, long id) {
				String item = (String) parent.getAdapter().getItem(position);
				
				String newpath = "";
				// Avoids a doubled separator: "/" plus "sdcard" gives "/sdcard", while "/sdcard"
				// plus "Download" gives "/sdcard/Download".
				if (path.endsWith(File.separator))
					newpath = path + item;
				else
					newpath = path + File.separator + item;
				
				File f = new File(newpath);
				if (f.isDirectory()) {
					Intent info = new Intent(ListFileActivity.this, ListFileActivity.class);
					info.putExtra("path", newpath);
					startActivity(info);
				} else
					Toast.makeText(ListFileActivity.this, newpath + " is not a directory", Toast.LENGTH_LONG).show();
			}
		});
	}
}
