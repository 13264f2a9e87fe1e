package com.cyvaren.app;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.cyvaren.app.server.ServerApi;
import com.cyvaren.app.server.model.response.BaseResponse;
import com.cyvaren.app.server.model.response.LoginResponse;
import com.squareup.picasso.PicassoProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import portal.PortalServer;

/**
 * Starts the portal stand-in (stubs/portal) with its school document, points the app at it through
 * the portal.url setting, and waits for the app's answers on the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class PortalTestBase {
    protected PortalServer portal;
    protected Application app;

    @Before
    public void startPortal() throws IOException {
        portal = PortalServer.start(0, schoolDocument());
        System.setProperty("portal.url", portal.url());
        app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(PicassoProvider.class);
    }

    /** The portal stand-in's school document (the portal.document setting). */
    protected static Path schoolDocument() {
        return Paths.get(System.getProperty("portal.document", "stubs/portal/school.json"));
    }

    @After
    public void stopPortal() {
        System.clearProperty("portal.url");
        portal.stop();
    }

    /** Signs in through ServerApi.Auth.login and stores the user as the app's sign-in does. */
    protected BaseResponse<LoginResponse> signIn(String userName) {
        BaseResponse<LoginResponse> response = call(listener -> ServerApi.Auth.login(app, userName, "secret",
                userName.startsWith("teacher") ? "teacher" : "parent", listener));
        assertTrue(response.isOk());
        new SharedPreferenceManager(app).setUserInfo(response);
        return response;
    }

    /** Runs one ServerApi call and returns what it hands its listener. */
    protected static <T> T call(Consumer<ServerApi.OnFinishedListener<T>> request) {
        AtomicReference<T> result = new AtomicReference<>();
        request.accept(result::set);
        await(() -> result.get() != null);
        return result.get();
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    protected static void await(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > deadline) {
                fail("timed out");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
