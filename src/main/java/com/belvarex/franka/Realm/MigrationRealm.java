/*
 * Upgrades the stored schema step by step up to version 3, the version RealmModel configures. Each
 * block adds fields to an existing class and fills them in on every stored row, and the blocks are
 * ordered so that a version 1 database runs both.
 */
package com.belvarex.franka.Realm;

import io.realm.DynamicRealm;
import io.realm.DynamicRealmObject;
import io.realm.RealmMigration;
import io.realm.RealmObjectSchema;
import io.realm.RealmSchema;

public class MigrationRealm implements RealmMigration {

    @Override
    public void migrate(DynamicRealm realm, long oldVersion, long newVersion) {
        RealmSchema schema = realm.getSchema();
        // A version 1 database gains firebaseTokenWasSend, set to false on every stored profile.
        if (oldVersion < 2) {
            schema.get("ProfileDB")
                .addField("firebaseTokenWasSend", boolean.class)
                .transform(new RealmObjectSchema.Function() {
                    @Override
                    public void apply(DynamicRealmObject obj) {
                        obj.setBoolean("firebaseTokenWasSend", false);
                    }
                });
            // Advancing oldVersion lets the next check see version 2 and apply the following step.
            oldVersion++;
        }
        if (oldVersion < 3) {
            schema.get("SettingsDB")
                    .addField("autoSaveOrderEnabled", boolean.class)
                    .addField("autoDeleteOrderEnabled", boolean.class)
                .transform(new RealmObjectSchema.Function() {
                    @Override
                    public void apply(DynamicRealmObject obj) {
                        obj.setBoolean("autoSaveOrderEnabled", true);
                        obj.setBoolean("autoDeleteOrderEnabled", true);
                    }
                });
            // dateExpire 0 is the value OrderDB.removeExpired skips, so migrated orders are never
            // deleted as expired.
            schema.get("OrderDB")
                    .addField("dateExpire", Integer.class)
                    .transform(new RealmObjectSchema.Function() {
                        @Override
                        public void apply(DynamicRealmObject obj) {
                            obj.setInt("dateExpire", 0);
                        }
                    });
        }
    }

}
