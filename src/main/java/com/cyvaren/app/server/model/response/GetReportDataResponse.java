package com.cyvaren.app.server.model.response;

/**
 * Portal data read by ServerApi through Gson; the app reads none of its fields.
 */
public class GetReportDataResponse {

    public static class Student {
    }
}
