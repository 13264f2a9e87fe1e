/*
 * Holds one staff attendance mark as five private strings, set only by the constructor; Gson reads
 * private fields directly, so no getters are needed.
 */
package com.cyvaren.app.server.model.request;

/**
 * A staff attendance mark, sent as JSON.
 */
public class Attendance {
    private String uuid;
    private String dateTime;
    private String geo;
    private String deviceId;
    private String attend;

    public Attendance(String uuid, String dateTime, String geo, String deviceId, String attend) {
        this.uuid = uuid;
        this.dateTime = dateTime;
        this.geo = geo;
        this.deviceId = deviceId;
        this.attend = attend;
    }
}
