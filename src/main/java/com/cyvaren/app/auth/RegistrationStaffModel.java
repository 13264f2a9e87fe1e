package com.cyvaren.app.auth;

/**
 * Portal data read and written by ServerApi through Gson; the app reads none of its fields.
 */
public class RegistrationStaffModel {
}
