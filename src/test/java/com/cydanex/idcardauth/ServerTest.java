package com.cydanex.idcardauth;

import com.higi.sfz.server.AuthServer;

import org.junit.After;
import org.junit.Before;

/**
 * A test with the authentication server stand-in running, where the app's setting points.
 */
public abstract class ServerTest {
    protected AuthServer server;

    @Before
    public void startServer() throws Exception {
        server = Host.startServer();
    }

    @After
    public void stopServer() {
        server.stop();
    }
}
