/*
 * Collects app-wide helpers behind a lazily created singleton: locale and app-version lookups
 * through the application context, text-size and soft-keyboard tweaks for TextViews, Base64
 * helpers, a shell-based Unix timestamp and push-token upload. sendToken obtains the Firebase
 * token asynchronously and hands it to sendTokenRequest. That method posts the token on a
 * background thread and marks the profile once the server replies with success.
 */
package com.belvarex.franka.Utils;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Base64;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.belvarex.franka.Models.ProfileModel;
import com.belvarex.franka.MyApplication;
import com.belvarex.franka.ServerAPI.Dto.MessageDto;
import com.belvarex.franka.ServerAPI.Requesters.SendNotificationTokenRequester;
import com.belvarex.franka.Services.MyFirebaseMessagingService;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.List;

public class Utils
{
    private static Utils instance = null;

    /**
     * Creates the instance on the first call and returns that same one afterwards.
     */
    public static Utils shared()
    {
        if(instance == null)
            instance = new Utils();

        return instance;
    }
    private Utils() {}

    /**
     * Returns only the language code of the configured locale, such as "uk" or "en", without the
     * country part.
     */
    public String currentLanguage() {
        return MyApplication.context.getResources().getConfiguration().locale.getLanguage();
    }

    /**
     * Returns an empty string if the package lookup fails, so in that case callers get "" rather
     * than null.
     */
    public String getCurrentVersion()
    {
        String versionName = "";
        try {
            versionName = MyApplication.context.getPackageManager()
                    .getPackageInfo(MyApplication.context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return versionName;
    }

    /**
     * Applies one size to every view in the list. setTextSize(float) takes scaled pixels (sp), so
     * the result also follows the user's font-scale setting.
     */
    public void initFont(List<TextView> array, float textSized)
    {
        for (TextView tv: array)
            initFont(tv,textSized);
    }

    public void initFont(TextView view, float textSized)
    {
        view.setTextSize(textSized);
    }

    public void hideKeyboardForFields(List<TextView> array)
    {
        for (TextView tv : array)
            hideKeyboardForFields(tv);
    }

    /**
     * On API 21 and later, focusing the field no longer opens the soft keyboard. Older versions
     * fall back to making the text selectable.
     */
    public void hideKeyboardForFields(TextView textView)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            textView.setShowSoftInputOnFocus(false);
        else
            textView.setTextIsSelectable(true);
    }

    /**
     * Encodes the string's UTF-8 bytes. Base64.DEFAULT wraps long output and ends it with a
     * newline, so "hi" becomes "aGk=\n". Returns "" only if UTF-8 is reported unsupported.
     */
    public String toBase64(String str)
    {
        String base64Str = "";

        try {
            byte[] data = str.getBytes("UTF-8");
            base64Str = Base64.encodeToString(data, Base64.DEFAULT);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return base64Str;
    }

    /**
     * Gets Unix seconds by running the shell command date +%s and parsing its output. Returns 0 if
     * the process cannot be started or read. Output that is not a whole number makes
     * Integer.valueOf throw NumberFormatException, which nothing here catches.
     */
    public Integer getCurrentTimeStamp()
    {
        Integer ts = 0;
        Process p = null;

        try
        {
            p = Runtime.getRuntime().exec("date +%s");
            BufferedReader stdInput = new BufferedReader(new
                    InputStreamReader(p.getInputStream()));

            StringBuilder s = new StringBuilder();
            String line;
            while ((line = stdInput.readLine()) != null) {
                s.append(line);
            }

            // date prints one line, and readLine drops its trailing newline, so joining the lines
            // without separators leaves only the digits for parsing.
            ts = Integer.valueOf(s.toString());
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        finally {
            // Also closes the process's streams, the reader's among them.
            if (p != null) {
                p.destroy();
            }
        }

        return ts;
    }

    public void hideKeyboard(Activity activity)
    {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);

        //Find the currently focused view, so we can grab the correct window token from it.
        View view = activity.getCurrentFocus();
        //If no view currently has focus, create a new one, just so we can grab a window token from it
        if (view == null) {
            view = new View(activity);
        }
        // Flag 0 applies no HIDE_IMPLICIT_ONLY restriction, so the keyboard is hidden however it
        // was opened.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Removes the PNG and JPG data-URI prefixes, so "data:image/png;base64,AAAA" becomes "AAAA".
     * Other prefixes, such as image/jpeg, stay in place. replace removes every occurrence, not
     * only a leading one.
     */
    public String prepareBase64ForImage(String base64Str)
    {
        base64Str = base64Str.replace("data:image/png;base64,","");
        base64Str = base64Str.replace("data:image/jpg;base64,","");

        return base64Str;
    }

    /**
     * Fetching the token is asynchronous, and the upload starts only when the delegate's
     * completion runs, so sendToken can return before anything is sent.
     */
    public void sendToken()
    {
        MyFirebaseMessagingService.getCurrentToken(new MyFirebaseMessagingService.Delegate() {
            @Override
            public void completion(String token) {
                sendTokenRequest(token);
            }
        });
    }

    public void sendTokenRequest(final String token)
    {
        // A null or empty token is dropped silently: nothing is sent and the profile flag is left
        // as it was.
        if (token == null || token.isEmpty())
            return;

        // Runs on a new thread with no progress indicator and no error shown, since no screen is
        // involved.
        // On success the profile records that the token was delivered.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                new SendNotificationTokenRequester(token,false,false){
                    @Override
                    public void success(MessageDto dto) {
                        // Runs only for a successful reply. On failure the flag keeps its old
                        // value, and no retry is made here.
                        ProfileModel.shared().updateFirebaseToken(true);
                    }
                }.doRequest();
            }
        });
        thread.start();
    }
}
