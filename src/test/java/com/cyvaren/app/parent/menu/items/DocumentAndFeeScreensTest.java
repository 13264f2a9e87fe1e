/*
 * Checks the documents and fee status screens. Each has a bare RecyclerView as its content, lists
 * portal data, downloads a row's file into THS storage and opens it through FileProvider. open
 * signs in as parent1 and returns the list. text and icon wait for the list to reach a row count,
 * then read one row's label or the drawable resource its icon was set from. serve swaps one path's
 * answer so tests can feed edge cases.
 */
package com.cyvaren.app.parent.menu.items;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvaren.app.DownloadScreenTestBase;
import com.cyvaren.app.R;
import com.cyvaren.app.parent.menu.items.document.DocumentsActivity;
import com.cyvaren.app.parent.menu.items.fee.FeesStatusActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;

/** The documents and fee status screens. */
public class DocumentAndFeeScreensTest extends DownloadScreenTestBase {

    private RecyclerView open(Class<? extends Activity> screen) {
        signIn("parent1");
        Activity activity = Robolectric.buildActivity(screen, new Intent(app, screen)).setup().get();
        return (RecyclerView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    private static String text(RecyclerView list, int count, int i, int id) {
        return ((TextView) row(list, count, i, id)).getText().toString();
    }

    private static int icon(RecyclerView list, int count, int i, int id) {
        // The drawable's shadow gives the resource id it was created from, so icons compare as
        // R.drawable ids.
        return shadowOf(((ImageView) row(list, count, i, id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void documentsScreenListsAndDownloads() throws Exception {
        RecyclerView list = open(DocumentsActivity.class);
        assertEquals("Holiday notice", text(list, 3, 0, R.id.document_title));
        assertEquals("2026-09-20", text(list, 3, 0, R.id.document_date));
        assertEquals(R.drawable.doc_icon, icon(list, 3, 0, R.id.document_icon));
        assertEquals("Timetable", text(list, 3, 2, R.id.document_title));

        addViewer();
        // imageView25 is the row's download button. The file lands in THS/Documents under the
        // document's name and is opened by the viewer that addViewer installed.
        row(list, 3, 2, R.id.imageView25).performClick();
        assertEquals("content://com.cyvaren.hillside.provider/ths/Documents/Timetable.pdf", opened());
        // textView106 of the downloaded row turns visible.
        assertEquals(View.VISIBLE, row(list, 3, 2, R.id.textView106).getVisibility());
        assertArrayEquals(served("timetable.pdf"), Files.readAllBytes(ths("Documents/Timetable.pdf").toPath()));
    }

    @Test
    public void documentsSortIgnoringCaseShowTypeIconsAndRefuseEscapingNames() throws Exception {
        // The lenient parser accepts single quotes. agenda has no link, and ../x has a name that
        // climbs out of the Documents folder.
        serve("/api/documents", "[{'name':'Budget','fileType':'xlsx','link':'{base}/files/notice.pdf'},"
                + "{'name':'agenda','fileType':'pptx'},{'name':'../x','fileType':'pdf','link':'{base}/files/notice.pdf'},"
                + "{'name':'Photo','fileType':'jpeg'}]");
        RecyclerView list = open(DocumentsActivity.class);
        // Titles sort ignoring case, and '.' sorts before letters, so "../x" comes first and
        // "agenda" precedes "Budget". Icons follow fileType: pdf, pptx, xlsx, jpeg.
        String[] names = {"../x", "agenda", "Budget", "Photo"};
        int[] icons = {R.drawable.pdf_icon, R.drawable.ppt_icon, R.drawable.xls_icon, R.drawable.jpg_icon};
        for (int i = 0; i < 4; i++) {
            assertEquals(names[i], text(list, 4, i, R.id.document_title));
            assertEquals(icons[i], icon(list, 4, i, R.id.document_icon));
        }

        // Downloading "../x" fails with a toast, and THS/x.pdf, where Documents/../x.pdf would
        // resolve, is never written.
        row(list, 4, 0, R.id.imageView25).performClick();
        assertEquals("Fail to download File", ShadowToast.getTextOfLatestToast());
        assertFalse(ths("x.pdf").exists());

        // With no active network, the download click only shows a toast.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        row(list, 4, 2, R.id.imageView25).performClick();
        assertEquals("No Internet Connection", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void feeScreenListsAndDownloadsReceipt() throws Exception {
        RecyclerView list = open(FeesStatusActivity.class);
        // The fee rows are read from index 1: with three served fees the list has four rows, so
        // row 0 is not a fee.
        assertEquals("First Term", text(list, 3, 1, R.id.textView44));
        assertEquals("N 1500", text(list, 3, 1, R.id.textView42));
        assertEquals("2026/2027", text(list, 3, 1, R.id.textView7));
        assertEquals(R.drawable.party_paid, icon(list, 3, 1, R.id.status_icon));

        addViewer();
        row(list, 3, 1, R.id.imageView25).performClick();
        // The receipt is named after the term and its date, and the space in it is encoded as %20
        // in the content URI.
        assertEquals("content://com.cyvaren.hillside.provider/ths/FeeReceipts/First%20Term%202026-09-01.pdf", opened());
        assertArrayEquals(served("receipt.pdf"), Files.readAllBytes(ths("FeeReceipts/First Term 2026-09-01.pdf").toPath()));
    }

    @Test
    public void feeNothingOutstandingAndStatusIcons() throws Exception {
        // Fee template with a %d outstanding amount and a %s payment status.
        String fee = "{'termId':'T','studentFee':{'outstandingAmount':%d,'paymentStatus':'%s'}}";
        serve("/api/fee", "[" + String.format(fee, 0, "paid") + "," + String.format(fee, 2000, "not_paid") + ","
                + String.format(fee, 500, "submitted") + "]");
        RecyclerView list = open(FeesStatusActivity.class);
        // An outstanding amount of 0 shows " - ". Status "paid" gets the paid icon, while
        // "not_paid" and "submitted" both get not_paid.
        assertEquals(" - ", text(list, 4, 1, R.id.textView42));
        assertEquals(R.drawable.paid, icon(list, 4, 1, R.id.status_icon));
        assertEquals(R.drawable.not_paid, icon(list, 4, 2, R.id.status_icon));
        assertEquals(R.drawable.not_paid, icon(list, 4, 3, R.id.status_icon));
    }
}
