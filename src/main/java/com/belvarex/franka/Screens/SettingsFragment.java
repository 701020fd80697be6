/*
 * Shows the settings screen inside MainActivity: a push-notification switch, two order switches
 * and a font-size slider, all backed by SettingsModel. onCreateView binds and tints the views,
 * loads the stored values with fillData, and only then attaches the listeners. The order switches
 * and the slider write straight to SettingsModel. The push switch first runs checkToken and then
 * registers or deletes the Firebase token on the server. It saves the setting only when the server
 * call succeeds, and flips the switch back, without its listener, when it fails. Every switch
 * change by the user also sends an analytics event whose name ends in true or false.
 */
package com.belvarex.franka.Screens;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.Switch;

import androidx.core.content.ContextCompat;

import com.belvarex.franka.Activities.MainActivity;
import com.belvarex.franka.Controllers.BaseFragment;
import com.belvarex.franka.Models.FirebaseModel;
import com.belvarex.franka.Models.SettingsModel;
import com.belvarex.franka.MyApplication;
import com.belvarex.franka.Protocols.BaseDelegate;
import com.belvarex.franka.R;
import com.belvarex.franka.ServerAPI.Dto.MessageDto;
import com.belvarex.franka.ServerAPI.Requesters.DeleteNotificationTokenRequester;
import com.belvarex.franka.ServerAPI.Requesters.SendNotificationTokenRequester;
import com.belvarex.franka.Services.MyFirebaseMessagingService;

import retrofit2.Call;

public class SettingsFragment extends BaseFragment {
    public SettingsFragment() {
        // The fragment instance is retained when the activity is recreated, so the same object
        // rebinds its views in onCreateView.
        this.setRetainInstance(true);
    }

    //Fields
    private Switch pushSwitch, orderSaveSwitch, orderDeleteSwitch;
    private SeekBar fontSizeSlider;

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
        ((MainActivity)getActivity()).setTitle(true, R.string.settings);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settings, container, false);

        //init controls
        initViews(view);
        initStyle();
        // fillData must run before the listeners are attached below. Otherwise setChecked and
        // setProgress would fire them and resend analytics and server requests for values that are
        // already stored.
        fillData();

        //touch
        pushTouch();
        orderSaveTouch();
        orderDeleteTouch();

        //value changed
        fontSizeValueChanged();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        //BackButton
        ((MainActivity)getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((MainActivity)getActivity()).getSupportActionBar().setDisplayShowHomeEnabled(true);
    }

    @Override
    public void onPause() {
        super.onPause();

        //backButton
        ((MainActivity)getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        ((MainActivity)getActivity()).getSupportActionBar().setDisplayShowHomeEnabled(false);
    }

    //Other
    private void initViews(View view){
        //switch
        pushSwitch = view.findViewById(R.id.pushSwitch);
        orderSaveSwitch = view.findViewById(R.id.orderSaveSwitch);
        orderDeleteSwitch = view.findViewById(R.id.orderDeleteSwitch);

        //slider
        fontSizeSlider = view.findViewById(R.id.fontSizeSlider);
    }

    /**
     * PorterDuff SRC_IN keeps each drawable's shape (its alpha) and replaces its colors. The
     * progress line becomes greyUltraDark, while the slider thumb and the three switch thumbs
     * become white.
     */
    private void initStyle(){
        //Line color
        fontSizeSlider.getProgressDrawable().setColorFilter(ContextCompat.getColor(getContext(), R.color.greyUltraDark), PorterDuff.Mode.SRC_IN);
        //Point color
        fontSizeSlider.getThumb().setColorFilter(ContextCompat.getColor(getContext(), R.color.white), PorterDuff.Mode.SRC_IN);
        //Switch Point color
        pushSwitch.getThumbDrawable().setColorFilter(ContextCompat.getColor(getContext(), R.color.white), PorterDuff.Mode.SRC_IN);
        orderSaveSwitch.getThumbDrawable().setColorFilter(ContextCompat.getColor(getContext(), R.color.white), PorterDuff.Mode.SRC_IN);
        orderDeleteSwitch.getThumbDrawable().setColorFilter(ContextCompat.getColor(getContext(), R.color.white), PorterDuff.Mode.SRC_IN);
    }

    private void fillData(){
        pushSwitch.setChecked(SettingsModel.shared().getPushNotificationEnabled(null));
        orderSaveSwitch.setChecked(SettingsModel.shared().getAutoSaveOrderEnabled(null));
        orderDeleteSwitch.setChecked(SettingsModel.shared().getAutoDeleteOrderEnabled(null));
        // The stored font size is a float, and Math.round turns it into the nearest whole progress
        // value. For example, 15.6 becomes 16.
        fontSizeSlider.setProgress(Math.round(SettingsModel.shared().getFontSize()));
    }

    //Touch
    private void pushTouch(){
        pushSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                //analytics
                FirebaseModel.shared().sendAnalytics(MyApplication.context, "settings_push_notification_" + isChecked, null);

                // Turning the switch on chains three asynchronous steps: fetch the current
                // Firebase token, run checkToken, then send the token with
                // SendNotificationTokenRequester. The setting is saved only at the end of this
                // chain.
                if(isChecked){//switch on
                    //get token
                    MyFirebaseMessagingService.getCurrentToken(new MyFirebaseMessagingService.Delegate() {
                        @Override
                        public void completion(String token) {
                            //send token on server
                            checkToken(new BaseDelegate.Completion() {
                                @Override
                                public void completion() {
                                    new SendNotificationTokenRequester(token, true, true){
                                        @Override
                                        public void success(MessageDto response) {
                                            // The common-topic subscription and the saved enabled
                                            // state both wait until the server accepts the token.
                                            FirebaseModel.shared().subscribeOnFirebaseCommonTopic(true);
                                            SettingsModel.shared().setPushNotificationEnabled(true);
                                        }
                                        @Override
                                        public void failure(String errorMessage) {
                                            super.failure(errorMessage);
                                            // The switch is flipped back with the listener off,
                                            // so the delete branch below does not run.
                                            pushSwitch.setOnCheckedChangeListener(null);
                                            pushSwitch.setChecked(false);
                                            pushTouch();
                                        }

                                        @Override
                                        public void completionTask(Call requestCall) {
                                            // Adds the in-flight Call to the inherited tasksId
                                            // collection.
                                            tasksId.add(requestCall);
                                        }
                                    }.doRequest();
                                }
                            });
                        }
                    });
                }else{//switch off
                    // Turning the switch off skips the token lookup, because
                    // DeleteNotificationTokenRequester takes no arguments.
                    checkToken(new BaseDelegate.Completion() {
                        @Override
                        public void completion() {
                            //request
                            new DeleteNotificationTokenRequester(){
                                @Override
                                public void success(MessageDto response) {
                                    // The disabled state is stored only after the server confirms
                                    // the deletion.
                                    SettingsModel.shared().setPushNotificationEnabled(false);
                                }
                                @Override
                                public void failure(String errorMessage) {
                                    super.failure(errorMessage);
                                    // The switch is set back to on with the listener off, so
                                    // the token-sending chain does not start again.
                                    pushSwitch.setOnCheckedChangeListener(null);
                                    pushSwitch.setChecked(true);
                                    pushTouch();
                                }

                                @Override
                                public void completionTask(Call requestCall) {
                                    tasksId.add(requestCall);
                                }
                            }.doRequest();
                        }
                    });
                }
            }
        });
    }

    private void orderSaveTouch(){
        orderSaveSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                //analytics
                FirebaseModel.shared().sendAnalytics(MyApplication.context, "settings_order_save_" + isChecked, null);

                // Saved at once, with no server call. Both branches together store isChecked as it
                // is.
                if(isChecked){
                    SettingsModel.shared().setAutoSaveOrderEnabled(true);
                }else{
                    SettingsModel.shared().setAutoSaveOrderEnabled(false);
                }
            }
        });
    }

    private void orderDeleteTouch(){
        orderDeleteSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                //analytics
                FirebaseModel.shared().sendAnalytics(MyApplication.context, "settings_order_delete_" + isChecked, null);

                // Same pattern as the save switch: the new value is stored locally at once and
                // sent nowhere else.
                if(isChecked){
                    SettingsModel.shared().setAutoDeleteOrderEnabled(true);
                }else{
                    SettingsModel.shared().setAutoDeleteOrderEnabled(false);
                }
            }
        });
    }

    //ValueChanged
    private void fontSizeValueChanged(){
        fontSizeSlider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                //Min value 12
                if(progress < 12){
                    progress = 12;
                }

                //Save setting
                SettingsModel.shared().setFontSize(progress);
            }
            // Nothing is needed here, because onProgressChanged already saves on every step.
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }
}
