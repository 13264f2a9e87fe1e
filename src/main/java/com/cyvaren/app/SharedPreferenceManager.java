/*
 * Saves the login response as Gson JSON under one key of the private "user" preferences file, and
 * parses it back again on every read. The token and id getters each go through getUserInfo, so
 * each returns null when nothing is stored or the stored data is null.
 */
package com.cyvaren.app;

import android.content.Context;
import android.content.SharedPreferences;

import com.cyvaren.app.server.model.response.BaseResponse;
import com.cyvaren.app.server.model.response.LoginResponse;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

/**
 * Keeps the signed-in user's login response in the app's SharedPreferences.
 */
public class SharedPreferenceManager {
    private static final String PREFERENCES_NAME = "user";
    private static final String USER_INFO = "user_info";

    private final SharedPreferences preferences;

    public SharedPreferenceManager(Context context) {
        preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Stores the response of a successful ServerApi.Auth.login; null forgets the user.
     */
    public void setUserInfo(BaseResponse<LoginResponse> userInfo) {
        // Gson writes the whole response. Putting null removes the key, and commit writes to disk
        // before returning, so a getUserInfo call right after already sees the change.
        preferences.edit().putString(USER_INFO, userInfo == null ? null : new Gson().toJson(userInfo)).commit();
    }

    public BaseResponse<LoginResponse> getUserInfo() {
        String json = preferences.getString(USER_INFO, null);
        if (json == null) {
            return null;
        }
        // The TypeToken keeps the generic LoginResponse type; with a plain class, Gson would leave
        // data as a map.
        return new Gson().fromJson(json, new TypeToken<BaseResponse<LoginResponse>>() {
        }.getType());
    }

    public String getAccessToken() {
        LoginResponse user = getUser();
        return user == null ? null : user.getAccessToken();
    }

    public Integer getId() {
        LoginResponse user = getUser();
        return user == null ? null : user.getId();
    }

    public Integer getStudentId() {
        LoginResponse user = getUser();
        return user == null ? null : user.getStudentId();
    }

    private LoginResponse getUser() {
        BaseResponse<LoginResponse> userInfo = getUserInfo();
        return userInfo == null ? null : userInfo.getData();
    }
}
