/*
 * Keeps one app-wide Realm record holding first-run and login state plus a device UUID. getData
 * reads the first stored record, initDefault creates one when none exists, and setProperty writes
 * one field inside a transaction on the shared RealmModel.realm, so RealmModel must be set up
 * before any of these run.
 */
package com.belvarex.franka.Realm;

import io.realm.Realm;
import io.realm.RealmObject;

import java.util.UUID;

public class CommonDB extends RealmObject {

    public enum Properties {
        isFirstRun,
        authorized,
        authorizedUserID
    }

    public boolean isFirstRun;
    public boolean authorized;
    public String authorizedUserID;
    public String deviceUuid;

    /**
     * deviceUuid gets a fresh random UUID for each instance this constructor builds.
     */
    public CommonDB() {
        isFirstRun = false;
        authorized = false;
        authorizedUserID = "";
        deviceUuid = UUID.randomUUID().toString();
    }

    public void initDefault() {
        CommonDB dbResponses = getData(null);
        if (dbResponses == null) {
            RealmModel.realm.beginTransaction();
            RealmModel.realm.createObject(CommonDB.class);
            RealmModel.realm.commitTransaction();
        }
    }

    public CommonDB getData(Realm realmDefault) {
        Realm currentRealm = realmDefault;
        if (currentRealm == null) {
            currentRealm = RealmModel.realm;
        }
        return currentRealm.where(CommonDB.class).findFirst();
    }

    /**
     * When no record exists yet, only the default record is created and the passed value is
     * dropped, so the caller has to call again for it to be stored.
     */
    public void setProperty(Properties property, Object value) {
        CommonDB dbResponse = getData(null);
        if (dbResponse != null) {
            RealmModel.realm.beginTransaction();
            switch (property) {
                case isFirstRun: {
                    // The value must match the field's type: a String or null here throws when it
                    // is cast to boolean.
                    dbResponse.isFirstRun = (boolean) value;
                    break;
                }
                case authorized: {
                    dbResponse.authorized = (boolean) value;
                    break;
                }
                case authorizedUserID: {
                    dbResponse.authorizedUserID = (String) value;
                    break;
                }
            }
            RealmModel.realm.commitTransaction();
        } else {
            initDefault();
        }
    }

}
