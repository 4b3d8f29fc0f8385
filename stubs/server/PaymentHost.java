/*
 * Stand-in: the card-payment host that the payment SDK calls.
 */
package server;

public final class PaymentHost {

    private PaymentHost() {
    }

    /** Registers this part's routes on the stub server. */
    static void register(StubServer server) {
    }
}
