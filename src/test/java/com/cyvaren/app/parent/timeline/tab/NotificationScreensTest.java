/*
 * Runs the same checks on the parent's NotificationActivity and the teacher's
 * NotifTeacherActivity: each test signs in as the matching account and works on the first fragment
 * its activity holds. Rows are read through the inherited row helper, with an expected item count
 * and an index. The tests cover listing and pull-to-refresh, the empty-list text, sign-out when
 * the token is rejected and a "No Internet" toast when the portal is down, the list coming back
 * after a back-stack pop, dropping an answer that arrives after closing, and the three kinds of
 * attachment handling. Most tests loop over both screens, so files and served data left by screen
 * 0 can still be present when screen 1 runs.
 */
package com.cyvaren.app.parent.timeline.tab;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvaren.app.DownloadScreenTestBase;
import com.cyvaren.app.R;
import com.cyvaren.app.SharedPreferenceManager;
import com.cyvaren.app.ViewImageFragment;
import com.cyvaren.app.server.ServerApi;
import com.cyvaren.app.server.model.response.BaseResponse;
import com.cyvaren.app.teacher.NotifTeacherActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;

/** The parent's and the teacher's notification screens. */
public class NotificationScreensTest extends DownloadScreenTestBase {

    /**
     * SCREENS and USERS pair up by index: screen 0 is the parent's screen used with parent1, and
     * screen 1 is the teacher's screen used with teacher1.
     */
    private static final Class<?>[] SCREENS = {NotificationActivity.class, NotifTeacherActivity.class};
    private static final String[] USERS = {"parent1", "teacher1"};

    private Fragment open(int screen) {
        Class<FragmentActivity> type = (Class<FragmentActivity>) SCREENS[screen];
        // The list fragment is taken as the first fragment in the support manager; get(0) throws
        // if none was added.
        return Robolectric.buildActivity(type, new Intent(app, type)).setup().get().getSupportFragmentManager().getFragments().get(0);
    }

    private static <T extends View> T view(Fragment f, int id) {
        return f.getView().findViewById(id);
    }

    /**
     * Hands the fragment's recycler to the inherited row overload together with the expected item
     * count.
     */
    private static <T extends View> T row(Fragment f, int count, int i, int id) {
        return row(view(f, R.id.recycler), count, i, id);
    }

    private void listsAndRefreshes(int screen) {
        signIn(USERS[screen]);
        Fragment f = open(screen);
        // Index 1 is the second of the two served notifications; index 0 has the attachment.
        assertEquals("Photos from sports day.", ((TextView) row(f, 2, 1, R.id.notification_text)).getText().toString());
        assertEquals("2026-10-11", ((TextView) row(f, 2, 1, R.id.notification_date)).getText().toString());
        TextView attachment = row(f, 2, 0, R.id.notification_attachment);
        assertEquals(View.VISIBLE, attachment.getVisibility());
        assertEquals("Open attachment", attachment.getText().toString());
        assertEquals(View.GONE, view(f, R.id.noinfotext).getVisibility());

        RecyclerView list = view(f, R.id.recycler);
        ((NotificationAdapter) list.getAdapter()).setData(new ArrayList<>());
        SwipeRefreshLayout swipe = view(f, R.id.refreshLayout);
        swipe.setRefreshing(true);
        // The private mListener field is read by reflection and called the way a swipe gesture
        // would call it, with the spinner already on.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh();
        row(f, 2, 0, R.id.notification_text);
        // The reload has to turn the spinner off again.
        assertFalse(swipe.isRefreshing());
    }

    @Test
    public void parentScreenListsAndRefreshes() {
        listsAndRefreshes(0);
    }

    @Test
    public void teacherScreenListsAndRefreshes() {
        listsAndRefreshes(1);
    }

    @Test
    public void emptyListShowsNoInfoText() throws Exception {
        // Serving the empty array before the loop applies it to both screens.
        serve("/api/messages/notifications", "[]");
        for (int screen = 0; screen < 2; screen++) {
            signIn(USERS[screen]);
            Fragment f = open(screen);
            await(() -> view(f, R.id.noinfotext).getVisibility() == View.VISIBLE);
            assertEquals(View.GONE, view(f, R.id.recycler).getVisibility());
        }
    }

    @Test
    public void rejectedTokenSignsOutAndNoConnectionTells() {
        for (int screen = 0; screen < 2; screen++) {
            signIn(USERS[screen]);
            // The portal drops the token while the app still holds it, so the screen's request is
            // rejected as a logout.
            BaseResponse out = call(l -> ServerApi.Auth.logout(app, l));
            Fragment f = open(screen);
            await(() -> f.getActivity().isFinishing());
            // The rejection must clear the stored user as well as closing the screen.
            assertNull(new SharedPreferenceManager(app).getUserInfo());
        }
        portal.stop();
        for (int screen = 0; screen < 2; screen++) {
            // The reset makes the latest toast come from this screen, not the one opened before
            // it.
            ShadowToast.reset();
            open(screen);
            await(() -> "No Internet".equals(ShadowToast.getTextOfLatestToast()));
        }
    }

    @Test
    public void listComesBackWithItsViewFromTheBackStack() {
        for (int screen = 0; screen < 2; screen++) {
            signIn(USERS[screen]);
            Fragment f = open(screen);
            row(f, 2, 0, R.id.notification_text);
            FragmentManager manager = f.getFragmentManager();
            // The blank fragment is put on the back stack and popped again; the row check
            // afterwards requires the list to show its data once more.
            manager.beginTransaction().replace(android.R.id.content, new Fragment()).addToBackStack(null).commit();
            manager.executePendingTransactions();
            manager.popBackStackImmediate();
            assertEquals("Photos from sports day.", ((TextView) row(f, 2, 1, R.id.notification_text)).getText().toString());
        }
    }

    @Test
    public void answerAfterClosingIsDropped() throws Exception {
        for (int screen = 0; screen < 2; screen++) {
            signIn(USERS[screen]);
            closeBeforeTheAnswer((Class<FragmentActivity>) SCREENS[screen], new Intent(app, SCREENS[screen]));
        }
    }

    @Test
    public void attachmentShowsImageOrOpensFile() throws Exception {
        // Three notifications, an image, a PDF and a docx whose name holds an encoded slash, are
        // served as indexes 0, 1 and 2.
        serve("/api/messages/notifications", "[{'id':1,'attachment':'{base}/files/photo.png','fileType':'Jpeg'},"
                + "{'id':2,'attachment':'{base}/files/notice.pdf','fileType':'pdf'},{'id':3,'attachment':'{base}/files/x%2Fy','fileType':'docx'}]");
        // Registering a viewer lets the open intents for the PDF and the docx resolve.
        addViewer();
        for (int screen = 0; screen < 2; screen++) {
            signIn(USERS[screen]);
            Fragment f = open(screen);
            row(f, 3, 0, R.id.notification_attachment).performClick();
            Fragment[] image = new Fragment[1];
            // Picasso delivers its batch of loaded images 200 ms later on the clock.
            await(() -> {
                // Moving the clock 50 ms on each poll reaches the 200 ms delay after four polls.
                ShadowSystemClock.advanceBy(Duration.ofMillis(50));
                // The fragment tagged "ViewImage" must be a ViewImageFragment whose root ImageView
                // holds a drawable.
                return (image[0] = f.getChildFragmentManager().findFragmentByTag("ViewImage")) instanceof ViewImageFragment
                        && ((ImageView) image[0].getView()).getDrawable() != null;
            });

            // The saved name is the URL's last segment with the file type added, so "notice.pdf"
            // of type pdf becomes "notice.pdf.pdf".
            File notice = ths("Attachments/notice.pdf.pdf");
            notice.delete(); // left by the other screen
            row(f, 3, 1, R.id.notification_attachment).performClick();
            assertEquals("content://com.cyvaren.hillside.provider/ths/Attachments/notice.pdf.pdf", opened());
            assertArrayEquals(served("notice.pdf"), Files.readAllBytes(notice.toPath()));

            // "x%2Fy" with type docx is saved as "x_y.docx": the encoded slash becomes an
            // underscore.
            File there = ths("Attachments/x_y.docx");
            Files.write(there.toPath(), new byte[] {1});
            row(f, 3, 2, R.id.notification_attachment).performClick();
            assertEquals("content://com.cyvaren.hillside.provider/ths/Attachments/x_y.docx", opened());
            // The one byte written before the click is still there, so an existing attachment is
            // opened without a new download.
            assertArrayEquals(new byte[] {1}, Files.readAllBytes(there.toPath()));
        }
    }
}
