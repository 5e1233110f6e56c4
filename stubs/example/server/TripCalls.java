/*
 * Part of the stand-in for the app's own server (see StandInServer): the calls of driving an order, its fare and report, and the order history (jobs D1-D15, E1-E3).
 */
package example.server;

final class TripCalls {

    private TripCalls() {
    }

    static void register(StandInServer server) {
    }
}
