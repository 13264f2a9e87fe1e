package com.cyvaren.app.server.model.response;

import java.io.Serializable;

/**
 * The student's report sessions, with their terms and continuous assessments (CAs).
 */
public class GetStudentReportResponse {

    public static class Session {

        public static class Ca implements Serializable {
            public int id;
            public String name;
        }

        public static class Term implements Serializable {
            public int id;
            public String name;
        }
    }
}
