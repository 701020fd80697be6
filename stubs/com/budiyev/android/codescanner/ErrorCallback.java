// Stand-in for the code scanner's error callback.
package com.budiyev.android.codescanner;

import androidx.annotation.NonNull;

public interface ErrorCallback {

    void onError(@NonNull Exception error);
}
