package com.cyvaren.app.server.model.response;

import java.io.Serializable;
import java.util.List;

/**
 * A chat room: its id, its name and the ids of its users.
 */
public class GetMessagesRoomResponse implements Serializable {
    public int id;
    public String name;
    public List<Integer> users;
}
