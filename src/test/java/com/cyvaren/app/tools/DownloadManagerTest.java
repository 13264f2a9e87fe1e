/*
 * Runs DownloadManager.downloadFile against the local portal and waits for the listener to report.
 * A file under /files is served without any token check, while the letter path needs the Bearer
 * token of a signed-in user. A bad token and a stopped server both end in onError.
 */
package com.cyvaren.app.tools;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cyvaren.app.PortalTestBase;

import org.junit.Test;

import java.io.File;
import java.io.IOException;
import java.net.ConnectException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.atomic.AtomicReference;

/**
 * DownloadManager's download with a token: the body lands in the file, and failures reach onError.
 */
public class DownloadManagerTest extends PortalTestBase {

    /** Downloads the portal path and returns the file or the error the listener got. */
    private Object download(String path, String token) throws IOException {
        // The listener may be called off the test thread. The AtomicReference carries its outcome,
        // either a file or an exception, to the await loop, which polls until one is set.
        AtomicReference<Object> outcome = new AtomicReference<>();
        new DownloadManager().downloadFile(portal.url() + path, new File(app.getCacheDir(), "download"), token,
                new DownloadManager.DownloadListener() {
                    @Override
                    public void onDownloadCompleted(File outputFile) {
                        outcome.set(outputFile);
                    }

                    @Override
                    public void onError(Exception e) {
                        outcome.set(e);
                    }
                });
        await(() -> outcome.get() != null);
        return outcome.get();
    }

    @Test
    public void downloadWritesTheServedFile() throws IOException {
        // The portal serves /files before checking any token, so any token works here.
        File file = (File) download("/files/T42.pdf", "Bearer none");
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/portal/files/T42.pdf")), Files.readAllBytes(file.toPath()));
    }

    @Test
    public void tokenIsSentAndFailuresReachOnError() throws IOException {
        // signIn returns the login reply, and its access token makes the portal accept the letter
        // request.
        String token = "Bearer " + signIn("teacher1").getData().getAccessToken();
        File letter = (File) download("/api/transfer/letter", token);
        assertTrue(new String(Files.readAllBytes(letter.toPath())).contains("Hillview College"));

        // With an unknown token the portal answers 401, and DownloadManager reports that as an
        // exception with this message.
        assertEquals("Invalid Url", ((Exception) download("/api/transfer/letter", "Bearer nope")).getMessage());
        portal.stop();
        // With the server stopped, nothing listens on the port, so the connection attempt itself
        // fails.
        assertTrue(download("/files/T42.pdf", token) instanceof ConnectException);
    }
}
