/*
 * Shared instance for the signed-in user's stored profile in a ProfileDB. The current user is
 * found by the id stored in CommonModel, so getUser and getAccessToken both depend on that id.
 * Saving the profile and updating the access or Firebase token go straight to ProfileDB.
 */
package com.belvarex.franka.Models;

import com.belvarex.franka.Realm.ProfileDB;
import com.belvarex.franka.ServerAPI.Dto.AccessTokenDto;
import com.belvarex.franka.ServerAPI.Dto.ProfileDto;

import io.realm.Realm;

public class ProfileModel {
    // Singleton
    private static ProfileModel instance = null;
    public static ProfileModel shared() {
        if (instance == null) {
            instance = new ProfileModel();
        }
        return instance;
    }

    public ProfileDB profileDB = new ProfileDB();

    private ProfileModel() {

    }

    /**
     * The same realm argument serves both the id read and the profile read.
     */
    public ProfileDB getUser(Realm realm){
        return profileDB.getData(CommonModel.shared().getAuthorizedUserID(realm), realm);
    }

    public String getAccessToken(Realm realm){
        ProfileDB profileDB = getUser(realm);
        if(profileDB != null){
            return profileDB.accessToken;
        }

        // With no stored user this returns an empty string rather than null, so callers always get
        // a string.
        return "";
    }

    public void save(final ProfileDto userProfile) {
        profileDB.save(userProfile);
    }

    public void updateToken(final AccessTokenDto accessTokenDto){
        profileDB.updateToken(accessTokenDto);
    }

    public void updateFirebaseToken(boolean isOnlyLogOut){
        profileDB.updateFirebaseToken(isOnlyLogOut);
    }
}
