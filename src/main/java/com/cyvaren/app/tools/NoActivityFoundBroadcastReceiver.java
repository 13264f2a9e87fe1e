package com.cyvaren.app.tools;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

/**
 * Tapping a download notification whose file no installed app opens lands here.
 */
public class NoActivityFoundBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Toast.makeText(context, "No Application found to open this file.", Toast.LENGTH_SHORT).show();
    }
}
