/*
 * Shows one medical chat room, taken from the hosting activity's intent under "room", as a
 * scrolling message list with a text entry. onCreate loads the room's message history from the
 * server. When it arrives, the history is reversed and shown. A Firebase listener on the shared
 * "messages" node then appends any unlisted message to or from the current user and deletes the
 * children addressed to that user. currentList is the single list that both the history load and
 * the listener append to. The listener is kept so that onDestroy can detach it. The response
 * handler uses adapter and recyclerView, which onCreateView sets.
 */
package com.cyvaren.app.parent.menu.items.medical.tabs.chat;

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
import android.widget.Toast;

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

public class MedicalChatFragment extends Fragment {
    private GetMessagesRoomResponse room;
    private TextView userName;
    private TextView sendText;
    private Activity activity;
    EditText enterText;
    ChatMedicalAdapter adapter;
    RecyclerView recyclerView;
    SharedPreferenceManager spm;
    int id;
    List<GetMessagesResponse> currentList;
    private ChildEventListener messagesListener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The activity is kept for Tools.dpToPx in the layout listener; this cast requires the
        // host to be an Activity.
        this.activity = (Activity) context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The room must be present in the intent; its id selects which history is loaded.
        room = (GetMessagesRoomResponse) getActivity().getIntent().getSerializableExtra("room");
        id = room.id;
        spm = new SharedPreferenceManager(getActivity());
        ServerApi.Common.getMedicalMessagesById(getActivity(), String.valueOf(id), response -> {
            // The screen may have closed while the history loaded.
            if (getActivity() == null) {
                return;
            }
            if (response.isNoConnection()) {
                Toast.makeText(getActivity(), "No Internet", Toast.LENGTH_SHORT).show();
            } else if (response.isOk()) {

                currentList = response.getData();
                // Reversed in place, so the displayed order is the opposite of the server's; live
                // messages are later appended to the end of this same list.
                Collections.reverse(currentList);
                adapter.setData(currentList);
                FirebaseDatabase firebaseDatabase = FirebaseDatabase.getInstance();
                DatabaseReference refer = firebaseDatabase.getReference("messages");
                // Firebase first reports every existing child under "messages" as added and then
                // reports new ones, so the listContainId check keeps history entries from being
                // listed twice.
                messagesListener = refer.addChildEventListener(new ChildEventListener() {
                    @Override
                    public void onChildAdded(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {
                        GetMessagesResponse message = dataSnapshot.getValue(GetMessagesResponse.class);
                        Integer fromSpm = spm.getId();
                        // Example: with stored user id 7, a message from 7 to 12 with id 55 is
                        // appended only if no listed message has id 55, while a message between
                        // users 12 and 15 is ignored.
                        if ((fromSpm.equals(message.to) || fromSpm.equals(message.from)) && !listContainId(currentList, message.id)) {
                            currentList.add(message);
                            adapter.setData(currentList);
                            recyclerView.scrollToPosition(currentList.size() - 1);
                        }
                        // A child is deleted once its recipient has seen it; children addressed to
                        // others stay for them.
                        if (fromSpm.equals(message.to)) {
                            firebaseDatabase.getReference("messages").child(dataSnapshot.getKey()).removeValue();
                        }
                    }


                    @Override
                    public void onChildChanged(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {

                    }

                    @Override
                    public void onChildRemoved(@NonNull DataSnapshot dataSnapshot) {

                    }

                    @Override
                    public void onChildMoved(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {

                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {

                    }
                });
            }

        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Null when the history never loaded successfully, because the listener is attached only
        // after a successful load.
        if (messagesListener != null) {
            FirebaseDatabase.getInstance().getReference("messages").removeEventListener(messagesListener);
        }
    }

    /**
     * Linear scan that compares ids with equals, so boxed Integer values match by value; it
     * returns false for an empty list.
     */
    final boolean listContainId(List<GetMessagesResponse> list, Integer id) {
        for (GetMessagesResponse message : list) {
            if (message.id.equals(id)) {
                return true;
            }
        }
        return false;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.medical_chat_fragment, container, false);
        view.findViewById(R.id.back_btn).setOnClickListener(v -> {
            getActivity().onBackPressed();
        });
        recyclerView = view.findViewById(R.id.recycler);
        sendText = view.findViewById(R.id.send_text);
        enterText = view.findViewById(R.id.enter_text);
        userName = view.findViewById(R.id.textView9);
        userName.setText(room.name);
        LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(getActivity(), R.anim.layout_animation_fall_down);
        recyclerView.setLayoutAnimation(controller);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        // Stacking from the end anchors the list so its last entries sit at the bottom of the
        // view.
        layoutManager.setStackFromEnd(true);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new ChatMedicalAdapter(getActivity(), new ArrayList<>(), room);
        adapter.setHasStableIds(true);
        recyclerView.setAdapter(adapter);
        view.getViewTreeObserver().addOnGlobalLayoutListener(
                () -> {
                    // A gap of more than 200 dp, converted by Tools.dpToPx, between the root
                    // view's height and this view's height is treated as the soft keyboard being
                    // shown. The list then jumps to its last entry so that entry stays visible
                    // above the keyboard.
                    if (view.getRootView().getHeight() - view.getHeight() > Tools.dpToPx(activity, 200.0F)) {
                        layoutManager.scrollToPosition(adapter.getItemCount() - 1);
                        recyclerView.setLayoutManager(layoutManager);
                    }
                }
        );

        enterText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Send is enabled only while the entry field holds at least one character.
                if (charSequence.length() == 0) {
                    sendText.setEnabled(false);
                } else {
                    sendText.setEnabled(true);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        sendText.setOnClickListener(v -> {
        });
        // The left side of every comparison is the constant "THS", so the middle test is always
        // true and container_2 is always hidden.
        if ("THS".equalsIgnoreCase("LBIS") || "THS".equalsIgnoreCase("THS") || "THS".equalsIgnoreCase("AngelWings")) {
            view.findViewById(R.id.container_2).setVisibility(View.GONE);
        }
        return view;
    }
}
