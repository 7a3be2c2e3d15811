// Stand-in for Realm's io.realm.RealmModel (Realm cannot run on a desktop JVM).
package io.realm;

public interface RealmModel {
}
