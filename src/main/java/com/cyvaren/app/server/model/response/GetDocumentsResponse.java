/*
 * A document's name, file type, date and public link, compared by name ignoring case.
 */
package com.cyvaren.app.server.model.response;

/**
 * A school document; documents sort by name.
 */
public class GetDocumentsResponse implements Comparable<GetDocumentsResponse> {
    private String name;
    private String fileType;
    private String createdAt;
    public String link;

    public String getName() {
        return name;
    }

    public String getFileType() {
        return fileType;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    @Override
    public int compareTo(GetDocumentsResponse other) {
        // String.valueOf turns a null name into "null", which sorts after "notes" and before
        // "nurse".
        return String.valueOf(name).compareToIgnoreCase(String.valueOf(other.name));
    }
}
