/*
 * Second step of Google registration, reached when the server's profile for a Google login has an
 * empty phone. The authorization screen puts the Google token and email into the static fields
 * before navigating here. The user types a phone, and send repeats the Google login with that
 * phone added. On success it marks the user authorized, saves the profile and goes home.
 */
package com.belvarex.franka.Screens;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.belvarex.franka.Activities.LoginActivity;
import com.belvarex.franka.Controllers.BaseFragment;
import com.belvarex.franka.Models.CommonModel;
import com.belvarex.franka.Models.FirebaseModel;
import com.belvarex.franka.Models.ProfileModel;
import com.belvarex.franka.MyApplication;
import com.belvarex.franka.R;
import com.belvarex.franka.ServerAPI.Dto.ProfileDto;
import com.belvarex.franka.ServerAPI.Requesters.LoginRequester;
import com.belvarex.franka.Utils.Utils;

import retrofit2.Call;

public class ComplitleRegistrationForGoogleFragment extends BaseFragment {

    // google sign-in data passed from the authorization screen
    public static String token = "";
    public static String email = "";

    // views
    private EditText phoneTextField;
    private Button sendButton;

    // lifecycle
    public ComplitleRegistrationForGoogleFragment() {

        setRetainInstance(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A null flag means the process restarted without passing through the authorization
        // screen, where both the flag and these static fields get set, so the user is sent back
        // there.
        if (MyApplication.forDetectAppTerminated == null) {

            goTo(MyApplication.Screen.authorization);
        }
        else {

            // set this part as part 2 of registration for google
            ((LoginActivity)MyApplication.context).setTitle(true, R.string.complitle_registration);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_complitle_registration_for_google, container, false);

        // other
        initViews(view);
        initTouch();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // add navigation button for this fragment
        ((LoginActivity)getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((LoginActivity)getActivity()).getSupportActionBar().setDisplayShowHomeEnabled(true);
        ((LoginActivity)MyApplication.context).hideToolbar(false);
    }

    @Override
    public void onPause() {
        super.onPause();

        // remove navigation button
        ((LoginActivity)getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        ((LoginActivity)getActivity()).getSupportActionBar().setDisplayShowHomeEnabled(false);
        ((LoginActivity)MyApplication.context).hideToolbar(true);

        Utils.shared().hideKeyboard(getActivity());
    }

    // other
    private void initViews(View view) {

        phoneTextField = view.findViewById(R.id.phoneTextField);
        sendButton = view.findViewById(R.id.sendButton);
    }

    private void initTouch() {

        sendButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                sendTouch();
            }
        });
    }

    // touchs
    private void sendTouch() {

        callRequester();
    }

    // network requsts
    private void callRequester() {

        FirebaseModel.shared().sendAnalytics(MyApplication.context, "complete_registration_via_google_send", null);

        // The same Google request as on the authorization screen, now with the typed phone in the
        // fourth position; the phone text is sent as entered.
        LoginRequester requester = new LoginRequester(
                LoginRequester.Via.google,
                email,
                null,
                phoneTextField.getText().toString(),
                token) {

            @Override
            public void success(ProfileDto profileDto) {

                completeLogin(profileDto);
            }

            @Override
            public void completionTask(Call task) {

                tasksId.add(task);
            }
        };

        requester.doRequest();
    }

    // other
    private void completeLogin(ProfileDto profileDto) {

        // The same steps as the authorization screen's completeLogin, without the push-token step.
        CommonModel.shared().setAuthorized(true);
        CommonModel.shared().setAuthorizedUserID(profileDto.uuid);

        ProfileModel.shared().save(profileDto);

        Utils.shared().hideKeyboard(getActivity());

        goHome();
    }
}
