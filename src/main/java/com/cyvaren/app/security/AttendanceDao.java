/*
 * Maps Attendance objects to rows of the attendances table and back, through the SQLiteOpenHelper
 * it is given. StudentDatabase creates the table from CREATE_TABLE and hands out its one
 * AttendanceDao. Each student is stored only as its id and fingerprint template.
 */
package com.cyvaren.app.security;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads and writes the attendances table. Opens the database, so call it off the main thread.
 */
public class AttendanceDao {
    private static final String TABLE = "attendances";
    /**
     * Package-private so that StudentDatabase.onCreate can run it.
     */
    static final String CREATE_TABLE = "CREATE TABLE " + TABLE + " ("
            + "id INTEGER PRIMARY KEY AUTOINCREMENT, "
            + "student_id INTEGER NOT NULL, "
            + "fingerprint BLOB, "
            + "status TEXT, "
            + "time_stamp INTEGER NOT NULL)";

    private final SQLiteOpenHelper helper;

    AttendanceDao(SQLiteOpenHelper helper) {
        this.helper = helper;
    }

    /**
     * All stored attendances, oldest first.
     */
    public List<Attendance> getAttendances() {
        List<Attendance> attendances = new ArrayList<>();
        SQLiteDatabase db = helper.getReadableDatabase();
        // Sorting by time_stamp and then by id keeps equal times in insertion order. The cursor
        // closes with the try block; the database stays open because the helper owns it.
        try (Cursor cursor = db.query(TABLE, new String[]{"id", "student_id", "fingerprint", "status", "time_stamp"},
                null, null, null, null, "time_stamp, id")) {
            while (cursor.moveToNext()) {
                Attendance attendance = new Attendance();
                // Column indexes 0 to 4 follow the projection order above, so change both
                // together.
                attendance.id = cursor.getLong(0);
                attendance.student = new Student();
                attendance.student.student_id = cursor.getInt(1);
                attendance.student.fingerprint = cursor.getBlob(2);
                attendance.status = cursor.getString(3);
                attendance.timeStamp = cursor.getLong(4);
                attendances.add(attendance);
            }
        }
        return attendances;
    }

    /**
     * Inserts the attendance and sets its id to the new row id.
     */
    public void saveAttendance(Attendance attendance) {
        ContentValues values = new ContentValues();
        values.put("student_id", attendance.student.student_id);
        values.put("fingerprint", attendance.student.fingerprint);
        values.put("status", attendance.status);
        values.put("time_stamp", attendance.timeStamp);
        // insertOrThrow throws SQLException on failure instead of returning -1, so the id set here
        // is always a real row id.
        attendance.id = helper.getWritableDatabase().insertOrThrow(TABLE, null, values);
    }
}
