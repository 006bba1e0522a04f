/*
 * Robolectric tests of the red packet screens: opening a received packet, sending one, received
 * and sent records with totals, who opened a sent packet, the pay-result broadcast, and every list
 * with the server down. Packets are created and opened through api as the walker or the friend,
 * all at the same point AT, so each screen under test finds the server state already in place.
 * Helpers wait for list rows to be laid out, and for HttpClient log lines to count failed
 * requests.
 */
package com.dorroto.quanminyuebu;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dorroto.quanminyuebu.BroadcastReceiver.WeChatPayReceiver;
import com.dorroto.quanminyuebu.activitys.FaHongBaoActivity;
import com.dorroto.quanminyuebu.activitys.HongBaoRecordActivity;
import com.dorroto.quanminyuebu.activitys.KaiHongBaoActivity;
import com.dorroto.quanminyuebu.activitys.LingQuXiangQingActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PacketsTest extends AppTestBase {
    private static final String FRIEND = "token_friend";
    /**
     * x is the longitude and y the latitude, as packetAt in MainScreenTest also passes them.
     */
    private static final String AT = "&x=116.4&y=39.9";

    /** The user with token leaves a packet at AT. */
    private static void send(String token, String title, String money, int num) throws Exception {
        // The server answers 发送成功 in msg for an accepted packet.
        assertEquals("发送成功", api("hongbao/hongbao_add", "token=" + token + "&title=" + title + "&money=" + money
                + "&num=" + num + AT + "&address=a").getString("msg"));
    }

    /** The user walks to AT, gets a share of each packet there, and opens the one at index, if any. */
    private static JSONArray walkTo(String token, int index) throws Exception {
        // num=0 sends no steps; an index of -1 opens nothing, any other index opens that entry of
        // the nearby list by its hid.
        JSONArray near = api("yuebu/bushu", "token=" + token + AT + "&num=0").getJSONArray("result");
        if (index >= 0) {
            api("hongbao/open_hongbao", "token=" + token + "&hongbao_id=" + near.getJSONObject(index).getInt("hid"));
        }
        return near;
    }

    private static String titles(String type) throws Exception {
        // In the first test, type 2 lists the opened 早安 and type 1 the unopened 晚安.
        JSONArray a = api("hongbao/shou_hongbao", "token=" + WALKER + "&type=" + type)
                .getJSONObject("result").getJSONArray("data");
        String s = "";
        // Titles joined by spaces in reply order.
        for (int i = 0; i < a.length(); i++) s += a.getJSONObject(i).getString("title") + " ";
        return s.trim();
    }

    private static String text(View root, int... ids) {
        String s = "";
        for (int id : ids) s += ((TextView) root.findViewById(id)).getText() + " ";
        return s.trim();
    }

    /** The list once its rows are laid out. */
    private static ListView listed(Activity a, int id) {
        ListView list = a.findViewById(id);
        // Waits until an adapter is set and every row has a child view, so getChildAt works for
        // each row.
        waitUntil(() -> list.getAdapter() != null && list.getChildCount() == list.getCount());
        return list;
    }

    private static View sentRecords(HongBaoRecordActivity rec) {
        click(rec, R.id.btn_sended_record);
        View root = rec.getWindow().getDecorView();
        // The header text ends with 共发出 once the sent records have loaded.
        waitUntil(() -> text(root, R.id.name).endsWith("共发出"));
        return root;
    }

    @Test
    public void tappingTheFirstReceivedPacketOpensThatOne() throws Exception {
        loggedIn(WALKER);
        send(FRIEND, "早安", "2.00", 1);
        send(FRIEND, "晚安", "3.00", 1);
        // Index -1 opens nothing, so both packets appear on the receive list.
        walkTo(WALKER, -1);
        ListView list = listed(open(KaiHongBaoActivity.class), R.id.listview);
        assertEquals(2, list.getCount());
        // Row 0 is 早安, the first packet sent.
        shadowOf(list).performItemClick(0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("早安", text(dialog.getWindow().getDecorView(), R.id.style_red_page));
        tap(dialog.getWindow().getDecorView(), dialog.findViewById(R.id.red_page_button)); // through the word 开
        idleFor(5000); // the flip starts; its frames then advance the clock by its 1 s
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("恭喜您抢到2.00元", ShadowToast.getTextOfLatestToast());
        assertFalse(dialog.isShowing());
        // The opened packet leaves the list; one row remains.
        assertEquals(1, list.getCount());
        assertEquals("早安", titles("2"));
        assertEquals("晚安", titles("1"));
    }

    @Test
    public void sendingAPacketLeavesItWhereTheSenderStands() throws Exception {
        loggedIn(WALKER);
        // The sender stands at 116.4, 39.9, the same point as AT, so the friend later finds the
        // packet at juli 0.
        FaHongBaoActivity fa = open(FaHongBaoActivity.class, new Intent(app, FaHongBaoActivity.class)
                .putExtra("address", "天安门").putExtra("lon", 116.4).putExtra("lat", 39.9));
        ((EditText) fa.findViewById(R.id.et_title)).setText("加油");
        ((EditText) fa.findViewById(R.id.et_money)).setText("6.00");
        ((EditText) fa.findViewById(R.id.et_num)).setText("2");
        click(fa, R.id.btn_send);
        waitForToast("发送成功");
        JSONObject sent = api("hongbao/fasong_hongbao", "token=" + WALKER).getJSONObject("result");
        // num counts packets, not shares: one packet of two shares gives 1.
        assertEquals("6.00 1", sent.getString("total") + " " + sent.getInt("num"));
        JSONObject near = walkTo(FRIEND, -1).getJSONObject(0);
        assertEquals("加油 0", near.getString("title") + " " + near.getInt("juli"));
    }

    @Test
    public void recordsShowReceivedThenSentWithTotals() throws Exception {
        loggedIn(WALKER);
        send(FRIEND, "早安", "2.00", 1);
        send(WALKER, "加油", "6.00", 2);
        send(WALKER, "再见", "1.50", 1);
        // Index 0 opens the friend's 早安, so the walker has received one packet of 2.00.
        walkTo(WALKER, 0);
        HongBaoRecordActivity rec = open(HongBaoRecordActivity.class);
        ListView list = listed(rec, R.id.fragment_fhb_record_list);
        View root = rec.getWindow().getDecorView();
        assertTrue(text(root, R.id.name).endsWith("共收到"));
        assertEquals("2.00元 1个", text(root, R.id.allMoney, R.id.allNum));
        assertEquals("早安 2.00元", text(list.getChildAt(0), R.id.item_name, R.id.item_money));
        // Received totals and the single received row.
        list.getChildAt(0).performClick(); // a received row has no id: it opens nothing
        assertNull(nextStarted());
        root = sentRecords(rec);
        list = listed(rec, R.id.fragment_fhb_record_list);
        // Sent totals are 6.00 + 1.50 = 7.50 over 2 packets; rows are newest first, 再见 before 加油.
        assertEquals("7.50元 2个", text(root, R.id.allMoney, R.id.allNum));
        assertEquals("再见 加油", text(list.getChildAt(0), R.id.item_name) + " " + text(list.getChildAt(1), R.id.item_name));
    }

    @Test
    public void aSentRecordShowsWhoOpenedIt() throws Exception {
        loggedIn(WALKER);
        send(WALKER, "旧的", "1.00", 1);
        send(WALKER, "加油", "6.00", 2);
        // The friend opens index 1, 加油, the second packet sent; 旧的 stays unopened.
        walkTo(FRIEND, 1);
        HongBaoRecordActivity rec = open(HongBaoRecordActivity.class);
        sentRecords(rec);
        ListView list = listed(rec, R.id.fragment_fhb_record_list);
        // The newest sent packet is on top.
        assertEquals("加油", text(list.getChildAt(0), R.id.item_name));
        list.getChildAt(0).performClick();
        Intent next = nextStarted();
        assertEquals(LingQuXiangQingActivity.class.getName(), next.getComponent().getClassName());
        // The tapped row passes 加油's id, 2, to the details screen.
        assertEquals(2, next.getIntExtra("id", 0));
        ListView openers = listed(open(LingQuXiangQingActivity.class, next), R.id.lingquxiangqing_list);
        assertEquals(1, openers.getCount());
        // The friend is listed as 阿跑 with 3.00 of the 6.00.
        assertEquals("阿跑 3.00元", text(openers.getChildAt(0), R.id.item_name, R.id.item_money));
    }

    @Test
    public void payResultBroadcastOpensTheSendScreen() {
        // An explicit intent with another action reaches the receiver but starts nothing.
        app.sendBroadcast(new Intent("other").setComponent(new ComponentName(app, WeChatPayReceiver.class)));
        waitUntil(() -> true);
        assertNull(nextStarted());
        // ACTION_PAY_RESULT starts FaHongBaoActivity; started from a receiver it must carry
        // FLAG_ACTIVITY_NEW_TASK.
        app.sendBroadcast(new Intent(WeChatPayReceiver.ACTION_PAY_RESULT));
        waitUntil(() -> true);
        Intent next = nextStarted();
        assertEquals(FaHongBaoActivity.class.getName(), next.getComponent().getClassName());
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void withTheServerDownEveryListStaysEmpty() {
        loggedIn(WALKER);
        server.stop();
        KaiHongBaoActivity kai = open(KaiHongBaoActivity.class);
        HongBaoRecordActivity rec = open(HongBaoRecordActivity.class);
        LingQuXiangQingActivity lq = open(LingQuXiangQingActivity.class,
                new Intent(app, LingQuXiangQingActivity.class).putExtra("id", 1));
        // Three screens, three failed requests.
        failed(3);
        View root = rec.getWindow().getDecorView();
        assertEquals("", text(root, R.id.allMoney, R.id.allNum));
        ListView[] lists = {kai.findViewById(R.id.listview), rec.findViewById(R.id.fragment_fhb_record_list),
                lq.findViewById(R.id.lingquxiangqing_list)};
        // Switching to the sent records makes a fourth failing request.
        click(rec, R.id.btn_sended_record);
        failed(4);
        assertEquals("", text(root, R.id.allMoney, R.id.allNum));
        // With no reply no adapter is ever set.
        for (ListView list : lists) assertNull(list.getAdapter());
        assertNull(((ListView) rec.findViewById(R.id.fragment_fhb_record_list)).getAdapter());
    }

    /** Waits until n requests have failed and a little longer, so that their replies were handled. */
    private static void failed(int n) {
        int[] after = {0};
        // Once the HttpClient log count reaches n, the counter must pass 2, so the check fails on
        // three more rounds of idle and 50 ms sleep and succeeds on the fourth, letting posted
        // replies be handled.
        waitUntil(() -> ShadowLog.getLogsForTag("HttpClient").size() == n && after[0]++ > 2);
    }
}
