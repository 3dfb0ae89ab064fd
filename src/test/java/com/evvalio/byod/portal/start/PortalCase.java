package com.evvalio.byod.portal.start;

import com.evvalio.stubs.portalserver.PortalServer;

import org.junit.After;
import org.junit.Before;

/**
 * A test against the portal server stand-in on its bundled data: before each test the server is
 * started and the device set up (Host), after it the server stops.
 */
public abstract class PortalCase {

    protected PortalServer server;

    @Before
    public void startServer() throws Exception {
        server = Host.startServer();
        Host.device();
    }

    @After
    public void stopServer() {
        server.stop();
    }
}
