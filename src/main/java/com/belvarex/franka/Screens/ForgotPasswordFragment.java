/*
 * Lets the user request a password reset by typing an email and tapping send. The tap logs an
 * analytics event and passes the field text to ForgotPasswordRequester. On success an alert shows
 * the server's message, and its OK button hides the keyboard and goes back to the previous screen.
 * The fragment runs inside LoginActivity, whose title, toolbar and up arrow it turns on in
 * onResume and off again in onPause. A null forDetectAppTerminated in onCreate sends the user to
 * the authorization screen instead.
 */
package com.belvarex.franka.Screens;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.belvarex.franka.Activities.LoginActivity;
import com.belvarex.franka.Controllers.BaseFragment;
import com.belvarex.franka.Models.FirebaseModel;
import com.belvarex.franka.MyApplication;
import com.belvarex.franka.R;
import com.belvarex.franka.ServerAPI.Dto.MessageDto;
import com.belvarex.franka.ServerAPI.Requesters.ForgotPasswordRequester;
import com.belvarex.franka.Utils.Utils;

import retrofit2.Call;

/**
 * Retained across configuration changes by its constructor, so the fragment object survives while
 * onCreateView runs again and re-binds the view fields on each pass.
 */
public class ForgotPasswordFragment extends BaseFragment {

    // ===========================================================
    // Fields
    // ===========================================================
    private EditText emailTextField;
    private Button sendButton;

    // ===========================================================
    // Constructors
    // ===========================================================
    public ForgotPasswordFragment () {
        // Required
        this.setRetainInstance(true);
    }

    // ===========================================================
    // Override
    // ===========================================================
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Detect app was terminated
        if (MyApplication.forDetectAppTerminated ==  null) {
            // A null static forDetectAppTerminated is taken as the sign that the process was
            // restarted, so the screen is left for authorization; the return also skips setting
            // the title.
            goTo(MyApplication.Screen.authorization);
            return;
        }

        ((LoginActivity) getActivity()).setTitle(true, R.string.forgot_password);
    }

    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        final View view = inflater.inflate(R.layout.fragment_forgot_password, container, false);

        // initViews must run before initTouch, because initTouch attaches its listener to the
        // sendButton that initViews looks up.
        initViews(view);
        initTouch();

        return view;
    }

    @Override
    public void onResume() {
        // The up arrow, home icon and toolbar are shown here and hidden again in onPause, so they
        // appear only while this screen is in front; the casts assume LoginActivity is the host
        // and would throw under any other activity.
        super.onResume();

        ((LoginActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((LoginActivity) getActivity()).getSupportActionBar().setDisplayShowHomeEnabled(true);
        ((LoginActivity) getActivity()).hideToolbar(false);
    }

    @Override
    public void onPause() {
        super.onPause();

        ((LoginActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        ((LoginActivity) getActivity()).getSupportActionBar().setDisplayShowHomeEnabled(false);
        ((LoginActivity) getActivity()).hideToolbar(true);

        // Closes the soft keyboard on leaving, so it isn't left open over the next screen.
        Utils.shared().hideKeyboard(getActivity());
    }

    // ===========================================================
    // Init
    // ===========================================================
    private void initViews (View view) {
        emailTextField = view.findViewById(R.id.emailTextField);
        sendButton = view.findViewById(R.id.sendButton);
    }

    private void initTouch () {
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendTouch();
            }
        });
    }

    // ===========================================================
    // Methods
    // ===========================================================
    private void sendTouch () {
        callRequester();
    }

    // ===========================================================
    // Methods for requester
    // ===========================================================
    private void callRequester () {
        // Firebase analytics
        FirebaseModel.shared().sendAnalytics(MyApplication.context, "forgot_password_send", null);

        // The email goes out exactly as typed, with no trimming or format check here; doRequest
        // starts the call, and success receives the reply as a MessageDto whose message text is
        // shown to the user.
        new ForgotPasswordRequester(emailTextField.getText().toString()) {
            @Override
            public void success(MessageDto messageDto) {
                // The dialog shows the server's own message under a localized success title.
                new AlertDialog.Builder(getContext())
                        .setTitle(R.string.success)
                        .setMessage(messageDto.message)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // The keyboard is hidden before goBack, so it doesn't linger over
                                // the previous screen.
                                Utils.shared().hideKeyboard(getActivity());

                                // Go back
                                goBack();
                            }
                        })
                        .setCancelable(true)
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            // Cancelling by the back key or an outside tap only dismisses the
                            // dialog and leaves the user on this screen, unlike OK, which goes
                            // back.
                            @Override
                            public void onCancel(DialogInterface dialog) {
                            }
                        })
                        .show();
            }

            @Override
            public void completionTask(Call task) {
                // The requester hands over its Retrofit Call, which is added to tasksId from
                // BaseFragment.
                tasksId.add(task);
            }
        }.doRequest();
    }
}
