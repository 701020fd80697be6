/*
 * Runs once per process start, before any activity. It gets the Crashlytics instance, sets the
 * site URL, stores the application context and configures Realm. It then fills CommonModel and
 * SettingsModel defaults and logs a use_language analytics event. The Screen enum names the
 * destinations passed to MainActivity.goTo.
 */
package com.belvarex.franka;

import android.content.Context;

import androidx.multidex.MultiDexApplication;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.belvarex.franka.Models.CommonModel;
import com.belvarex.franka.Models.FirebaseModel;
import com.belvarex.franka.Models.SettingsModel;
import com.belvarex.franka.Realm.RealmModel;
import com.belvarex.franka.Utils.Utils;

import java.util.HashMap;
import java.util.Map;

public class MyApplication extends MultiDexApplication {

    public enum Screen {
        authorization,
        registration,
        forgotPassword,
        complitleRegistrationForGoogle,
        poster,
        notifications,
        notification,
        spectacles,
        orders,
        tickets,
        menu,
        profile,
        settings,
        feedback,
        contacts,
        news,
        qrCode,
        internetLink
    }

    /**
     * Starts as the application and is overwritten by each activity's onCreate, so it holds
     * whichever activity was created last.
     */
    public static Context context;

    public static String siteUrl = "";

    public static String forDetectAppTerminated;

    public void onCreate() {
        super.onCreate();

        FirebaseCrashlytics.getInstance();

        siteUrl = "http://site.example";

        // Set before initRealm and before the analytics call, which passes this field as its
        // context.
        context = this;
        initRealm();

        CommonModel.shared().initDefault();
        SettingsModel.shared().initDefault();

        Map<String, String> params = new HashMap<>();
        params.put("language", Utils.shared().currentLanguage());
        FirebaseModel.shared().sendAnalytics(MyApplication.context, "use_language", params);
    }

    private void initRealm() {
        RealmModel realmModel = new RealmModel();
        realmModel.initConfig(this);
    }
}
