/*
 * Handles login by email and password or by Google account, and leads to the forgot-password and
 * registration screens. The native path sends the typed credentials straight to LoginRequester.
 * The Google path launches the sign-in activity, catches its result in onActivityResult, stores
 * the ID token and email in fields, and then calls LoginRequester with them. A successful login
 * goes through completeLogin, except when a Google profile has an empty phone: that case is handed
 * to the registration-completion screen through its static fields. Every request's Call is added
 * to the inherited tasksId list.
 */
package com.belvarex.franka.Screens;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.belvarex.franka.Controllers.BaseFragment;
import com.belvarex.franka.Models.CommonModel;
import com.belvarex.franka.Models.FirebaseModel;
import com.belvarex.franka.Models.ProfileModel;
import com.belvarex.franka.Models.SettingsModel;
import com.belvarex.franka.MyApplication;
import com.belvarex.franka.R;
import com.belvarex.franka.ServerAPI.Dto.ProfileDto;
import com.belvarex.franka.ServerAPI.Requesters.LoginRequester;
import com.belvarex.franka.Utils.Utils;

import retrofit2.Call;

public class AuthorizationFragment extends BaseFragment {

    // views
    private Button forgotPasswordButton, registrationButton, authorizeButton, authorizeByGoogleButton;
    private EditText emailTextField, passwordTextField;

    // google
    private GoogleSignInClient googleSignInClient;
    /**
     * Request code that ties the sign-in activity's result back to this fragment in
     * onActivityResult; results with any other code are ignored there.
     */
    private Integer RC_SIGN_IN = 77;
    /**
     * Filled by handleSignInResult and read by callRequestLoginGoogle; they are also copied to the
     * completion screen when the profile lacks a phone.
     */
    private String googleToken = "";
    private String googleEmail = "";

    // lifecycle
    public AuthorizationFragment() {

        // Keeps this instance, including the Google token and email fields, across activity
        // recreation.
        setRetainInstance(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // marks that the app went through this screen, to detect a restart after termination
        MyApplication.forDetectAppTerminated = "ok";

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_authorization, container, false);

        // other
        initViews(view);
        // initViews must run first, because initTouch sets listeners on the buttons that it looks
        // up.
        initTouch();
        initGoogleSignIn();

        return view;
    }

    @Override
    public void onPause() {
        super.onPause();

        // Closes the soft keyboard so that it does not stay open over the next screen.
        Utils.shared().hideKeyboard(getActivity());
    }

    // other
    private void initViews(View view) {

        emailTextField = view.findViewById(R.id.emailTextField);
        passwordTextField = view.findViewById(R.id.passwordTextField);
        forgotPasswordButton = view.findViewById(R.id.forgotPasswordButton);
        registrationButton = view.findViewById(R.id.registrationButton);
        authorizeButton = view.findViewById(R.id.authorizeButton);
        authorizeByGoogleButton = view.findViewById(R.id.authorizeByGoogleButton);
    }

    private void initTouch() {

        forgotPasswordButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                forgotPasswordTouch();
            }
        });

        registrationButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                registrationTouch();
            }
        });

        authorizeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                authorizeTouch();
            }
        });

        authorizeByGoogleButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                authorizeByGoogleTouch();
            }
        });
    }

    private void initGoogleSignIn() {

        // requestIdToken makes account.getIdToken() return a token, and requestEmail makes
        // getEmail() return the address; both values go to the server in callRequestLoginGoogle.
        GoogleSignInOptions gso = new GoogleSignInOptions
                .Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken("YOUR_GOOGLE_WEB_CLIENT_ID.apps.googleusercontent.com")
                .requestEmail()
                .build();

        googleSignInClient = GoogleSignIn.getClient(MyApplication.context, gso);
    }

    private void callRequesterLoginNative() {

        // Across these screens the arguments run via, email, password, phone, token; the field
        // text is sent as typed, so an empty field becomes an empty string.
        LoginRequester loginRequester = new LoginRequester(
                LoginRequester.Via.custom,
                emailTextField.getText().toString(),
                passwordTextField.getText().toString(),
                null, null) {

            @Override
            public void success(ProfileDto profileDto) {

                completeLogin(profileDto);
            }

            @Override
            public void completionTask(Call task) {

                tasksId.add(task);
            }
        };

        loginRequester.doRequest();
    }

    private void callRequestLoginGoogle() {

        LoginRequester loginRequester = new LoginRequester(
                LoginRequester.Via.google,
                googleEmail,
                null,
                null,
                googleToken) {

            @Override
            public void success(ProfileDto profileDto) {

                // if the profile has no phone number, pass the data to the Registration Complete screen
                if (profileDto.phone.isEmpty()) {

                    ComplitleRegistrationForGoogleFragment.token = googleToken;
                    ComplitleRegistrationForGoogleFragment.email = googleEmail;

                    // completeLogin is not called on this branch; login finishes only after the
                    // completion screen sends the phone.
                    goTo(MyApplication.Screen.complitleRegistrationForGoogle);

                } else { // the phone number is known, so the login is complete

                    completeLogin(profileDto);
                }
            }

            @Override
            public void completionTask(Call task) {

                tasksId.add(task);
            }
        };

        loginRequester.doRequest();
    }

    // touchs
    private void forgotPasswordTouch() {

        FirebaseModel.shared().sendAnalytics(MyApplication.context, "authorization_tap_forgot_password", null);

        goTo(MyApplication.Screen.forgotPassword);
    }

    private void registrationTouch() {

        FirebaseModel.shared().sendAnalytics(MyApplication.context, "authorization_tap_registration", null);

        goTo(MyApplication.Screen.registration);
    }

    private void authorizeTouch() {

        FirebaseModel.shared().sendAnalytics(MyApplication.context, "authorization_tap_native_signin", null);

        callRequesterLoginNative();
    }

    private void authorizeByGoogleTouch() {

        FirebaseModel.shared().sendAnalytics(MyApplication.context, "authorization_tap_google_signin", null);

        Intent signInIntent = googleSignInClient.getSignInIntent();
        // The result comes back in onActivityResult under RC_SIGN_IN (77).
        startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    private void completeLogin(ProfileDto profileDto) {

        // Marks the user as authorized and stores the uuid, then saves the profile and leaves for
        // the home screen.
        CommonModel.shared().setAuthorized(true);
        CommonModel.shared().setAuthorizedUserID(profileDto.uuid);

        ProfileModel.shared().save(profileDto);

        Utils.shared().hideKeyboard(getActivity());

        // The push token is sent only when push notifications are enabled in settings.
        if ( SettingsModel.shared().getPushNotificationEnabled(null) )
            Utils.shared().sendToken();

        goHome();
    }

    // google for activity result
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent resultIntent) {
        super.onActivityResult(requestCode, resultCode, resultIntent);

        // result for sign in with google
        if (requestCode == RC_SIGN_IN) {
            // A failed or cancelled sign-in also arrives here; the task then carries the error,
            // and handleSignInResult catches it.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(resultIntent);
            handleSignInResult(task);
        }
    }

    // other google methodes
    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {

            // getResult throws ApiException when sign-in did not succeed, so the fields are set
            // and the server request is sent only for a signed-in account.
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);
            googleToken = account.getIdToken();
            googleEmail = account.getEmail();

            callRequestLoginGoogle();

        } catch (ApiException e) {

            // On failure, analytics records the error, the user sees a toast, and the status code
            // is logged; no request is sent.
            FirebaseModel.shared().sendAnalytics(MyApplication.context, "authorization_google_signin_error", null);
            Toast.makeText(getContext(), R.string.try_later, Toast.LENGTH_LONG).show();
            Log.w("~~~SignInGoogle", "signInResult:failed code=" + e.getStatusCode());
        }
    }
}
