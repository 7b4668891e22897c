/*
 * Runs the app's own agent lookup against a freshly reset test back end and feeds the reply
 * through the app's parser. A known invite key must give a successful response whose data parses
 * into an agent with its tag, name and two connections. An unknown key must give an unsuccessful
 * response carrying the back end's message.
 */
package com.melvetor.mobile.scanapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.melvetor.mobile.scanapp.engine.database.DatabaseManager;
import com.melvetor.mobile.scanapp.engine.entities.RESTResponse;
import com.melvetor.mobile.scanapp.engine.entities.ac_entities.Agent;
import com.melvetor.mobile.scanapp.engine.util.ac_utils.ActionCenterCallManager;
import com.melvetor.mobile.scanapp.engine.util.ac_utils.ActionCenterParsers;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import backend.TestBackend;

/** The app's own client reaches the back-end stand-in. */
@RunWith(AppTestRunner.class)
public class BackendTest {
    @Before
    public void setUp() throws Exception {
        // Reset before every test, so state left by another test cannot change what the lookup
        // returns.
        TestBackend.fresh();
    }

    @Test
    public void loginLookUpByInviteKeyIsParsedAndAnUnknownKeyRefused() {
        Context context = RuntimeEnvironment.getApplication();
        DatabaseManager.init(context);
        RESTResponse response = ActionCenterCallManager.Get_Agent_Call(context, "INVITE-1");
        assertTrue(response.is_successful());
        Agent agent = ActionCenterParsers.parseAgentFromJSON(context, response.get_data());
        assertEquals(1, agent.get_id());
        assertEquals("AGT-1", agent.get_tag());
        assertEquals("Alex Driver", agent.get_name());
        assertEquals(2, agent.get_connections().size());
        assertEquals(1, agent.get_connections().get(0).get_fkActionCenterId());

        // Same call with a key the back end does not hold.
        response = ActionCenterCallManager.Get_Agent_Call(context, "INVITE-9");
        assertFalse(response.is_successful());
        assertEquals("Unknown invite key", response.get_msg());
    }
}
