/*
 * Plain message data: id, to and from are public fields, while sentFrom, sentTo and message go
 * through getters and setters.
 */
package com.cyvaren.app.server.model.response;

/**
 * One chat message, from the portal or from the realtime "messages" node.
 */
public class GetMessagesResponse {
    /**
     * ChatCommunicationAdapter matches messages by this id and uses it as the row's stable id.
     */
    public Integer id;
    public Integer to;
    public Integer from;
    private Integer sentFrom;
    private Integer sentTo;
    private String message;

    public Integer getSentFrom() {
        return sentFrom;
    }

    public void setSentFrom(Integer sentFrom) {
        this.sentFrom = sentFrom;
    }

    public Integer getSentTo() {
        return sentTo;
    }

    public void setSentTo(Integer sentTo) {
        this.sentTo = sentTo;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
