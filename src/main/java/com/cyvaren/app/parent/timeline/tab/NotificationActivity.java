/*
 * Hosts NotificationFragment as the screen's only content, added once when the activity is first
 * created.
 */
package com.cyvaren.app.parent.timeline.tab;

import android.support.v4.app.Fragment;

import com.cyvaren.app.FragmentHostActivity;

/**
 * Starts the parent's timeline screen.
 */
public class NotificationActivity extends FragmentHostActivity {

    @Override
    protected Fragment createFragment() {
        return new NotificationFragment();
    }
}
