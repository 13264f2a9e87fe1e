/*
 * Gives FragmentHostActivity a new NotifTeacherFragment through createFragment, so this screen is
 * only that fragment.
 */
package com.cyvaren.app.teacher;

import android.support.v4.app.Fragment;

import com.cyvaren.app.FragmentHostActivity;

/**
 * Starts the teacher's notifications screen.
 */
public class NotifTeacherActivity extends FragmentHostActivity {

    @Override
    protected Fragment createFragment() {
        return new NotifTeacherFragment();
    }
}
