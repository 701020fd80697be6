/*
 * Shows the registration form inside LoginActivity and sends its six text fields to the server.
 * onCreate sends the user to the authorization screen when MyApplication.forDetectAppTerminated is
 * null; otherwise it sets the title. onCreateView binds the fields and the send button. A tap goes
 * through sendTouch to callRequester, which logs an analytics event and starts a
 * RegistrationRequester with the field texts as typed. On success a dialog shows the server's
 * message, and its OK button hides the keyboard and returns to the previous screen.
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
import com.belvarex.franka.ServerAPI.Requesters.RegistrationRequester;
import com.belvarex.franka.Utils.Utils;

import retrofit2.Call;

public class RegistrationFragment extends BaseFragment {
    /**
     * The fragment instance is retained when the activity is recreated, so after a rotation the
     * same object returns and onCreateView binds its fields again.
     */
    public RegistrationFragment() {
        this.setRetainInstance(true);
    }

    //Fields
    private EditText firstNameTextField, lastNameTextField, emailTextField, phoneTextField, passwordTextField, passwordRepeatTextField;
    private Button sendButton;

    //Default
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //detect restart of app
        if(MyApplication.forDetectAppTerminated == null){
            goTo(MyApplication.Screen.authorization);
            return;
        }

        //init nav bar
        ((LoginActivity)getActivity()).setTitle(true, R.string.registration);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_registration, container, false);

        //init controls
        initViews(view);

        //touch
        initTouch();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        //BackButton
        ((LoginActivity)getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((LoginActivity)getActivity()).getSupportActionBar().setDisplayShowHomeEnabled(true);

        //NavBar
        ((LoginActivity)getActivity()).hideToolbar(false);
    }

    @Override
    public void onPause() {
        super.onPause();

        //backButton
        ((LoginActivity)getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        ((LoginActivity)getActivity()).getSupportActionBar().setDisplayShowHomeEnabled(false);

        //NavBar
        ((LoginActivity)MyApplication.context).hideToolbar(true);

        //hide keyboard if visible
        Utils.shared().hideKeyboard(getActivity());
    }

    //Other
    private void initViews(View view){
        firstNameTextField = view.findViewById(R.id.firstNameTextField);
        lastNameTextField = view.findViewById(R.id.lastNameTextField);
        emailTextField = view.findViewById(R.id.emailTextField);
        phoneTextField = view.findViewById(R.id.phoneTextField);
        passwordTextField = view.findViewById(R.id.passwordTextField);
        passwordRepeatTextField = view.findViewById(R.id.passwordRepeatTextField);
        sendButton = view.findViewById(R.id.sendButton);
    }

    /**
     * Must run after initViews, because sendButton stays null until then.
     */
    private void initTouch(){
        //sendButton
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendTouch();
            }
        });
    }

    //Actions
    private void sendTouch(){
        // No checks are made here. Empty fields and a repeated password that does not match are
        // passed on unchanged to RegistrationRequester.
        callRequester();
    }

    //API Requester
    private void callRequester(){
        //analytics
        FirebaseModel.shared().sendAnalytics(MyApplication.context, "registration_send", null);

        // Each field's text is read when the button is tapped, in this order: first name, last
        // name, email, phone, password, repeated password. doRequest then starts the call.
        new RegistrationRequester(firstNameTextField.getText().toString(), lastNameTextField.getText().toString(), emailTextField.getText().toString(), phoneTextField.getText().toString(), passwordTextField.getText().toString(), passwordRepeatTextField.getText().toString()){
            @Override
            public void success(MessageDto response) {
                // getContext() is read when the response arrives, so the dialog needs the fragment
                // to still be attached at that moment.
                new AlertDialog.Builder(getContext())
                .setTitle(R.string.success)
                .setMessage(response.message)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener(){
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //hide keyboard if visible
                        Utils.shared().hideKeyboard(getActivity());

                        //go to previous screen
                        goBack();
                    }
                })
                .setCancelable(true)
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    // Cancelling only closes the dialog and leaves the user on this screen. Only
                    // OK goes back.
                    @Override
                    public void onCancel(DialogInterface dialog) {

                    }
                })
                .show();
            }

            @Override
            public void completionTask(Call requestCall) {
                // Adds the in-flight Call to the inherited tasksId collection.
                tasksId.add(requestCall);
            }
        }.doRequest();
    }
}
