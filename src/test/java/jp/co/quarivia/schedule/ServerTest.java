package jp.co.quarivia.schedule;

import org.junit.After;
import org.junit.Before;

import stubserver.StubServer;

/** A test with a stand-in server of its own, on a free loopback port. */
public abstract class ServerTest {
    protected StubServer server;

    @Before
    public void startServer() throws Exception {
        server = new StubServer(0);
    }

    @After
    public void stopServer() {
        server.stop();
    }
}
