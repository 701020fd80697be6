/*
 * Runs one Retrofit call asynchronously and routes the outcome to a subclass. A subclass
 * constructor calls initRequester with the call, a context and two flags, and the caller then
 * calls doRequest once, because a Retrofit call can be enqueued only once. doRequest checks
 * connectivity, hands the call to completionTask, may show a cancelable progress indicator, and
 * then enqueues. A non-null successful body goes to success. A 401 shows a dialog that can call
 * goLogin, and other outcomes become a message passed to failure, which by default shows a long
 * Toast.
 */
package com.belvarex.franka.ServerAPI.Requesters;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.widget.Toast;

import com.belvarex.franka.Activities.MainActivity;
import com.belvarex.franka.Managers.ActivityIndicatorManager;
import com.belvarex.franka.MyApplication;
import com.belvarex.franka.R;
import com.belvarex.franka.ServerAPI.Dto.BaseDto;

import java.io.IOException;
import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public abstract class BaseRequester<T extends BaseDto> {
    /**
     * The single call this requester runs; the progress dialog's cancel also acts on it.
     */
    private Call<T> call;
    private Context context;
    private boolean isActivityIndicatorNeeded;
    /**
     * When false, the connectivity check, the 401 dialog and every failure call are skipped, so
     * success is the only outcome ever reported.
     */
    private boolean isShowError;

    public BaseRequester() {
        super();
    }

    /**
     * Must run, normally from the subclass constructor, before doRequest, which dereferences both
     * call and context.
     */
    protected void initRequester(Call<T> call, Context context, boolean isActivityIndicatorNeeded, boolean isShowError) {
        this.call = call;
        this.context = context;
        this.isActivityIndicatorNeeded = isActivityIndicatorNeeded;
        this.isShowError = isShowError;
    }

    public void doRequest() {
        // If the device is offline and errors are shown, the user gets the no-connection message
        // and nothing is enqueued, so completionTask and the indicator are skipped as well.
        if (isShowError && !isInternetConnected()) {
            failure(this.context.getString(R.string.no_internet_connection));
            return;
        }

        // Runs before enqueue, so an override receives the call while it can still be canceled.
        this.completionTask(call);

        ActivityIndicatorManager activityIndicator = null;

        if (this.isActivityIndicatorNeeded) {
            // Canceling the progress dialog cancels the call. Retrofit then reports onFailure with
            // isCanceled true, which suppresses the error message below.
            activityIndicator = new ActivityIndicatorManager(new ActivityIndicatorManager.ProgressDialogDelegate() {
                @Override
                public void onCancel() {
                    BaseRequester.this.call.cancel();
                }
            });

            activityIndicator.show();
        }

        // A final copy is needed because the anonymous callback can capture only effectively final
        // locals. It is null when no indicator was requested, so each hide is guarded by the same
        // flag.
        final ActivityIndicatorManager finalActivityIndicator = activityIndicator;

        call.enqueue(new Callback<T>() {
            @Override
            public void onResponse(Call<T> call, Response<T> response) {
                if (BaseRequester.this.isActivityIndicatorNeeded) {
                    finalActivityIndicator.hide();
                }

                // A 401 is checked before isSuccessful. When errors are hidden, a 401 is neither
                // successful nor reported, so it ends silently.
                if (response.code() == 401 && BaseRequester.this.isShowError) {
                    // The dialog is built on MyApplication.context rather than the requester's
                    // context. setCancelable(false) leaves OK as the only way to close it.
                    new AlertDialog.Builder(MyApplication.context)
                            .setTitle(R.string.warning)
                            .setMessage(BaseRequester.this.context.getString(R.string.authorize_again))
                            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (MyApplication.context != null) {
                                        // getClass().equals matches MainActivity exactly and
                                        // rejects any subclass, so goLogin runs only in that case.
                                        if (MyApplication.context.getClass().equals(MainActivity.class)) {
                                            ((MainActivity) MyApplication.context).goLogin();
                                        }
                                    }
                                }
                            })
                            .setCancelable(false)
                            .show();

                } else if (response.isSuccessful()) {
                    T body = response.body();

                    // A 2xx response can arrive without a body, for example a 204. That case is
                    // reported as try-later instead of being passed to success.
                    if (body != null) {
                        BaseRequester.this.success(body);
                    } else if (BaseRequester.this.isShowError) {
                        BaseRequester.this.failure(context.getString(R.string.try_later));
                    }
                } else if (BaseRequester.this.isShowError) {
                    if (response.errorBody() != null) {
                        // string() reads the whole error body; a null result means the read threw.
                        String errorBodyStringValue = BaseRequester.this.getStringifiedErrorBody(response.errorBody());

                        if (errorBodyStringValue != null) {
                            // An empty error body, like a failed read, falls back to the generic
                            // message.
                            if (!errorBodyStringValue.isEmpty()) {
                                BaseRequester.this.failure(errorBodyStringValue);
                            } else {
                                BaseRequester.this.failure(context.getString(R.string.try_later));
                            }
                        } else {
                            BaseRequester.this.failure(context.getString(R.string.try_later));
                        }
                    } else {
                        BaseRequester.this.failure(context.getString(R.string.try_later));
                    }
                }
            }

            @Override
            public void onFailure(Call<T> call, Throwable t) {
                if (BaseRequester.this.isActivityIndicatorNeeded) {
                    finalActivityIndicator.hide();
                }

                // A canceled call also lands here. The isCanceled check keeps user cancellation
                // quiet, while network and conversion failures show the try-later message.
                if (BaseRequester.this.isShowError && !call.isCanceled()) {
                    BaseRequester.this.failure(context.getString(R.string.try_later));
                }
            }
        });
    }

    /**
     * Receives only a non-null body from a successful, non-401 response, on Retrofit's callback
     * executor.
     */
    public abstract void success(T body);

    /**
     * Empty hook. An override receives the call just before it is enqueued, for example to collect
     * it for cancelTasks.
     */
    public void completionTask(Call call) { }

    /**
     * Default error sink, which shows a Toast on the context from initRequester; subclasses may
     * override it to handle errors another way.
     */
    public void failure(String error) {
        Toast.makeText(context, error, Toast.LENGTH_LONG).show();
    }

    private boolean isInternetConnected() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        // getActiveNetworkInfo returns null when there is no default network, and that counts as
        // offline. A network that is still connecting counts as connected.
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();

        if (activeNetwork != null && activeNetwork.isConnectedOrConnecting()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns the body text, possibly empty, or null after logging if reading throws. A
     * ResponseBody can be read only once, so this runs at most once per response.
     */
    private String getStringifiedErrorBody(ResponseBody errorBody) {
        try {
            return errorBody.string();
        } catch (IOException e) {
            Log.e("ERROR_STRINGIFIER", e.getMessage(), e);
        }

        return null;
    }

    /**
     * Cancels each call in list order, and an empty list does nothing. Calls enqueued through
     * doRequest then get no error message, because onFailure checks isCanceled.
     */
    public static void cancelTasks(List<Call> calls) {
        for (Call call : calls) {
            call.cancel();
        }
    }
}
