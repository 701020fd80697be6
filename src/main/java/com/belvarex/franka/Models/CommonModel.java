/*
 * Single shared access point to the app-wide stored state in a CommonDB: first-run flag, device
 * id, signed-in flag and signed-in user id. Getters read the stored record, passing a Realm when
 * the caller has one and null otherwise. Setters write one named property at a time.
 */
package com.belvarex.franka.Models;

import com.belvarex.franka.Realm.CommonDB;

import io.realm.Realm;

public class CommonModel {
    // Singleton
    private static CommonModel instance = null;
    public static CommonModel shared() {
        if (instance == null) {
            instance = new CommonModel();
        }
        return instance;
    }

    /**
     * Held only in memory on this instance, unlike getIsFirstRun, which reads the stored record.
     */
    public boolean isFirstOpen = true;
    public CommonDB commonDB = new CommonDB();

    private CommonModel() {

    }

    /**
     * The getters read fields from getData's result without a null check, so the stored record has
     * to exist before they run.
     */
    public void initDefault(){
        commonDB.initDefault();
    }

    // region Access
    public boolean getIsFirstRun() {
        return commonDB.getData(null).isFirstRun;
    }

    public String getDeviceUuid(Realm realm){
        return commonDB.getData(realm).deviceUuid;
    }

    public void setIsFirstRun(boolean isFirstRun) {
        commonDB.setProperty(CommonDB.Properties.isFirstRun, isFirstRun);
    }

    /**
     * The token-refresh wait in BaseFragment reads this to decide whether to run a pending
     * completion.
     */
    public Boolean getAuthorized() {
        return commonDB.getData(null).authorized;
    }

    public void setAuthorized(Boolean authorized) {
        commonDB.setProperty(CommonDB.Properties.authorized, authorized);
    }

    public String getAuthorizedUserID(Realm realm){
        return commonDB.getData(realm).authorizedUserID;
    }

    public void setAuthorizedUserID(String authorizedUserID) {
        commonDB.setProperty(CommonDB.Properties.authorizedUserID, authorizedUserID);
    }
    // endregion
}
