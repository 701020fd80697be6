/*
 * Wraps Firebase Cloud Messaging topic subscriptions and Firebase Analytics event logging behind
 * one shared instance. subscribeOnFirebaseCommonTopic turns the fixed "allDevices" topic on or off
 * through subscribe, which chooses subscribeToTopic or unsubscribeFromTopic from the flag.
 * sendAnalytics copies a string map into a Bundle and logs it as a named event.
 */
package com.belvarex.franka.Models;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.Map;

public class FirebaseModel {
    // Singleton
    private static FirebaseModel instance = null;
    public static FirebaseModel shared() {
        if (instance == null) {
            instance = new FirebaseModel();
        }
        return instance;
    }

    private FirebaseModel() {

    }

    private void subscribe(boolean enable, String topic){
        // Both calls are asynchronous. The listeners only check the result and pass nothing back,
        // so the caller returns before the subscription change takes effect.
        if(enable) {
            FirebaseMessaging.getInstance().subscribeToTopic(topic)
                    .addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {
                            if (!task.isSuccessful()) {
                                return;
                            }
                        }
                    });
        } else {
            FirebaseMessaging.getInstance().unsubscribeFromTopic(topic)
                    .addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {
                            if (!task.isSuccessful()) {
                                return;
                            }
                        }
                    });
        }
    }

    public void subscribeOnFirebaseCommonTopic(boolean enable){
        subscribe(enable, "allDevices");
    }

    public void sendAnalytics(Context context, String name, Map<String, String> param){
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);

        Bundle params = new Bundle();
        // A null map logs the event with an empty Bundle. Otherwise each entry becomes a string
        // parameter under its own key.
        if(param != null) {
            for (String key : param.keySet()) {
                params.putString(key, param.get(key));
            }
        }

        mFirebaseAnalytics.logEvent(name, params);
    }
}
