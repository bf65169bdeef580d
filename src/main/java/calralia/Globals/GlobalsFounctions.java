package calralia.Globals;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Helpers shared by the screens: language and layout direction, network, dates, checks. */
@SuppressLint("SimpleDateFormat")
public class GlobalsFounctions {

	/** Switches the app's locale to the language code given ("ar" or "en"). */
	@SuppressWarnings("deprecation")
	public static void updateLanguage(String language, Context context) {
		// Setting the default too makes locale-aware formatting, such as SimpleDateFormat here,
		// follow the chosen language.
		Locale locale = new Locale(language);
		Locale.setDefault(locale);
		// Updates both the context's and the application's resources, so strings loaded through
		// either come out in the new language.
		for (Resources resources : new Resources[] { context.getResources(),
				context.getApplicationContext().getResources() }) {
			// Works on a copy rather than on the configuration that the resources hold.
			Configuration config = new Configuration(resources.getConfiguration());
			config.setLocale(locale);
			resources.updateConfiguration(config, resources.getDisplayMetrics());
		}
	}

	/** Lays the view out right-to-left for Arabic and left-to-right otherwise. */
	public static void setSpecialLayoutDirection(Locale locale, View view) {
		// The comparison ignores case; any language but Arabic gives left-to-right.
		if (locale.getLanguage().equalsIgnoreCase("ar"))
			view.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
		else
			view.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
	}

	/**
	 * Keeps the window, and with it the action bar's back arrow, left-to-right; the screens set
	 * the direction of their content themselves.
	 */
	public static void fixBackArrowFlipping(Activity activity) {
		activity.getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// No active network gives null, which counts as offline.
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static void showToast(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_LONG).show();
	}

	/** A link whose text is the given text and whose target is the given address. */
	@SuppressWarnings("deprecation")
	public static Spanned hyperLinkTextView(String url, String text) {
		return Html.fromHtml("<a href=\"" + url + "\">" + text + "</a>");
	}

	/**
	 * The asset's lines; the loop appends every value that readLine gives, so the text ends in
	 * the "null" of the last call.
	 */
	public static String readFileFromAssets(Context context, String fileName) {
		StringBuilder text = new StringBuilder();
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(context
					.getAssets().open(fileName), "UTF-8"));
			String line = "";
			while (line != null) {
				line = reader.readLine();
				text.append(line).append('\n');
			}
			reader.close();
		} catch (IOException e) {
			// A failure is only logged; the caller gets whatever text was read before it, possibly
			// nothing.
			Log.e("readFileFromAssets", "Exception " + e.getMessage());
		}
		return text.toString();
	}

	public static String GetDateAsString(Date date, String format) {
		if (date == null)
			return null;
		// Each call builds its own formatter, so concurrent callers share none. A null date gives
		// null instead of throwing.
		return new SimpleDateFormat(format).format(date);
	}

	/** The date that the text holds in the given format, or null when it holds none. */
	public static Date GetDateFromString(String date, String format) {
		try {
			// Parsing starts at the beginning and ignores text after a match. A null text throws
			// NullPointerException, which is not caught here.
			return new SimpleDateFormat(format).parse(date);
		} catch (ParseException e) {
			return null;
		}
	}

	public static boolean isValidEmail(String email) {
		// Only a full match counts; a null address throws.
		return Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}

	/** A mobile number: 05 and eight digits, or the same with the country code 966 for the 0. */
	public static boolean isValidMobile(String mobile) {
		// Example: 0512345678, 966512345678 and +966512345678 pass, but 512345678 fails. The whole
		// text must match, so spaces or dashes fail.
		return mobile.matches("(05|\\+?9665)\\d{8}");
	}
}
