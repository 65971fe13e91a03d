/*
 * Calls CommonFunctions helpers directly and reads their effects through Robolectric shadows: the
 * latest dialog, toast, started intent, log entries and process kill. Time tests build their
 * expected values with GregorianCalendar in the default time zone, so they hold wherever the tests
 * run. The handler test restores the process-wide default handler it replaces.
 */
package com.dalsazo.notebook.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalsazo.notebook.CategoryListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * CommonFunctions and the ExceptionHandler that every activity installs.
 */
@RunWith(RobolectricTestRunner.class)
public class HelpersTest {

	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Relies on the returned formats being SimpleDateFormat; any other DateFormat fails the cast.
	 */
	private static String pattern(DateFormat format) {
		return ((SimpleDateFormat) format).toPattern();
	}

	@Test
	public void dialogsShowTheMessageAndTheError() {
		// A real activity is needed as the window owner for the dialogs.
		Activity activity = Robolectric.buildActivity(CategoryListActivity.class).setup().get();
		CommonFunctions.ShowDialog(activity, "Export", "/sdcard/x.xml");
		assertEquals("Export", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		assertEquals("/sdcard/x.xml", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

		CommonFunctions.CatchError(activity, "broken");
		Dialog error = ShadowDialog.getLatestDialog();
		assertEquals("Error", shadowOf(error).getTitle());
		// The error text is read from the first child of the dialog's content view.
		assertEquals("broken", ((TextView) ((ViewGroup) error.findViewById(android.R.id.content)).getChildAt(0)).getText());
	}

	@Test
	public void sharedPreferencesKeepTheLastValue() {
		CommonFunctions.putMySharedPreferences(app, "key", "a");
		// The second put overwrites the first.
		CommonFunctions.putMySharedPreferences(app, "key", "b");
		assertEquals("b", CommonFunctions.getMySharedPreferences(app, "key"));
		// A key that was never written reads back as an empty string, not null.
		assertEquals("", CommonFunctions.getMySharedPreferences(app, "missing"));
	}

	@Test
	public void sendEmailOpensAChooserWithTheDeviceInformation() {
		Activity activity = Robolectric.buildActivity(CategoryListActivity.class).setup().get();
		CommonFunctions.sendEmail(activity, new String[] {"to@example.com"}, new String[0], "Subject", "Hello");
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		// The body is the given text with DeviceInformation appended, and that information
		// includes a Version Code line.
		assertEquals("Hello" + CommonFunctions.DeviceInformation(activity), mail.getStringExtra(Intent.EXTRA_TEXT));
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("Version Code: 1\n"));
		assertEquals(1, CommonFunctions.getCurrentVersionCode(activity));
	}

	@Test
	public void connectionStateAndItsMessage() {
		// Robolectric's default network is connected, so ConnectionMessage shows no toast.
		assertTrue(CommonFunctions.IsConnectingToInternet(app));
		CommonFunctions.ConnectionMessage(app);
		assertEquals(null, ShadowToast.getLatestToast());

		// Deactivating the default network flips the check and makes ConnectionMessage show its
		// notice as a toast.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setDefaultNetworkActive(false);
		assertFalse(CommonFunctions.IsConnectingToInternet(app));
		CommonFunctions.ConnectionMessage(app);
		assertEquals("Internet Connection not Available.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void datesConvertInTheDefaultTimeZone() {
		// Local midnight of a fixed day; noon is 12 h later, which is 43,200,000 ms.
		long midnight = new GregorianCalendar(2026, 11, 17).getTimeInMillis();
		long noon = midnight + 12 * 3600 * 1000;
		assertEquals(DateFormat.getDateTimeInstance().format(new Date(noon)), CommonFunctions.epochToDate(app, noon));
		// dateToEpoch reads day/month/year text and returns that local midnight in milliseconds.
		assertEquals(midnight, CommonFunctions.dateToEpoch("17/12/2026"));
		assertEquals(midnight, CommonFunctions.getCurrentTimeZoneStartDate(app, noon));
		// The end and midnight dates come back in seconds, hence the division by 1000; the end
		// date is the next local midnight.
		assertEquals(new GregorianCalendar(2026, 11, 18).getTimeInMillis() / 1000, CommonFunctions.getCurrentTimeZoneEndDate(app, noon));
		// Given noon in seconds and an offset of 2, it returns the local midnight three days after
		// the start of that day.
		assertEquals(new GregorianCalendar(2026, 11, 20).getTimeInMillis() / 1000, CommonFunctions.getCurrentTimeZoneMidNightDate(app, noon / 1000, 2));
	}

	@Test
	public void formatsFollowTheSystemSettings() {
		// With no system settings, the format is month/day/year with 12-hour time.
		assertEquals("MM/dd/yyyy hh:mm:ss a", pattern(CommonFunctions.getSystemDateTimeAMPMFormat(app)));
		// Time-only patterns start with a space, ready to follow a date.
		assertEquals(" hh:mm:ss a", pattern(CommonFunctions.getSystemTimeAMPMFormat(app)));
		assertEquals("HH:mm:ss", pattern(CommonFunctions.getSystemTimeFormat(app)));
		assertTrue(pattern(CommonFunctions.getLocaleDateTimeAMPMFormat(app)).endsWith(" hh:mm:ss a"));

		ContentResolver resolver = app.getContentResolver();
		// Setting the system date format and the 24-hour clock changes every derived pattern.
		Settings.System.putString(resolver, Settings.System.DATE_FORMAT, "yyyy-MM-dd");
		Settings.System.putString(resolver, Settings.System.TIME_12_24, "24");
		assertEquals("yyyy-MM-dd", pattern(CommonFunctions.getSystemDateFormat(app)));
		assertEquals("yyyy-MM-dd HH:mm:ss", pattern(CommonFunctions.getSystemDateTimeAMPMFormat(app)));
		assertEquals(" HH:mm:ss", pattern(CommonFunctions.getSystemTimeAMPMFormat(app)));
	}

	@Test
	public void md5GivesThePaddedHexDigest() {
		// The result is 32 lowercase hex digits, two for every byte, including bytes below 16.
		assertEquals("900150983cd24fb0d6963f7d28e17f72", CommonFunctions.md5("abc"));
	}

	@Test
	public void uncaughtExceptionIsLoggedAndEndsTheProcess() {
		// Saved and restored in finally, because setup installs a process-wide handler that would
		// otherwise outlive this test.
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		try {
			Robolectric.buildActivity(CategoryListActivity.class).setup();
			Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
			assertTrue(handler instanceof ExceptionHandler);
			// Called directly; ShadowProcess records killProcess instead of ending the test JVM.
			handler.uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
			assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
			boolean logged = false;
			// Looks for an error-level entry whose printed stack trace names the exception class
			// and its message.
			for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(CommonFunctions.TAG))
				logged |= item.type == Log.ERROR && item.msg.contains("IllegalStateException: boom");
			assertTrue(logged);
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(before);
		}
	}
}
