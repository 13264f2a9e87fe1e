package com.cyvaren.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.squareup.picasso.Picasso;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.Map;

import portal.PortalServer;

/** Screens that list portal data and download files: custom portal data, a file viewer, rows. */
public abstract class DownloadScreenTestBase extends PortalTestBase {

    /** FileProvider keeps the paths of the first test's storage in a static cache: forget them. */
    @Before
    public void forgetFileProviderPaths() {
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
    }

    /** Restarts the portal on a copy of the school document whose path answers json. */
    protected void serve(String path, String json) throws Exception {
        Path school = schoolDocument().toAbsolutePath();
        JsonObject doc = JsonParser.parseString(Files.readString(school)).getAsJsonObject();
        doc.getAsJsonObject("paths").add(path, JsonParser.parseString(json));
        Path dir = Files.createTempDirectory("portal");
        Files.createSymbolicLink(dir.resolve("files"), school.resolveSibling("files"));
        portal.stop();
        portal = PortalServer.start(0, Files.writeString(dir.resolve("school.json"), doc.toString()));
        System.setProperty("portal.url", portal.url());
    }

    /**
     * Opens the screen while the portal's port only holds connections, closes the screen, then
     * drops them; returns once the screen's request has been answered with the failure, with the
     * portal serving again on its port.
     */
    protected void closeBeforeTheAnswer(Class<? extends Activity> type, Intent intent) throws IOException {
        int port = URI.create(portal.url()).getPort();
        portal.stop();
        Dialog progress;
        try (ServerSocket holding = new ServerSocket()) {
            holding.setReuseAddress(true);
            holding.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port));
            ActivityController<? extends Activity> screen = Robolectric.buildActivity(type, intent).setup();
            progress = ShadowDialog.getLatestDialog();
            screen.pause().stop().destroy();
        }
        await(() -> !progress.isShowing());
        portal = PortalServer.start(port, schoolDocument());
    }

    /** Installs an app that views content: URIs. */
    protected void addViewer() throws Exception {
        ComponentName viewer = new ComponentName("viewer", "viewer.View");
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        pm.addActivityIfNotPresent(viewer);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("content");
        pm.addIntentFilterForActivity(viewer, filter);
    }

    /** Waits for the next file the app opens and returns its content URI. */
    protected String opened() {
        Intent[] started = new Intent[1];
        await(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        return started[0].getData().toString();
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Waits until the avatar shows, drawn through a Picasso transformation (the circle). */
    protected static void awaitAvatar(ImageView avatar, int transformedBefore) {
        // Picasso hands out its results in batches after a 200 ms delay.
        await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return avatar.getDrawable() != null && Picasso.get().getSnapshot().transformedBitmapCount > transformedBefore;
        });
    }

    protected static File ths(String name) {
        return new File(Environment.getExternalStorageDirectory(), "THS/" + name);
    }

    protected static byte[] served(String name) throws Exception {
        return Files.readAllBytes(schoolDocument().resolveSibling("files/" + name));
    }

    /** Waits until the list shows count rows and returns row i's view with the id. */
    protected static <T extends View> T row(RecyclerView list, int count, int i, int id) {
        await(() -> list.getChildCount() == count);
        return list.getChildAt(i).findViewById(id);
    }
}
