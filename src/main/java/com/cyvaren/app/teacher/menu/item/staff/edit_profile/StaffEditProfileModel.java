package com.cyvaren.app.teacher.menu.item.staff.edit_profile;

/**
 * Portal data read and written by ServerApi through Gson; the app reads none of its fields.
 */
public class StaffEditProfileModel {
}
