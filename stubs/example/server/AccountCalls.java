/*
 * Part of the stand-in for the app's own server (see StandInServer): the calls of account, money, promotion, messages, maps and settings (jobs A6-A13, F, G, H, I, J).
 */
package example.server;

final class AccountCalls {

    private AccountCalls() {
    }

    static void register(StandInServer server) {
    }
}
