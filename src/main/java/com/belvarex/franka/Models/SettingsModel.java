/*
 * Shared instance over the stored user settings in a SettingsDB: push notifications, automatic
 * saving and deletion of orders, and the base font size. Each setter writes one named property.
 * Each getter reads the stored record with the caller's Realm, except getFontSize, which always
 * passes null.
 */
package com.belvarex.franka.Models;

import com.belvarex.franka.Realm.SettingsDB;

import io.realm.Realm;

public class SettingsModel {
    // Singleton
    private static SettingsModel instance = null;
    public static SettingsModel shared() {
        if (instance == null) {
            instance = new SettingsModel();
        }
        return instance;
    }

    public SettingsDB settingsDB = new SettingsDB();

    private SettingsModel() {

    }

    /**
     * Getters read fields from getData's result directly, so defaults must be stored before the
     * first read.
     */
    public void initDefault() {
        settingsDB.initDefault();
    }

    // region Access
    public boolean getPushNotificationEnabled(Realm realm) {
        return settingsDB.getData(realm).pushNotificationEnabled;
    }

    public void setPushNotificationEnabled(boolean pushNotificationEnabled) {
        settingsDB.setProperty(SettingsDB.Properties.pushNotificationEnabled, pushNotificationEnabled);
    }

    public boolean getAutoSaveOrderEnabled(Realm realm) {
        return settingsDB.getData(realm).autoSaveOrderEnabled;
    }

    public void setAutoSaveOrderEnabled(boolean autoSaveOrderEnabled) {
        settingsDB.setProperty(SettingsDB.Properties.autoSaveOrderEnabled, autoSaveOrderEnabled);
    }

    /**
     * OrderModel.removeExpired checks this before deleting anything.
     */
    public boolean getAutoDeleteOrderEnabled(Realm realm) {
        return settingsDB.getData(realm).autoDeleteOrderEnabled;
    }

    public void setAutoDeleteOrderEnabled(boolean autoDeleteOrderEnabled) {
        settingsDB.setProperty(SettingsDB.Properties.autoDeleteOrderEnabled, autoDeleteOrderEnabled);
    }

    /**
     * SpectacleAdapter offsets each label from this base, for example +2 for titles and -3 for
     * times.
     */
    public float getFontSize() {
        return settingsDB.getData(null).fontSize;
    }

    public void setFontSize(float fontSize) {
        settingsDB.setProperty(SettingsDB.Properties.fontSize, fontSize);
    }
    // endregion
}
