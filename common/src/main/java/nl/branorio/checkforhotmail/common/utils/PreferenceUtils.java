/*
 * Static helper over SecurePrefManager that stores primitives, non-empty strings and
 * Gson-serialized objects in encrypted preferences. init must run first: it initializes the
 * library with encryption and keeps the context. Until init has run, every save or remove is
 * skipped, each primitive or string getter returns the caller's default, and getObject returns
 * null. Objects are written as JSON strings and read back through getString followed by fromJson.
 */
package nl.branorio.checkforhotmail.common.utils;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.prashantsolanki.secureprefmanager.SecurePrefManager;
import com.prashantsolanki.secureprefmanager.SecurePrefManagerInit;

public class PreferenceUtils {
    /**
     * Null until init runs; every other method checks it first.
     */
    private static Context mContext;

    private PreferenceUtils() {
        // Throws even if the constructor is reached by reflection, so the class is never
        // instantiated.
        throw new IllegalAccessError(PreferenceUtils.class.getName());
    }

    public static void init(Context cContext) {
        new SecurePrefManagerInit.Initializer(cContext).useEncryption(true).initialize();
        mContext = cContext;
    }

    public static void clear() {
        if (mContext != null) {
            SecurePrefManager.with(mContext).clear().confirm();
        }
    }

    public static void remove(String vName) {
        if (mContext != null) {
            SecurePrefManager.with(mContext).remove(vName).confirm();
        }
    }

    public static void saveBoolean(String vName, boolean vValue) {
        if (mContext != null) {
            SecurePrefManager.with(mContext).set(vName).value(vValue).go();
        }
    }

    public static boolean getBoolean(String vName, boolean vValue) {
        if (mContext != null) {
            return SecurePrefManager.with(mContext).get(vName).defaultValue(vValue).go();
        }

        return vValue;
    }

    public static void saveString(String vName, String vValue) {
        // A null or empty value is not saved, so saving "" leaves the previous value in place. Use
        // remove to clear a key.
        if (mContext != null && !TextUtils.isEmpty(vValue)) {
            SecurePrefManager.with(mContext).set(vName).value(vValue).go();
        }
    }

    public static String getString(String vName, String vValue) {
        if (mContext != null) {
            return SecurePrefManager.with(mContext).get(vName).defaultValue(vValue).go();
        }

        return vValue;
    }

    public static void saveInt(String vName, int vValue) {
        if (mContext != null) {
            SecurePrefManager.with(mContext).set(vName).value(vValue).go();
        }
    }

    public static int getInt(String vName, int vValue) {
        if (mContext != null) {
            return SecurePrefManager.with(mContext).get(vName).defaultValue(vValue).go();
        }

        return vValue;
    }

    public static void saveLong(String vName, long vValue) {
        if (mContext != null) {
            SecurePrefManager.with(mContext).set(vName).value(vValue).go();
        }
    }

    public static long getLong(String vName, long vValue) {
        if (mContext != null) {
            return SecurePrefManager.with(mContext).get(vName).defaultValue(vValue).go();
        }

        return vValue;
    }

    public static void saveFloat(String vName, float vValue) {
        if (mContext != null) {
            SecurePrefManager.with(mContext).set(vName).value(vValue).go();
        }
    }

    public static float getFloat(String vName, float vValue) {
        if (mContext != null) {
            return SecurePrefManager.with(mContext).get(vName).defaultValue(vValue).go();
        }

        return vValue;
    }

    public static String toJson(Object jsonObject) {
        Gson gson = new GsonBuilder()
                .excludeFieldsWithoutExposeAnnotation()
                .create();
        return gson.toJson(jsonObject);
    }

    public static <T> T fromJson(String jsonObject, Class<T> clazz) {
        // Null or empty input gives null. Otherwise the string is trimmed and parsed, and
        // malformed JSON makes Gson throw JsonSyntaxException.
        if (TextUtils.isEmpty(jsonObject)) {
            return null;
        }
        Gson gson = new GsonBuilder()
                .excludeFieldsWithoutExposeAnnotation()
                .create();
        return gson.fromJson(jsonObject.trim(), clazz);
    }

    public static void saveObject(String vName, Object value) {
        if (mContext != null) {
            // A null value removes the key rather than storing a JSON "null" string.
            if (value != null) {
                SecurePrefManager.with(mContext).set(vName).value(toJson(value)).go();
            } else {
                SecurePrefManager.with(mContext).remove(vName).confirm();

            }
        }
    }

    /**
     * vValue is the fallback JSON string used when the key is absent. A null or empty fallback
     * then makes the result null.
     */
    public static <T> T getObject(String vName, String vValue, Class<T> clazz) {
        if (mContext != null) {
            String result = getString(vName, vValue);
            return fromJson(result, clazz);
        }

        return null;
    }
}
