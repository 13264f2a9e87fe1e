package com.cyvaren.app.parent.menu.items.communication.tab.chat;

import android.support.v4.app.Fragment;

import com.cyvaren.app.FragmentHostActivity;

/**
 * Starts the daily chat screen; its fragment reads the intent extra "room": a GetMessagesRoomResponse.
 */
public class CommunicationChatActivity extends FragmentHostActivity {

    @Override
    protected Fragment createFragment() {
        return new CommunicationChatFragment();
    }
}
