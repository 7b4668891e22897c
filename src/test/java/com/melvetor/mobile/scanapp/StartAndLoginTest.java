package com.melvetor.mobile.scanapp;

import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import backend.TestBackend;

@RunWith(AppTestRunner.class)
public class StartAndLoginTest {
    @Before
    public void setUp() throws Exception {
        TestBackend.fresh();
    }

    @Test
    public void goodInviteKeyLogsIn() {
        TestLogin.login("INVITE-1");
        assertTrue(TestLogin.loggedIn());
    }
}
