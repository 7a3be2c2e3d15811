// Stand-in for Realm's io.realm.Case (Realm cannot run on a desktop JVM).
package io.realm;

public enum Case {
    SENSITIVE,
    INSENSITIVE
}
