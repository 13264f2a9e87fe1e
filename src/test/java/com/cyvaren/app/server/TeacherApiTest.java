/*
 * Drives the teacher-side ServerApi calls end to end against the local portal server, which serves
 * one school document read at start and keeps changes in memory. Each test signs in as teacher1
 * first, then wraps every call in ok or size with the lambda's listener, so each asserted value is
 * what the portal answered for that request. Writes change the reads after them: a sent message
 * joins its room's list, and a created group shows up in getGroups until it is deleted.
 */
package com.cyvaren.app.server;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.cyvaren.app.security.Student;
import com.cyvaren.app.server.model.request.AddCommentToRequest;
import com.cyvaren.app.server.model.request.AddReportRequest;
import com.cyvaren.app.server.model.request.AssigmentRequest;
import com.cyvaren.app.server.model.request.GroupRequest;
import com.cyvaren.app.server.model.request.StudentAttendanceRequest;
import com.cyvaren.app.server.model.response.GetMessagesResponse;
import com.cyvaren.app.server.model.response.GetMessagesRoomResponse;
import com.cyvaren.app.teacher.menu.item.staff.edit_profile.StaffEditProfileModel;

import org.junit.Before;
import org.junit.Test;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The teacher's jobs, each through ServerApi as the app calls it, against the portal stand-in.
 */
public class TeacherApiTest extends ServerApiTestBase {

    /**
     * Runs before each test, because the portal answers 401 to any non-public request that lacks
     * the Bearer token of a signed-in user.
     */
    @Before
    public void signInTeacher() {
        signIn("teacher1");
    }

    @Test
    public void profileAndSchoolData() {
        assertNotNull(ok(l -> ServerApi.Teacher.getProfile(app, l)));
        assertNotNull(ok(l -> ServerApi.Teacher.updateProfile(app, new StaffEditProfileModel(), l)));
        assertEquals(1, size(l -> ServerApi.Teacher.getBasicTeacherdata(app, l)));
        assertNotNull(ok(l -> ServerApi.Teacher.getSchoolData(app, l)));
        assertNotNull(ok(l -> ServerApi.Teacher.getCurrentsessionterm(app, l)));
        assertNotNull(ok(l -> ServerApi.Teacher.getCurrentsessiontermStatus(app, l)));
        assertNotNull(ok(l -> ServerApi.Teacher.getAnalyticsData(app, "term", 1, 1, l)));
        assertEquals(1, size(l -> ServerApi.Teacher.getSubjectsByStudent(app, 21, 1, 1, l)));
    }

    @Test
    public void assignments() {
        // The list is read through the student-side method under the teacher session; the portal
        // checks only that the token belongs to a signed-in user, not the user type.
        assertEquals(1, size(l -> ServerApi.Student.getAssignments(app, 1, l)));
        ok(l -> ServerApi.Teacher.addAssignment(app, new AssigmentRequest(), l));
        assertEquals(1, size(l -> ServerApi.Teacher.getAssignmentHistory(app, l)));
    }

    @Test
    public void classAttendance() {
        // The class, department and section arguments narrow two students to one, so the narrowed
        // call really filters.
        assertEquals(2, size(l -> ServerApi.Teacher.getStudents(app, l)));
        assertEquals(1, size(l -> ServerApi.Teacher.getStudentsByclassdepartmentsection(app, 2, 1, 0, l)));
        assertEquals(1, size(l -> ServerApi.Teacher.getStudentAttendances(app, "2026-09-08", l)));
        assertEquals(1, size(l -> ServerApi.Teacher.getStudentAttendancesByclassdepartment(app, "2026-09-08", 2, 1, 0, l)));
        ok(l -> ServerApi.Teacher.addStudentAttendance(app, new StudentAttendanceRequest(), l));
        ok(l -> ServerApi.Teacher.addStudentAttendanceByclassdepartmentsection(app, new StudentAttendanceRequest(), 2, 1, 0, l));
        assertNotNull(ok(l -> ServerApi.Teacher.getAttendanceStatus(app, "teacher1", l)));
        // Map.of gives an immutable map, so it is copied into the HashMap type that getAttendances
        // takes.
        HashMap<String, String> params = new HashMap<>(Map.of("type", "class", "session_id", "1", "class_id", "2",
                "section_id", "1", "department_id", "0", "limit", "10"));
        assertEquals(1, size(l -> ServerApi.Teacher.getAttendances(app, params, l)));
        ok(l -> ServerApi.Teacher.addStaffAttendance(app, "uuid-12", "in", "6.45,3.39", "device-1", l));
    }

    @Test
    public void reportEntry() {
        assertEquals(1, size(l -> ServerApi.Teacher.getStudentsBySubject(app, "3", 1, 1, 1, l)));
        assertNotNull(ok(l -> ServerApi.Teacher.getStudentsByClass(app, l)));
        assertNotNull(ok(l -> ServerApi.Teacher.getStudentByClassSectionDepartment(app, 2, 1, 0, l)));
        assertNotNull(ok(l -> ServerApi.getStudentsByClassForPrincipal(app, 2, 1, 0, false, l)));
        assertNotNull(ok(l -> ServerApi.Teacher.getDateReport(app, l)));
        assertRows(ok(l -> ServerApi.Teacher.getTermResult(app, "21", "1", "2", l)), 80, 55);
        assertRows(ok(l -> ServerApi.Teacher.getCaResult(app, "21", "1", "2", "2", l)), 90, 50);
        assertRows(ok(l -> ServerApi.Teacher.getSessionResult(app, "21", "1", l)), 76, 58);
        ok(l -> ServerApi.Teacher.addReport(app, new AddReportRequest(), false, l));
        ok(l -> ServerApi.submitCommentAndRatings(app, new AddCommentToRequest(), l));
        assertNotNull(ok(l -> ServerApi.getCommentAndRatings(app, 1, 1, "21", l)));
    }

    @Test
    public void messaging() {
        // The first room is room 7, the id that the message calls below use as their room.
        List<GetMessagesRoomResponse> rooms = ok(l -> ServerApi.Student.getDailyCommunication(app, false, l));
        assertEquals(7, rooms.get(0).id);
        assertEquals("Class JSS 2", rooms.get(0).name);
        assertEquals(List.of(11, 12), rooms.get(0).users);
        assertEquals(1, size(l -> ServerApi.Student.getMedicalMessages(app, false, l)));
        assertEquals(1, size(l -> ServerApi.Teacher.getMessagesRooms(app, "daily", false, l)));
        assertEquals(1, size(l -> ServerApi.Teacher.getMessagesRoomsTeacherApi(app, "daily", 2, 0, 1, false, l)));

        List<GetMessagesResponse> daily = ok(l -> ServerApi.Common.getDailyMessagesById(app, "7", l));
        assertEquals("Welcome to the JSS 2 daily updates.", daily.get(0).getMessage());
        assertEquals(Integer.valueOf(12), daily.get(0).getSentFrom());
        // The portal appends a message sent to a room to the list its GET path reads, and answers
        // with that whole list. Three items therefore means the two stored messages plus the new
        // one at index 2. When the body lacks a sender, the portal fills sentFrom with the
        // signed-in user's id.
        daily = ok(l -> ServerApi.Common.sendDailyMessagesById(app, 7, "Homework is due Monday.", "", l));
        assertEquals(3, daily.size());
        assertEquals("Homework is due Monday.", daily.get(2).getMessage());
        // Medical and group messages take the same route: each send lands last in its room's list,
        // so the new one at index 1 means the list held one message before.
        ok(l -> ServerApi.Common.sendMedicalMessagesById(app, "7", "Chidi is fine now.", "", l));
        List<GetMessagesResponse> medical = ok(l -> ServerApi.Common.getMedicalMessagesById(app, "7", l));
        assertEquals("Chidi is fine now.", medical.get(1).getMessage());
        ok(l -> ServerApi.Teacher.sendGroupMessage(app, "7", "Meeting moved to 4 pm.", "", l));
        List<GetMessagesResponse> group = ok(l -> ServerApi.Teacher.getGroupMessage(app, "7", l));
        assertEquals("Meeting moved to 4 pm.", group.get(1).getMessage());

        // createGroup appends to the stored groups, so the next read has two. The portal gives an
        // item without an id the largest numeric id in the list plus one.
        ok(l -> ServerApi.Teacher.createGroup(app, new GroupRequest(), l));
        List<GetMessagesRoomResponse> groups = ok(l -> ServerApi.Teacher.getGroups(app, l, false));
        assertEquals(2, groups.size());
        GroupRequest created = new GroupRequest();
        // The id is read back from the list rather than assumed, since the portal assigns it on
        // create; deleting it leaves the single group from the document.
        created.groupId = groups.get(1).id;
        ok(l -> ServerApi.Teacher.deleteGroup(app, created, l));
        assertEquals(1, size(l -> ServerApi.Teacher.getGroups(app, l, false)));
        assertNotNull(ok(l -> ServerApi.Teacher.getGroupMembers(app, 7, l)));
        assertEquals(1, size(l -> ServerApi.Teacher.getStudentForChat(app, l, false)));
        assertEquals(1, size(l -> ServerApi.Teacher.getStudentForChatTeacherapi(app, 2, 1, 0, l, false)));
    }

    @Test
    public void gate() {
        // assertArrayEquals compares the fingerprint bytes element by element; assertEquals on
        // arrays would compare only references.
        List<Student> students = ok(l -> ServerApi.fetchAllStudentsData(app, 1, 10, l));
        assertEquals(21, students.get(0).student_id);
        assertArrayEquals(new byte[] {1, 2, 3}, students.get(0).fingerprint);
        // searchStudent returns a stream instead of taking a listener, and blockingFirst waits on
        // the test thread for its first list.
        List<Student> found = ServerApi.searchStudent(app, "Chidi", 10).blockingFirst();
        assertEquals(21, found.get(0).student_id);
        // The general and the teacher-side gate attendance calls take the same arguments, and each
        // must return one row.
        assertEquals(1, size(l -> ServerApi.getGateAttendances(app, "", "", -1, 2, "", 10, "in", -1, l)));
        assertEquals(1, size(l -> ServerApi.Teacher.getGateAttendances(app, "", "", -1, 2, "", 10, "in", -1, l)));
    }
}
