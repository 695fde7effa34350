package com.zalbezo.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.Html;
import android.util.Base64;
import android.util.Log;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.SecureRandom;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;

public class UtilityFunctions {
	private static final int SECOND_MILLIS = 1000;
	private static final int MINUTE_MILLIS = 60 * SECOND_MILLIS;
	private static final int HOUR_MILLIS = 60 * MINUTE_MILLIS;
	private static final int DAY_MILLIS = 24 * HOUR_MILLIS;
	public static final String CURRENCY = "CURRENCY";

	/**
	 * Values below 10^12 are taken as seconds, e.g. 1,500,000,000 becomes 1,500,000,000,000 ms.
	 * Returns null for future or non-positive times. ctx is not read.
	 */
	public static String getTimeAgo(long timestamp, Context ctx) {
		if (timestamp < 1000000000000L) {
			// if timestamp given in seconds, convert to millis
			timestamp *= SECOND_MILLIS;
		}
		long now = System.currentTimeMillis();
		if (timestamp > now || timestamp <= 0) {
			return null;
		}

		// calculate difference in millis
		long diff = now - timestamp;

		// Counts are truncated, e.g. 125,000 ms gives "2 minutes ago" and 5 h 59 min gives "5
		// hours ago"; 48 hours or more gives whole days.
		return (diff < MINUTE_MILLIS) ? "just now"
				: (diff < 2 * MINUTE_MILLIS) ? "a minute ago"
				: (diff < 50 * MINUTE_MILLIS) ? diff / MINUTE_MILLIS + " minutes ago"
				: (diff < 90 * MINUTE_MILLIS) ? "an hour ago"
				: (diff < 24 * HOUR_MILLIS) ? diff / HOUR_MILLIS + " hours ago"
				: (diff < 48 * HOUR_MILLIS) ? "yesterday" : diff / DAY_MILLIS + " days ago";
	}

	/**
	 * Same rules as the Context overload.
	 */
	public static String getTimeAgo(long timestamp) {
		if (timestamp < 1000000000000L) {
			// if timestamp given in seconds, convert to millis
			timestamp *= SECOND_MILLIS;
		}
		long now = System.currentTimeMillis();
		if (timestamp > now || timestamp <= 0) {
			return null;
		}

		// calculate difference in millis
		long diff = now - timestamp;

		return (diff < MINUTE_MILLIS) ? "just now"
				: (diff < 2 * MINUTE_MILLIS) ? "a minute ago"
				: (diff < 50 * MINUTE_MILLIS) ? diff / MINUTE_MILLIS + " minutes ago"
				: (diff < 90 * MINUTE_MILLIS) ? "an hour ago"
				: (diff < 24 * HOUR_MILLIS) ? diff / HOUR_MILLIS + " hours ago"
				: (diff < 48 * HOUR_MILLIS) ? "yesterday" : diff / DAY_MILLIS + " days ago";
	}


	/**
	 * Returns the input unchanged if it is not a number or formatting fails.
	 */
	public static String getCurrency(Activity activity, String result_message){

		String pesa = result_message;
		try {


			NumberFormat defForm = NumberFormat.getCurrencyInstance();
			SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
			// Rounds half up to 2 places, e.g. "1234.565" becomes 1234.57, then prefixes the
			// stored currency string (an HTML entity by default) to the locale's currency format.
			pesa = Html.fromHtml(preferences.getString(UtilityFunctions.CURRENCY, "&#x20A6;")) + defForm.format(new BigDecimal(result_message).setScale(2, BigDecimal.ROUND_HALF_UP));
			// Drops the character at index 1, the first character of the locale output, assuming a
			// one-character prefix followed by a one-character locale symbol.
			pesa = pesa.substring(0, 1) + pesa.substring(2);
		}
		catch (Exception ignored){}

		return  pesa;
	}

	/**
	 * The response body is ignored; only errors surface, as a toast.
	 */
	public static void volleyJsonArrayRequest(final Context context, String url){
		String REQUEST_TAG = "com.androidtutorialpoint.volleyJsonArrayRequest";
		JsonArrayRequest jsonArrayReq = new JsonArrayRequest(url,
				new Response.Listener<JSONArray>() {
					@Override
					public void onResponse(JSONArray response) {
					}
				}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Toast.makeText(context, String.valueOf(error.getMessage()), Toast.LENGTH_SHORT).show();
			}
		});


		AppSingleton.getInstance(context).addToRequestQueue(jsonArrayReq, REQUEST_TAG);
	}

	public static String getCurrentTime(){
		List<String> l=new ArrayList<String>();


		// Output follows the device's default locale.
		DateFormat dateFormat = SimpleDateFormat.getDateTimeInstance();
		Calendar cal = Calendar.getInstance();
		return dateFormat.format(cal.getTime());

	}

	public static String getNowTime(){
		Calendar c = Calendar.getInstance();
		// "kk" runs 1 to 24, so midnight shows as 24:mm.
		SimpleDateFormat dateformat = new SimpleDateFormat("kk:mm");
		String datetime = dateformat.format(c.getTime());
		return datetime;
	}

	public static List<String> getYear(){
		List<String> l=new ArrayList<>();
	Calendar c = Calendar.getInstance();

		SimpleDateFormat dateformat = new SimpleDateFormat("yyyy");
		String datetime1 = dateformat.format(c.getTime());

		dateformat = new SimpleDateFormat("MMM");
		String datetime2 = dateformat.format(c.getTime());

		// "ddd" is the day of month padded to three digits, e.g. 7 becomes "007".
		dateformat = new SimpleDateFormat("ddd");
		String datetime3 = dateformat.format(c.getTime());
	l.add(datetime1);
		l.add(datetime2);
		l.add(datetime3);
		return l;
	}

	public static String getDate(){
		Calendar c = Calendar.getInstance();

		SimpleDateFormat dateformat = new SimpleDateFormat("yyyy");
		String datetime1 = dateformat.format(c.getTime());

		SimpleDateFormat dateformat2 = new SimpleDateFormat("MM");
		String datetime2 = dateformat2.format(c.getTime());

		SimpleDateFormat dateformat3 = new SimpleDateFormat("dd");
		String datetime3 = dateformat3.format(c.getTime());

		// Gives MM/dd/yyyy.
		String completeDate = datetime2+"/"+datetime3+"/"+datetime1;
		return completeDate;
	}

	public static String getProcessedDate(){
		Calendar c = Calendar.getInstance();

		SimpleDateFormat dateformat = new SimpleDateFormat("yyyy");
		String datetime1 = dateformat.format(c.getTime());

		SimpleDateFormat dateformat2 = new SimpleDateFormat("MM");
		String datetime2 = dateformat2.format(c.getTime());

		SimpleDateFormat dateformat3 = new SimpleDateFormat("dd");
		String datetime3 = dateformat3.format(c.getTime());

		// Gives yyyy-MM-dd, the form changeDateFormat reads.
		String completeDate = datetime1+"-"+datetime2+"-"+datetime3;
		return completeDate;
	}
	final static String AB="0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
	static SecureRandom rnd=new SecureRandom();

	/**
	 * 12 characters from a 62-symbol alphabet via SecureRandom, about 71 bits of randomness.
	 */
	public static String getToken12(){
		StringBuilder sb=new StringBuilder(12);
		for(int i=0;i<12;i++){
			sb.append(AB.charAt(rnd.nextInt(AB.length())));
		}

		return sb.toString();
	}




	/**
	 * Writes to banner_image.png at the external storage root, replacing any earlier file.
	 */
	public static boolean downloadFile(String url_string) {
		URL url = null;
		try {
			url = new URL(url_string);
			HttpURLConnection urlConnection = (HttpURLConnection) url
					.openConnection();
			urlConnection.setRequestMethod("GET");
			// connect
			urlConnection.connect();

			// set the path where we want to save the file in this case going to
			// save it on the root directory of the
			// sd card.
			File SDCardRoot = Environment.getExternalStorageDirectory();
			// create a new file, specifying the path, and the filename
			// which we want to save the file as.
			File file = new File(SDCardRoot, "banner_image.png");

			// this will be used to write the downloaded data into the file we
			// created
			FileOutputStream fileOutput = new FileOutputStream(file);

			// this will be used in reading the data from the internet
			InputStream inputStream = urlConnection.getInputStream();

			// this is the total size of the file
			int totalSize = urlConnection.getContentLength();
			// variable to store total downloaded bytes
			int downloadedSize = 0;

			// create a buffer...
			byte[] buffer = new byte[1024];
			int bufferLength = 0; // used to store a temporary size of the
			// buffer

			// now, read through the input buffer and write the contents to the
			// file
			while ((bufferLength = inputStream.read(buffer)) > 0) {
				// add the data in the buffer to the file in the file output
				// stream (the file on the sd card
				fileOutput.write(buffer, 0, bufferLength);
				// add up the size so we know how much is downloaded
				downloadedSize += bufferLength;

			}
			// close the streams and the connection when done
			fileOutput.close();
			inputStream.close();
			urlConnection.disconnect();
			return true;
			// catch some possible errors...
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// A malformed address or a failed connection, read or write returns false.
		return false;
	}

	/**
	 * Input must match yyyy-MM-dd; output is like "Mar 07 2024"-style month-day-year, the form
	 * getDiffInDates parses.
	 */
	public static String changeDateFormat(String  dateString){
		SimpleDateFormat readFormat = new SimpleDateFormat("yyyy-MM-dd");
		SimpleDateFormat writeFormat = new SimpleDateFormat("MMM dd yyy");

		Date date = null;
		try{
			date = readFormat.parse(dateString);
		}
		catch ( ParseException e ){
			e.printStackTrace();
		}

		String new_date= writeFormat.format(date);

		return new_date;
	}

	/**
	 * Whole days from CurrentDate to FinalDate, truncated toward zero (36 hours gives 1); null if
	 * either string fails to parse. Month names follow the default locale.
	 */
	public static Long getDiffInDates(String CurrentDate, String FinalDate){
		Long dayDifference = null;
		try {
			SimpleDateFormat dates = new SimpleDateFormat("MMM dd yyyy");

			Date date1 = dates.parse(CurrentDate);
			Date date2 = dates.parse(FinalDate);

			long difference = date2.getTime() - date1.getTime();

			 dayDifference = (difference/DAY_MILLIS);
		}
		catch ( Exception exception ) {
			Log.e( "DIDN'T WORK", "exception " + exception );
		}
		return  dayDifference;
	}

	public static Bitmap getBitmap(ImageView img){
		// The image must hold a BitmapDrawable, otherwise the cast throws.
		BitmapDrawable drawable = (BitmapDrawable) img.getDrawable();
		// Forces 70x70 with filtering, ignoring the original aspect ratio.
		Bitmap scaled = Bitmap.createScaledBitmap(drawable.getBitmap(), 70, 70, true);
		return scaled;

	}

	public static String getBase64String(Bitmap bitmap){
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);

		// NO_WRAP yields a single line with no line breaks.
		String base64String = Base64.encodeToString(baos.toByteArray(), Base64.NO_WRAP);

		return  base64String;
	}


	public static Intent getTwitterIntent(Context ctx, String text){
		Intent shareIntent;
		// Uses the installed app when it is launchable, otherwise opens the web intent in a
		// browser.
		if(isPackageExisted(ctx, "com.twitter.android")){
			shareIntent = new Intent(Intent.ACTION_SEND);
			shareIntent.setClassName("com.twitter.android", "com.twitter.android.PostActivity");
			shareIntent.setType("*/*");
			shareIntent.putExtra(Intent.EXTRA_TEXT, text);
		}else{
			String tweetURL = "https://twitter.com/intent/tweet?text=" + text;
			Uri tweetUri = Uri.parse(tweetURL);
			shareIntent = new Intent(Intent.ACTION_VIEW, tweetUri);
		}
		return shareIntent;
	}
	public static boolean isPackageExisted(Context ctx, String targetPackage){
		PackageManager packageManager = ctx.getPackageManager();
		Intent intent = packageManager.getLaunchIntentForPackage(targetPackage);
		if (intent == null) {
			return false;
		}
		// Counts as present only if its launch intent resolves to at least one activity.
		List<ResolveInfo> list = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
		return list.size() > 0;
	}


	/**
	 * Get app version code
	 */
	public static int getVersionCode(Context context) {
		// Stays 0 if the package lookup fails.
		int versionCode = 0;
		PackageInfo packageInfo;
		try {
			packageInfo = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
			versionCode = packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionCode;
	}

	/**
	 * Checks to see if the network is available.
	 */
	public static boolean isNetworkAvailable(Context ctx) {
		return isNetworkAvailable(false, ctx);
	}

	/**
	 * Checks to see if the network is available. If toastFlag is set to true,
	 * the user will be notified via Toast if there is no connection available.
	 */
	public static boolean isNetworkAvailable(boolean toastFlag, Context ctx) {
		ConnectivityManager connectivityManager = (ConnectivityManager) ctx
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager
				.getActiveNetworkInfo();
		// A null active network means no connection; the toast appears only in this case.
		if (activeNetworkInfo == null) {
			if (toastFlag) {
				Toast.makeText(ctx, "Check Your Network Connection!",
						Toast.LENGTH_LONG).show();
			}
			return false;
		}

		// Also true while a connection is still being set up.
		return activeNetworkInfo.isConnectedOrConnecting();
	}
}
