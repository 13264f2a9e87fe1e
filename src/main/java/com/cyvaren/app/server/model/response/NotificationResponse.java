package com.cyvaren.app.server.model.response;

/**
 * One notification of the timeline, with an optional attachment and its file type.
 */
public class NotificationResponse {
    public int id;
    public String message;
    public String createdAt;
    public String attachment;
    public String fileType;
}
