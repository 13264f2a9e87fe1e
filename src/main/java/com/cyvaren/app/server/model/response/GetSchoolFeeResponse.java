/*
 * One term's fee as parsed from the portal: term id and creation time through getters, the session
 * id, and a nested StudentFee with the amount outstanding, payment status and receipt PDF link.
 */
package com.cyvaren.app.server.model.response;

/**
 * One term's fee and the student's part of it.
 */
public class GetSchoolFeeResponse {
    private String termId;
    private String createdAt;
    public String sessionId;
    public StudentFee studentFee;

    public String getTermId() {
        return termId;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public static class StudentFee {
        /**
         * Boxed, so an answer without an amount leaves null rather than 0.
         */
        private Integer outstandingAmount;
        public String paymentStatus;
        public String pdfLink;

        public Integer getOutstandingAmount() {
            return outstandingAmount;
        }
    }
}
