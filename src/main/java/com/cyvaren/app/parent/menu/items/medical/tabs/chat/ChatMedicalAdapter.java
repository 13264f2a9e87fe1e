package com.cyvaren.app.parent.menu.items.medical.tabs.chat;

import android.content.Context;

import com.cyvaren.app.parent.menu.items.communication.tab.chat.ChatCommunicationAdapter;
import com.cyvaren.app.server.model.response.GetMessagesResponse;
import com.cyvaren.app.server.model.response.GetMessagesRoomResponse;

import java.util.List;

/**
 * Shows a medical room's messages the way the daily chat shows its own.
 */
class ChatMedicalAdapter extends ChatCommunicationAdapter {

    ChatMedicalAdapter(Context context, List<GetMessagesResponse> messages, GetMessagesRoomResponse room) {
        super(context, messages, room);
    }
}
