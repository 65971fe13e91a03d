/*
 * Drives the app's activities under Robolectric as a user would: through the manifest's launcher,
 * taps, menu clicks and the intents each screen starts, then checks what the screens show and what
 * SQLHelper stores. Several tests rely on a database that starts with one notebook, "Sample
 * Notebook 1", holding one note titled "Sample Title". Rows and popups are idled on the main
 * looper before their views are looked up. Pause followed by resume is how a test makes a screen
 * reload after a change.
 */
package com.dalsazo.notebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.dalsazo.notebook.helpers.CommonFunctions;
import com.dalsazo.notebook.helpers.SQLHelper;
import com.dalsazo.notebook.model.Note;
import com.dalsazo.notebook.model.Notebook;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

/**
 * The screens, driven as a user drives them, from the launcher on.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

	/**
	 * Gives the file browser a real directory, made fresh for each test and deleted afterwards.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private final Application app = RuntimeEnvironment.getApplication();

	private Notebook sampleNotebook() {
		// Takes the first notebook in the stored list, which is the sample while it is the only
		// one.
		return new SQLHelper(app).getNotebookList(new ArrayList<Notebook>()).get(0);
	}

	private ActivityController<CategoryListActivity> launch() {
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(CategoryListActivity.class.getName(), intent.getComponent().getClassName());
		// setup runs create, start and resume, so onResume has already filled the list.
		return Robolectric.buildActivity(CategoryListActivity.class, intent).setup();
	}

	private ActivityController<CategoryList2Activity> openNotes(Notebook notebook) {
		Intent intent = new Intent(app, CategoryList2Activity.class)
				.putExtra("categoryid", notebook.getCreated_date().getTime())
				.putExtra("categoryname", notebook.getName());
		ActivityController<CategoryList2Activity> controller = Robolectric.buildActivity(CategoryList2Activity.class, intent).setup();
		// Runs posted work so the RecyclerView has bound and laid out its rows before row() looks
		// them up.
		ShadowLooper.idleMainLooper();
		return controller;
	}

	private static RecyclerView notes(CategoryList2Activity activity) {
		return activity.findViewById(R.id.recyclerview);
	}

	private static View row(CategoryList2Activity activity, int position) {
		// findViewHolderForAdapterPosition gives null for a row that is not laid out, so callers
		// idle the looper first.
		return notes(activity).findViewHolderForAdapterPosition(position).itemView;
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/**
	 * Depth-first search for a TextView whose whole text equals the given string.
	 */
	private static boolean showsText(View view, String text) {
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString()))
			return true;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				if (showsText(((ViewGroup) view).getChildAt(i), text))
					return true;
		return false;
	}

	private static NoteActivity openEditor(Intent intent) {
		assertEquals(NoteActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(NoteActivity.class, intent).setup().get();
	}

	@Test
	public void launcherListsNotebooksAndOpensTheTappedOne() {
		ActivityController<CategoryListActivity> controller = launch();
		CategoryListActivity activity = controller.get();
		ListView list = activity.findViewById(R.id.listView);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("Sample Notebook 1", list.getAdapter().getItem(0));

		Menu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		assertEquals(4, menu.size());
		String[] titles = {"Export", "Import", "Browse", "Settings"};
		for (int i = 0; i < titles.length; i++)
			assertEquals(titles[i], menu.getItem(i).getTitle());

		// Position 0 with a null view still reaches the activity's OnItemClickListener.
		list.performItemClick(null, 0, 0);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(CategoryList2Activity.class.getName(), intent.getComponent().getClassName());
		assertEquals(sampleNotebook().getCreated_date().getTime(), intent.getLongExtra("categoryid", 0));
		assertEquals("Sample Notebook 1", intent.getStringExtra("categoryname"));

		Notebook added = new Notebook();
		added.setName("Second");
		added.setCreated_date(new Date(5000));
		new SQLHelper(app).insertNotebook(added);
		// pause and resume make onResume reload, which is how the new notebook, created at 5000
		// ms, reaches the list; it is expected after the sample.
		controller.pause().resume();
		assertEquals("Second", list.getAdapter().getItem(1));
	}

	@Test
	public void notesRowShowsTheDatesThatPrefDateChooses() {
		Notebook sample = sampleNotebook();
		SQLHelper sql = new SQLHelper(app);
		Note note = sql.getNoteList(new ArrayList<Note>(), sample.getCreated_date().getTime()).get(0);
		// Modified one minute (60000 ms) after creation, so the two date lines show different
		// text.
		note.setModified_date(new Date(note.getCreated_date().getTime() + 60000));
		sql.updateNote(note);

		// prefDate, then the visibility of the created date, the modified date and the divider
		Object[][] modes = {
				{null, View.VISIBLE, View.VISIBLE, View.VISIBLE},
				{"1", View.VISIBLE, View.GONE, View.VISIBLE},
				{"2", View.GONE, View.VISIBLE, View.VISIBLE},
				{"4", View.GONE, View.GONE, View.GONE}};
		// Each mode writes prefDate and then opens a fresh notes screen that reads it; writing
		// null removes the key, so the first pass covers an unset preference.
		for (Object[] mode : modes) {
			PreferenceManager.getDefaultSharedPreferences(app).edit().putString("prefDate", (String) mode[0]).commit();
			CategoryList2Activity activity = openNotes(sample).get();
			View row = row(activity, 0);
			assertEquals("created, prefDate " + mode[0], mode[1], row.findViewById(R.id.tvCreatedDate).getVisibility());
			assertEquals("modified, prefDate " + mode[0], mode[2], row.findViewById(R.id.tvModifiedDate).getVisibility());
			assertEquals("divider, prefDate " + mode[0], mode[3], row.findViewById(R.id.vwDivider).getVisibility());
			// Row contents, the title bar and the Up button are checked only once, on the unset
			// pass.
			if (mode[0] == null) {
				assertEquals("Sample Notebook 1", ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle());
				assertEquals("Sample Title", text(row, R.id.txt_title));
				assertEquals("Sample Body", text(row, R.id.tv_body));
				// The expected text uses the same epochToDate, so the check holds in any locale or
				// time zone.
				assertEquals("Created at: " + CommonFunctions.epochToDate(app, note.getCreated_date().getTime()), text(row, R.id.tvCreatedDate));
				assertEquals("Modified at: " + CommonFunctions.epochToDate(app, note.getModified_date().getTime()), text(row, R.id.tvModifiedDate));
				assertFalse(showsText(activity.findViewById(R.id.coordinator_layout), "Add Notes here"));
				// Clicking the Up (home) item finishes the notes screen.
				shadowOf(activity).clickMenuItem(android.R.id.home);
				assertTrue(activity.isFinishing());
			}
		}
	}

	@Test
	public void emptyNotebookShowsTheAddNotesHint() {
		Notebook empty = new Notebook();
		empty.setName("Empty");
		empty.setCreated_date(new Date(7000));
		new SQLHelper(app).insertNotebook(empty);
		CategoryList2Activity activity = openNotes(empty).get();
		assertEquals(0, notes(activity).getAdapter().getItemCount());
		assertTrue(showsText(activity.findViewById(R.id.coordinator_layout), "Add Notes here"));
	}

	@Test
	public void fabAndSaveAddANoteThatTheListShows() {
		ActivityController<CategoryList2Activity> controller = openNotes(sampleNotebook());
		// The FAB starts NoteActivity, and getNextStartedActivity hands that intent to openEditor.
		controller.get().findViewById(R.id.fab).performClick();
		NoteActivity editor = openEditor(shadowOf(controller.get()).getNextStartedActivity());
		((TextView) editor.findViewById(R.id.txt_title)).setText("Groceries");
		((TextView) editor.findViewById(R.id.txt_body)).setText("Milk");
		shadowOf(editor).clickMenuItem(R.id.item_save);
		// Saving finishes the editor, which returns the user to the notes list.
		assertTrue(editor.isFinishing());

		controller.pause().resume();
		// The reload adds a row, so the looper is idled again before row(…, 1) is read; the new
		// note is expected after the sample.
		ShadowLooper.idleMainLooper();
		View row = row(controller.get(), 1);
		assertEquals("Groceries", text(row, R.id.txt_title));
		assertEquals("Milk", text(row, R.id.tv_body));
	}

	@Test
	public void tappingARowEditsThatNote() {
		ActivityController<CategoryList2Activity> controller = openNotes(sampleNotebook());
		// Tapping a row opens the editor already filled with that note's title and body.
		row(controller.get(), 0).performClick();
		NoteActivity editor = openEditor(shadowOf(controller.get()).getNextStartedActivity());
		TextView title = editor.findViewById(R.id.txt_title);
		assertEquals("Sample Title", title.getText().toString());
		assertEquals("Sample Body", ((TextView) editor.findViewById(R.id.txt_body)).getText().toString());
		title.setText("Edited");
		shadowOf(editor).clickMenuItem(R.id.item_save);
		assertTrue(editor.isFinishing());

		controller.pause().resume();
		ShadowLooper.idleMainLooper();
		View row = row(controller.get(), 0);
		assertEquals("Edited", text(row, R.id.txt_title));
		assertTrue(text(row, R.id.tvModifiedDate).startsWith("Modified at: "));
		// prefDate is unset here, and the modified line shows after an edit.
		assertEquals(View.VISIBLE, row.findViewById(R.id.tvModifiedDate).getVisibility());
	}

	@Test
	public void rowPopupDeletesTheNote() {
		CategoryList2Activity activity = openNotes(sampleNotebook()).get();
		// The row's option button opens a popup menu; idling lets the popup show before its window
		// is fetched.
		row(activity, 0).findViewById(R.id.btnOption).performClick();
		ShadowLooper.idleMainLooper();
		PopupWindow popup = shadowOf(app).getLatestPopupWindow();
		// The popup's content is a ListView whose items are MenuItems, with Delete first.
		ListView items = (ListView) popup.getContentView();
		assertEquals("Delete", ((MenuItem) items.getAdapter().getItem(0)).getTitle());
		items.performItemClick(null, 0, 0);
		ShadowLooper.idleMainLooper();
		assertEquals(0, notes(activity).getAdapter().getItemCount());
		// Checks storage as well as the screen, so a row removed only from the adapter fails here.
		assertEquals(0, new SQLHelper(app).getNoteList(new ArrayList<Note>(), sampleNotebook().getCreated_date().getTime()).size());
	}

	@Test
	public void settingsScreenSetsWhichDatesARowShows() {
		CategoryListActivity launcher = launch().get();
		shadowOf(launcher).clickMenuItem(R.id.item_settings);
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, shadowOf(launcher).getNextStartedActivity()).setup().get();
		ListPreference pref = (ListPreference) settings.findPreference("prefDate");
		// The list preference defaults to "3" and offers four values.
		assertEquals("3", pref.getValue());
		assertEquals(4, pref.getEntryValues().length);
		// setValue persists "4" to the default shared preferences, so the notes screen opened next
		// hides the created date, as mode "4" did above.
		pref.setValue("4");

		View row = row(openNotes(sampleNotebook()).get(), 0);
		assertEquals(View.GONE, row.findViewById(R.id.tvCreatedDate).getVisibility());
	}

	@Test
	public void browseListsAFolderAndOpensDeeper() throws Exception {
		CategoryListActivity launcher = launch().get();
		shadowOf(launcher).clickMenuItem(R.id.item_browse);
		// Only the started intent is checked here; the browser is then built directly on the
		// temporary folder.
		assertEquals(ListFileActivity.class.getName(), shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());

		File root = folder.getRoot();
		new File(root, "b").mkdir();
		new File(root, "a.txt").createNewFile();
		// Creates one folder, one file and one dot-file, and the listing is expected to leave the
		// dot-file out.
		new File(root, ".hidden").createNewFile();
		ListFileActivity activity = Robolectric.buildActivity(ListFileActivity.class,
				new Intent(app, ListFileActivity.class).putExtra("path", root.getPath())).setup().get();
		ListView list = activity.findViewById(R.id.listView);
		// Two entries remain: the dot-file is dropped and "a.txt" comes before "b".
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("a.txt", list.getAdapter().getItem(0));
		assertEquals("b", list.getAdapter().getItem(1));
		assertEquals(root.getPath(), activity.getSupportActionBar().getTitle());

		// Tapping the folder starts another browser one level deeper; tapping the file only shows
		// a toast saying it is not a directory.
		list.performItemClick(null, 1, 1);
		assertEquals(root.getPath() + "/b", shadowOf(activity).getNextStartedActivity().getStringExtra("path"));
		list.performItemClick(null, 0, 0);
		assertEquals(root.getPath() + "/a.txt is not a directory", ShadowToast.getTextOfLatestToast());

		// A path that does not exist still opens, with " (inaccessible)" after it in the title.
		String missing = root.getPath() + "/missing";
		ListFileActivity inaccessible = Robolectric.buildActivity(ListFileActivity.class,
				new Intent(app, ListFileActivity.class).putExtra("path", missing)).setup().get();
		assertEquals(missing + " (inaccessible)", inaccessible.getSupportActionBar().getTitle());
	}

	@Test
	public void exportThenImportRestoresADeletedNotebook() {
		ActivityController<CategoryListActivity> controller = launch();
		CategoryListActivity activity = controller.get();
		Notebook renamed = sampleNotebook();
		// The name holds &, <, > and ', so the round trip shows that export escapes XML markup and
		// import restores it.
		renamed.setName("Bills & <receipts> '26");
		renamed.setModified_date(new Date(5000));
		new SQLHelper(app).updateNotebook(renamed);
		shadowOf(activity).clickMenuItem(R.id.item_export);
		// The export dialog's message is the written path, which must end in the app folder and
		// notebook.xml and must exist as a file.
		String path = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
		assertTrue(path, path.endsWith("/Notebook/notebook.xml") && new File(path).isFile());

		// Deleting by the created-date key empties the list after a reload; "Note New: 1" below
		// shows that the sample's note was removed with it.
		new SQLHelper(app).deleteNotebook(sampleNotebook().getCreated_date().getTime());
		controller.pause().resume();
		ListView list = activity.findViewById(R.id.listView);
		assertEquals(0, list.getAdapter().getCount());

		shadowOf(activity).clickMenuItem(R.id.item_import);
		assertEquals("Notebook Matched: 0\nNotebook New: 1\nNotebook Updated: 0\nNote Matched: 0\nNote New: 1\nNote Updated: 0",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// The name shows without a resume, because import reloads the list itself.
		assertEquals("Bills & <receipts> '26", list.getAdapter().getItem(0));
	}

	@Test
	public void importWithoutAnExportShowsTheError() {
		CategoryListActivity activity = launch().get();
		// No export ran in this test, so the file is missing and import must show the Error dialog
		// while the launcher stays open.
		shadowOf(activity).clickMenuItem(R.id.item_import);
		assertEquals("Error", shadowOf(ShadowDialog.getLatestDialog()).getTitle());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(activity.isFinishing());
	}
}
