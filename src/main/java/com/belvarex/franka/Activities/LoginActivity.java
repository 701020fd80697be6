/*
 * Hosts the login flow: on a first open it loads the authorization screen into the content
 * container, and goHome later hands off to MainActivity. The shared state lives in CommonModel.
 * isFirstOpen gates the first fragment load here, and it is set back to true before leaving so
 * MainActivity runs its own first-open work. The toolbar and title helpers let callers adjust the
 * chrome. Back on the authorization screen goes to the launcher instead of unwinding the stack.
 */
package com.belvarex.franka.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.belvarex.franka.Models.CommonModel;
import com.belvarex.franka.MyApplication;
import com.belvarex.franka.R;
import com.belvarex.franka.Realm.RealmModel;
import com.belvarex.franka.Screens.AuthorizationFragment;

public class LoginActivity extends AppCompatActivity {

    private Toolbar toolbar;
    private View toolbarView;
    private TextView titleTextView;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Each activity stores itself here, so the Intent built in goHome uses this activity as
        // its context.
        MyApplication.context = this;

        RealmModel.initInstance();

        setContentView(R.layout.activity_login);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        toolbarView = findViewById(R.id.toolbarView);

        titleTextView = findViewById(R.id.titleTextView);

        // The authorization fragment is loaded only while isFirstOpen is true, and the flag is
        // cleared first, so a second onCreate in the same process skips this block.
        if (CommonModel.shared().isFirstOpen) {
            CommonModel.shared().isFirstOpen = false;
            if (!CommonModel.shared().getIsFirstRun()) {
                CommonModel.shared().setIsFirstRun(true);
            }
            goToAuthorization();
        }
    }

    public void hideToolbar(boolean hide) {
        if (hide) {
            toolbarView.setVisibility(View.GONE);
        } else {
            toolbarView.setVisibility(View.VISIBLE);
        }
    }

    public void setTitle(boolean visible, int id) {
        if (visible) {
            titleTextView.setVisibility(View.VISIBLE);
            titleTextView.setText(id);
        }
        else {
            titleTextView.setVisibility(View.GONE);
        }
    }

    public void setTitle(boolean visible, String text) {
        if (visible) {
            titleTextView.setVisibility(View.VISIBLE);
            titleTextView.setText(text);
        }
        else {
            titleTextView.setVisibility(View.GONE);
        }
    }

    public void goHome() {
        // Set back to true so MainActivity's onCreate runs its first-open block: the notification
        // check, the token send and the expired-order cleanup.
        CommonModel.shared().isFirstOpen = true;

        Intent intent = new Intent(MyApplication.context, MainActivity.class);
        startActivity(intent);
        // Finishing removes the login screen from the task, so Back from MainActivity cannot
        // return here.
        finish();
    }

    private void goToAuthorization() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        Fragment fragment = new AuthorizationFragment();
        ft.replace(R.id.content, fragment);
        ft.addToBackStack("authorization");
        ft.commit();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    public void onBackPressed() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content);
        // The authorization screen is the root here, so Back opens the launcher home screen
        // instead of popping the back stack, which would leave the content container empty.
        if (fragment instanceof AuthorizationFragment) {
            Intent startMain = new Intent();
            startMain.setAction(Intent.ACTION_MAIN);
            startMain.addCategory(Intent.CATEGORY_HOME);
            startActivity(startMain);
        }
        else {
            super.onBackPressed();
        }
    }
}
