package com.cyvaren.app.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cyvaren.app.PortalTestBase;
import com.cyvaren.app.server.model.response.BaseResponse;
import com.cyvaren.app.server.model.response.GetStudentReportResultResponse;

import java.util.List;
import java.util.function.Consumer;

/**
 * Runs ServerApi calls against the portal stand-in and checks that they answered 200.
 */
public abstract class ServerApiTestBase extends PortalTestBase {

    /** Runs the call, checks that it answered 200 and returns its data. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    protected static <T> T ok(Consumer<ServerApi.OnFinishedListener> request) {
        BaseResponse<T> response = (BaseResponse<T>) call((Consumer) request);
        assertTrue(response.isOk());
        return response.getData();
    }

    /** The size of the list a successful call answers. */
    protected static int size(Consumer<ServerApi.OnFinishedListener> request) {
        return ServerApiTestBase.<List<?>>ok(request).size();
    }

    /** The report's rows are Maths and English with these percentages. */
    static void assertRows(GetStudentReportResultResponse report, double maths, double english) {
        assertEquals(2, report.result.size());
        assertEquals("Maths", report.result.get(0).subject);
        assertEquals(maths, report.result.get(0).percentage, 0.001);
        assertEquals("English", report.result.get(1).subject);
        assertEquals(english, report.result.get(1).percentage, 0.001);
    }
}
