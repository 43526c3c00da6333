/*
 * Checks that FrontiaCmd.exec reports failures as error results rather than throwing: a null
 * packet yields code -1 "bad args.", and a packet sent where no server answers yields code -1
 * "request timeout".
 */
package com.baidu.frontia.base.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FrontiaCmdTest {

    @Test
    public void missingPacketAndUnreachableServerAreErrors() {
        // Port 1 on localhost is not expected to answer, so any request this command sends fails.
        FrontiaCmd cmd = new FrontiaCmd("http://localhost:1/", "ak");

        FrontiaCmd.CmdResult noPacket = cmd.exec(null);
        assertTrue(noPacket.errorOccur());
        assertEquals(-1, noPacket.getErrorCode());
        assertEquals("bad args.", noPacket.getErrorMessage());

        // An empty JSONObject passes the argument check, so the failure reported here comes from
        // the request itself.
        FrontiaCmd.CmdResult noServer = cmd.exec(new JSONObject());
        assertTrue(noServer.errorOccur());
        assertEquals(-1, noServer.getErrorCode());
        assertEquals("request timeout", noServer.getErrorMessage());
    }
}
