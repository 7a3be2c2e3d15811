/*
 * Builds the Realm configuration by file name alone; each call returns a new builder result for
 * the same file.
 */
package nl.branorio.checkforhotmail.db;

import io.realm.RealmConfiguration;

/**
 * The configuration of the app's one database.
 */
public class RealmConfigs {

    private static final String DATABASE_NAME = "mail.realm";

    public static RealmConfiguration getConfiguration() {
        return new RealmConfiguration.Builder()
                .name(DATABASE_NAME)
                .build();
    }
}
