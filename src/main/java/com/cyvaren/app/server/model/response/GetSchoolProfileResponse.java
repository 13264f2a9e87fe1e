package com.cyvaren.app.server.model.response;

/**
 * Portal data read and written by ServerApi through Gson; the app reads none of its fields.
 */
public class GetSchoolProfileResponse {
}
