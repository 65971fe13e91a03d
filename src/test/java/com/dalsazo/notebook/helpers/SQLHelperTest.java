/*
 * Exercises SQLHelper against a SQLite database under Robolectric: a new database is seeded with
 * one sample notebook and one note, a lower stored version makes the tables be rebuilt, and
 * notebooks and notes go through insert, update, compare, move and delete. Notebooks and notes are
 * keyed by their created_date in milliseconds, and a note points to its notebook through
 * notebook_created_date. The counts asserted here assume each test starts with only the seeded
 * rows.
 */
package com.dalsazo.notebook.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dalsazo.notebook.model.Note;
import com.dalsazo.notebook.model.Notebook;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SQLHelperTest {

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Several tests call Close on this helper and then use it again, relying on it to reopen the
	 * database.
	 */
	private final SQLHelper sql = new SQLHelper(app);

	/**
	 * A null modified leaves modified_date null, the state of a notebook that was never edited.
	 */
	public static Notebook notebook(String name, long created, Long modified) {
		Notebook notebook = new Notebook();
		notebook.setName(name);
		notebook.setCreated_date(new Date(created));
		notebook.setModified_date(modified == null ? null : new Date(modified));
		return notebook;
	}

	/**
	 * The first argument is the created_date key of the owning notebook, not an id.
	 */
	public static Note note(long notebook, String title, long created, Long modified) {
		Note note = new Note();
		note.setNotebook_created_date(new Date(notebook));
		note.setTitle(title);
		note.setBody("Body");
		note.setCreated_date(new Date(created));
		note.setModified_date(modified == null ? null : new Date(modified));
		return note;
	}

	private List<Note> notes(long notebook) {
		// A fresh list is passed each time, so the result holds only notes of that notebook key.
		return sql.getNoteList(new ArrayList<Note>(), notebook);
	}

	@Test
	public void newDatabaseHoldsTheSampleNotebookAndItsNote() {
		List<Notebook> notebooks = sql.getNotebookList(new ArrayList<Notebook>());
		assertEquals(1, notebooks.size());
		assertEquals("Sample Notebook 1", notebooks.get(0).getName());
		assertNull(notebooks.get(0).getModified_date());
		long created = notebooks.get(0).getCreated_date().getTime();
		List<Note> notes = notes(created);
		assertEquals(1, notes.size());
		assertEquals("Sample Title", notes.get(0).getTitle());
		assertEquals("Sample Body", notes.get(0).getBody());
		assertEquals(created, notes.get(0).getNotebook_created_date().getTime());
		// The sample note is created after its notebook, so its created_date is strictly later.
		assertTrue(notes.get(0).getCreated_date().getTime() > created);
	}

	@Test
	public void upgradeFromAnOlderVersionRecreatesTheTables() {
		sql.insertNotebook(notebook("Extra", 5, null));
		sql.Close();
		SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath(DataBaseHelperLocal.DB_NAME).getPath(), null, SQLiteDatabase.OPEN_READWRITE);
		// Lowering the stored user_version to 4 makes the next open treat the file as an older
		// schema.
		db.setVersion(4);
		db.close();
		List<Notebook> notebooks = new SQLHelper(app).getNotebookList(new ArrayList<Notebook>());
		assertEquals(1, notebooks.size());
		// Only the seeded notebook remains, so the upgrade dropped the inserted Extra row.
		assertEquals("Sample Notebook 1", notebooks.get(0).getName());
	}

	@Test
	public void notebooksInsertUpdateCompareAndDeleteWithTheirNotes() {
		sql.insertNotebook(notebook("Work", 1000, null));
		assertTrue(sql.isNotebookExists(1000));
		assertFalse(sql.isNotebookExists(999));

		Notebook renamed = notebook("Work's", 1000, 2000L);
		// Stored modified_date is null and the renamed one has 2000, so it counts as newer and not
		// matched.
		assertTrue(sql.isNotebookLatest(renamed));
		assertFalse(sql.isNotebookMatched(renamed));
		sql.updateNotebook(renamed);
		// After the update both hold 2000, so the renamed notebook is matched but no longer newer.
		assertFalse(sql.isNotebookLatest(renamed));
		assertTrue(sql.isNotebookMatched(renamed));
		Notebook older = notebook("Work", 1000, 1500L);
		// 1500 is older than the stored 2000, so it is neither newer nor matched.
		assertFalse(sql.isNotebookLatest(older));
		assertFalse(sql.isNotebookMatched(older));
		// Index 0 is the seeded notebook, so the inserted one is at index 1.
		Notebook stored = sql.getNotebookList(new ArrayList<Notebook>()).get(1);
		assertEquals("Work's", stored.getName());
		assertEquals(2000, stored.getModified_date().getTime());

		sql.insertNote(note(1000, "Task", 1001, null));
		sql.deleteNotebook(1000);
		assertFalse(sql.isNotebookExists(1000));
		// Deleting the notebook also removed the note stored under its key.
		assertFalse(sql.isNoteExists(1001));
	}

	@Test
	public void notesInsertGetUpdateCompareMoveAndDelete() {
		sql.insertNote(note(1000, "It's", 1001, null));
		assertTrue(sql.isNoteExists(1001));
		Note stored = sql.getNote(1001);
		assertEquals("It's", stored.getTitle());
		assertEquals(1000, stored.getNotebook_created_date().getTime());
		// getNote turns a null modified_date into the epoch date, while getNoteList below keeps it
		// null.
		assertEquals(0, stored.getModified_date().getTime());
		assertNull(notes(1000).get(0).getModified_date());

		Note edited = note(1000, "New", 1001, 3000L);
		assertTrue(sql.isNoteLatest(edited));
		assertFalse(sql.isNoteMatched(edited));
		sql.updateNote(edited);
		assertFalse(sql.isNoteLatest(edited));
		assertTrue(sql.isNoteMatched(edited));
		assertEquals("New", sql.getNote(1001).getTitle());
		assertEquals(3000, sql.getNote(1001).getModified_date().getTime());

		// the target's created_date is the notebook the note moves to
		Note target = note(0, "", 2000, null);
		sql.moveNote(edited, target);
		assertEquals(0, notes(1000).size());
		// The note now appears only under key 2000, taken from the target's created_date.
		assertEquals("New", notes(2000).get(0).getTitle());

		sql.deleteNote(1001);
		assertFalse(sql.isNoteExists(1001));
	}

	@Test
	public void rawCallsReopenTheDatabaseAfterClose() {
		sql.Execute("insert into notebook (name, created_date) values ('X', 42)");
		// The count is 2: the seeded notebook plus the raw insert.
		assertEquals("2", sql.ExecuteScalar("select count(*) from notebook"));
		sql.Close();
		assertEquals("X", sql.ExecuteScalar("select name from notebook where created_date=42"));
		sql.Close();
		Cursor cursor = sql.ExecuteField("select * from note");
		// One row, the seeded note, since no note was added in this test.
		assertEquals(1, cursor.getCount());
		cursor.close();
		sql.Close();
		assertEquals(2, sql.getNotebookList(new ArrayList<Notebook>()).size());
	}
}
