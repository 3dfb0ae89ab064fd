/*
 * Each test gets its own portal server. JUnit's TemporaryFolder rule makes a fresh data file,
 * startServer hands that file and the change hook to Host, and stopServer stops the server after
 * the test. Subclasses override change to edit the data, and app holds what Host.device returns.
 */
package com.evvalio.byod.portal.start;

import android.app.Application;

import com.alibaba.fastjson.JSONObject;
import com.evvalio.stubs.portalserver.PortalServer;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

/**
 * A test against the portal server stand-in: before each test the server is started on a copy of
 * its bundled data in a file (changed first as the test class needs) and the device set up
 * (Host), after it the server stops.
 */
public abstract class PortalCase {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    protected PortalServer server;
    /** The file the server keeps its data in, to read back with Host.data. */
    protected File data;
    protected Application app;

    @Before
    public void startServer() throws Exception {
        // A new file for every test, so data one test's server writes never carries into the next.
        data = folder.newFile("portal-data.json");
        server = Host.startServer(data, this::change);
        app = Host.device();
    }

    /** What the test class changes in the bundled data before the server starts. */
    protected void change(JSONObject portal) {
    }

    @After
    public void stopServer() throws Exception {
        Host.stop(server);
    }
}
