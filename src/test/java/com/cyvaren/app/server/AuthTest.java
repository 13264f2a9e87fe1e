/*
 * Signs parent1 in and checks the name and student id in the answer, then checks that a wrong
 * password fails without counting as a logout, that checkLogin succeeds, and that after logout a
 * call needing the token reports isLogout.
 */
package com.cyvaren.app.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.cyvaren.app.PortalTestBase;
import com.cyvaren.app.server.model.response.BaseResponse;
import com.cyvaren.app.server.model.response.GetProfileResponse;
import com.cyvaren.app.server.model.response.LoginResponse;

import org.junit.Test;

/**
 * Sign-in and sign-out.
 */
public class AuthTest extends PortalTestBase {

    @Test
    public void signInCallAndSignOut() {
        BaseResponse<LoginResponse> user = signIn("parent1");
        assertEquals("Ada Obi", user.getData().getFullName());
        assertEquals(Integer.valueOf(21), user.getData().getStudentId());

        BaseResponse<LoginResponse> wrong = call(l -> ServerApi.Auth.login(app, "parent1", "nope", "parent", l));
        assertFalse(wrong.isOk());
        assertFalse(wrong.isLogout());

        BaseResponse check = call(l -> ServerApi.Auth.checkLogin(app, "parent1", "secret", l));
        assertTrue(check.isOk());

        BaseResponse out = call(l -> ServerApi.Auth.logout(app, l));
        assertTrue(out.isOk());
        // Any authenticated call works here; getProfile stands for all of them.
        BaseResponse<GetProfileResponse> after = call(l -> ServerApi.Student.getProfile(app, l));
        assertTrue(after.isLogout());
    }
}
