package com.cyvaren.app.parent.menu.items.student.profile;

/**
 * Portal data read and written by ServerApi through Gson; the app reads none of its fields.
 */
public class EditProfileParentModel {
}
