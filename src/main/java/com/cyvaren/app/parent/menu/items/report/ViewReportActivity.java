package com.cyvaren.app.parent.menu.items.report;

import android.support.v4.app.Fragment;

import com.cyvaren.app.FragmentHostActivity;

/**
 * Starts the report screen; its fragment reads the intent extras "type", "session", "term", "ca", "caList".
 */
public class ViewReportActivity extends FragmentHostActivity {

    @Override
    protected Fragment createFragment() {
        return new ViewReportFragment();
    }
}
