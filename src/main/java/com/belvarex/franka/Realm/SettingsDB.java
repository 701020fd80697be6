/*
 * Keeps one app-wide settings record in Realm for push notifications, automatic saving and
 * deleting of orders, and font size. getData reads the first record, initDefault creates one when
 * none exists, and setProperty writes a single field in a transaction on RealmModel.realm.
 */
package com.belvarex.franka.Realm;

import io.realm.Realm;
import io.realm.RealmObject;

public class SettingsDB extends RealmObject {

    public enum Properties {
        pushNotificationEnabled,
        autoSaveOrderEnabled,
        autoDeleteOrderEnabled,
        fontSize
    }

    public boolean pushNotificationEnabled;
    public boolean autoSaveOrderEnabled;
    public boolean autoDeleteOrderEnabled;
    public float fontSize;

    /**
     * Every option starts enabled and the font size at 17; the migration also sets the two order
     * options to true on older databases.
     */
    public SettingsDB() {
        pushNotificationEnabled = true;
        autoSaveOrderEnabled = true;
        autoDeleteOrderEnabled = true;
        fontSize = 17;
    }

    public void initDefault() {
        SettingsDB dbResponses = getData(null);
        if (dbResponses == null) {
            RealmModel.realm.beginTransaction();
            RealmModel.realm.createObject(SettingsDB.class);
            RealmModel.realm.commitTransaction();
        }
    }

    public SettingsDB getData(Realm realmDefault) {
        Realm currentRealm = realmDefault;
        if (currentRealm == null) {
            currentRealm = RealmModel.realm;
        }
        return currentRealm.where(SettingsDB.class).findFirst();
    }

    /**
     * When no record exists yet, only the default record is created and the passed value is
     * dropped.
     */
    public void setProperty(Properties property, Object value) {
        SettingsDB dbResponse = getData(null);
        if (dbResponse != null) {
            RealmModel.realm.beginTransaction();
            switch (property) {
                case pushNotificationEnabled: {
                    dbResponse.pushNotificationEnabled = (boolean) value;
                    break;
                }
                case autoSaveOrderEnabled: {
                    dbResponse.autoSaveOrderEnabled = (boolean) value;
                    break;
                }
                case autoDeleteOrderEnabled: {
                    dbResponse.autoDeleteOrderEnabled = (boolean) value;
                    break;
                }
                case fontSize: {
                    // The value must be a boxed Float: passing an Integer such as 17 throws
                    // ClassCastException here, while 17f works.
                    dbResponse.fontSize = (float) value;
                    break;
                }
            }
            RealmModel.realm.commitTransaction();
        } else {
            initDefault();
        }
    }

}
