package com.cyvaren.app.security;

/**
 * A gate attendance kept on the device because it could not be sent. timeStamp is in milliseconds;
 * id is the local row id (0 until saved).
 */
public class Attendance {
    public long id;
    public Student student;
    public String status;
    public long timeStamp;
}
