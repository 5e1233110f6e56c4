/*
 * Part of the stand-in for the app's own server (see StandInServer): the calls of receiving, grabbing and opening orders (jobs C1-C17).
 */
package example.server;

final class OrderCalls {

    private OrderCalls() {
    }

    static void register(StandInServer server) {
    }
}
