// Stand-in for Realm's io.realm.RealmConfiguration (Realm cannot run on a desktop JVM).
// A configuration names one in-memory store: instances of the same name share their data.
package io.realm;

public class RealmConfiguration {

    final String name;

    RealmConfiguration(String name) {
        this.name = name;
    }

    public static class Builder {
        private String name = "default.realm";

        public Builder name(String name) {
            this.name = name;
            return this;
        }

        public RealmConfiguration build() {
            return new RealmConfiguration(name);
        }
    }
}
