/*
 * Describes one satellite: its number, whether it is used in the fix, its signal strength and its
 * GNSS constellation type. toString and the String constructor form a round trip through a
 * "|"-separated text form. The type picks both a display name and a colour resource.
 */
package com.pellavio.gpslock.model;

import android.location.GnssStatus;

import com.pellavio.gpslock.R;

public class Sat {
    private static final String DELIMETER = "|";

    private int name;
    private boolean fix;
    private float power;
    private int type = GnssStatus.CONSTELLATION_UNKNOWN;

    public Sat(int name, boolean fix, float power, int type) {
        this.name = name;
        this.fix = fix;
        this.power = power;
        this.type = type;
    }

    /**
     * Leaves type at the field initializer, CONSTELLATION_UNKNOWN.
     */
    public Sat(int name, boolean fix, float power) {
        this.name = name;
        this.fix = fix;
        this.power = power;
    }

    /**
     * Parses the toString form; anything other than exactly four fields leaves the defaults -1,
     * false, 0 and unknown. E.g. "12|true|31.5|1" sets all four, while "12|true|x|1" keeps name 12
     * and fix true but power 0 and type unknown, because parsing stops at the first failure.
     */
    public Sat(String str) {
        name = -1;
        fix = false;
        power = 0f;
        type = GnssStatus.CONSTELLATION_UNKNOWN;

        // split takes a regex, so the pipe must be escaped to match literally.
        String[] mas = str.split("\\|");
        if (mas.length == 4){
            try {
                name = Integer.parseInt(mas[0]);
                // parseBoolean does not throw; any text other than "true", ignoring case, gives
                // false.
                fix = Boolean.parseBoolean(mas[1]);
                power = Float.parseFloat(mas[2]);
                type = Integer.parseInt(mas[3]);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public int getName() {
        return name;
    }
    public boolean isFix() {
        return fix;
    }
    public float getPower() {
        return power;
    }
    public int getType() {
        return type;
    }

    public String getDescription() {
        String res;
        switch (type) {
            case GnssStatus.CONSTELLATION_GPS:
                res = "GPS";
                break;
            case GnssStatus.CONSTELLATION_SBAS:
                res = "SBAS";
                break;
            case GnssStatus.CONSTELLATION_GALILEO:
                res = "GALILEO";
                break;
            case GnssStatus.CONSTELLATION_BEIDOU:
                res = "BEIDOU";
                break;
            case GnssStatus.CONSTELLATION_GLONASS:
                res = "GLONASS";
                break;
            case GnssStatus.CONSTELLATION_QZSS:
                res = "QZSS";
                break;
            case GnssStatus.CONSTELLATION_IRNSS:
                res = "IRNSS";
                break;
            case GnssStatus.CONSTELLATION_UNKNOWN:
            default:
                res = "UNKNOWN";
                break;
        }
        return res;
    }

    @Override
    public String toString(){
        return Integer.toString(name) + DELIMETER +
                Boolean.toString(fix) + DELIMETER +
                Float.toString(power) + DELIMETER +
                Integer.toString(type);
    }

    /**
     * Returns a colour resource id, not a colour value, so callers must resolve it through
     * resources; unknown and unlisted types map to bar_0.
     */
    public int getColor() {
        switch (type) {
            case GnssStatus.CONSTELLATION_GPS:
                return R.color.bar_1;
            case GnssStatus.CONSTELLATION_SBAS:
                return R.color.bar_7;
            case GnssStatus.CONSTELLATION_GALILEO:
                return R.color.bar_4;
            case GnssStatus.CONSTELLATION_BEIDOU:
                return R.color.bar_3;
            case GnssStatus.CONSTELLATION_GLONASS:
                return R.color.bar_2;
            case GnssStatus.CONSTELLATION_QZSS:
                return R.color.bar_6;
            case GnssStatus.CONSTELLATION_IRNSS:
                return R.color.bar_5;
            default:
                return R.color.bar_0;
        }
    }
}
