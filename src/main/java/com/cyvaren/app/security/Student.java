package com.cyvaren.app.security;

/**
 * A student as returned by the students data endpoint, with the raw fingerprint template used for
 * gate attendance.
 */
public class Student {
    public int student_id;
    public byte[] fingerprint;
}
