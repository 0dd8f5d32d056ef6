package com.pellavio.gpslock;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;

@SuppressWarnings("deprecation")
public class Utils {
	
	public static void Log(Context context, String msg) {
		Log(msg);
	}
	
	public static void Log(String msg) {
		Log("DEBUG", msg);
	}

	/**
	 * A null message is logged as "null" so the call still produces a line.
	 */
	public static void Log(String tag, String msg) {
		if (msg == null) {
			msg = "null";
		}
		Log.d("SLX " + tag, msg);
	}

	public static Bitmap drawableToBitmap(Drawable drawable) {
		if (drawable instanceof BitmapDrawable) {
			Bitmap bm = ((BitmapDrawable) drawable).getBitmap();
			if (bm != null) {
				return ((BitmapDrawable) drawable).getBitmap();
			}
		}
		Bitmap bitmap;
		// Drawables with no intrinsic size get a 1x1 bitmap, since createBitmap rejects
		// non-positive sizes.
		if (drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
			bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
		} else {
			bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
		}
		Canvas canvas = new Canvas(bitmap);
		// This changes the bounds of the caller's drawable.
		drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
		drawable.draw(canvas);
		return bitmap;
	}

	/**
	 * Left-pads, for example ("7", 3, '0') gives "007". Longer strings come back unchanged, never
	 * cut.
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

	/**
	 * The result never exceeds length, for example ("abcdefgh", 6) gives "abc...".
	 */
	public static String truncate(String val, int length) {
		if (length <= 3) {
			throw new IllegalArgumentException();
		}
		return val.length() > length ? val.substring(0, length - 3) + "..." : val;
	}
}
