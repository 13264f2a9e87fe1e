package com.cyvaren.app.teacher.menu.item.transfer;

/**
 * The signed-in user's transfer letter: the school it is for and the link to its PDF.
 */
public class GetTransferLetterResponse {
    public String pdfLink;
    public String transferredTo;
}
