package com.belvarex.franka;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.belvarex.franka.Activities.SplashActivity;
import com.belvarex.franka.Models.CommonModel;
import com.belvarex.franka.Models.ProfileModel;
import com.belvarex.franka.Screens.InternetLinkFragment;
import com.belvarex.franka.Screens.NotificationFragment;
import com.belvarex.franka.ServerAPI.Dto.ProfileDto;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.util.Base64;
import java.util.function.BooleanSupplier;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import standin.api.ApiServer;

/**
 * Drives the app as its host does: a fresh process per test, the API stand-in on loopback (one
 * server for the whole run: RetrofitClient reads its address once), screens reached by taps.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    protected static ApiServer server;

    @Before
    public void freshProcess() {
        if (server == null) {
            server = ApiServer.start(0);
            System.setProperty("franka.api.url", server.url());
        }
        // Statics outlive a test in the shared sandbox; a new process starts with them clean.
        CommonModel.shared().isFirstOpen = true;
        MyApplication.forDetectAppTerminated = null;
        NotificationFragment.uuidFromFirebase = "";
        InternetLinkFragment.url = "";
    }

    /** Signs the known account in against the stand-in and stores it as the login screen does. */
    protected ProfileDto signIn() {
        String body = "{\"email\":\"anna@example.com\",\"password\":\""
                + Base64.getEncoder().encodeToString("secret12".getBytes()) + "\"}";
        Request request = new Request.Builder().url(server.url() + "user/login/custom")
                .post(RequestBody.create(MediaType.get("application/json"), body)).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            ProfileDto profile = new Gson().fromJson(response.body().string(), ProfileDto.class);
            CommonModel.shared().setAuthorized(true);
            CommonModel.shared().setAuthorizedUserID(profile.uuid);
            ProfileModel.shared().save(profile);
            return profile;
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** Starts the app from its launcher intent and follows SplashActivity to the screen it opens. */
    protected AppCompatActivity launch() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(MyApplication.context, SplashActivity.class);
        return follow(Robolectric.buildActivity(SplashActivity.class, intent).setup().get());
    }

    /** Builds the activity that the given one started last, as the system would. */
    @SuppressWarnings("unchecked")
    protected AppCompatActivity follow(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
            AppCompatActivity activity = (AppCompatActivity) Robolectric.buildActivity(type, next).setup().get();
            idle();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper until the condition holds, letting network answers arrive. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) return;
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static Fragment screen(AppCompatActivity activity) {
        idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.content);
    }

    protected static void click(AppCompatActivity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    protected static void type(AppCompatActivity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected static boolean shown(View view) {
        return view != null && view.isShown();
    }
}
