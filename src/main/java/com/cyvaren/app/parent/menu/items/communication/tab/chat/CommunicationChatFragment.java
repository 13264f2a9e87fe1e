/*
 * Shows one chat room's conversation and lets the user send messages to it. onCreate reads the
 * room from the activity intent and requests the room's history. When the history arrives, the
 * fragment shows it and subscribes to the Firebase "messages" node, so later adds, changes and
 * removals for this room reach the adapter. onCreateView builds the list, the adapter and the
 * composer before any of this data lands. onDestroy unsubscribes that listener.
 */
package com.cyvaren.app.parent.menu.items.communication.tab.chat;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.EditText;
import android.widget.TextView;

import com.cyvaren.app.R;
import com.cyvaren.app.SharedPreferenceManager;
import com.cyvaren.app.parent.tools.Tools;
import com.cyvaren.app.server.ServerApi;
import com.cyvaren.app.server.model.response.GetMessagesResponse;
import com.cyvaren.app.server.model.response.GetMessagesRoomResponse;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CommunicationChatFragment extends Fragment {

    /**
     * Set in onAttach and used by the keyboard-height check, which needs a Context for the dp
     * conversion.
     */
    private Activity activity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (Activity) context;
    }

    RecyclerView recyclerView;
    ChatCommunicationAdapter adapter;
    EditText enterText;
    private TextView userName;
    private GetMessagesRoomResponse room;
    private TextView sendText;
    private View messageComposingView;
    SharedPreferenceManager spm;
    List<GetMessagesResponse> currentList;
    int id;
    private ChildEventListener messagesListener;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The hosting activity must put a GetMessagesRoomResponse under "room"; without it,
        // reading room.id on the next line throws a NullPointerException.
        room = (GetMessagesRoomResponse) getActivity().getIntent().getSerializableExtra("room");
        id = room.id;
        spm = new SharedPreferenceManager(getActivity());
        // The callback uses the adapter that onCreateView creates, so it relies on the view
        // existing by the time the history response arrives.
        ServerApi.Common.getDailyMessagesById(getActivity(), String.valueOf(id), response -> {
            // The screen may have closed while the history loaded.
            if (getActivity() == null) {
                return;
            }
            // A null payload becomes an empty list, which later lets the first live message
            // through the empty-history check in onChildAdded.
            currentList = response.getData() != null ? response.getData() : new ArrayList<>();
            if (!currentList.isEmpty()) {
                // Reversed in place before display, so a server list [a, b, c] shows as c, b, a
                // from top to bottom.
                Collections.reverse(currentList);
            }
            adapter.setData(currentList);
            FirebaseDatabase db = FirebaseDatabase.getInstance();
            DatabaseReference ref = db.getReference("messages");
            // Realtime updates for the messages of this room
            messagesListener = ref.addChildEventListener(new ChildEventListener() {
                @Override
                public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                    GetMessagesResponse value = dataSnapshot.getValue(GetMessagesResponse.class);
                    // A change applies only when the snapshot key parses to this room's id and
                    // listContainId finds the sender id, or the room has no history yet. A
                    // non-numeric key or sentFrom throws NumberFormatException.
                    if ((currentList.isEmpty() || listContainId(currentList, Integer.parseInt(String.valueOf(value.getSentFrom())))) && id == Integer.parseInt(dataSnapshot.getKey())) {
                        adapter.addItem(value);
                        // Keeps the newest row in view after each live addition.
                        recyclerView.scrollToPosition(adapter.getItemCount() - 1);
                    }
                }

                @Override
                public void onChildChanged(DataSnapshot dataSnapshot, String s) {
                    GetMessagesResponse value = dataSnapshot.getValue(GetMessagesResponse.class);
                    // Unlike onChildAdded, there is no empty-history escape, so with an empty
                    // currentList every change is ignored.
                    if (listContainId(currentList, Integer.parseInt(String.valueOf(value.getSentFrom()))) && id == Integer.parseInt(dataSnapshot.getKey())) {
                        adapter.updateItem(value);
                    }
                }

                @Override
                public void onChildRemoved(DataSnapshot dataSnapshot) {
                    GetMessagesResponse value = dataSnapshot.getValue(GetMessagesResponse.class);
                    if (listContainId(currentList, Integer.parseInt(String.valueOf(value.getSentFrom()))) && id == Integer.parseInt(dataSnapshot.getKey())) {
                        adapter.deleteItem(value);
                    }
                }

                @Override
                public void onChildMoved(DataSnapshot dataSnapshot, String s) {

                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            });
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stays null if the history request never completed, and then there is nothing to detach.
        if (messagesListener != null) {
            FirebaseDatabase.getInstance().getReference("messages").removeEventListener(messagesListener);
        }
    }

    /**
     * A linear scan that compares the given id against each item's id field, not its sender. The
     * parameter shadows the room-id field of the same name.
     */
    final boolean listContainId(List<GetMessagesResponse> list, Integer id) {
        for (GetMessagesResponse item : list) {
            if (item.id.equals(id)) {
                return true;
            }
        }
        return false;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.communication_chat_fragment, container, false);
        view.findViewById(R.id.back_btn).setOnClickListener(v -> getActivity().onBackPressed());
        recyclerView = view.findViewById(R.id.recycler);
        sendText = view.findViewById(R.id.send_text);
        enterText = view.findViewById(R.id.enter_text);
        userName = view.findViewById(R.id.textView9);
        userName.setText(room.name);
        // The fall-down layout animation plays when the RecyclerView first lays out its rows.
        final LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(getActivity(), R.anim.layout_animation_fall_down);
        recyclerView.setLayoutAnimation(controller);
        final LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        // Stacking from the end keeps a short conversation pinned to the bottom of the list, next
        // to the composer.
        llm.setStackFromEnd(true);
        recyclerView.setLayoutManager(llm);
        // The adapter starts empty, and the history callback later replaces its data.
        adapter = new ChatCommunicationAdapter(getActivity(), new ArrayList<>(), room);
        adapter.setHasStableIds(true);
        recyclerView.setAdapter(adapter);
        // When the keyboard is shown, keep the latest message visible
        view.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            final int heightDiff = view.getRootView().getHeight() - view.getHeight();
            if (heightDiff > Tools.dpToPx(activity, 200.0F)) {
                llm.scrollToPosition(adapter.getItemCount() - 1);
                recyclerView.setLayoutManager(llm);
            }
        });
        enterText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
            }

            @Override
            public void onTextChanged(final CharSequence sequence, final int start, final int before, final int count) {
                // Send is enabled whenever the field holds any characters. The click handler trims
                // the text, so input made only of spaces sends an empty string.
                if (sequence.length() == 0) {
                    sendText.setEnabled(false);
                } else {
                    sendText.setEnabled(true);
                }
            }

            @Override
            public void afterTextChanged(final Editable s) {

            }
        });

        sendText.setOnClickListener(v -> {
            final GetMessagesResponse message = new GetMessagesResponse();
            message.setMessage(enterText.getText().toString().trim());
            // A room with more than one user is addressed by its room id; otherwise the message
            // goes to the only user's id. An empty users list throws IndexOutOfBoundsException.
            message.setSentTo(room.users.size() > 1 ? room.id : room.users.get(0));
            final Integer me = spm.getStudentId();
            message.setSentFrom(me);
            ServerApi.Common.sendDailyMessagesById(getActivity(), message.getSentTo(), message.getMessage(), "", response -> {
                // Clearing the field fires onTextChanged with length 0, which disables the send
                // button again.
                enterText.setText("");
                adapter.setData(response.getData());
                recyclerView.scrollToPosition(adapter.getItemCount() - 1);
            });
        });
        messageComposingView = view.findViewById(R.id.container_2);
        String customization = "THS";
        // The match ignores case. The current value "THS" is one of the listed names, so the
        // composer container is set to GONE.
        if ("LBIS".equalsIgnoreCase(customization)
                || "THS".equalsIgnoreCase(customization)
                || "AngelWings".equalsIgnoreCase(customization)
                || "Evergreen".equalsIgnoreCase(customization)) {
            messageComposingView.setVisibility(View.GONE);
        }
        return view;
    }

}
