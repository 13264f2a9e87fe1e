/*
 * Holds the user the portal returns for a login: ids, access token, name, avatar, class and arm,
 * staff and user type, all read-only through getters. PortalTestBase.signIn stores the whole
 * response with SharedPreferenceManager.setUserInfo.
 */
package com.cyvaren.app.server.model.response;

/**
 * The signed-in user, as the portal answers a login.
 */
public class LoginResponse {
    /**
     * The ids are boxed Integers, so an answer that leaves one out gives null, and callers must
     * check before unboxing.
     */
    private Integer id;
    private Integer studentId;
    private String accessToken;
    private String fullName;
    private String avatar;
    private String classField;
    private String divisionArm;
    private String staffType;
    private String userType;

    public Integer getId() {
        return id;
    }

    public Integer getStudentId() {
        return studentId;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getFullName() {
        return fullName;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getClassField() {
        return classField;
    }

    public String getDivisionArm() {
        return divisionArm;
    }

    public String getStaffType() {
        return staffType;
    }

    public String getUserType() {
        return userType;
    }
}
