/*
 * Stores user profiles in Realm, keyed by uuid, along with their access and refresh tokens and a
 * flag showing whether the Firebase token was sent. save either inserts a new profile or merges a
 * server ProfileDto into the stored one. updateToken and updateFirebaseToken change the profile of
 * the user that CommonModel reports as authorised. Most methods use the shared RealmModel.realm,
 * while updateFirebaseToken opens and closes its own default instance.
 */
package com.belvarex.franka.Realm;

import com.belvarex.franka.Models.CommonModel;
import com.belvarex.franka.ServerAPI.Dto.AccessTokenDto;
import com.belvarex.franka.ServerAPI.Dto.ProfileDto;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.RealmResults;
import io.realm.annotations.PrimaryKey;

public class ProfileDB extends RealmObject {

    @PrimaryKey
    public String uuid;

    public String firstName;
    public String lastName;
    public String email;
    public String phone;

    public String accessToken;
    public String refreshToken;
    /**
     * update treats 0 or less as "not given" and keeps the stored value.
     */
    public Integer accessTokenExpiration;

    public boolean firebaseTokenWasSend;

    public ProfileDB() {
        uuid = "";
        firstName = "";
        lastName = "";
        email = "";
        phone = "";
        accessToken = "";
        refreshToken = "";
        accessTokenExpiration = 0;
        firebaseTokenWasSend = false;
    }

    /**
     * A null realmDefault falls back to the shared instance; returns null when no profile has this
     * uuid.
     */
    public ProfileDB getData(String userUUID, Realm realmDefault) {
        Realm currentRealm = realmDefault;
        if (currentRealm == null) {
            currentRealm = RealmModel.realm;
        }
        RealmResults<ProfileDB> realmResults = currentRealm.where(ProfileDB.class).equalTo("uuid", userUUID).findAll();
        return (realmResults.size() > 0) ? realmResults.first() : null;
    }

    /**
     * The uuid decides between merging into an existing profile and inserting a new one.
     */
    public void save(ProfileDto profileDto) {
        ProfileDB profileDB = getData(profileDto.uuid, null);
        if (profileDB != null) {
            update(profileDB, profileDto);
        } else {
            add(profileDto);
        }
    }

    /**
     * Does nothing when the authorised user has no stored profile.
     */
    public void updateToken(AccessTokenDto tokens) {
        String userUUID = CommonModel.shared().getAuthorizedUserID(null);
        ProfileDB profileDB = getData(userUUID, null);
        if (profileDB != null) {
            RealmModel.realm.beginTransaction();
            profileDB.accessToken = tokens.accessToken;
            profileDB.refreshToken = tokens.refreshToken;
            profileDB.accessTokenExpiration = tokens.accessTokenExpiration;
            RealmModel.realm.commitTransaction();
        }
    }
    public void updateFirebaseToken(boolean wasSend) {
        // This method opens its own instance, reads the authorised ID and the profile through it,
        // and closes it after the write, so it does not use RealmModel.realm.
        Realm realm = Realm.getDefaultInstance();
        String userUUID = CommonModel.shared().getAuthorizedUserID(realm);
        ProfileDB profileDB = getData(userUUID, realm);
        if (profileDB != null) {
            realm.beginTransaction();
            profileDB.firebaseTokenWasSend = wasSend;
            realm.commitTransaction();
        }
        realm.close();
    }

    /**
     * firebaseTokenWasSend keeps the constructor's false, so a newly added profile always starts
     * as not yet sent.
     */
    private void add(ProfileDto profileDto) {
        ProfileDB profileDB = new ProfileDB();

        profileDB.uuid = profileDto.uuid;
        profileDB.firstName = profileDto.firstName;
        profileDB.lastName = profileDto.lastName;
        profileDB.email = profileDto.email;
        profileDB.phone = profileDto.phone;
        profileDB.accessToken = profileDto.accessToken;
        profileDB.refreshToken = profileDto.refreshToken;
        profileDB.accessTokenExpiration = profileDto.accessTokenExpiration;

        RealmModel.realm.beginTransaction();
        RealmModel.realm.copyToRealmOrUpdate(profileDB);
        RealmModel.realm.commitTransaction();
    }

    /**
     * Empty strings and a non-positive expiration keep the stored value, so a DTO carrying only
     * new tokens leaves name, email and phone as they were. Every string field in the DTO must be
     * non-null for the isEmpty checks.
     */
    private void update(ProfileDB profileDB, ProfileDto profileDto) {
        RealmModel.realm.beginTransaction();

        if (!profileDto.firstName.isEmpty()) {
            profileDB.firstName = profileDto.firstName;
        }
        if (!profileDto.lastName.isEmpty()) {
            profileDB.lastName = profileDto.lastName;
        }
        if (!profileDto.email.isEmpty()) {
            profileDB.email = profileDto.email;
        }
        if (!profileDto.phone.isEmpty()) {
            profileDB.phone = profileDto.phone;
        }
        if (!profileDto.accessToken.isEmpty()) {
            profileDB.accessToken = profileDto.accessToken;
        }
        if (!profileDto.refreshToken.isEmpty()) {
            profileDB.refreshToken = profileDto.refreshToken;
        }
        if (profileDto.accessTokenExpiration > 0) {
            profileDB.accessTokenExpiration = profileDto.accessTokenExpiration;
        }

        RealmModel.realm.commitTransaction();
    }

}
