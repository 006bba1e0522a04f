/*
 * Robolectric tests of the withdrawal, balance, withdrawal record and walking group screens
 * against the API replacement. Each screen is opened after loggedIn, its request is awaited with
 * waitUntil, and the result is checked both on screen and by asking the server through api. The
 * withdrawal screen reads the balance from preferences rather than from the server, so
 * withdrawScreen stores it first.
 */
package com.dorroto.quanminyuebu;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dorroto.quanminyuebu.activitys.BalanceActivity;
import com.dorroto.quanminyuebu.activitys.ChnegYuanActivity;
import com.dorroto.quanminyuebu.activitys.TiXianActivity;
import com.dorroto.quanminyuebu.activitys.TiXianRecordActivity;
import com.dorroto.quanminyuebu.activitys.WhoYueBuActivity;
import com.dorroto.quanminyuebu.view.Contant;
import com.dorroto.quanminyuebu.view.ShaPreUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;

public class MoneyAndGroupsTest extends AppTestBase {
    /**
     * Shown when the stored balance is under 5, whatever amount is typed.
     */
    private static final String REFUSED = "对不起，您的余额未达到提现要求,余额超过5块即可提现";

    /** The user has logged in and MainActivity's profile load stored the balance. */
    private TiXianActivity withdrawScreen(String token, String money) {
        loggedIn(token);
        new ShaPreUtils(app, Contant.CONFIG_FILE_NAME).putString(Contant.Money, money);
        // Reset so that waitForToast and the refusal checks see only this screen's toasts.
        ShadowToast.reset();
        return open(TiXianActivity.class);
    }

    private static String balance(String token) throws Exception {
        return api("money/money_info", "token=" + token).getJSONObject("result").getString("money");
    }

    private static String row(ListView list, int position, int id) {
        // Builds the row view straight from the adapter, so the list need not be laid out.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    @Test
    public void withdrawATypedAmountThenAll() throws Exception {
        TiXianActivity screen = withdrawScreen(WALKER, "12.50");
        assertEquals("12.50", ((TextView) screen.findViewById(R.id.money)).getText().toString());
        ((EditText) screen.findViewById(R.id.et_TiXianMoney)).setText("2.50");
        // Withdraws the typed 2.50: 12.50 becomes 10.00 on the server.
        click(screen, R.id.btn_TiXian);
        waitForToast("提现成功");
        assertEquals("10.00", balance(WALKER));

        // A fresh screen with 10.00 stored; tv_AllTiXian withdraws the whole stored balance,
        // leaving 0.00.
        click(withdrawScreen(WALKER, "10.00"), R.id.tv_AllTiXian);
        waitForToast("提现成功");
        assertEquals("0.00", balance(WALKER));
    }

    @Test
    public void onlyABalanceOfAtLeastFiveCanBeWithdrawn() throws Exception {
        TiXianActivity poor = withdrawScreen("token_poor", "4.00");
        // The refusal toast is checked without waiting, so it is shown at once, before any server
        // reply.
        click(poor, R.id.tv_AllTiXian);
        assertEquals(REFUSED, ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        ((EditText) poor.findViewById(R.id.et_TiXianMoney)).setText("1");
        click(poor, R.id.btn_TiXian);
        assertEquals(REFUSED, ShadowToast.getTextOfLatestToast());

        // Exactly 5.00 is enough: the walker's server balance of 12.50 drops by the stored 5.00 to
        // 7.50.
        click(withdrawScreen(WALKER, "5.00"), R.id.tv_AllTiXian);
        waitForToast("提现成功");
        assertEquals("7.50", balance(WALKER));
        // The refused attempts left the poor user's balance at 4.00.
        assertEquals("4.00", balance("token_poor"));
    }

    @Test
    public void walkingGroupsAndTheirMembers() {
        loggedIn(WALKER);
        ListView groups = open(WhoYueBuActivity.class).findViewById(R.id.yuebu_list);
        waitUntil(() -> groups.getCount() > 0);
        assertEquals(1, groups.getCount());
        assertEquals("晨跑团", row(groups, 0, android.R.id.text1));
        // Tapping row 0 starts ChnegYuanActivity with the group's id 1, which is then opened to
        // list its members.
        groups.performItemClick(null, 0, 0);
        Intent next = nextStarted();
        assertEquals(ChnegYuanActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("id", 0));

        ListView members = open(ChnegYuanActivity.class, next).findViewById(R.id.list);
        waitUntil(() -> members.getCount() > 0);
        assertEquals(2, members.getCount());
        assertEquals("小步", row(members, 0, R.id.item_name));
        assertEquals("阿跑", row(members, 1, R.id.item_name));
    }

    @Test
    public void withdrawalRecordsNewestFirst() throws Exception {
        // Two withdrawals made directly on the server, 1.00 then 2.50; the list shows the later
        // one first.
        api("money/carry_money", "token=" + WALKER + "&money=1.00");
        api("money/carry_money", "token=" + WALKER + "&money=2.50");
        loggedIn(WALKER);
        ListView records = open(TiXianRecordActivity.class).findViewById(R.id.tixian_record_list);
        waitUntil(() -> records.getCount() > 0);
        assertEquals(2, records.getCount());
        assertEquals("2.50元", row(records, 0, android.R.id.text1));
        assertEquals("1.00元", row(records, 1, android.R.id.text1));
    }

    @Test
    public void balanceShowsTheServersMoney() throws Exception {
        loggedIn(WALKER);
        TextView shown = open(BalanceActivity.class).findViewById(R.id.tv_balance);
        waitUntil(() -> "12.50元".equals(shown.getText().toString()));
        // Each opening of the screen asks the server again, so the second shows 12.50 minus 2.50.
        api("money/carry_money", "token=" + WALKER + "&money=2.50");
        TextView again = open(BalanceActivity.class).findViewById(R.id.tv_balance);
        waitUntil(() -> "10.00元".equals(again.getText().toString()));
    }

    @Test
    public void aFailedReplyLeavesTheListsEmpty() {
        loggedIn(WALKER);
        server.stop();
        // Threads alive before the screens open, so only their request threads are awaited.
        Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
        ListView groups = open(WhoYueBuActivity.class).findViewById(R.id.yuebu_list);
        ListView records = open(TiXianRecordActivity.class).findViewById(R.id.tixian_record_list);
        ListView members = open(ChnegYuanActivity.class, new Intent(app, ChnegYuanActivity.class)
                .putExtra("id", 1)).findViewById(R.id.list);
        // every request thread has ended and its reply has reached the screen
        waitUntil(() -> Thread.getAllStackTraces().keySet().stream()
                .noneMatch(t -> !before.contains(t) && t.getName().startsWith("Thread-")));
        // A condition that is always true still idles the looper once before returning.
        waitUntil(() -> true);
        assertEquals(0, groups.getCount());
        assertEquals(0, records.getCount());
        assertEquals(0, members.getCount());
    }
}
