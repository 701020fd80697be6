// Stands in for Realm's RealmConfiguration: the file name, schema version and migration of a store.
package io.realm;

public class RealmConfiguration {

    String name;
    long schemaVersion;
    RealmMigration migration;

    public static class Builder {

        private final RealmConfiguration config = new RealmConfiguration();

        public Builder name(String name) {
            config.name = name;
            return this;
        }

        public Builder schemaVersion(long schemaVersion) {
            config.schemaVersion = schemaVersion;
            return this;
        }

        public Builder migration(RealmMigration migration) {
            config.migration = migration;
            return this;
        }

        public RealmConfiguration build() {
            return config;
        }
    }
}
