/*
 * Checks the rules that ServerApi's jobs rest on. A call with no signed-in user reports logout,
 * and the same call with the portal stopped reports no connection. The all-CA average leaves out
 * CAs without rows, and when a CA request fails it answers exactly once, on the main looper. A
 * gate record is posted with a Base64 fingerprint and a time in seconds, or kept in the local Room
 * database when the portal is down.
 */
package com.cyvaren.app.server;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Looper;
import android.util.Base64;

import com.cyvaren.app.SharedPreferenceManager;
import com.cyvaren.app.security.Attendance;
import com.cyvaren.app.security.AttendanceDao;
import com.cyvaren.app.security.Student;
import com.cyvaren.app.security.StudentDatabase;
import com.cyvaren.app.server.model.response.BaseResponse;
import com.cyvaren.app.server.model.response.GetProfileResponse;
import com.cyvaren.app.server.model.response.GetStudentReportResponse.Session.Ca;
import com.cyvaren.app.server.model.response.GetStudentReportResultResponse;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.Headers;

/**
 * The rules ServerApi's jobs rest on: status mapping, the token, the all-CA average and gate attendance.
 */
public class ServerApiRulesTest extends ServerApiTestBase {

    @Test
    public void statusFollowsTokenAndConnection() {
        // No sign-in has happened yet, so there is no token and the call reports isLogout.
        BaseResponse<GetProfileResponse> noUser = call(l -> ServerApi.Student.getProfile(app, l));
        assertTrue(noUser.isLogout());
        signIn("parent1");
        portal.stop();
        BaseResponse<GetProfileResponse> offline = call(l -> ServerApi.Student.getProfile(app, l));
        assertTrue(offline.isNoConnection());
    }

    @Test
    public void allCaAverageCountsOnlyCasWithResults() {
        signIn("teacher1");
        ArrayList<Ca> cas = new ArrayList<>();
        // Only CAs 1 and 2 have rows; if CA 3 counted as zero, a subject averaging 80 over two CAs
        // would drop to 160 / 3 ≈ 53.3 instead of staying at 80.
        for (int id = 1; id <= 3; id++) { // CA 3 has no rows
            Ca ca = new Ca();
            ca.id = id;
            cas.add(ca);
        }
        GetStudentReportResultResponse all = ok(l -> ServerApi.Teacher.getResultForAllCa(app, "21", cas, "1", "2", l));
        assertRows(all, 80, 55);
        // Each result row carries the term that was passed in, "2".
        assertEquals("2", all.result.get(0).term);
    }

    @Test
    public void allCaAverageAnswersOnceOnTheMainThreadWhenACaFails() {
        signIn("teacher1");
        ArrayList<Ca> cas = new ArrayList<>();
        // Two CAs with default ids, so a failure in either request could produce an answer.
        cas.add(new Ca());
        cas.add(new Ca());
        portal.stop();
        List<Boolean> failedOnMain = Collections.synchronizedList(new ArrayList<>());
        ServerApi.Teacher.getResultForAllCa(app, "21", cas, "1", "2",
                r -> failedOnMain.add(r.isNoConnection() && Looper.myLooper() == Looper.getMainLooper()));
        await(() -> failedOnMain.contains(true) || failedOnMain.size() > 1);
        // The exact one-item list [true] allows just one answer, and only a no-connection answer
        // on the main thread.
        assertEquals(Collections.singletonList(true), failedOnMain);
    }

    @Test
    public void gateAttendanceIsSentUnchangedOrKept() {
        signIn("teacher1");
        Student student = new Student();
        student.student_id = 21;
        student.fingerprint = new byte[] {(byte) 0xFB, (byte) 0xFF, (byte) 0xBF, 0x3E}; // Base64 "+/+/Pg=="
        ServerApi.saveGateAttendance(app, student, "in", false, 1_757_000_000_000L);
        Headers headers = new Headers.Builder()
                .add(ServerApi.AUTHORIZATION, "Bearer " + new SharedPreferenceManager(app).getAccessToken()).build();
        AtomicReference<String> sent = new AtomicReference<>();
        await(() -> {
            // The portal's list of gate records is polled until the record posted above shows up.
            sent.set(new ServerApi().sendGetRequest(app, headers, "https://portal.example/api/gate/attendance/thumb"));
            return sent.get().contains("finger_print");
        });
        JsonObject item = JsonParser.parseString(sent.get()).getAsJsonObject().getAsJsonArray("data").get(0).getAsJsonObject();
        // The comparison uses Base64.DEFAULT, so the expected string ends with its line break.
        assertEquals(Base64.encodeToString(student.fingerprint, Base64.DEFAULT), item.get("finger_print").getAsString());
        assertEquals("21", item.get("student_id").getAsString());
        assertEquals("in", item.get("status").getAsString());
        // The millisecond time becomes whole seconds: 1_757_000_000_000 / 1000 = 1757000000.
        assertEquals("1757000000", item.get("unix_date_time").getAsString());

        // With the portal stopped, the second record cannot be sent and has to be kept in the
        // local attendance table.
        portal.stop();
        ServerApi.saveGateAttendance(app, student, "out", false, 1_757_000_060_000L);
        AttendanceDao dao = StudentDatabase.getDatabase(app).getAttendanceDao();
        await(() -> !dao.getAttendances().isEmpty());
        List<Attendance> kept = dao.getAttendances();
        assertEquals(1, kept.size());
        assertEquals("out", kept.get(0).status);
        // The kept record stores the time in milliseconds, unlike the seconds that are sent.
        assertEquals(1_757_000_060_000L, kept.get(0).timeStamp);
        assertEquals(21, kept.get(0).student.student_id);
        // The whole Student is kept with the record, fingerprint bytes included.
        assertArrayEquals(student.fingerprint, kept.get(0).student.fingerprint);
    }
}
