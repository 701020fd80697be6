/*
 * Base class for the app's screen fragments: navigation between screens, access-token refresh
 * before requests, hiding the keyboard, going back and sharing text. Requests made on the refresh
 * path register their Call in tasksId, and onPause cancels everything in that list. checkToken is
 * the gate callers run before work that needs a valid token. A fresh token runs the completion at
 * once. An expired one starts a single refresh that all fragments share through a static flag, and
 * any other caller polls until it ends. A failed refresh sends the host MainActivity to login.
 */
package com.belvarex.franka.Controllers;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.belvarex.franka.Activities.LoginActivity;
import com.belvarex.franka.Activities.MainActivity;
import com.belvarex.franka.Models.CommonModel;
import com.belvarex.franka.Models.ProfileModel;
import com.belvarex.franka.MyApplication;
import com.belvarex.franka.Protocols.BaseDelegate;
import com.belvarex.franka.R;
import com.belvarex.franka.Realm.ProfileDB;
import com.belvarex.franka.Screens.AuthorizationFragment;
import com.belvarex.franka.Screens.ComplitleRegistrationForGoogleFragment;
import com.belvarex.franka.Screens.ContactsFragment;
import com.belvarex.franka.Screens.FeedbackFragment;
import com.belvarex.franka.Screens.ForgotPasswordFragment;
import com.belvarex.franka.Screens.InternetLinkFragment;
import com.belvarex.franka.Screens.MenuFragment;
import com.belvarex.franka.Screens.NewsFragment;
import com.belvarex.franka.Screens.NotificationFragment;
import com.belvarex.franka.Screens.Notifications.NotificationsFragment;
import com.belvarex.franka.Screens.Orders.OrderFragment;
import com.belvarex.franka.Screens.Poster.PosterFragment;
import com.belvarex.franka.Screens.ProfileFragment;
import com.belvarex.franka.Screens.QrCodeFragment;
import com.belvarex.franka.Screens.RegistrationFragment;
import com.belvarex.franka.Screens.SettingsFragment;
import com.belvarex.franka.Screens.Spectacles.SpectaclesFragment;
import com.belvarex.franka.Screens.Tickets.TicketsFragment;
import com.belvarex.franka.ServerAPI.Dto.AccessTokenDto;
import com.belvarex.franka.ServerAPI.Requesters.BaseRequester;
import com.belvarex.franka.ServerAPI.Requesters.RefreshAccessTokenRequester;
import com.belvarex.franka.Utils.Utils;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

public class BaseFragment extends Fragment {
    /**
     * Calls gathered from requesters; onPause passes this list to BaseRequester.cancelTasks.
     */
    public List<Call> tasksId = new ArrayList<>();
    /**
     * Static, so at most one refresh is in flight across all fragments. checkToken sets it and
     * both requester callbacks clear it.
     */
    private static boolean isRefreshTokenInProgress = false;

    @Override
    public void onStart() {
        super.onStart();

        // Sets the shared application field to "ok" each time any fragment starts.
        MyApplication.forDetectAppTerminated = "ok";
    }

    @Override
    public void onPause() {
        super.onPause();

        // Cancel all requests
        BaseRequester.cancelTasks(tasksId);
    }

    // region Navigation
    public void goTo(MyApplication.Screen screen) {
        // getActivity must not be null, so goTo only works while the fragment is attached.
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        // Starts as a plain BaseFragment with an empty back-stack name. The default case keeps
        // these, so a screen not listed still replaces the content with this plain fragment.
        BaseFragment fragment = new BaseFragment();
        String screenName = "";

        // Create fragment
        switch (screen) {
            case authorization:
                fragment = new AuthorizationFragment();
                screenName = "authorization";
                break;

            case registration:
                fragment = new RegistrationFragment();
                screenName = "registration";
                break;

            case forgotPassword:
                fragment = new ForgotPasswordFragment();
                screenName = "forgotPassword";
                break;

            case complitleRegistrationForGoogle:
                fragment = new ComplitleRegistrationForGoogleFragment();
                screenName = "complitleRegistrationForGoogle";
                break;

            case poster:
                fragment = new PosterFragment();
                screenName = "poster";
                break;

            case notifications:
                fragment = new NotificationsFragment();
                screenName = "notifications";
                break;

            case notification:
                fragment = new NotificationFragment();
                screenName = "notification";
                break;

            case spectacles:
                fragment = new SpectaclesFragment();
                screenName = "spectacles";
                break;

            case orders:
                fragment = new OrderFragment();
                screenName = "orders";
                break;

            case tickets:
                fragment = new TicketsFragment();
                screenName = "tickets";
                break;

            case menu:
                fragment = new MenuFragment();
                screenName = "menu";
                break;

            case profile:
                fragment = new ProfileFragment();
                screenName = "profile";
                break;

            case settings:
                fragment = new SettingsFragment();
                screenName = "settings";
                break;

            case feedback:
                fragment = new FeedbackFragment();
                screenName = "feedback";
                break;

            case contacts:
                fragment = new ContactsFragment();
                screenName = "contacts";
                break;

            case news:
                fragment = new NewsFragment();
                screenName = "news";
                break;

            case qrCode:
                fragment = new QrCodeFragment();
                screenName = "qrCode";
                break;

            case internetLink:
                fragment = new InternetLinkFragment();
                screenName = "internetLink";
                break;

            default:
                break;
        }

        // Go to fragment
        fragmentTransaction.replace(R.id.content, fragment);
        // Each move goes onto the back stack under its screen name, so goBack returns to the
        // previous screen.
        fragmentTransaction.addToBackStack(screenName);
        fragmentTransaction.commit();
    }

    public void checkToken(final BaseDelegate.Completion completion) {
        // Check access token of the authorized user
        ProfileModel profileModel = ProfileModel.shared();
        final ProfileDB user = profileModel.getUser(null);
        // A token counts as expired once its expiration is below the current timestamp: expiration
        // 1000 with now 1001 triggers a refresh. With no signed-in user the completion runs at
        // once.
        if (user != null && user.accessTokenExpiration < Utils.shared().getCurrentTimeStamp()) {
            // Refresh token in progress
            if (!isRefreshTokenInProgress) {
                // The flag is set before the request starts, so a checkToken call that arrives
                // meanwhile waits in completeRefreshToken and does not start a second refresh.
                isRefreshTokenInProgress = true;

                callRequesterRefreshToken(user.refreshToken, completion);
            } else {
                completeRefreshToken(completion);
            }
        } else {
            completion.completion();
        }
    }

    /**
     * On success it saves the new token and then runs the completion. On failure it logs out, and
     * this caller's completion never runs.
     */
    private void callRequesterRefreshToken(String refreshToken, final BaseDelegate.Completion completion) {
        RefreshAccessTokenRequester requester = new RefreshAccessTokenRequester(refreshToken) {
            @Override
            public void success(final AccessTokenDto accessTokenDto) {
                ProfileModel profileModel = ProfileModel.shared();
                profileModel.updateToken(accessTokenDto);

                // Cleared before the completion so that callers still polling see the refresh as
                // finished.
                isRefreshTokenInProgress = false;

                completion.completion();
            }

            @Override
            public void failure(String error) {
                // Also cleared on failure so waiting callers stop polling. They then run their
                // completion only if the app still reports the user as authorized.
                isRefreshTokenInProgress = false;

                completeLogout();
            }

            @Override
            public void completionTask(Call task) {
                // Registers the refresh call in this fragment's list, so pausing the fragment
                // cancels it.
                tasksId.add(task);
            }
        };
        requester.doRequest();
    }

    /**
     * Checks every 200 ms until the shared refresh finishes, then runs completion, unless the
     * refresh failed and logged the user out. It has no time limit.
     */
    private void completeRefreshToken(final BaseDelegate.Completion completion) {
        // new Handler() binds to the current thread's looper, so this must run on a thread that
        // has one, such as the main thread.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                if (isRefreshTokenInProgress) {
                    completeRefreshToken(completion);
                } else if (CommonModel.shared().getAuthorized()) {
                    completion.completion();
                }
            }
        }, 200);
    }

    /**
     * The host activity must be MainActivity, or the cast fails.
     */
    public void completeLogout() {
        // Go to Login
        MainActivity mainActivity = (MainActivity) getActivity();
        mainActivity.goLogin();
    }
    //endregion

    // region Keyboard work
    public void hideKeyboard() {
        // Only a focused view supplies the window token needed to close the keyboard, so nothing
        // happens when no view has focus.
        View view = getActivity().getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * The host activity must be LoginActivity, or the cast fails.
     */
    public void goHome() {
        ((LoginActivity) getActivity()).goHome();
    }
    //endregion

    // region Standard action work
    public void goBack() {
        // Pops the last entry that goTo added.
        getFragmentManager().popBackStack();
    }

    public void share(String text) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, text);
        // Shows the system chooser titled with the share_info string instead of sending to one app
        // directly.
        startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.share_info)));
    }
    //endregion
}
