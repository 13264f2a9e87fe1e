package com.cyvaren.app.parent.menu.items.medical.tabs.chat;

import android.support.v4.app.Fragment;

import com.cyvaren.app.FragmentHostActivity;

/**
 * Starts the medical chat screen; its fragment reads the intent extra "room": a GetMessagesRoomResponse.
 */
public class MedicalChatActivity extends FragmentHostActivity {

    @Override
    protected Fragment createFragment() {
        return new MedicalChatFragment();
    }
}
