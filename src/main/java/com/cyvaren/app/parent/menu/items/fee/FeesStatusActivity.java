/*
 * Hosts FeesStatusFragment as the screen's only content; FragmentHostActivity adds it once, when
 * the activity is first created.
 */
package com.cyvaren.app.parent.menu.items.fee;

import android.support.v4.app.Fragment;

import com.cyvaren.app.FragmentHostActivity;

/**
 * Starts the fee status screen.
 */
public class FeesStatusActivity extends FragmentHostActivity {

    @Override
    protected Fragment createFragment() {
        return new FeesStatusFragment();
    }
}
