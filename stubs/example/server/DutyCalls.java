/*
 * Part of the stand-in for the app's own server (see StandInServer): the calls of going on duty, position reports, self-check and the station dashboard (jobs B1-B13).
 */
package example.server;

final class DutyCalls {

    private DutyCalls() {
    }

    static void register(StandInServer server) {
    }
}
