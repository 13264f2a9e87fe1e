package com.cyvaren.app.teacher.menu.item.analytics;

/**
 * Portal data read and written by ServerApi through Gson; the app reads none of its fields.
 */
public class CurrentTermSessionResponse {
}
