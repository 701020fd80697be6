/*
 * Lets the user view and edit their profile or change their password on one form driven by two
 * flags. isEditProfile picks which group of fields is shown and which request Save sends.
 * isEditButtonsState switches between the read-only view with edit buttons and the editable form
 * with Save and Cancel, and setState applies both flags to the views. Fields are filled from the
 * stored profile by setDefaultFields, and after a successful save completeSave returns to the
 * read-only profile view and reloads them. Requests run inside checkToken's completion and their
 * Call objects go to tasksId.
 */
package com.belvarex.franka.Screens;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belvarex.franka.Activities.MainActivity;
import com.belvarex.franka.Controllers.BaseFragment;
import com.belvarex.franka.Models.CommonModel;
import com.belvarex.franka.Models.FirebaseModel;
import com.belvarex.franka.Models.ProfileModel;
import com.belvarex.franka.Models.SettingsModel;
import com.belvarex.franka.MyApplication;
import com.belvarex.franka.Protocols.BaseDelegate;
import com.belvarex.franka.R;
import com.belvarex.franka.Realm.ProfileDB;
import com.belvarex.franka.ServerAPI.Dto.MessageDto;
import com.belvarex.franka.ServerAPI.Dto.ProfileDto;
import com.belvarex.franka.ServerAPI.Requesters.PasswordUpdateRequester;
import com.belvarex.franka.ServerAPI.Requesters.ProfileUpdateRequester;
import com.belvarex.franka.Utils.Utils;

import java.util.Arrays;
import java.util.List;

import retrofit2.Call;

public class ProfileFragment extends BaseFragment {

    /**
     * Chooses the visible field group and, through callRequester, whether Save updates the profile
     * or the password.
     */
    private boolean isEditProfile = true; // false - редактирование пароля
    /**
     * True means read-only fields with the edit buttons; false means editable fields with Save and
     * Cancel.
     */
    private boolean isEditButtonsState = true; // true - кнопки редактировать, false - основные кнопки

    public ProfileFragment() {
        setRetainInstance(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without forDetectAppTerminated the screen redirects to authorization and skips setting
        // the title.
        if (MyApplication.forDetectAppTerminated == null) {
            goTo(MyApplication.Screen.authorization);
            return;
        }

        ((MainActivity)getActivity()).setTitle(true, R.string.profile);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_profile, container, false);
        initViews(view);
        initFontStyle();
        initTouch();
        // initViews must run first because initFontStyle and setState iterate the lists it builds;
        // the starting flags give the read-only profile view.
        setState();
        setDefaultFields();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity)getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((MainActivity)getActivity()).getSupportActionBar().setDisplayShowHomeEnabled(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        ((MainActivity)getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        ((MainActivity)getActivity()).getSupportActionBar().setDisplayShowHomeEnabled(false);

        // Hides the soft keyboard when leaving, since an edit field may still have focus.
        Utils.shared().hideKeyboard(getActivity());
    }

    // MARK: - Init

    private LinearLayout editButtonsView;
    private LinearLayout actionButtonsView;
    private LinearLayout profileViews;
    private LinearLayout passwordViews;
    private EditText firstNameTextField;
    private EditText lastNameTextField;
    private EditText emailTextField;
    private EditText phoneTextField;
    private EditText passwordOldTextField;
    private EditText passwordTextField;
    private EditText passwordRepeatTextField;
    private Button saveButton;
    private Button cancelButton;
    private Button editProfileButton;
    private Button editPasswordButton;

    private void initViews(View view) {
        editButtonsView = view.findViewById(R.id.editButtonsView);
        actionButtonsView = view.findViewById(R.id.actionButtonsView);
        profileViews = view.findViewById(R.id.profileViews);
        passwordViews = view.findViewById(R.id.passwordViews);
        firstNameTextField = view.findViewById(R.id.firstNameTextField);
        lastNameTextField = view.findViewById(R.id.lastNameTextField);
        emailTextField = view.findViewById(R.id.emailTextField);
        phoneTextField = view.findViewById(R.id.phoneTextField);
        passwordOldTextField = view.findViewById(R.id.passwordOldTextField);
        passwordTextField = view.findViewById(R.id.passwordTextField);
        passwordRepeatTextField = view.findViewById(R.id.passwordRepeatTextField);
        saveButton = view.findViewById(R.id.saveButton);
        cancelButton = view.findViewById(R.id.cancelButton);
        editProfileButton = view.findViewById(R.id.editProfileButton);
        editPasswordButton = view.findViewById(R.id.editPasswordButton);

        // These lists feed the font loop and setState's enable loop; a view added to the layout
        // must be added here to get either.
        buttons = Arrays.asList(saveButton, cancelButton, editProfileButton, editPasswordButton);
        textFields = Arrays.asList(firstNameTextField, lastNameTextField, emailTextField, phoneTextField, passwordOldTextField, passwordTextField, passwordRepeatTextField);
    }

    private void initFontStyle() {
        float fontSize = SettingsModel.shared().getFontSize();

        // All fields and buttons share the user's font size with no offset.
        for (TextView textView : textFields)
            Utils.shared().initFont(textView, fontSize);

        for (TextView textView : buttons)
            Utils.shared().initFont(textView, fontSize);
    }

    // MARK: - Touch

    private void initTouch() {
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveTouch();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelTouch();
            }
        });

        editProfileButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editProfileTouch();
            }
        });

        editPasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editPasswordTouch();
            }
        });
    }

    private void saveTouch() {
        callRequester();
    }

    /**
     * Discards edits: returns to the read-only profile view and reloads the fields from the stored
     * profile, which also clears the three password fields.
     */
    private void cancelTouch() {
        isEditProfile = true;
        isEditButtonsState = true;
        setState();
        setDefaultFields();
    }

    /**
     * Keeps the profile group visible but unlocks the fields and shows Save and Cancel; Save will
     * then send a profile update.
     */
    private void editProfileTouch() {
        isEditProfile = true;
        isEditButtonsState = false;
        setState();
    }

    /**
     * Switches to the password group in edit mode, so Save will send a password change.
     */
    private void editPasswordTouch() {
        isEditProfile = false;
        isEditButtonsState = false;
        setState();
    }

    // MARK: - Utils

    private List<Button> buttons;
    private List<EditText> textFields;

    /**
     * Of the four flag combinations, the shown paths produce only three: read-only profile,
     * editable profile and editable password.
     */
    private void setState() {

        if (isEditButtonsState) {
            editButtonsView.setVisibility(View.VISIBLE);
            actionButtonsView.setVisibility(View.GONE);
        } else {
            editButtonsView.setVisibility(View.GONE);
            actionButtonsView.setVisibility(View.VISIBLE);
        }

        if (isEditProfile) {
            profileViews.setVisibility(View.VISIBLE);
            passwordViews.setVisibility(View.GONE);
        } else {
            profileViews.setVisibility(View.GONE);
            passwordViews.setVisibility(View.VISIBLE);
        }

        for (EditText textField : textFields) {
            // Read-only state means disabled fields with grey text, edit state means enabled
            // fields with black text. Every path that sets read-only mode also sets isEditProfile
            // to true, so the locked password fields are always in the hidden group.
            textField.setEnabled(!isEditButtonsState);
            if (isEditButtonsState)
                textField.setTextColor(getResources().getColor(R.color.greyLightDark));
            else
                textField.setTextColor(getResources().getColor(R.color.black));
        }
    }

    private void setDefaultFields() {
        // When no profile is stored, the name, email and phone fields keep whatever text they had;
        // the password fields are always emptied.
        ProfileDB profile = ProfileModel.shared().getUser(null);
        if (profile != null) {
            firstNameTextField.setText(profile.firstName);
            lastNameTextField.setText(profile.lastName);
            emailTextField.setText(profile.email);
            phoneTextField.setText(profile.phone);
        }
        passwordOldTextField.setText("");
        passwordTextField.setText("");
        passwordRepeatTextField.setText("");
    }

    // MARK: - Requester

    private void callRequester() {
        // Dispatches on isEditProfile, so Save sends whichever form is currently shown.
        if (isEditProfile)
            callRequesterSaveProfile();
        else
            callRequesterSavePassword();
    }

    private void callRequesterSaveProfile() {
        FirebaseModel.shared().sendAnalytics(MyApplication.context, "profile_tap_save_profile", null);

        checkToken(new BaseDelegate.Completion() {
            @Override
            public void completion() {

                // Field text is read when the completion runs, not when Save was tapped.
                new ProfileUpdateRequester(firstNameTextField.getText().toString(),
                        lastNameTextField.getText().toString(),
                        emailTextField.getText().toString(),
                        phoneTextField.getText().toString()) {
                    @Override
                    public void success(MessageDto message) {
                        // On success the local copy is rebuilt from the submitted field values
                        // plus the signed-in user's uuid and saved, before completeSave reloads
                        // the fields from it.
                        ProfileDto profile = new ProfileDto();
                        profile.uuid = CommonModel.shared().getAuthorizedUserID(null);
                        profile.firstName = firstNameTextField.getText().toString();
                        profile.lastName = lastNameTextField.getText().toString();
                        profile.email = emailTextField.getText().toString();
                        profile.phone = phoneTextField.getText().toString();
                        ProfileModel.shared().save(profile);
                        completeSave();
                        Toast.makeText(MyApplication.context, message.message, Toast.LENGTH_LONG).show();
                    }

                    // There is no failure override here, so on failure completeSave is not called
                    // and the form stays in edit mode with the user's input.
                    @Override
                    public void completionTask(Call task) {
                        tasksId.add(task);
                    }
                }.doRequest();
            }
        });
    }

    private void callRequesterSavePassword() {
        FirebaseModel.shared().sendAnalytics(MyApplication.context, "profile_tap_save_password", null);

        checkToken(new BaseDelegate.Completion() {
            @Override
            public void completion() {

                new PasswordUpdateRequester(passwordOldTextField.getText().toString(),
                        passwordTextField.getText().toString(),
                        passwordRepeatTextField.getText().toString()) {
                    @Override
                    public void success(MessageDto message) {
                        // Resetting through completeSave empties all three password fields after
                        // the change is accepted.
                        completeSave();
                        Toast.makeText(MyApplication.context, message.message, Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void completionTask(Call task) {
                        tasksId.add(task);
                    }
                }.doRequest();
            }
        });
    }

    /**
     * Shared end of both saves: back to the read-only profile view, fields reloaded from storage,
     * keyboard hidden.
     */
    private void completeSave() {
        isEditProfile = true;
        isEditButtonsState = true;
        setState();
        setDefaultFields();
        Utils.shared().hideKeyboard(getActivity());
    }
}
