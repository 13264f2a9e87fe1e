/*
 * Opens the transfer letter screen under Robolectric with teacher1 signed in, then checks what it
 * shows and what its one button does. The button reads Download until the letter file exists at
 * the path set before each test, and View Letter after that. A click in that state asks the system
 * to view the file. The letter details and the download both come from the local portal, so
 * stopping it after or before the screen loads gives the failed-download and no-letter cases.
 */
package com.cyvaren.app.teacher.menu.item.transfer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.cyvaren.app.DownloadScreenTestBase;
import com.cyvaren.app.R;
import com.squareup.picasso.Picasso;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/**
 * The transfer letter screen: the user and the letter, its download and viewing, a saved letter and no letter.
 */
public class TransferLetterScreenTest extends DownloadScreenTestBase {
    /**
     * The path where the screen saves the letter; tests create it, read it or check that it
     * exists.
     */
    private File letter;

    @Before
    public void letterPath() {
        // The name is the link's last segment plus ".pdf".
        letter = ths("Transfer/T42.pdf.pdf");
    }

    /**
     * setup() takes the activity through create, start and resume, so its loading has already
     * begun when this returns.
     */
    private Activity open() {
        return Robolectric.buildActivity(TransferLetterActivity.class, new Intent(app, TransferLetterActivity.class)).setup().get();
    }

    @Test
    public void letterShownDownloadedAndOpened() throws Exception {
        // Called so that the view click below starts an activity; savedLetterIsViewedAtOnce leaves
        // it out and gets a toast instead.
        addViewer();
        // The count is read before the screen opens, so awaitAvatar can wait for a new circle
        // transformation rather than counting earlier ones.
        int circles = Picasso.get().getSnapshot().transformedBitmapCount;
        signIn("teacher1");
        Activity activity = open();
        assertEquals("Tunde Bello", text(activity, R.id.user_name_field));
        assertEquals("Teaching", text(activity, R.id.class_field));
        assertEquals("teacher", text(activity, R.id.division_field));
        ImageView avatar = activity.findViewById(R.id.user_image);
        awaitAvatar(avatar, circles);
        assertEquals("Transfer letter for: Tunde Bello", text(activity, R.id.transferLetterTo));
        assertEquals("Transferred to: Hillview College", text(activity, R.id.transferSchool));

        Button button = activity.findViewById(R.id.downloadLetter);
        assertEquals("Download", button.getText().toString());
        button.performClick();
        // The label changes only after the file is written, and the byte comparison shows that the
        // whole served body was saved.
        await(() -> "View Letter".contentEquals(button.getText()));
        assertArrayEquals(served("T42.pdf"), Files.readAllBytes(letter.toPath()));
        button.performClick();
        // The second click does not download again; it starts a view intent whose data is a
        // content URI for the saved file.
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("content://com.cyvaren.hillside.provider/ths/Transfer/T42.pdf.pdf", opened.getDataString());
    }

    @Test
    public void failedDownloadLeavesNoFileAndMayBeRetried() {
        signIn("teacher1");
        Activity activity = open();
        // Waits for the letter details to show before stopping the portal, so that only the
        // download fails and not the lookup.
        await(() -> activity.findViewById(R.id.transferLayout).getVisibility() == View.VISIBLE);
        portal.stop();
        Button button = activity.findViewById(R.id.downloadLetter);
        button.performClick();
        await(() -> "Fail to download file".equals(ShadowToast.getTextOfLatestToast()));
        // A failed download must leave no partial file, because a later open would find it and
        // offer View Letter. The button stays enabled for a retry.
        assertFalse(letter.exists());
        assertTrue(button.isEnabled());
        assertEquals(View.GONE, activity.findViewById(R.id.progressBar).getVisibility());
    }

    @Test
    public void savedLetterIsViewedAtOnce() throws Exception {
        // A file already at the letter path makes the screen offer View Letter without
        // downloading, and its unchanged content afterwards shows that nothing overwrote it.
        letter.getParentFile().mkdirs();
        Files.write(letter.toPath(), "saved".getBytes());
        signIn("teacher1");
        Activity activity = open();
        Button button = activity.findViewById(R.id.downloadLetter);
        await(() -> "View Letter".contentEquals(button.getText()));
        button.performClick();
        assertEquals("No Application found to open this file.", ShadowToast.getTextOfLatestToast());
        assertEquals("saved", new String(Files.readAllBytes(letter.toPath())));
    }

    @Test
    public void noLetterShowsTheNoLetterView() {
        signIn("teacher1");
        // Stopping the portal before the screen opens makes the letter lookup fail, and the screen
        // then shows its no-letter view.
        portal.stop();
        Activity activity = open();
        View none = activity.findViewById(R.id.noLetterAdded);
        await(() -> none.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, activity.findViewById(R.id.transferLayout).getVisibility());
    }
}
