/*
 * Converts GPS data to and from text. getLocationText builds three lines, in metric or imperial
 * units: accuracy, then speed, then latitude and longitude. Satellites are written as their
 * toString forms, each followed by a semicolon. They are read back by splitting on that semicolon
 * and building a Sat from each piece.
 */
package com.pellavio.gpslock.util;

import android.content.Context;
import android.location.Location;

import com.pellavio.gpslock.R;
import com.pellavio.gpslock.model.Sat;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public final class TextUtils {

    private static final String SAT_DELIMETER = ";";

    public static String getLocationText(Context context, Location location, boolean isImperialUnits) {
        StringBuilder result = new StringBuilder();
        if(isImperialUnits){
            result.append(context.getString(R.string.acc));
            result.append( " " );
            // The int cast truncates the accuracy to whole feet rather than rounding it.
            result.append(Integer.toString((int) Utils.meterToFeet(location.getAccuracy())));
            result.append(context.getString(R.string.feet));// ft.
            result.append("\n");
            result.append(context.getString(R.string.speed));
            result.append( " " );
            // The raw Location speed goes through convertSpeed, then kmhToMph, then roundDecimal
            // to two places.
            result.append(Double.toString(Utils.roundDecimal((Utils.kmhToMph(Utils.convertSpeed(location.getSpeed()))),2)));// mph
            result.append(context.getString(R.string.milesh));
        } else {
            result.append(context.getString(R.string.acc));
            result.append( " " );
            result.append(Integer.toString((int) location.getAccuracy()));
            result.append(context.getString(R.string.metr));// m.
            result.append("\n");
            result.append(context.getString(R.string.speed));
            result.append( " " );
            result.append(Double.toString(Utils.roundDecimal((Utils.convertSpeed(location.getSpeed())),2)));// km/h
            result.append(context.getString(R.string.kmch));
        }
        result.append("\n");
        // The pattern keeps up to five decimals and drops trailing zeros, so 51.5 prints as 51.5
        // and 51.123456 as 51.12346. The decimal separator follows the default locale.
        result.append(new DecimalFormat("##.#####").format(location.getLatitude()));
        result.append(" ");
        result.append(new DecimalFormat("##.#####").format(location.getLongitude()));
        return result.toString();
    }

    public static List<Sat> getSatsFromString(String satsString) {
        List<Sat> sats = new ArrayList<>();
        try {
            // split drops trailing empty strings, so the final semicolon from satsToString adds no
            // empty entry. An empty input still yields one empty piece, which is passed to the Sat
            // constructor.
            String[] strings = satsString.split(SAT_DELIMETER);
            for (String s : strings) {
                sats.add(new Sat(s));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sats;
    }

    public static String satsToString(List<Sat> sats) {
        StringBuilder result = new StringBuilder();
        for (Sat sat : sats) {
            result.append(sat.toString());
            result.append(SAT_DELIMETER);
        }
        return result.toString();
    }
}
