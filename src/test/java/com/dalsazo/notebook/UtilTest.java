/*
 * Checks Util.importFile against a database seeded through SQLHelper, using hand-built XML made of
 * database, table, Row and col elements. It checks both the returned summary text and which stored
 * rows were replaced, kept or added.
 */
package com.dalsazo.notebook;

import static com.dalsazo.notebook.helpers.SQLHelperTest.note;
import static com.dalsazo.notebook.helpers.SQLHelperTest.notebook;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.dalsazo.notebook.helpers.SQLHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {

	private final Application app = RuntimeEnvironment.getApplication();

	private static String row(String... columns) {
		StringBuilder row = new StringBuilder("<Row>");
		// Arguments come in name, value pairs, so row("a", "1") gives <Row><col
		// name='a'>1</col></Row>.
		for (int i = 0; i < columns.length; i += 2)
			row.append("<col name='").append(columns[i]).append("'>").append(columns[i + 1]).append("</col>");
		return row.append("</Row>").toString();
	}

	private static String notebookRow(String name, long created, String modified) {
		return row("name", name, "created_date", "" + created, "modified_date", modified);
	}

	private static String noteRow(String title, long created, String modified) {
		// Every note row belongs to the notebook keyed 1.
		return row("notebook_created_date", "1", "title", title, "body", "Body", "created_date", "" + created, "modified_date", modified);
	}

	@Test
	public void importInsertsNewUpdatesNewerCountsEqualAndLeavesOlder() {
		SQLHelper sql = new SQLHelper(app);
		// Seeds notebooks keyed 1 to 3 and notes keyed 11 to 13, all with modified date 100.
		for (long i = 1; i <= 3; i++) {
			sql.insertNotebook(notebook("Old" + i, i, 100L));
			sql.insertNote(note(1, "Old" + i, 10 + i, 100L));
		}
		String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<database name='notebook.db'>\n"
				+ "<table name='notebook'>\n"
				+ notebookRow("New1", 1, "200") + notebookRow("New2", 2, "100") + notebookRow("New3", 3, "50") + notebookRow("Fresh", 4, "null")
				+ "</table>\n<table name='note'>\n"
				+ noteRow("New1", 11, "200") + noteRow("New2", 12, "100") + noteRow("New3", 13, "50") + noteRow("", 14, "null")
				+ "</table>\n</database>\n";

		// Against the stored modified date of 100: keys 1/11 at 200 are newer and replaced
		// (Updated); 2/12 at 100 are equal (Matched); 3/13 at 50 are older, left alone and counted
		// nowhere; and 4/14 are absent, so they are inserted (New) even with modified "null".
		assertEquals("Notebook Matched: 1\nNotebook New: 1\nNotebook Updated: 1\nNote Matched: 1\nNote New: 1\nNote Updated: 1",
				new Util(app).importFile(xml));
		assertEquals("New1", sql.ExecuteScalar("select name from notebook where created_date=1"));
		assertEquals("Old3", sql.ExecuteScalar("select name from notebook where created_date=3"));
		assertTrue(sql.isNotebookExists(4));
		assertEquals("New1", sql.getNote(11).getTitle());
		assertEquals("Old3", sql.getNote(13).getTitle());
		// The new note keeps an empty title rather than being dropped.
		assertEquals("", sql.getNote(14).getTitle());
	}
}
