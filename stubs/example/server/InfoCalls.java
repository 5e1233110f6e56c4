/*
 * Part of the stand-in for the app's own server (see StandInServer): the calls of the invitation
 * texts and the driver tasks. What they answer comes from what a run set here (the
 * reward per invited friend, the task targets) and from the driver's orders at the server.
 */
package example.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public final class InfoCalls {

    /** A target a driver is set for a week or a month: a number of orders driven and reported. */
    public static final class Task {
        /** "week" or "month". */
        public String period;
        public String name;
        public int target;
    }

    public final List<Task> tasks = new ArrayList<Task>();
    /** The note the task screen shows over its rows (partner_task desc). */
    public String taskNote = "";
    /** The reward, in yuan, for each friend a driver invites (get_text invite_fanli). */
    public int inviteReward;
    /** The heading of the invite QR screen (partner_config hongbaoTitle), HTML. */
    public String hongbaoTitle = "";
    /**
     * An order the driver's promotion brings him (is_youtui, tg): the points for it
     * (daijiao_tg_push_score) and the reward in yuan (daijiao_tg_income); and the yuan an order
     * sent by scanning his call-for-customer code pays back (daijiao_sh_income).
     */
    public int pushScore;
    public double orderReward;
    public double scanReward;

    private InfoCalls() {
    }

    static InfoCalls register(StandInServer server) {
        InfoCalls info = new InfoCalls();
        // The invitation texts, for the driver (textid: the day the app asks for, yyyyMMdd).
        server.on("get_text", (d, p) -> {
            String link = "https://m.service.example/mx/partner/index.php?partner_id=" + d.id;
            JSONObject text = new JSONObject();
            text.put("textid", p.containsKey("textid") ? p.get("textid") : "");
            text.put("partner_invite_url", link);
            text.put("sms_share", d.name + "邀请您加入: " + link);
            text.put("invite_fanli", info.inviteReward);
            JSONObject r = StandInServer.reply(200, "");
            r.put("text", text);
            return r;
        });
        // Each task with the orders the driver has reported in this week or month.
        server.on("partner_task", (d, p) -> {
            JSONArray week = new JSONArray();
            JSONArray month = new JSONArray();
            for (Task t : info.tasks) {
                int done = reported(server, d, "week".equals(t.period) ? Calendar.WEEK_OF_YEAR : Calendar.MONTH);
                JSONObject row = new JSONObject();
                row.put("k1", t.name).put("v1", "目标" + t.target + "单");
                row.put("k2", "已完成").put("v2", done + "单");
                row.put("k1_ok", done >= t.target);
                ("week".equals(t.period) ? week : month).put(row);
            }
            JSONObject r = StandInServer.reply(200, "");
            r.put("week_name", "本周任务");
            r.put("month_name", "本月任务");
            r.put("desc", info.taskNote);
            r.put("data", new JSONObject().put("week", week).put("month", month));
            return r;
        });
        return info;
    }

    public synchronized Task addTask(String period, String name, int target) {
        Task t = new Task();
        t.period = period;
        t.name = name;
        t.target = target;
        tasks.add(t);
        return t;
    }

    /** The driver's reported orders (BAO, COMPLETE) whose order_time lies in this week or month. */
    private static int reported(StandInServer server, StandInServer.Driver d, int field) {
        Calendar now = Calendar.getInstance();
        now.setFirstDayOfWeek(Calendar.MONDAY);
        int n = 0;
        for (StandInServer.Order o : server.orders.values()) {
            if (o.driver != d || !TripCalls.reported(o)) {
                continue;
            }
            Calendar at = Calendar.getInstance();
            at.setFirstDayOfWeek(Calendar.MONDAY);
            at.setTimeInMillis(o.fields.optLong("order_time") * 1000);
            if (at.get(Calendar.YEAR) == now.get(Calendar.YEAR) && at.get(field) == now.get(field)) {
                n++;
            }
        }
        return n;
    }
}
