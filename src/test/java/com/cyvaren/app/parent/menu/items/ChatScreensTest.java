/*
 * Drives the daily and medical chat activities. Their history comes from the test portal and their
 * live children from the realtime "messages" tree. Each test signs in as parent1 with an empty
 * tree and starts a screen on a room through the "room" extra. It waits for the history to fill
 * the adapter, then writes or removes children with put and reads the laid-out rows with rows.
 * children lists what is left in the tree, which shows the children a screen consumed. The tree is
 * reset after each test too, so no children carry over.
 */
package com.cyvaren.app.parent.menu.items;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.cyvaren.app.PortalTestBase;
import com.cyvaren.app.R;
import com.cyvaren.app.parent.menu.items.communication.tab.chat.CommunicationChatActivity;
import com.cyvaren.app.parent.menu.items.medical.tabs.chat.MedicalChatActivity;
import com.cyvaren.app.server.model.response.GetMessagesResponse;
import com.cyvaren.app.server.model.response.GetMessagesRoomResponse;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/**
 * The daily and medical chat screens: history, realtime children and sending.
 */
public class ChatScreensTest extends PortalTestBase {
    /**
     * Texts of the portal history of room 7, in the daily and the medical chat.
     */
    private static final String WELCOME = "Welcome to the JSS 2 daily updates.";
    private static final String SICK_BAY = "Chidi had a headache and rested in the sick bay.";
    /**
     * Root of the realtime tree. Daily children are keyed by room id, while medical children may
     * have any key and are matched by their to and from ids.
     */
    private final DatabaseReference messages = FirebaseDatabase.getInstance().getReference("messages");
    private RecyclerView recycler;
    private ActivityController<? extends Activity> screen;

    @Before
    public void signInWithoutRealtimeData() {
        FirebaseDatabase.getInstance().reset();
        signIn("parent1");
    }

    @After
    public void forgetRealtime() {
        FirebaseDatabase.getInstance().reset();
    }

    private Activity start(Class<? extends Activity> type) {
        return start(type, 7);
    }

    private Activity start(Class<? extends Activity> type, int roomId) {
        GetMessagesRoomResponse room = new GetMessagesRoomResponse();
        room.id = roomId;
        room.name = "Class JSS 2";
        room.users = asList(11, 12);
        screen = Robolectric.buildActivity(type, new Intent(app, type).putExtra("room", room)).setup();
        Activity activity = screen.get();
        recycler = activity.findViewById(R.id.recycler);
        // Every chat start checks that the title shows the room name and that container_2 starts
        // hidden.
        assertEquals("Class JSS 2", ((TextView) activity.findViewById(R.id.textView9)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.container_2).getVisibility());
        return activity;
    }

    /** The texts of the rows laid out in a list of the given height, in adapter order. */
    private List<String> rows(int height) {
        // The exact 600-pixel width and the given height decide which rows are laid out. A short
        // height lays out only the rows in view, so it also shows where the list is scrolled.
        recycler.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        recycler.layout(0, 0, 600, height);
        // Ending pending animations detaches the views of removed items, which would otherwise
        // still count as children.
        recycler.getItemAnimator().endAnimations();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < recycler.getChildCount(); i++) {
            rows.add(((TextView) recycler.getChildAt(i)).getText().toString());
        }
        return rows;
    }

    private List<String> rows() {
        List<String> rows = rows(3000);
        // At 3000 pixels every item should fit, so a child count below the adapter's count fails
        // here instead of silently hiding rows.
        assertEquals(recycler.getAdapter().getItemCount(), rows.size());
        return rows;
    }

    /**
     * Writes a message under messages/key. sentFrom names the sender in a daily room, while to and
     * from address a medical message.
     */
    private void put(String key, Integer id, String text, Integer sentFrom, Integer to, Integer from) {
        GetMessagesResponse message = new GetMessagesResponse();
        message.id = id;
        message.setMessage(text);
        message.setSentFrom(sentFrom);
        message.to = to;
        message.from = from;
        messages.child(key).setValue(message);
    }

    @Test
    public void dailyChatShowsTheRoomHistory() {
        start(CommunicationChatActivity.class);
        // The history comes from a background portal request, so the test waits for the first
        // items.
        await(() -> recycler.getAdapter().getItemCount() > 0);
        assertEquals(asList("Thank you!", WELCOME), rows());
    }

    @Test
    public void dailyChatAppliesChildrenOfTheRoomFromShownIds() {
        start(CommunicationChatActivity.class);
        await(() -> recycler.getAdapter().getItemCount() > 0);
        // A child of room 8 and a child of room 7 from sender 11 leave the list unchanged, and so
        // does removing that unshown child.
        put("8", 4, "Other room", 1, null, null);
        put("7", 5, "Unknown sender", 11, null, null);
        messages.child("7").removeValue();
        assertEquals(asList("Thank you!", WELCOME), rows());

        put("7", 3, "Live", 1, null, null);
        // A 40-pixel list lays out only the rows in view, so a last visible position of 2 means
        // the list scrolled to the appended third message.
        rows(40);
        assertEquals(2, ((LinearLayoutManager) recycler.getLayoutManager()).findLastVisibleItemPosition());
        assertEquals(asList("Thank you!", WELCOME, "Live"), rows());
        // Changing the same child replaces its row in place, and removing the child drops the row.
        put("7", 3, "Live, edited", 2, null, null);
        assertEquals(asList("Thank you!", WELCOME, "Live, edited"), rows());
        messages.child("7").removeValue();
        assertEquals(asList("Thank you!", WELCOME), rows());
    }

    @Test
    public void dailyChatWithoutHistoryShowsNewMessagesOfTheRoom() {
        // Sender 11, ignored in room 7, is shown in rooms whose history is empty or missing.
        for (int room : new int[] {8, 9}) { // 8 has an empty history, 9 none at all
            start(CommunicationChatActivity.class, room);
            put(String.valueOf(room), 1, "First", 11, null, null);
            await(() -> recycler.getAdapter().getItemCount() == 1);
            assertEquals(asList("First"), rows());
        }
    }

    @Test
    public void closedChatsHearNoMoreChildren() {
        start(CommunicationChatActivity.class);
        await(() -> recycler.getAdapter().getItemCount() > 0);
        // After destroy, a daily child adds no row, and a medical child addressed to the user
        // stays in the tree instead of being drained.
        screen.pause().stop().destroy();
        put("7", 3, "Live", 1, null, null);
        assertEquals(2, recycler.getAdapter().getItemCount());

        start(MedicalChatActivity.class);
        await(() -> recycler.getAdapter().getItemCount() > 0);
        screen.pause().stop().destroy();
        put("a", 5, "To you", null, 11, 12);
        assertEquals(1, recycler.getAdapter().getItemCount());
        assertTrue(children().contains("a"));
    }

    /** The keys of the children under "messages". */
    private List<String> children() {
        // The proxy records the snapshot key passed to any listener callback. The keys are read
        // right after this method returns, so this relies on existing children being reported
        // before addChildEventListener returns. The listener stays attached until the tree is
        // reset.
        List<String> keys = new ArrayList<>();
        messages.addChildEventListener((ChildEventListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {ChildEventListener.class}, (proxy, method, args) -> keys.add(((DataSnapshot) args[0]).getKey())));
        return keys;
    }

    @Test
    public void dailySendIsEnabledByTextAndReplacesTheList() {
        Activity activity = start(CommunicationChatActivity.class);
        await(() -> recycler.getAdapter().getItemCount() > 0);
        TextView text = activity.findViewById(R.id.enter_text);
        View send = activity.findViewById(R.id.send_text);
        assertFalse(send.isEnabled());
        text.setText("Hello class");
        assertTrue(send.isEnabled());

        // Sending replaces the list with three rows, in a different order from the first history,
        // then clears the input and disables send again.
        send.performClick();
        await(() -> recycler.getAdapter().getItemCount() == 3);
        assertEquals(asList(WELCOME, "Thank you!", "Hello class"), rows());
        assertEquals("", text.getText().toString());
        assertFalse(send.isEnabled());
    }

    @Test
    public void medicalChatShowsTheRoomHistory() {
        start(MedicalChatActivity.class);
        await(() -> recycler.getAdapter().getItemCount() > 0);
        assertEquals(asList(SICK_BAY), rows());
    }

    @Test
    public void medicalChatAppendsNewChildrenOfTheUserAndDrainsThoseToThem() {
        start(MedicalChatActivity.class);
        await(() -> recycler.getAdapter().getItemCount() > 0);
        // Children sent to 11 count as incoming. a is shown and b, from 11, is shown. c is between
        // other users and is not shown. d and e repeat ids already shown, so they add no row. a, d
        // and e, all sent to 11, are removed from the tree, while b and c remain.
        put("a", 5, "To you", null, 11, 12);
        put("b", 6, "From you", null, 12, 11);
        put("c", 7, "Not yours", null, 12, 13);
        put("d", 1, "Shown already", null, 11, 12);
        put("e", 5, "To you again", null, 11, 12);
        assertEquals(asList(SICK_BAY, "To you", "From you"), rows());
        assertEquals(asList("b", "c"), children());
    }

    @Test
    public void medicalChatWithoutConnectionLoadsNothing() {
        // With the portal stopped, the history request ends in a No Internet toast and no rows.
        portal.stop();
        start(MedicalChatActivity.class);
        await(() -> "No Internet".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, recycler.getAdapter().getItemCount());
    }
}
