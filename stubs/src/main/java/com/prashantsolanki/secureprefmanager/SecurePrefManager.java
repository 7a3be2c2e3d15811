/*
 * Keeps each value as a plain SharedPreferences entry under the caller's key and ignores the
 * encryption flag SecurePrefManagerInit records. Every change is written with apply(), so the disk
 * write happens later, but a read through a new with() already sees it because the platform shares
 * one preferences object per name.
 */
package com.prashantsolanki.secureprefmanager;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stand-in for the SecurePrefManager library (not served): a key-value store over SharedPreferences
 * with the library's chains, as the callers use them:
 * with(ctx).set(key).value(v).go(), with(ctx).get(key).defaultValue(d).go(),
 * with(ctx).remove(key).confirm() and with(ctx).clear().confirm().
 * Values are typed by the value or default given (String, Boolean, Integer, Long, Float).
 */
public final class SecurePrefManager {

    private final SharedPreferences prefs;

    private SecurePrefManager(Context context) {
        prefs = context.getSharedPreferences(SecurePrefManagerInit.PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static SecurePrefManager with(Context context) {
        return new SecurePrefManager(context);
    }

    public Setter set(String key) {
        return new Setter(key);
    }

    public Getter get(String key) {
        return new Getter(key);
    }

    public Action remove(String key) {
        return new Action(prefs.edit().remove(key));
    }

    public Action clear() {
        return new Action(prefs.edit().clear());
    }

    public final class Setter {
        private final String key;

        Setter(String key) {
            this.key = key;
        }

        public <T> Value<T> value(T value) {
            return new Value<>(key, value);
        }
    }

    public final class Value<T> {
        private final String key;
        private final T value;

        Value(String key, T value) {
            this.key = key;
            this.value = value;
        }

        public void go() {
            SharedPreferences.Editor editor = prefs.edit();
            if (value == null) {
                editor.remove(key);
            } else if (value instanceof String) {
                editor.putString(key, (String) value);
            } else if (value instanceof Boolean) {
                editor.putBoolean(key, (Boolean) value);
            } else if (value instanceof Integer) {
                editor.putInt(key, (Integer) value);
            } else if (value instanceof Long) {
                editor.putLong(key, (Long) value);
            } else if (value instanceof Float) {
                editor.putFloat(key, (Float) value);
            } else {
                throw new IllegalArgumentException("Unsupported type " + value.getClass().getName() + " for " + key);
            }
            editor.apply();
        }
    }

    public final class Getter {
        private final String key;

        Getter(String key) {
            this.key = key;
        }

        public <T> Default<T> defaultValue(T defaultValue) {
            return new Default<>(key, defaultValue);
        }
    }

    public final class Default<T> {
        private final String key;
        private final T defaultValue;

        Default(String key, T defaultValue) {
            this.key = key;
            this.defaultValue = defaultValue;
        }

        @SuppressWarnings("unchecked")
        public T go() {
            if (!prefs.contains(key)) {
                return defaultValue;
            }
            Object stored = prefs.getAll().get(key);
            if (defaultValue != null && !defaultValue.getClass().isInstance(stored)) {
                // Stored under another type than asked for: the caller gets its default.
                return defaultValue;
            }
            return (T) stored;
        }
    }

    public final class Action {
        private final SharedPreferences.Editor editor;

        Action(SharedPreferences.Editor editor) {
            this.editor = editor;
        }

        public void confirm() {
            editor.apply();
        }
    }
}
