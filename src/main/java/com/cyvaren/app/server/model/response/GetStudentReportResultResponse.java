package com.cyvaren.app.server.model.response;

import java.util.List;

/**
 * A report's rows, one per subject, and the link to its PDF.
 */
public class GetStudentReportResultResponse {
    public List<Result> result;
    public List<Object> grades;
    public String pdfLink;

    public static class Result {
        public double percentage;
        public String term;
        public String subject;
    }
}
