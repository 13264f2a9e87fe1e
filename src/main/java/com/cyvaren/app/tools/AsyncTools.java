package com.cyvaren.app.tools;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Runs a request off the main thread, with a progress dialog while it runs when asked, and hands
 * its result back on the main thread.
 */
public class AsyncTools {

    public interface AsyncCallBack {
        String doInBackgroundCallback();

        void onPostExecute(String result);
    }

    public static void apiAsyncProgress(Context context, boolean showProgress, AsyncCallBack callBack) {
        // A dialog needs an activity's window.
        final ProgressDialog progressDialog = showProgress && context instanceof Activity
                ? ProgressDialog.show(context, null, "Please wait...", true) : null;
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            final String result = callBack.doInBackgroundCallback();
            mainHandler.post(() -> {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                callBack.onPostExecute(result);
            });
        }).start();
    }
}
