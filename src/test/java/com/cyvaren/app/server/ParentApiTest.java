/*
 * Calls each of the parent's ServerApi jobs as the app does and checks the answer, through ok,
 * which asserts isOk and returns the data, or through size, which returns the length of the
 * returned list. The counts and field values asserted are what the portal serves for parent1.
 * Every test signs in first except registration, and tests that add data check it by reading the
 * same list again. The report figures match the ones ViewReportScreenTest expects on screen.
 */
package com.cyvaren.app.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.cyvaren.app.SharedPreferenceManager;
import com.cyvaren.app.auth.RegistrationStaffModel;
import com.cyvaren.app.auth.RegistrationStudentModel;
import com.cyvaren.app.parent.menu.items.fee.Addfee;
import com.cyvaren.app.parent.menu.items.student.profile.EditProfileParentModel;
import com.cyvaren.app.server.model.response.GetDocumentsResponse;
import com.cyvaren.app.server.model.response.GetSchoolFeeResponse;
import com.cyvaren.app.server.model.response.GetStudentReportResponse.Session.Ca;
import com.cyvaren.app.server.model.response.GetStudentReportResultResponse;
import com.cyvaren.app.server.model.response.NotificationResponse;
import com.cyvaren.app.server.model.response.student.GetGateAttendance;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Headers;

/**
 * The parent's jobs, each through ServerApi as the app calls it, against the portal stand-in.
 */
public class ParentApiTest extends ServerApiTestBase {

    @Test
    public void registrationBeforeSignIn() {
        // Every call in this test runs before any sign-in.
        assertNotNull(ok(l -> ServerApi.Auth.registrationData(app, l)));
        assertEquals(2, size(l -> ServerApi.Auth.getState(app, 3, l)));
        assertNotNull(ok(l -> ServerApi.Auth.schoolRelatedData(app, "parent1", "secret", "parent", l)));
        // Empty registration models are enough for the call to answer 200.
        ok(l -> ServerApi.Auth.registration(app, new RegistrationStudentModel(), l));
        assertTrue(size(l -> ServerApi.Auth.getSubjectBasedOn(app, new RequestSubjectBasedOn(), l)) > 0);
        ok(l -> ServerApi.Auth.registrationStaff(app, new RegistrationStaffModel(), l));
    }

    @Test
    public void schoolInformation() {
        signIn("parent1");
        assertEquals(1, size(l -> ServerApi.Student.getSchoolEvent(app, l)));
        // The calendar call takes an empty string as its filter.
        assertEquals(1, size(l -> ServerApi.Common.getCalendarEvents(app, "", l)));
        assertEquals(1, size(l -> ServerApi.Student.getClassTimetable(app, l)));
        assertEquals(1, size(l -> ServerApi.Student.getExamTimetable(app, l)));
        assertEquals(1, size(l -> ServerApi.Student.getContinuesAssessmentTimetable(app, l)));
        assertNotNull(ok(l -> ServerApi.Common.getSchoolProfile(app, l)));
        assertEquals(1, size(l -> ServerApi.Common.getBusRoutes(app, l)));
        assertEquals(1, size(l -> ServerApi.Common.getVideoGalleries(app, l)));
        assertEquals(1, size(l -> ServerApi.Common.getImageGalleries(app, l)));
        assertEquals(1, size(l -> ServerApi.Common.getGalleryFiles(app, 1, 1, 10, l)));
        // Index 1 checks the field mapping; the link comes back absolute, made of portal.url()
        // plus the file path.
        List<GetDocumentsResponse> documents = ok(l -> ServerApi.Common.getDocuments(app, l));
        assertEquals(3, documents.size());
        assertEquals("Holiday notice", documents.get(1).getName());
        assertEquals("docx", documents.get(1).getFileType());
        assertEquals("2026-09-20", documents.get(1).getCreatedAt());
        assertEquals(portal.url() + "/files/notice.docx", documents.get(1).link);
    }

    @Test
    public void suggestions() {
        signIn("parent1");
        assertEquals(1, size(l -> ServerApi.Student.getSuggestions(app, l)));
        // The count going from 1 to 2 shows that the list reflects the suggestion just added.
        ok(l -> ServerApi.Student.addSuggestion(app, "Canteen", "More fruit, please.", "food", l));
        assertEquals(2, size(l -> ServerApi.Student.getSuggestions(app, l)));
        assertNotNull(ok(l -> ServerApi.Student.getSuggestionReplies(app, l)));
    }

    @Test
    public void fees() {
        signIn("parent1");
        List<GetSchoolFeeResponse> fees = ok(l -> ServerApi.Student.getSchoolFee(app, l));
        assertEquals(2, fees.size());
        // getTermId holds the term's name as text, not a number.
        assertEquals("First Term", fees.get(0).getTermId());
        assertEquals("2026-09-01", fees.get(0).getCreatedAt());
        assertEquals("2026/2027", fees.get(0).sessionId);
        // The outstanding amount arrives as a boxed Integer, so it is compared with
        // Integer.valueOf.
        assertEquals(Integer.valueOf(1500), fees.get(0).studentFee.getOutstandingAmount());
        assertEquals("partly_paid", fees.get(0).studentFee.paymentStatus);
        assertEquals(portal.url() + "/files/receipt.pdf", fees.get(0).studentFee.pdfLink);
        ok(l -> ServerApi.Student.addfee(app, new Addfee(), 1, l));

        assertEquals(2, size(l -> ServerApi.Student.getAllFees(app, l)));
        // The count of all fees goes from 2 to 3 after this payment is added.
        ok(l -> ServerApi.Student.addSchoolFee(app, 5000, "2026-09-10", "receipt.pdf", l));
        assertEquals(3, size(l -> ServerApi.Student.getAllFees(app, l)));
        // The header is built by hand from the stored access token, the same way as the bearer
        // token in the gate test.
        Headers token = Headers.of(ServerApi.AUTHORIZATION, "Bearer " + new SharedPreferenceManager(app).getAccessToken());
        // The raw JSON must hold the payment under the field "date", with the date sent by
        // addSchoolFee.
        assertTrue(new ServerApi().sendGetRequest(app, token, "https://portal.example/api/school/fees").contains("\"date\":\"2026-09-10\""));
    }

    @Test
    public void parentProfile() {
        signIn("parent1");
        assertNotNull(ok(l -> ServerApi.Student.getProfile(app, l)));
        assertNotNull(ok(l -> ServerApi.Student.showdatainEditProfile(app, l)));
        assertNotNull(ok(l -> ServerApi.Student.editProfile(app, new EditProfileParentModel(), l)));
    }

    @Test
    public void studentReports() {
        signIn("parent1");
        assertNotNull(ok(l -> ServerApi.Student.getReport(app, l)));
        // The arguments are session "1", term "2" and CA "1", and each type has its own
        // percentages: CA 70/60, term 80/55, session 76/58.
        assertRows(ok(l -> ServerApi.Student.getCaResult(app, "1", "2", "1", l)), 70, 60);
        assertRows(ok(l -> ServerApi.Student.getTermResult(app, "1", "2", l)), 80, 55);
        assertRows(ok(l -> ServerApi.Student.getSessionResult(app, "1", l)), 76, 58);
        Ca ca = new Ca();
        ca.id = 1;
        ArrayList<Ca> cas = new ArrayList<>(List.of(ca));
        // With one CA whose rows are the term's, the aggregate equals the term report, and the
        // answer also carries the PDF link that the report screen downloads.
        GetStudentReportResultResponse all = ok(l -> ServerApi.Student.getResultForAllCa(app, cas, "1", "2", l));
        assertRows(all, 80, 55);
        assertEquals(portal.url() + "/files/report.pdf", all.pdfLink);
    }

    @Test
    public void attendanceAndAbsence() {
        signIn("parent1");
        assertEquals(1, size(l -> ServerApi.Student.getAttendances(app, "", "", -1, -1, "Class", 10, l)));
        List<GetGateAttendance> gate = ok(l -> ServerApi.getStudentGateAttendances(app, "", "", -1, -1, 10, l));
        assertEquals(1, gate.size());
        GetGateAttendance first = gate.get(0);
        assertNotNull(first);
        // The absence note added here is what the two teacher-side reads then return.
        ok(l -> ServerApi.Common.addAbsentNote(app, "Fever", "2026-09-15", "2026-09-17", l));
        assertEquals(1, size(l -> ServerApi.Teacher.getAbsentNote(app, l)));
        assertEquals(1, size(l -> ServerApi.Teacher.getAbsentNoteByClassdepartment(app, 2, 1, 0, l)));
    }

    @Test
    public void notificationsAndDevice() {
        signIn("parent1");
        List<NotificationResponse> notes = ok(l -> ServerApi.Common.getNotification(app, l));
        assertEquals(2, notes.size());
        assertEquals("School resumes on 8 September.", notes.get(0).message);
        assertEquals("2026-09-01", notes.get(0).createdAt);
        // The attachment is an absolute URL; the notification screens use its last segment and
        // fileType to name the saved file.
        assertEquals(portal.url() + "/files/notice.pdf", notes.get(0).attachment);
        assertEquals("pdf", notes.get(0).fileType);
        ok(l -> ServerApi.Common.registerDevice(app, "device-token-1", l));
    }
}
