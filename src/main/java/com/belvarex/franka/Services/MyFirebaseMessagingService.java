package com.belvarex.franka.Services;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    public interface Delegate {
        void completion(String token);
    }

    /**
     * Hands this install's messaging token to the delegate on the main thread; nothing is handed
     * on when the token can't be had.
     */
    public static void getCurrentToken(final Delegate delegate) {
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
            @Override
            public void onComplete(@NonNull Task<String> task) {
                if (task.isSuccessful()) {
                    delegate.completion(task.getResult());
                }
            }
        });
    }
}
