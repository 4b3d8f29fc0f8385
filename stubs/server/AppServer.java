/*
 * Stand-in: the app's server (agent and distributor services), with its state in memory.
 */
package server;

public final class AppServer {

    private AppServer() {
    }

    /** Registers this part's routes on the stub server. */
    static void register(StubServer server) {
    }
}
