/*
 * Sets up the app's Realm database and holds the shared instance used by the DB classes.
 * initConfig must run first: it sets the file name, schema version 3 with MigrationRealm, compacts
 * the file, then opens that instance.
 */
package com.belvarex.franka.Realm;

import android.content.Context;

import io.realm.Realm;
import io.realm.RealmConfiguration;

public class RealmModel {

    static public Realm realm;

    public static RealmConfiguration config;

    public void initConfig(Context context) {
        Realm.init(context);

        config = new RealmConfiguration.Builder()
                .name("theaterfranka.realm")
                .schemaVersion(3)
                .migration(new MigrationRealm())
                .build();

        Realm.setDefaultConfiguration(config);

        Realm.compactRealm(config);

        initInstance();
    }

    static public void initInstance() {
        realm = Realm.getDefaultInstance();
    }

}
