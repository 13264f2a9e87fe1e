/*
 * Drives ViewReportActivity for each report type ("term", "ca", "session", "full") and checks what
 * it shows and saves: the header fields, a title built from the term and CA names, and the report
 * rows read from the report view's content description. The download helper runs the steps in the
 * order the screen needs them: title, rows, a drawn-text check, a click on the download icon, a
 * wait for the "view" label, a byte comparison of the saved PDF, then a click on "view". Other
 * tests cover the ACTION_VIEW intents that open the saved file, the screen closing with a toast
 * when the report is empty or the request fails, and answers that arrive after the screen is
 * recreated. Native graphics mode gives Paint real font metrics, which the last-line check
 * measures.
 */
package com.cyvaren.app.parent.menu.items.report;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.widget.ImageView;

import com.cyvaren.app.DownloadScreenTestBase;
import com.cyvaren.app.R;
import com.cyvaren.app.server.model.response.GetStudentReportResponse.Session;
import com.squareup.picasso.Picasso;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

/**
 * The report screen: each type's rows (drawn whole) and title, its PDF download and opening, and closing when not ready.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ViewReportScreenTest extends DownloadScreenTestBase {

    /**
     * setup() takes the activity through creation to a resumed, visible state, so the screen's
     * report request has already been sent when this returns.
     */
    private Activity open(String type, int termId) {
        return Robolectric.buildActivity(ViewReportActivity.class, intent(type, termId)).setup().get();
    }

    /**
     * The term id picks what the portal answers: for a CA report, term 1 comes back empty and
     * closes the screen, while term 2 has rows.
     */
    private Intent intent(String type, int termId) {
        Session.Term term = new Session.Term();
        term.id = termId;
        term.name = "Second Term";
        Session.Ca ca = new Session.Ca();
        ca.id = 1;
        ca.name = "CA 1";
        ArrayList<Session.Ca> cas = new ArrayList<>();
        cas.add(ca);
        // The session goes in as the string "1" and the CA twice, once alone and once as a
        // one-item list; the session type names its PDF from this value ("Session 1 Report").
        return new Intent(app, ViewReportActivity.class).putExtra("type", type).putExtra("session", "1")
                .putExtra("term", term).putExtra("ca", ca).putExtra("caList", cas);
    }

    /** Waits for the rows, downloads the PDF, checks it against the served file, then taps "view". */
    private void download(Activity activity, String title, String rows, String fileName) throws Exception {
        // The title follows the type, for example "Second Term CA 1 Report" for "ca" with term
        // "Second Term" and CA "CA 1".
        assertEquals(title, text(activity, R.id.textView111));
        View report = activity.findViewById(R.id.report_view);
        // The rows are one line per subject joined by "\n", so both the order and the one-decimal
        // percentage format must match.
        await(() -> rows.equals(report.getContentDescription()));
        assertLastLineWhole(report);
        View icon = activity.findViewById(R.id.imageView39);
        View view = activity.findViewById(R.id.textView106);
        // After the click, the icon must be hidden once the "view" label appears.
        icon.performClick();
        await(() -> view.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, icon.getVisibility());
        // This comparison also catches an older file at the same path that was not overwritten.
        assertArrayEquals(served("report.pdf"), Files.readAllBytes(ths("Reports/" + fileName + ".pdf").toPath()));
        view.performClick();
    }

    /** The last line's baseline plus its descent stays inside the view. */
    private void assertLastLineWhole(View report) {
        // Measuring before layout settles could use a height from before the rows were set.
        await(() -> !report.isLayoutRequested());
        float[] bottom = new float[1];
        // Each drawText call overwrites the value, so what is left is the bottom (baseline plus
        // descent) of the last text drawn.
        report.draw(new Canvas() {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                bottom[0] = y + paint.descent();
            }
        });
        // Bottom must be above 0, showing that text was drawn, and at most the view height; with a
        // height of 100, a baseline of 95 plus a descent of 7 gives 102 and fails.
        assertTrue(bottom[0] + " > " + report.getHeight(), bottom[0] > 0 && bottom[0] <= report.getHeight());
    }

    @Test
    public void termReportShownDownloadedAndOpened() throws Exception {
        signIn("parent1");
        addViewer();
        // The transformed-bitmap count taken before opening lets awaitAvatar tell when the
        // avatar's new transformed bitmap has arrived.
        int circles = Picasso.get().getSnapshot().transformedBitmapCount;

        Activity activity = open("term", 2);
        assertEquals("Ada Obi", text(activity, R.id.user_name_field));
        assertEquals("Class: JSS 2", text(activity, R.id.class_field));
        assertEquals("Division/Arm: A", text(activity, R.id.division_field));
        ImageView avatar = activity.findViewById(R.id.user_image);
        awaitAvatar(avatar, circles);

        download(activity, "Second Term Report", "Maths: 80.0%\nEnglish: 55.0%", "Second Term Report");
        // The space in the file name appears as %20 in the content URI.
        String uri = "content://com.cyvaren.hillside.provider/ths/Reports/Second%20Term%20Report.pdf";
        // Two ACTION_VIEW intents for the same file are expected, one of them from the "view"
        // click inside download.
        for (int i = 0; i < 2; i++) {
            Intent opened = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, opened.getAction());
            assertEquals(uri, opened.getDataString());
        }
    }

    @Test
    public void eachTypeLoadsItsReportAndNamesItsPdf() throws Exception {
        signIn("parent1");
        // A file with the text "old" at the session report's path must be replaced by the
        // download, which the byte check in download proves.
        File stale = ths("Reports/Session 1 Report.pdf");
        stale.getParentFile().mkdirs();
        Files.write(stale.toPath(), "old".getBytes());

        download(open("ca", 2), "Second Term CA 1 Report", "Maths: 70.0%\nEnglish: 60.0%", "Second Term CA 1 Report");
        download(open("session", 2), "Session Report", "Maths: 76.0%\nEnglish: 58.0%", "Session 1 Report");
        download(open("full", 2), "CAs Aggregate Report", "Maths: 80.0%\nEnglish: 55.0%", "CAs Aggregate Report");
        // No addViewer here, so the "view" taps find no app and the last of them leaves this
        // toast.
        assertEquals("No Application found to open this file.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void emptyOrFailedReportClosesTheScreen() {
        signIn("parent1");
        Activity empty = open("ca", 1);
        await(empty::isFinishing);
        assertEquals("Report not Ready", ShadowToast.getTextOfLatestToast());
        // With the portal stopped, the request fails, and that screen must also close with the
        // same toast; the count of 2 means one toast per closed screen.
        portal.stop();
        Activity failed = open("term", 2);
        await(failed::isFinishing);
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals("Report not Ready", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void answersAfterLeavingAreDropped() throws Exception {
        signIn("parent1");
        closeBeforeTheAnswer(ViewReportActivity.class, intent("ca", 2));

        signIn("parent1");
        addViewer();
        ActivityController<ViewReportActivity> screen = Robolectric.buildActivity(ViewReportActivity.class, intent("term", 2)).setup();
        View report = screen.get().findViewById(R.id.report_view);
        // The rows must be present before the download icon is tapped.
        await(() -> report.getContentDescription() != null);
        screen.get().findViewById(R.id.imageView39).performClick();
        Dialog downloading = ShadowDialog.getLatestDialog();
        // The old instance is destroyed here, and its downloading dialog must end up not showing.
        screen.recreate(); // as on rotation
        await(() -> !downloading.isShowing());
    }
}
