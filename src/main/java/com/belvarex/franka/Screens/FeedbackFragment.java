/*
 * Sends a feedback message with a subject to the server. Tapping send logs an analytics event and
 * builds the request inside the completion passed to the inherited checkToken, so the request goes
 * out only when that completion runs. The app version, device model and Android release are
 * appended to the message body. On success both fields are cleared and the server's reply text is
 * shown in a toast. As on the other screens, it redirects to authorization after a process restart
 * and shows the up button only while resumed.
 */
package com.belvarex.franka.Screens;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.jaredrummler.android.device.DeviceName;
import com.belvarex.franka.Activities.MainActivity;
import com.belvarex.franka.Controllers.BaseFragment;
import com.belvarex.franka.Models.FirebaseModel;
import com.belvarex.franka.Models.SettingsModel;
import com.belvarex.franka.MyApplication;
import com.belvarex.franka.Protocols.BaseDelegate;
import com.belvarex.franka.R;
import com.belvarex.franka.ServerAPI.Dto.MessageDto;
import com.belvarex.franka.ServerAPI.Requesters.SendFeedbackRequester;
import com.belvarex.franka.Utils.Utils;

import java.util.Arrays;
import java.util.List;

import retrofit2.Call;

public class FeedbackFragment extends BaseFragment {

    // views
    private EditText subjectTextView;
    private EditText messageTextView;
    private Button sendButton;

    // lifecycle
    public FeedbackFragment() {

        // Keeps the fragment instance across activity recreation.
        setRetainInstance(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A null flag means the app restarted without passing through the authorization screen,
        // which is where the flag gets set.
        if (MyApplication.forDetectAppTerminated == null) {

            goTo(MyApplication.Screen.authorization);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        ((MainActivity)getActivity()).setTitle(true, R.string.feedback);
        View view = inflater.inflate(R.layout.fragment_feedback, container, false);

        // other
        initViews(view);
        initFontStyle();
        initTouch();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // add navigation button for this fragment
        ((MainActivity)getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((MainActivity)getActivity()).getSupportActionBar().setDisplayShowHomeEnabled(true);
    }

    @Override
    public void onPause() {
        super.onPause();

        // remove navigation button
        ((MainActivity)getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        ((MainActivity)getActivity()).getSupportActionBar().setDisplayShowHomeEnabled(false);

        // Hides the keyboard on leaving, so that it does not remain open over the next screen.
        Utils.shared().hideKeyboard(getActivity());
    }

    // other
    private void initViews(View view) {

        subjectTextView = view.findViewById(R.id.subjectTextView);
        messageTextView = view.findViewById(R.id.messageTextView);
        sendButton = view.findViewById(R.id.sendButton);
    }

    private void initFontStyle() {

        float size = SettingsModel.shared().getFontSize();
        // The send Button is included because Button extends TextView, so all three views get the
        // same font size.
        List<TextView> views = Arrays.asList(subjectTextView, messageTextView, sendButton);

        for (TextView textView : views) {

            Utils.shared().initFont(textView, size);
        }
    }

    // touchs
    private void initTouch() {

        sendButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                sendTouch();
            }
        });
    }

    private void sendTouch() {

        callRequester();
    }

    // network requsts
    private void callRequester() {

        // The event is logged on every tap, before checkToken runs and whether or not the send
        // succeeds.
        FirebaseModel.shared().sendAnalytics(MyApplication.context, "feedbac_send_message", null);

        checkToken(new BaseDelegate.Completion() {

            @Override
            public void completion() {

                // Device and version info are gathered only inside checkToken's completion, right
                // before the request is built.
                String appVersion = Utils.shared().getCurrentVersion();
                String androidVersion = Build.VERSION.RELEASE;

                String deviceName = DeviceName.getDeviceName();

                // message text followed by device and app info
                String messageForShow = messageTextView.getText().toString()
                        + "\n\n~~~~~~~~~~~~~~~~~~~~ \n"
                        + "app version: " + appVersion + "\n"
                        + "devise model: " + deviceName + "\n"
                        + "Android: " + androidVersion + "\n";

                SendFeedbackRequester requester = new SendFeedbackRequester(subjectTextView.getText().toString(), messageForShow) {

                    @Override
                    public void success(MessageDto messageDto) {

                        // The fields are cleared only on success, so a failed send keeps the
                        // user's text.
                        Utils.shared().hideKeyboard(getActivity());
                        subjectTextView.setText("");
                        messageTextView.setText("");

                        // The toast shows the text that the server returned, not a local string.
                        Toast.makeText(MyApplication.context, messageDto.message, Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void completionTask(Call task) {

                        tasksId.add(task);
                    }
                };

                requester.doRequest();
            }
        });
    }
}
