/*
 * Smoke-tests that each screen's activity, started with Robolectric after a parent sign-in against
 * the test portal, builds the views its layout should hold. start builds the activity and runs its
 * setup with its class set on the intent. assertShows looks up each id. content reaches the root
 * view of screens whose whole layout is a list.
 */
package com.cyvaren.app;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;


import com.cyvaren.app.parent.menu.items.communication.tab.chat.CommunicationChatActivity;
import com.cyvaren.app.parent.menu.items.document.DocumentsActivity;
import com.cyvaren.app.parent.menu.items.fee.FeesStatusActivity;
import com.cyvaren.app.parent.menu.items.medical.tabs.chat.MedicalChatActivity;
import com.cyvaren.app.parent.menu.items.report.ViewReportActivity;
import com.cyvaren.app.parent.timeline.tab.NotificationActivity;
import com.cyvaren.app.server.model.response.GetMessagesRoomResponse;
import com.cyvaren.app.server.model.response.GetStudentReportResponse;
import com.cyvaren.app.teacher.NotifTeacherActivity;
import com.cyvaren.app.teacher.menu.item.transfer.TransferLetterActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Each screen's activity starts and shows its layout.
 */
public class ScreensStartTest extends PortalTestBase {

    /**
     * setClass points the intent at the given activity and keeps any extras already put on it.
     * setup runs create, start, resume and visible.
     */
    private Activity start(Class<? extends Activity> activityClass, Intent intent) {
        return Robolectric.buildActivity(activityClass, intent.setClass(app, activityClass)).setup().get();
    }

    /**
     * For each id missing from the view tree, fails with the activity's name and that id.
     */
    private static void assertShows(Activity activity, int... ids) {
        for (int id : ids) {
            View view = activity.findViewById(id);
            assertNotNull(activity.getClass().getSimpleName() + " shows " + id, view);
        }
    }

    /**
     * Child 0 of android.R.id.content is the view the activity gave to setContentView.
     */
    private static View content(Activity activity) {
        return ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    @Test
    public void eachScreenShowsItsLayout() {
        // Stores a signed-in parent before any screen starts.
        signIn("parent1");
        // Both chat screens receive this room through the "room" extra.
        GetMessagesRoomResponse room = new GetMessagesRoomResponse();
        room.id = 7;
        room.name = "Class JSS 2";
        room.users = Arrays.asList(11, 12);
        GetStudentReportResponse.Session.Term term = new GetStudentReportResponse.Session.Term();
        term.id = 2;
        term.name = "Second Term";

        assertShows(start(NotificationActivity.class, new Intent()), R.id.recycler, R.id.refreshLayout, R.id.noinfotext);
        assertShows(start(NotifTeacherActivity.class, new Intent()), R.id.recycler, R.id.refreshLayout);
        assertShows(start(CommunicationChatActivity.class, new Intent().putExtra("room", room)), R.id.recycler, R.id.textView9, R.id.send_text);
        assertShows(start(MedicalChatActivity.class, new Intent().putExtra("room", room)), R.id.recycler, R.id.textView9, R.id.send_text);
        // The report screen takes its type, session id and term through extras.
        assertShows(start(ViewReportActivity.class, new Intent().putExtra("type", "term").putExtra("session", "1").putExtra("term", term)),
                R.id.report_view, R.id.textView111, R.id.user_name_field);
        assertShows(start(TransferLetterActivity.class, new Intent()), R.id.downloadLetter, R.id.user_name_field);
        // These two screens have a bare RecyclerView as their content, with no ids to look up.
        assertTrue(content(start(FeesStatusActivity.class, new Intent())) instanceof RecyclerView);
        assertTrue(content(start(DocumentsActivity.class, new Intent())) instanceof RecyclerView);
    }
}
