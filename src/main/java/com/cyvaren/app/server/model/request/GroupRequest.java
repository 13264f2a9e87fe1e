package com.cyvaren.app.server.model.request;

/**
 * A chat group to create or delete.
 */
public class GroupRequest {
    public Integer groupId;
}
