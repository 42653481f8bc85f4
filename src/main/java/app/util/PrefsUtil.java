/*
 * Reads and writes typed values in the private SharedPreferences file "data", through which the
 * settings classes store everything. Writes use apply, so the in-memory value changes at once and
 * the disk write happens later. getInt and getLong accept a number or a numeric string, so values
 * saved with putString can be read back as numbers.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;

@SuppressWarnings("unused")
public class PrefsUtil {
	//------------------boolean----------------------
    public static boolean getBoolean(Context context, String key,
            boolean defValue) {
		SharedPreferences sp = context.getSharedPreferences("data", Context.MODE_PRIVATE);
        
        return sp.getBoolean(key, defValue);
    }
	
    public static void putBoolean(Context context, String key, boolean value) {
    	SharedPreferences sp = context.getSharedPreferences("data", Context.MODE_PRIVATE);
    	sp.edit().putBoolean(key, value).apply();
    }
    
    //-------------------int----------------------
    public static int getInt(Context context, String key,
            int defValue) {
        String tmpValue = "";
        int value = defValue;

        SharedPreferences sp = context.getSharedPreferences("data", Context.MODE_PRIVATE);
        try {
            // If the key holds an int, getString throws ClassCastException and the catch reads it
            // with getInt. A missing key gives "" and keeps defValue.
            tmpValue = sp.getString(key, "");
        } catch (Exception e) {
            value = sp.getInt(key, defValue);
        }

        if (!"".equals(tmpValue)) {
            // A stored string that is not a decimal integer throws NumberFormatException here.
            value = Integer.parseInt(tmpValue);
        }

        return value;
    }

    public static void putInt(Context context, String key, int value) {
    	SharedPreferences sp = context.getSharedPreferences("data", Context.MODE_PRIVATE);
        sp.edit().putInt(key, value).apply();
    }

    //----------------------long-------------------
    public static long getLong(Context context, String key,
            long defValue) {
        String tmp = "";
        long value = defValue;

        SharedPreferences sp = context.getSharedPreferences("data", Context.MODE_PRIVATE);
        try {
            // Uses the same fallback as getInt: a value stored as a long makes getString throw,
            // and getLong reads it instead.
            tmp = sp.getString(key, "");
        } catch (Exception e) {
            value = sp.getLong(key, defValue);
        }

        if (!"".equals(tmp)) {
            value = Long.parseLong(tmp);
        }

        return value;
    }
    
    public static void putLong(Context context, String key, long value) {
    	SharedPreferences sp = context.getSharedPreferences("data", Context.MODE_PRIVATE);
        sp.edit().putLong(key, value).apply();
    }
    
  //-------------------string----------------------
    public static String getString(Context context, String key,
            String defValue) {
		SharedPreferences sp = context.getSharedPreferences("data", Context.MODE_PRIVATE);
        return sp.getString(key, defValue);
    }

    public static void putString(Context context, String key, String value) {
    	SharedPreferences sp = context.getSharedPreferences("data", Context.MODE_PRIVATE);
        // A null value removes the key, so later reads return their defaults.
        sp.edit().putString(key, value).apply();
    }
    
}
