/*
 * Static helpers for tagged debug logging, converting a drawable to a bitmap, padding and
 * truncating strings, unit conversion and rounding, checking the main thread and opening a store
 * page. The methods keep no state. The only calls between them are the Log overloads, which all
 * funnel into the tag-and-message form.
 */
package com.pellavio.gpslock.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.util.Log;

@SuppressWarnings("deprecation")
public class Utils {
	
	/**
	 * The context is not used.
	 */
	public static void Log(Context context, String msg) {
		Log(msg);
	}
	
	public static void Log(String msg) {
		Log("DEBUG", msg);
	}

	public static void Log(String tag, String msg) {
		// Substituted so that a null message still logs as text.
		if (msg == null) {
			msg = "null";
		}
		Log.d("SLX " + tag, msg);
	}

	public static Bitmap drawableToBitmap(Drawable drawable) {
		if (drawable instanceof BitmapDrawable) {
			Bitmap bm = ((BitmapDrawable) drawable).getBitmap();
			if (bm != null) {
				return bm;
			}
		}
		Bitmap bitmap;
		// Drawables with no intrinsic size, such as plain colors that report -1, get a 1x1 bitmap.
		if (drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
			bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
		} else {
			bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
		}
		Canvas canvas = new Canvas(bitmap);
		// Changes the drawable's own bounds as a side effect.
		drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
		drawable.draw(canvas);
		return bitmap;
	}

	/**
	 * Left-pads to the given length, e.g. ("7", 3, '0') gives "007"; a string that is already as
	 * long or longer comes back unchanged.
	 */
	public static String padding(String str, int length, char chr) {
		StringBuilder sb = new StringBuilder();
		int s = str.length();
		if (length > s) {
			for (int i = 0; i < length - s; i++) {
				sb.append(chr);
			}
		}
		sb.append(str);
		return sb.toString();
	}

	public static String truncate(String val, int length) {
		// The limit must leave room for the three-character ellipsis, e.g. ("abcdefgh", 6) gives
		// "abc...", which is six characters.
		if (length <= 3) {
			throw new IllegalArgumentException();
		}
		return val.length() > length ? val.substring(0, length - 3) + "..." : val;
	}

	public static double meterToFeet(double m) {
		return m * 3.28084;
	}

	public static double kmhToMph(double kmh) {
		return kmh * 0.621371;
	}

	public static double convertSpeed(double speed) {
		// Multiplies by 3.6, e.g. 10 gives 36, which turns metres per second into kilometres per
		// hour.
		return ((speed * 3600) / 1000);
	}

	/**
	 * Rounds half up to the given number of fraction digits, e.g. (36.786, 2) gives 36.79.
	 */
	public static double roundDecimal(double value, int places) {
		double scale = Math.pow(10, places);
		return Math.round(value * scale) / scale;
	}

	public static String intToStr(int value) {
		return Integer.toString(value);
	}

	/**
	 * The fraction is dropped, so 35.9 gives "35".
	 */
	public static String intToStr(float value) {
		return Integer.toString((int) value);
	}

	/**
	 * Whether the app's main (UI) thread still runs, so dialogs and activities can be opened.
	 */
	public static boolean isAlive() {
		return Looper.getMainLooper().getThread().isAlive();
	}

	/**
	 * Opens the store page of the paid companion app.
	 */
	public static void buyLicense(Context context) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.pellavio.gpslockprime"));
		// Needed when the context is not an Activity, such as a service or the application
		// context.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
