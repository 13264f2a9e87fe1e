package com.cyvaren.app.security;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's local SQLite database ("students.db") holding attendances that still have to be sent.
 */
public class StudentDatabase extends SQLiteOpenHelper {
    private static final String NAME = "students.db";
    private static final int VERSION = 1;
    private static StudentDatabase instance;

    private final AttendanceDao attendanceDao = new AttendanceDao(this);

    private StudentDatabase(Context context) {
        super(context, NAME, null, VERSION);
    }

    /**
     * Returns the single instance, bound to the application context.
     */
    public static synchronized StudentDatabase getDatabase(Context context) {
        if (instance == null) {
            instance = new StudentDatabase(context.getApplicationContext());
        }
        return instance;
    }

    public AttendanceDao getAttendanceDao() {
        return attendanceDao;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(AttendanceDao.CREATE_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only version 1 exists so far.
    }
}
