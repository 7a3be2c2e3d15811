package com.prashantsolanki.secureprefmanager;

import android.content.Context;

/**
 * Stand-in for the SecurePrefManager library's initialiser (not served). It records the options the
 * caller chose; the store itself is plain SharedPreferences (see SecurePrefManager), so the values are
 * kept unencrypted on this host.
 */
public final class SecurePrefManagerInit {

    static final String PREFS_NAME = "secure_pref_manager";

    static boolean encryption;

    private SecurePrefManagerInit() {
    }

    public static class Initializer {
        private final Context context;
        private boolean useEncryption;

        public Initializer(Context context) {
            this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }

        public Initializer useEncryption(boolean useEncryption) {
            this.useEncryption = useEncryption;
            return this;
        }

        public void initialize() {
            encryption = useEncryption;
            // Opens the store once, so a missing context fails here rather than at the first read.
            context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        }
    }
}
