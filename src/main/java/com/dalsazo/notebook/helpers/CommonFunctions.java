package com.dalsazo.notebook.helpers;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.widget.TextView;
import android.widget.Toast;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * This class is made to perform operation for whole application.
 */
public class CommonFunctions {

	public static final String APIKEY = "YOUR_API_KEY";
	public static final int APPID = 0;
	private static final String LINE_SEPARATOR = "\n";
	public static final String TAG = "MYTAG";
	
	public static String URL = "https://files.example/s/shared/notes.txt?dl=1";
	
	/**
	 * The body is empty, so every call to Log has no effect.
	 */
	public static void Log(Context context, FileName filename, String message) {
		
	}
	/**
	 * This method shows a dialog for given title and message.
	 * 
	 * @param c
	 * @param text
	 * @param msg
	 */
	public static void ShowDialog(Context c, String text, String msg) {
		AlertDialog.Builder dlgAlert = new AlertDialog.Builder(c);
		dlgAlert.setTitle(text);
		dlgAlert.setIcon(android.R.drawable.ic_dialog_info);
		DialogListner l = new DialogListner();
		dlgAlert.setMessage(msg);
		dlgAlert.setPositiveButton("OK", l);
		dlgAlert.create().show();
	}

	/**
	 * This method catches the error and display the error message in the Dialog Box.
	 * 
	 * @param context
	 * @param msg
	 */
	public static void CatchError(Context context, String msg) {
		Dialog d = new Dialog(context);
		d.setTitle("Error");
		TextView tv = new TextView(context);
		tv.setText(msg);
		d.setContentView(tv);
		d.show();
	}

	/**
	 * This method is used to put data in SharedPreferences
	 * 
	 * @param a
	 *            - Application Context
	 * @param key
	 * @param value
	 * @return void
	 */
	public static void putMySharedPreferences(Context a, String key, String value) {
		// All values share the private preferences file "db".
		SharedPreferences pref = a.getSharedPreferences("db", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		// The old value is removed and committed before the new value is written and committed,
		// giving two separate writes.
		pref.edit().remove(key).commit();
		editor.putString(key, value).commit();
	}

	/**
	 * This method is used to get data from SharedPreferences
	 * 
	 * @param a
	 *            - Application Context
	 * @param key
	 * @return String
	 */
	public static String getMySharedPreferences(Context a, String key) {
		SharedPreferences prefs = a.getSharedPreferences("db", Context.MODE_PRIVATE);
		// A key that was never stored reads as "".
		return prefs.getString(key, "");
	}

	public static void sendEmail(Context context, String[] to, String[] cc, String subject, String message) {
		Intent i = new Intent(Intent.ACTION_SEND);
		i.setData(Uri.parse("mailto:"));
		i.putExtra(Intent.EXTRA_EMAIL, to);
		i.putExtra(Intent.EXTRA_CC, cc);
		i.putExtra(Intent.EXTRA_SUBJECT, subject);
		// Device details are appended after the user's message text.
		i.putExtra(Intent.EXTRA_TEXT, message + DeviceInformation(context));
		i.setType("message/rfc822");
		context.startActivity(Intent.createChooser(i, "Email"));
	}
	
	public static boolean IsConnectingToInternet(Context context){
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
          if (connectivity != null) 
          {
              // Returns true as soon as any network reports CONNECTED.
              NetworkInfo[] info = connectivity.getAllNetworkInfo();
              if (info != null) 
                  for (int i = 0; i < info.length; i++) 
                      if (info[i].getState() == NetworkInfo.State.CONNECTED)
                      {
                          return true;
                      }
          }
          return false;
    }
	
	public static void ConnectionMessage(Context context){
		if(!IsConnectingToInternet(context))
			Toast.makeText(context, "Internet Connection not Available.", Toast.LENGTH_LONG).show();
	}
	
	public static String DeviceInformation(Context context) {
		return "\n\n***** DEVICE INFORMATION *****\n" + 
						"Brand: " + Build.BRAND + "\n" +
						"Model: " + Build.MODEL + "\n" +
						"Version Code: " + getCurrentVersionCode(context) + "\n\n\n" + 
						"******************************\n";
	}
	
	/**
	 * Returns 0 when the package info lookup fails.
	 */
	public static int getCurrentVersionCode(Context context) {
	    int versionCode = 0;    
	    try {
	        versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
	    } catch (PackageManager.NameNotFoundException e) { }
	    return versionCode;
	}
	
	
	/**
	 * This method is used to get date from epoch milliseconds in System TimeZone Format
	 * @param context
	 * @param milliseconds epoch milliseconds
	 * @return formated date
	 */
	public static String epochToDate(Context context, long milliseconds) {
		// Formatted in the device's default time zone and locale.
		Date date = new Date(milliseconds);
		DateFormat simple = DateFormat.getDateTimeInstance();
		simple.setTimeZone(TimeZone.getTimeZone(TimeZone.getDefault().getID()));
		return simple.format(date);
	}
	
	/**
	 * This method is used to get epoch milliseconds from a string date in dd/MM/yyyy format
	 * @param date
	 * @return epoch milliseconds from string date
	 */
	public static long dateToEpoch(String date) {
		// The pattern is day first, parsed in the default time zone, so the result is local
		// midnight of that day in milliseconds.
		SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");
		Date todate = null;
		try {
			todate = format.parse(date);
		} catch (ParseException pe) {
			throw new IllegalArgumentException(pe.getMessage(), pe);
		}
		return todate.getTime();
	}
	
	/**
	 * This method is used to get System Medium Date Format by using Settings.
	 * @param context
	 * @return SimpleDateFormat
	 */
	public static DateFormat getSystemDateFormat(Context context) {
		String dateFormat = android.provider.Settings.System.getString(context.getContentResolver(), android.provider.Settings.System.DATE_FORMAT);
		// The user's date format setting wins when it is non-empty; otherwise the locale's medium
		// date format is used.
		if (TextUtils.isEmpty(dateFormat))
			return android.text.format.DateFormat.getMediumDateFormat(context);
		else
			return new SimpleDateFormat(dateFormat);
	}
	
	/**
	 * This method is used to get System Date Time Format by using Settings.
	 * @param context
	 * @return SimpleDateFormat
	 */
	public static DateFormat getSystemDateTimeAMPMFormat(Context context) {
		String dateFormat = android.provider.Settings.System.getString(context.getContentResolver(), 
				android.provider.Settings.System.DATE_FORMAT);
		// A missing date setting falls back to month-first order.
		if (dateFormat == null)
			dateFormat = "MM/dd/yyyy";
		
		String timeFormat = Settings.System.getString(context.getContentResolver(), 
				android.provider.Settings.System.TIME_12_24);
		
		// Time is 12-hour with AM/PM unless the setting is exactly "24"; a missing setting counts
		// as 12-hour.
		if(timeFormat == null || timeFormat.matches("12"))
			dateFormat += " hh:mm:ss a";
		else
			dateFormat += " HH:mm:ss"; 
		return new SimpleDateFormat(dateFormat);
	}
	
	/**
	 * This method is used to get System Time Format.
	 * @param context
	 * @return SimpleDateFormat
	 */
	public static DateFormat getSystemTimeFormat(Context context) {
		return new SimpleDateFormat("HH:mm:ss");
	}
	
	public static DateFormat getSystemTimeAMPMFormat(Context context) {
		String dateFormat = "";
		String timeFormat = Settings.System.getString(context.getContentResolver(), 
				android.provider.Settings.System.TIME_12_24);
		
		// Both patterns begin with a space so they can follow a date string directly.
		if(timeFormat == null || timeFormat.matches("12"))
			dateFormat = " hh:mm:ss a";
		else
			dateFormat = " HH:mm:ss"; 
		return new SimpleDateFormat(dateFormat);
	}
	
	/**
	 * This method is used to get Locale Short Date Time Format.
	 * @param context
	 * @return SimpleDateFormat
	 */
	public static DateFormat getLocaleDateTimeAMPMFormat(Context context) {
		DateFormat shortFormat = DateFormat.getDateInstance(DateFormat.SHORT, Locale.getDefault());
		// Appends a 12-hour time with AM/PM to the locale's short date pattern. The cast requires
		// the locale's format to be a SimpleDateFormat.
		String dateFormat = ((SimpleDateFormat)shortFormat).toPattern() + " hh:mm:ss a";
		return new SimpleDateFormat(dateFormat);
	}

	/**
	 * This method is used to get the Start Date from milliseconds for Current TimeZone
	 * @param context
	 * @param milliseconds epoch milliseconds
	 * @return startdate in milliseconds
	 */
	public static long getCurrentTimeZoneStartDate(Context context, long milliseconds) {
		// Formatting with a date-only pattern and parsing it back drops the time of day. Input and
		// result are both milliseconds, and the result is local midnight at the start of that day.
		Date date = new Date(milliseconds);
		DateFormat simple = CommonFunctions.getSystemDateFormat(context);
		simple.setTimeZone(TimeZone.getTimeZone(TimeZone.getDefault().getID()));
		String formatedcreateddate = simple.format(date);
		Date newdate = null;
		try {
			newdate = simple.parse(formatedcreateddate );
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return newdate.getTime();
	}

	/**
	 * This method is used to get the End Date of Same Date from milliseconds for Current TimeZone
	 * @param context
	 * @param milliseconds epoch milliseconds
	 * @return enddate in seconds
	 */
	public static long getCurrentTimeZoneEndDate(Context context, long milliseconds) {
		// The time of day is truncated as in getCurrentTimeZoneStartDate, and one day is added.
		// The input is milliseconds but the result is seconds, e.g. a noon timestamp gives the
		// following local midnight divided by 1000.
		Date date = new Date(milliseconds);
		DateFormat simple = CommonFunctions.getSystemDateFormat(context);
		simple.setTimeZone(TimeZone.getTimeZone(TimeZone.getDefault().getID()));
		String formatedcreateddate = simple.format(date);
		Date newdate = null;
		try {
			newdate = simple.parse(formatedcreateddate );
		} catch (ParseException e) {
			e.printStackTrace();
		}
		Calendar cal = Calendar.getInstance();
		cal.setTime(newdate);
		cal.add(Calendar.DATE, 1);
		return cal.getTime().getTime() / 1000;
	}

	/**
	 * This method is used to get the Next 12 am Date from seconds for Current TimeZone
	 * @param context
	 * @param seconds
	 * @param days: days for next 12 am
	 * @return enddate
	 */
	public static long getCurrentTimeZoneMidNightDate(Context context, long seconds, int days) {
		// Input and result are both in seconds. The result is the local midnight 1 + days days
		// after the day's start, so days = 0 gives the next midnight.
		Date date = new Date(seconds * 1000);
		DateFormat simple = CommonFunctions.getSystemDateFormat(context);
		simple.setTimeZone(TimeZone.getTimeZone(TimeZone.getDefault().getID()));
		String formatedcreateddate = simple.format(date);
		Date newdate = null;
		try {
			newdate = simple.parse(formatedcreateddate );
		} catch (ParseException e) {
			e.printStackTrace();
		}
		Calendar cal = Calendar.getInstance();
		cal.setTime(newdate);
		cal.add(Calendar.DATE, 1 + days);
		return cal.getTime().getTime() / 1000;
	}

	/**
	 * This method is used to get MD5 from given string
	 * 
	 * @param s
	 *            : given string
	 * @return MD5 hex digest of the string
	 */
	public final static String md5(String s) {
		try {
			// Create MD5 Hash
			MessageDigest digest = MessageDigest.getInstance("MD5");
			// getBytes() uses the platform default charset, so non-ASCII input hashes according to
			// that charset.
			digest.update(s.getBytes());
			byte messageDigest[] = digest.digest();

			// Create Hex String
			StringBuffer hexString = new StringBuffer();
			for (int i = 0; i < messageDigest.length; i++) {
				// The 0xFF mask turns the signed byte into 0..255, e.g. -1 becomes "ff". Zero
				// padding turns 0x0a into "0a", so the digest is always 32 hex characters.
				String h = Integer.toHexString(0xFF & messageDigest[i]);
				while (h.length() < 2)
					h = "0" + h;
				hexString.append(h);
			}
			return hexString.toString();

		} catch (NoSuchAlgorithmException e) {
		}
		// Returns "" when MD5 is unavailable.
		return "";
	}
}
