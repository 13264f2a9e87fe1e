/*
 * Downloads a file from a URL into a local File through one of two paths, reporting the result
 * through DownloadListener. The Ion path shows a blocking progress dialog and an optional progress
 * bar, and cleans up the empty file on failure. The OkHttp path sends an Authorization token and
 * an app id header, then streams the response body into the file on a background thread. The
 * progressDialog field is shared between Ion downloads: each new download dismisses the previous
 * dialog, and each completion dismisses the current one. Download notifications are built,
 * replaced and cancelled by integer id.
 */
package com.cyvaren.app.tools;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.FileProvider;
import android.widget.ProgressBar;

import com.cyvaren.app.R;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.ProgressCallback;

import java.io.File;
import java.io.IOException;
import java.util.Random;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;

public class DownloadManager {
    /**
     * Receives the outcome of either download path: the written file on success, or the cause on
     * failure.
     */
    public interface DownloadListener {
        void onDownloadCompleted(File outputFile);
        void onError(Exception e);
    }

    /**
     * Holds the dialog of the latest Ion download on this instance, so a newer download replaces
     * an older one instead of stacking dialogs.
     */
    ProgressDialog progressDialog;



    /**
     * Only acts when outputFile does not exist yet; for an existing file it returns without
     * calling the listener at all. progressBar may be null.
     */
    public void downloadFile(final String url, final File outputFile, final Context context, final DownloadListener listener, final ProgressBar progressBar) {
        if (!outputFile.exists()) {
            try {
                outputFile.createNewFile();
                // nextInt(1000000) yields 0 to 999999, so the id falls in 1 to 1000000; two
                // downloads can draw the same id.
                final int notificationId = new Random().nextInt(1000000)+1;
                if (progressDialog!=null) {
                    progressDialog.dismiss();
                }
                progressDialog = showProgressDialog(context);
               // Ion starts the request asynchronously and returns at once; the outcome arrives
               // later in setCallback.
               Ion.with(context)
                        .load(url)
                        .progressBar(progressBar)
                        .progressHandler(new ProgressCallback() {
                            @Override
                            public void onProgress(long downloaded, long total) {
                                if(progressBar!=null){
                                    // Sets the raw byte count rather than a percentage, so the bar
                                    // is only accurate if its maximum is the total size in bytes.
                                    progressBar.setProgress((int)downloaded);
                                }
                            }
                        })
                        .write(outputFile)
                        .setCallback(new FutureCallback<File>() {
                            @Override
                            public void onCompleted(Exception e, File file) {
                                if (progressDialog!=null) {
                                    progressDialog.dismiss();
                                }
                                // A null file means the download failed, and e carries the cause.
                                if (file != null) {
                                    listener.onDownloadCompleted(file);
                                } else {
                                    // The file created above would otherwise pass for a finished
                                    // download.
                                    outputFile.delete();
                                    listener.onError(e);
                                    cancelNotification(context, notificationId);
                                }

                            }
                        });
            } catch (IOException e) {
                // Only createNewFile throws here, so no request was started and only the dialog
                // needs dismissing.
                e.printStackTrace();
                listener.onError(e);
                if (progressDialog!=null) {
                    progressDialog.dismiss();
                }
            }
        }
    }

    /**
     * With isActive true, the notification is ongoing with indeterminate progress. With false, it
     * shows completion, a full bar and a tap action. Reusing notificationId replaces the earlier
     * notification.
     */
    private void showDownloadNotification(Context context, int notificationId, boolean isActive, File outputFile) {
        String CHANNEL_ID = context.getString(R.string.default_notification_channel_id);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(context, CHANNEL_ID)
                        .setContentTitle("THS")
                        .setContentText("Downloading File")
                        .setAutoCancel(true)
                        .setOngoing(isActive)
                        .setProgress(0, 0, true)
                        .setSmallIcon(R.drawable.ic_notification_download)
                        .setSound(defaultSoundUri);
        if (!isActive){
            mBuilder.setContentText("Download Complete")
                    .setProgress(100,100, false);
            Intent detailActivity = new Intent(Intent.ACTION_VIEW);
            // The authority must match a FileProvider declared by the app, or getUriForFile throws
            // IllegalArgumentException.
            Uri outputFileUri = FileProvider.getUriForFile(
                    context,
                    "com.cyvaren.hillside.provider",
                    outputFile);
            detailActivity.setData(outputFileUri);
            // Lets the app that opens the URI read and write the file without needing file
            // permissions.
            detailActivity.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION|Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

            if (detailActivity.resolveActivity(context.getPackageManager()) != null){
                // Tapping the notification opens the downloaded file in a matching app.
                PendingIntent resultPendingIntent =
                        PendingIntent.getActivity(context, 0, detailActivity, PendingIntent.FLAG_UPDATE_CURRENT);
                mBuilder.setContentIntent(resultPendingIntent);
            } else {
                // When no installed app can open the file, a tap sends this broadcast instead of
                // launching an activity.
                Intent intent = new Intent(context, NoActivityFoundBroadcastReceiver.class);
                intent.setAction("No Activity Found");
                PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                mBuilder.setContentIntent(pendingIntent);
            }

        }

        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification channels are required from API 26. Creating an existing channel again keeps
        // that channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = "Chanel name";
            NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, name, NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(mChannel);
        }
        notificationManager.notify(notificationId, mBuilder.build());
    }

    public void cancelNotification(Context context, int notificationId){
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(notificationId);
    }

    /**
     * The dialog is not cancelable, so it stays until the Ion callback or the IOException path
     * dismisses it.
     */
    private ProgressDialog showProgressDialog(Context context) {
        ProgressDialog pd = new ProgressDialog(context);
        pd.setMessage("Please be patient your document is downloading.");
        pd.setCancelable(false);
        pd.show();
        return pd;
    }

    /**
     * A new client is built for each call. enqueue runs the request on OkHttp's background
     * threads, so listener methods are called off the main thread.
     */
    public void downloadFile(final String url, final File outputFile, final String token, final DownloadListener listener) throws IOException {
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder().url(url).addHeader("Authorization", token).addHeader("appid", "com.cyvaren.hillside").build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Called for connection failures, timeouts or cancellation, before any file is
                // written.
                listener.onError(e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Any non-2xx status is reported as an error; its body is closed unread.
                if (response.isSuccessful()) {
                    ResponseBody body = response.body();
                    // Returns -1 when the server sends no length.
                    long contentLength = body.contentLength();
                    BufferedSource source = body.source();

                    BufferedSink sink = Okio.buffer(Okio.sink(outputFile));

                    long bytesRead = 0;
                    long totalRead = 0;
                    // Each read moves up to 2048 bytes into the sink's buffer and returns -1 at
                    // end of stream. For example, a 5000-byte body reads 2048, 2048 and 904. At
                    // totalRead 4096 of 5000, progress is 409600 / 5000 = 81.
                    while ((bytesRead = source.read(sink.buffer(), 2048)) != -1) {
                        totalRead += bytesRead;
                        int progress = (int) ((totalRead * 100) / contentLength);

                    }

                    sink.writeAll(source);
                    // Bytes held in the sink's buffer reach outputFile only on flush; close then
                    // releases the file handle.
                    sink.flush();
                    sink.close();
                    listener.onDownloadCompleted(outputFile);
                } else {
                    // Closing the unread body releases the underlying connection.
                    response.close();
                    listener.onError(new IOException("Invalid Url"));
                }
            }
        });
    }
}
