/*
 * Routes the launch straight to MainActivity when CommonModel reports the user as authorized, and
 * otherwise to LoginActivity. It sets no layout and finishes itself, so Back never returns here.
 */
package com.belvarex.franka.Activities;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;

import com.belvarex.franka.Models.CommonModel;

public class SplashActivity extends AppCompatActivity {

    private Handler handler;
    private Runnable runnable;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        Intent intent = CommonModel.shared().getAuthorized() ? new Intent(this, MainActivity.class) : new Intent(this, LoginActivity.class);
        startActivity(intent);
        finish();
    }
}
