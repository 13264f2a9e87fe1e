/*
 * Gives FragmentHostActivity a new TransferLetterFragment through createFragment, so this screen
 * is only that fragment.
 */
package com.cyvaren.app.teacher.menu.item.transfer;

import android.support.v4.app.Fragment;

import com.cyvaren.app.FragmentHostActivity;

/**
 * Starts the transfer letter screen.
 */
public class TransferLetterActivity extends FragmentHostActivity {

    @Override
    protected Fragment createFragment() {
        return new TransferLetterFragment();
    }
}
