/*
 * Hosts the signed-in part of the app: a bottom navigation bar swaps four top-level screens into
 * the content container, and fragments drive the toolbar title and the dimming covers. A badge on
 * the notifications tab marks unread items. onCreate sends users who are not authorized to
 * LoginActivity and builds the views in an order the badge code depends on. On the first open
 * flagged in CommonModel it checks for new notifications, may send the Firebase token, prunes
 * expired orders and opens the poster. A notification UUID from the launch Intent, or one already
 * held by NotificationFragment, overrides that and opens the notifications tab.
 */
package com.belvarex.franka.Activities;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.android.material.bottomnavigation.BottomNavigationItemView;
import com.google.android.material.bottomnavigation.BottomNavigationMenuView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.belvarex.franka.Controllers.BaseFragment;
import com.belvarex.franka.Models.CommonModel;
import com.belvarex.franka.Models.OrderModel;
import com.belvarex.franka.Models.ProfileModel;
import com.belvarex.franka.Models.SettingsModel;
import com.belvarex.franka.MyApplication;
import com.belvarex.franka.R;
import com.belvarex.franka.Screens.MenuFragment;
import com.belvarex.franka.Screens.NotificationFragment;
import com.belvarex.franka.Screens.Notifications.NotificationsFragment;
import com.belvarex.franka.Screens.Orders.OrderFragment;
import com.belvarex.franka.Screens.Poster.PosterFragment;
import com.belvarex.franka.ServerAPI.Dto.NewNotificationsDto;
import com.belvarex.franka.ServerAPI.Requesters.CheckNewNotificationsRequester;
import com.belvarex.franka.Utils.Utils;

import retrofit2.Call;

public class MainActivity extends AppCompatActivity {

    private Toolbar toolbar;
    private RelativeLayout headCoverView;
    private RelativeLayout footerCoverView;
    private BottomNavigationView bottomNavigationView;
    private TextView titleTextView;
    private View notificationBadge;

    /**
     * True while darkenCovers has the covers shown; the navigation listener then ignores tab taps.
     */
    private boolean isDarkedWindow = false;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Each activity stores itself here, so Intents built later from MyApplication.context use
        // this activity.
        MyApplication.context = this;

        // Returns before setContentView, so none of the view fields are set when the user is not
        // authorized.
        if (!CommonModel.shared().getAuthorized()) {
            goLogin();
            return;
        }

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_main);

        initViews();
        initToolbar();
        initNavigation();
        // Must follow initViews: it reads bottomNavigationView, and the badge it creates is used
        // by the notification check below.
        initNotificationBadgeView();

        // Cleared at once, so only the first onCreate after launch or after LoginActivity.goHome
        // runs this block.
        if (CommonModel.shared().isFirstOpen) {
            CommonModel.shared().isFirstOpen = false;

            callRequesterCheckNewNotifications();
            sendFirebaseToken();

            OrderModel.shared().removeExpired();

            // The poster opens only when no notification is pending; otherwise
            // notificationTapAction below loads the notifications tab, and opening the poster
            // first would leave it on the back stack beneath that tab.
            if (NotificationFragment.uuidFromFirebase.isEmpty() && !getIntent().hasExtra("notification_uuid")) {
                goTo(MyApplication.Screen.poster);
            }
        }

        notificationTapAction();
    }

    private void initViews() {
        toolbar = findViewById(R.id.toolbar);
        bottomNavigationView = findViewById(R.id.bottom_navigation);
        headCoverView = findViewById(R.id.headCoverView);
        footerCoverView = findViewById(R.id.footerCoverView);
        titleTextView = findViewById(R.id.titleTextView);
    }

    private void initToolbar() {
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
    }

    private void initNavigation() {
        bottomNavigationView.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);
    }

    /**
     * Returning false leaves the tapped item unselected; that happens while the window is darkened
     * and for unknown item ids.
     */
    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener
            = new BottomNavigationView.OnNavigationItemSelectedListener() {

        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {
            if (isDarkedWindow) {
                return false;
            }

            switch (item.getItemId()) {
                case R.id.poster:
                    goTo(MyApplication.Screen.poster);
                    return true;
                case R.id.notifications:
                    // Opening the tab hides the unread badge shown by the new-notifications check.
                    hideNotificationsBadge(true);
                    goTo(MyApplication.Screen.notifications);
                    return true;
                case R.id.orders:
                    goTo(MyApplication.Screen.orders);
                    return true;
                case R.id.menu:
                    goTo(MyApplication.Screen.menu);
                    return true;
            }
            return false;
        }
    };

    /**
     * Each call creates a new fragment and adds a back-stack entry, so switching tabs repeatedly
     * grows the stack; onBackPressed keeps Back from unwinding it while a tab is showing. Screens
     * outside the four handled cases get a plain BaseFragment with an empty tag.
     */
    public void goTo(MyApplication.Screen screen) {
        String fragmentTag = "";

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        Fragment fragment = new BaseFragment();
        switch (screen) {
            case poster:
                fragment = new PosterFragment();
                fragmentTag = "poster";
                break;
            case notifications:
                fragment = new NotificationsFragment();
                fragmentTag = "notifications";
                break;
            case orders:
                fragment = new OrderFragment();
                fragmentTag = "orders";
                break;
            case menu:
                fragment = new MenuFragment();
                fragmentTag = "menu";
                break;
        }
        ft.replace(R.id.content, fragment);
        ft.addToBackStack(fragmentTag);
        ft.commit();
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

    /**
     * Shows or hides the head and footer covers with a 1 ms fade, which is effectively instant.
     * While shown, the covers are clickable, so taps on them are consumed, and isDarkedWindow
     * blocks tab selection.
     */
    public void darkenCovers(boolean isDarkedWindow) {
        this.isDarkedWindow = isDarkedWindow;

        Techniques techniques = Techniques.FadeOut;
        headCoverView.setClickable(false);
        footerCoverView.setClickable(false);
        if (isDarkedWindow) {
            techniques = Techniques.FadeIn;
            headCoverView.setClickable(true);
            footerCoverView.setClickable(true);
        }

        YoYo.with(techniques)
                .duration(1)
                .playOn(headCoverView);
        YoYo.with(techniques)
                .duration(1)
                .playOn(footerCoverView);
    }

    /**
     * Resets the first-open flag and clears the stored sign-in before switching, so LoginActivity
     * loads its authorization screen and a later launch routes to login.
     */
    public void goLogin() {
        CommonModel.shared().isFirstOpen = true;
        CommonModel.shared().setAuthorized(false);
        CommonModel.shared().setAuthorizedUserID("");

        Intent intent = new Intent(MyApplication.context, LoginActivity.class);
        startActivity(intent);
        finish();
    }

    private void callRequesterCheckNewNotifications() {
        new CheckNewNotificationsRequester() {
            @Override
            public void success(NewNotificationsDto newNotificationsDto) {
                // The badge starts hidden; it is shown only for a positive count and is never
                // hidden here.
                if (newNotificationsDto.count > 0) {
                    hideNotificationsBadge(false);
                }
            }

            @Override
            public void completionTask(Call call) {

            }
        }.doRequest();
    }

    /**
     * A notification_uuid extra from the launch Intent is copied into the static
     * NotificationFragment.uuidFromFirebase. A value already held there from an earlier launch
     * also triggers the switch to the notifications tab.
     */
    private void notificationTapAction() {
        if (getIntent().getExtras() != null) {
            for (String key : getIntent().getExtras().keySet()) {
                if (key.equals("notification_uuid")) {
                    NotificationFragment.uuidFromFirebase = getIntent().getExtras().get(key).toString();
                }
            }
        }
        if (!NotificationFragment.uuidFromFirebase.isEmpty()) {
            MyApplication.forDetectAppTerminated = "ok";
            selectNotificationTab();
        }
    }

    private void sendFirebaseToken() {
        // Skipped when the profile already records the token as sent or when push notifications
        // are off in settings.
        boolean tokenWasSend = ProfileModel.shared().getUser(null).firebaseTokenWasSend;
        if (!tokenWasSend && SettingsModel.shared().getPushNotificationEnabled(null)) {
            Utils.shared().sendToken();
        }
    }

    private void initNotificationBadgeView() {
        // Reaches into the BottomNavigationView's internal menu view. Child 1 is the second tab,
        // the same index selectNotificationTab checks, so the badge sits on the notifications item
        // only while that tab stays second in the menu.
        BottomNavigationMenuView bottomNavigationMenuView = (BottomNavigationMenuView) bottomNavigationView.getChildAt(0);
        BottomNavigationItemView viewNotificationItem = (BottomNavigationItemView) bottomNavigationMenuView.getChildAt(1);
        notificationBadge = LayoutInflater.from(this).inflate(R.layout.view_notification_badge, bottomNavigationMenuView, false);
        viewNotificationItem.addView(notificationBadge);

        hideNotificationsBadge(true);
    }

    public void hideNotificationsBadge(boolean hide) {
        if (hide) {
            notificationBadge.setVisibility(View.GONE);
        }
        else {
            notificationBadge.setVisibility(View.VISIBLE);
        }
    }

    public void selectNotificationTab() {
        // Checking the item directly does not fire the selection listener, so goTo is called
        // explicitly.
        bottomNavigationView.getMenu().getItem(1).setChecked(true);
        goTo(MyApplication.Screen.notifications);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    public void onBackPressed() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content);
        // On any of the four tabs, Back opens the launcher instead of popping the back stack of
        // earlier tabs; deeper screens pop normally.
        if (
                fragment instanceof PosterFragment
        ||      fragment instanceof NotificationsFragment
        ||      fragment instanceof OrderFragment
        ||      fragment instanceof MenuFragment) {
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
