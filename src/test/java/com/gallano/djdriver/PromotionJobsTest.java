/*
 * Robolectric tests that log a seeded driver in through AccountRun, open a promotion screen and
 * check it against what the server from AppRun.server() was given: config entries on the driver,
 * figures on server.info, or seeded orders. QR screens are checked by decoding the image view's
 * bitmap with ZXing in decode(). Shares are checked through the clipboard, the SMS intent started,
 * or the requests WXAPIFactory recorded. Several tests wait for the hub's tg call with the
 * driver's token and then half a second more before tapping, so the hub's data has arrived.
 */
package com.gallano.djdriver;

import static com.gallano.djdriver.AppRun.click;
import static com.gallano.djdriver.AppRun.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallano.djdriver.cui.FragAct;
import com.gallano.djdriver.cui.Main4Act;
import com.gallano.djdriver.cui.WebViewCAct;
import com.gallano.djdriver.hongbao.DaiJiaoAct;
import com.gallano.djdriver.hongbao.EWMAct;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import android.content.Intent;
import android.database.MatrixCursor;
import android.provider.ContactsContract;
import android.view.View;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import example.server.StandInServer;

/** Promotion jobs (G) from the start: login, then the promotion hub. */
@RunWith(RobolectricTestRunner.class)
public class PromotionJobsTest {

    /**
     * One server for the class; each test adds a driver with its own phone number, so the calls
     * can be told apart by token.
     */
    private final StandInServer server = AppRun.server();

    /**
     * Copies the bitmap into an int array, one ARGB value per pixel row by row, and hands it to
     * ZXing's QR reader; the cast fails unless the view holds a BitmapDrawable, which is why
     * callers wait for one, and the reader throws when it finds no code.
     */
    static String decode(ImageView view) throws Exception {
        Drawable drawable = view.getDrawable();
        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        RGBLuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
    }

    /** The recruit QR of the hub holds the driver's invite link from the server, with the work number; 保存 saves it. */
    @Test
    public void inviteQrCode() throws Exception {
        StandInServer.Driver d = server.addDriver("13800131301", "123456", "何师傅");
        // Set before login so the config the app loads carries it.
        d.config.put("help_timeout_mins", 30);
        Main4Act main = AccountRun.login(d);
        AccountRun.tab(main, R.id.tab_more);
        click(main, R.id.income_records);
        FragAct hub = next(FragAct.class);
        // The hub asks the server for tg with the driver's token; waiting for that call and 500 ms
        // more lets its reply reach the screen before the next tap.
        AppRun.waitUntil(() -> server.calls("tg").stream().anyMatch(c -> d.token.equals(c.params.get("uid"))), 10000);
        AppRun.waitUntil(() -> false, 500);

        click(hub, R.id.tvInviteWxt);
        EWMAct qr = next(EWMAct.class);
        ImageView code = (ImageView) qr.findViewById(R.id.ewm);
        // The QR image arrives after the screen opens, so the test polls for a BitmapDrawable
        // before decoding.
        assertTrue(AppRun.waitUntil(() -> code.getDrawable() instanceof BitmapDrawable, 10000));
        assertEquals("https://m.service.example/mx/partner/index.php?partner_id=" + d.id, decode(code));
        String screen = AppRun.screen(qr);
        assertTrue(screen, screen.contains("为报单保护时间"));
        assertEquals("何师傅", ((TextView) qr.findViewById(R.id.name)).getText().toString());
        // The work number is filled later than the name, so it too is polled.
        assertTrue(AppRun.waitUntil(() -> ("工号: " + d.id).equals(
                ((TextView) qr.findViewById(R.id.driverId)).getText().toString()), 10000));
        click(qr, R.id.btnPrice);
        assertEquals("已保存到相册", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    /**
     * The hub shows the rewards the server gives and the figures of the orders the promotion
     * brought (this month's and all); 链接分享 opens the invite board, whose copy button copies the link.
     */
    @Test
    public void promotionRewardsAndLinkShare() throws Exception {
        StandInServer.Driver d = server.addDriver("13800131306", "123456", "严师傅");
        // The reward line is expected to combine these: inviteReward 20 and orderReward 3 in yuan,
        // pushScore 5 in points.
        server.info.inviteReward = 20;
        server.info.pushScore = 5;
        server.info.orderReward = 3;
        long now = System.currentTimeMillis() / 1000;
        // One order now and one 366 days back, both BAO and is_youtui for this driver: both count
        // in the all-time total (2), only the first in this month's (1).
        for (long time : new long[] {now, now - 366 * 86400L}) {
            StandInServer.Order o = server.addOrder();
            o.driver = d;
            o.fields.put("status", "BAO").put("is_youtui", 1).put("order_time", time);
        }
        Main4Act main = AccountRun.login(d);
        AccountRun.tab(main, R.id.tab_more);
        click(main, R.id.income_records);
        FragAct hub = next(FragAct.class);
        TextView reward = (TextView) hub.findViewById(R.id.tv_reward);
        assertTrue(AppRun.waitUntil(() -> reward.getText().toString().equals("新客户奖励20元，单单奖3元+5个积点（若下单优推给您）"), 10000));
        // Five matches pushScore 5 with one such order this month.
        assertEquals("5", ((TextView) hub.findViewById(R.id.tv_month_youtui_score)).getText().toString());
        assertEquals("1", ((TextView) hub.findViewById(R.id.tv_month_daijiao_num)).getText().toString());
        assertEquals("2", ((TextView) hub.findViewById(R.id.tv_daijiao_num)).getText().toString());

        click(hub, R.id.tvLinkShare);
        // Picks the copy entry on the share board the tap opened; the clipboard then holds the
        // driver's invite line with the link on the next line.
        com.umeng.socialize.ShareAction.chooseButtonOnBoard("copy_name_key");
        android.content.ClipboardManager clip = (android.content.ClipboardManager) hub.getSystemService(android.content.Context.CLIPBOARD_SERVICE);
        assertEquals("严师傅邀请您加入\nhttps://m.service.example/mx/partner/index.php?partner_id=" + d.id,
                clip.getPrimaryClip().getItemAt(0).getText().toString());
    }

    /** Points exchange on the Station tab opens its web page, signed with the driver's uid. */
    @Test
    public void pointsExchange() {
        StandInServer.Driver d = server.addDriver("13800131302", "123456", "吕师傅");
        Main4Act main = AccountRun.login(d);
        AccountRun.tab(main, R.id.tab_station);
        click(main, R.id.jifen_all);
        WebViewCAct web = next(WebViewCAct.class);
        assertTrue(AppRun.screen(web).contains("优推兑换"));
        // The web view's last loaded URL is checked with startsWith, since more query parameters
        // may follow the uid.
        String url = org.robolectric.Shadows.shadowOf((android.webkit.WebView) web.findViewById(R.id.mWebView)).getLastLoadedUrl();
        assertTrue(url, url.startsWith("https://m.service.example/mx/jidian/index2.php?uid=" + d.token));
    }

    /** The call-for-customer poster's QR holds the 代叫 page the server gave for the driver, with the scan reward. */
    @Test
    public void callForCustomerPoster() throws Exception {
        StandInServer.Driver d = server.addDriver("13800131303", "123456", "施师傅");
        String page = "https://m.service.example/m/daijiao.php?partner_id=" + d.id;
        // The page goes into the driver's config before login, and the poster's QR must encode
        // exactly that string.
        d.config.put("daijiao_url", page);
        server.info.scanReward = 8;
        Main4Act main = AccountRun.login(d);
        AccountRun.tab(main, R.id.tab_more);
        click(main, R.id.income_records);
        FragAct hub = next(FragAct.class);
        AppRun.waitUntil(() -> server.calls("tg").stream().anyMatch(c -> d.token.equals(c.params.get("uid"))), 10000);
        AppRun.waitUntil(() -> false, 500);
        click(hub, R.id.layout_daijiao);
        DaiJiaoAct poster = next(DaiJiaoAct.class);
        ImageView code = (ImageView) poster.findViewById(R.id.side_iv_avatar);
        assertTrue(AppRun.waitUntil(() -> code.getDrawable() instanceof BitmapDrawable, 10000));
        assertEquals(page, decode(code));
        assertTrue(AppRun.screen(poster).contains("施师傅"));
        // The scanReward of 8 set above must appear in the poster's text.
        assertTrue(AppRun.screen(poster).contains("扫码派单立返 8 元到微信账户"));
    }

    /** The phone's contacts: two people with a number each. */
    public static class Contacts extends android.content.ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public android.database.Cursor query(android.net.Uri uri, String[] projection, String selection,
                String[] args, String sort) {
            // Returns the same two rows whatever is asked; values go in by position, so the
            // projection must have exactly three columns, for name, number and a romanised name in
            // that order, or addRow throws.
            MatrixCursor people = new MatrixCursor(projection);
            people.addRow(new Object[] {"老张", "13900001111", "lao zhang"});
            people.addRow(new Object[] {"小李", "13900002222", "xiao li"});
            return people;
        }

        @Override
        public String getType(android.net.Uri uri) {
            return null;
        }

        @Override
        public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues values) {
            return null;
        }

        @Override
        public int delete(android.net.Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(android.net.Uri uri, android.content.ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * The invite page lists the phone's contacts; all picked, it counts the reward the server
     * gives a friend and opens the SMS composer to them with the server's invitation text.
     */
    @Test
    public void inviteFriendsBySms() {
        StandInServer.Driver d = server.addDriver("13800131304", "123456", "孔师傅");
        server.info.inviteReward = 20;
        // The contacts provider is registered under ContactsContract.AUTHORITY before login, so
        // the invite page can read it.
        org.robolectric.Robolectric.buildContentProvider(Contacts.class).create(ContactsContract.AUTHORITY);
        Main4Act main = AccountRun.login(d);
        AccountRun.tab(main, R.id.tab_more);
        click(main, R.id.income_records);
        FragAct hub = next(FragAct.class);
        AppRun.waitUntil(() -> server.calls("tg").stream().anyMatch(c -> d.token.equals(c.params.get("uid"))), 10000);
        AppRun.waitUntil(() -> false, 500);

        click(hub, R.id.layout_invite);
        assertTrue(AppRun.waitUntil(() -> AppRun.screen(hub).contains("13900002222"), 10000));
        click(hub, R.id.select_all_button);
        // Two picked contacts at inviteReward 20 each give 40.
        assertTrue(AppRun.waitUntil(() -> AppRun.screen(hub).contains("可得奖励40元"), 10000));
        assertTrue(AppRun.screen(hub).contains("共计2人"));
        // The invitation text is fetched with today's date by the local clock, as yyyyMMdd, for
        // textid.
        String today = new java.text.SimpleDateFormat("yyyyMMdd").format(new java.util.Date());
        assertTrue(server.calls("get_text").stream().anyMatch(c -> d.token.equals(c.params.get("uid"))
                && today.equals(c.params.get("textid"))));
        // Waiting for a second get_text call and half a second more lets that text land before
        // sending.
        AppRun.waitUntil(() -> server.calls("get_text").stream().filter(c -> d.token.equals(c.params.get("uid"))).count() == 2, 10000);
        AppRun.waitUntil(() -> false, 500);

        click(hub, R.id.send_button);
        Intent sms = AccountRun.started(i -> i.getData() != null && "smsto".equals(i.getData().getScheme()));
        assertEquals(Intent.ACTION_VIEW, sms.getAction());
        // Each recipient is followed by a semicolon, the last one included.
        assertEquals("smsto:13900001111;13900002222;", sms.getData().toString());
        assertEquals("孔师傅邀请您加入: https://m.service.example/mx/partner/index.php?partner_id=" + d.id,
                sms.getStringExtra("sms_body"));
    }

    /** With the merchant-visit mini program in the driver's config, More launches it through WeChat. */
    @Test
    public void merchantVisitMiniProgram() throws Exception {
        StandInServer.Driver d = server.addDriver("13800131305", "123456", "曹师傅");
        d.config.put("shangjia_baifang", new org.json.JSONObject().put("appid", "wx" + d.id)
                .put("pagepath", "pages/visit/index?partner_id=" + d.id).put("productid", "gh_visit" + d.id));
        Main4Act main = AccountRun.login(d);
        AccountRun.tab(main, R.id.tab_more);
        View entry = main.findViewById(R.id.mini_program_view);
        assertTrue(AppRun.waitUntil(() -> entry.getVisibility() == View.VISIBLE, 10000));
        click(main, R.id.mini_program_view);
        // WXAPIFactory.requests gives what was sent under the appid from the config; exactly one
        // means the tap launched once.
        List<BaseReq> sent = WXAPIFactory.requests("wx" + d.id);
        assertEquals(1, sent.size());
        WXLaunchMiniProgram.Req req = (WXLaunchMiniProgram.Req) sent.get(0);
        assertEquals("gh_visit" + d.id, req.userName);
        assertEquals("pages/visit/index?partner_id=" + d.id, req.path);
        assertEquals(WXLaunchMiniProgram.Req.MINIPROGRAM_TYPE_RELEASE, req.miniprogramType);
    }
}
