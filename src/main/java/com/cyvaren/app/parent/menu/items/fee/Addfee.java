package com.cyvaren.app.parent.menu.items.fee;

/**
 * Portal data read and written by ServerApi through Gson; the app reads none of its fields.
 */
public class Addfee {
}
