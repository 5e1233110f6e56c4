/*
 * Part of the stand-in for the app's own server (see StandInServer): the calls of account, money, promotion, messages, maps and settings (jobs A6-A13, F, G, H, I, J).
 */
package example.server;

import org.json.JSONObject;

final class AccountCalls {

    private AccountCalls() {
    }

    static void register(StandInServer server) {
        // A7: the session ends; the driver is off duty and the token no longer signs calls.
        server.on("logout", (d, p) -> {
            d.status = "OFFLINE";
            d.token = null;
            return StandInServer.reply(200, "已退出登录");
        });
    }
}
