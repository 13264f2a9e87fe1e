/*
 * Keeps a list of messages for a RecyclerView and binds each message's text into a
 * chat_message_item row. Callers replace the whole list with setData, or change single rows with
 * addItem, updateItem and deleteItem; each of these notifies the view of only the affected
 * position. updateItem and deleteItem find the row by message id.
 */
package com.cyvaren.app.parent.menu.items.communication.tab.chat;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyvaren.app.R;
import com.cyvaren.app.server.model.response.GetMessagesResponse;
import com.cyvaren.app.server.model.response.GetMessagesRoomResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows a room's messages, one text per row; a message's id is its stable id.
 */
public class ChatCommunicationAdapter extends RecyclerView.Adapter<ChatCommunicationAdapter.ViewHolder> {
    private final Context context;
    private final GetMessagesRoomResponse room;
    private List<GetMessagesResponse> messages;

    public ChatCommunicationAdapter(Context context, List<GetMessagesResponse> messages, GetMessagesRoomResponse room) {
        this.context = context;
        this.messages = messages;
        this.room = room;
    }

    /**
     * Null becomes an empty list, so getItemCount and addItem still work afterward.
     */
    public void setData(List<GetMessagesResponse> messages) {
        this.messages = messages == null ? new ArrayList<>() : messages;
        notifyDataSetChanged();
    }

    /**
     * Appends and notifies the new last index: with four messages, the new one is inserted at 4.
     * The list must accept add.
     */
    public void addItem(GetMessagesResponse message) {
        messages.add(message);
        notifyItemInserted(messages.size() - 1);
    }

    /**
     * Replaces the message that has the same id in place; an id that is not in the list is
     * ignored.
     */
    public void updateItem(GetMessagesResponse message) {
        int position = indexOf(message);
        if (position >= 0) {
            messages.set(position, message);
            notifyItemChanged(position);
        }
    }

    public void deleteItem(GetMessagesResponse message) {
        int position = indexOf(message);
        if (position >= 0) {
            messages.remove(position);
            notifyItemRemoved(position);
        }
    }

    /**
     * A linear search that returns the first index whose id equals the message's id, or -1 if
     * there is none.
     */
    private int indexOf(GetMessagesResponse message) {
        for (int i = 0; i < messages.size(); i++) {
            if (messages.get(i).id.equals(message.id)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.chat_message_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.message.setText(messages.get(position).getMessage());
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    /**
     * The Integer id is unboxed to the long item id.
     */
    @Override
    public long getItemId(int position) {
        return messages.get(position).id;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView message;

        ViewHolder(View itemView) {
            super(itemView);
            message = itemView.findViewById(R.id.message_text);
        }
    }
}
