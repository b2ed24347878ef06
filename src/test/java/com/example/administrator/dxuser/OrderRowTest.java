/*
 * Checks the rows the order list adapter builds: which status panel and buttons each kind of order
 * shows, which screen the row and each button open, and what the confirm, cancel-refund, contact
 * and image dialogs do. Fixture orders come from allStates and refund and are served through
 * responder before launch. childRow builds a row straight from the adapter, click taps a view and
 * idles briefly, and assertStarted takes the next started screen and checks its id extra. Because
 * taking an intent removes it from the queue, tests that check further extras peek at it first.
 */
package com.example.administrator.dxuser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;

import com.example.administrator.dxuser.activitys.AppDrawbackActivity;
import com.example.administrator.dxuser.activitys.DeliveryLogisticsActivity;
import com.example.administrator.dxuser.activitys.FirmOrderActivity;
import com.example.administrator.dxuser.activitys.ModifyRlogisticsActivity;
import com.example.administrator.dxuser.activitys.OrderDetailsActivity;
import com.example.administrator.dxuser.activitys.PublicationEvaluationActivity;
import com.example.administrator.dxuser.activitys.RefundScheduleActivity;
import com.example.administrator.dxuser.activitys.ReturnLogisticsActivity;
import com.example.administrator.dxuser.activitys.TransactionDetailsActivity;
import com.example.administrator.dxuser.activitys.ViewEvaluationActivity;
import com.example.administrator.dxuser.views.CustomRoundAngleImageView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import cn.iwgang.countdownview.CountdownView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The order rows of SellerExpandableListAdapter and the panel each state shows. */
public class OrderRowTest extends AppHost {
    /**
     * Every status panel a row can show; the panel test expects exactly one of them visible, or
     * none.
     */
    private static final int[] PANELS = {R.id.ll_obligation, R.id.ll_Tobeshipped_applyRefund, R.id.ll_unprocessedOrder,
            R.id.ll_transaction, R.id.ll_transaction_two, R.id.ll_drawback, R.id.ll_drawback_two, R.id.ll_drawback_there,
            R.id.ll_drawback_four, R.id.ll_drawback_five, R.id.ll_drawback_six};

    /** One order of each state: status, cas_status, address, express number, return number. */
    private static JSONObject[] allStates() {
        // Fifteen orders, ids 11 to 25, in the order the panel table follows, so group g is id
        // 11+g; group 7, for example, is id 18 with status 5, cas_status 3, an address and express
        // number SF18.
        return new JSONObject[]{
                with(order("11", 1), "co_last_time", 1800), order("12", 2), order("13", 3),
                with(order("14", 4), "co_evaluate", 1), with(order("15", 4), "co_evaluate", 2),
                refund("16", 5, "1", "", "SF16"), refund("17", 5, "2", "", ""), refund("18", 5, "3", "addr", "SF18"),
                refund("19", 6, "3", "", ""), with(refund("20", 5, "4", "addr", "SF20"), "cas_return_expno", "YT20"),
                refund("21", 6, "5", "", "SF21"), refund("22", 5, "6", "addr", "SF22"), refund("23", 6, "8", "", ""),
                refund("24", 6, "9", "addr", ""), order("25", 7)};
    }

    /**
     * Builds a refund order from order(id, status) with cas_status, co_cons_address and
     * co_send_expno set; the tests use an empty string for no address or no express number.
     */
    private static JSONObject refund(String id, int status, String cas, String address, String expno) {
        return with(with(with(order(id, status), "cas_status", cas), "co_cons_address", address), "co_send_expno", expno);
    }

    /** The row the adapter makes for group g of the tab's list. */
    private View childRow(int tab, int g) {
        ExpandableListView list = list(tab);
        // Child 0 of group g, built with null as the view to reuse.
        return list.getExpandableListAdapter().getChildView(g, 0, false, null, list);
    }

    private void click(View row, int id) {
        row.findViewById(id).performClick();
        // Idles 10 ms after the tap so that what it posts can run before the checks.
        idle(10);
    }

    private void assertStarted(Class<?> screen, String id) {
        // getNextStartedActivity removes the intent it returns, so each call sees the next screen
        // started.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        assertEquals(id, intent.getStringExtra("id"));
    }

    /** Panels by state: status and cas_status choose the panel, address and express number its buttons. */
    @Test
    public void panelFollowsStatusCasStatusAddressAndExpressNumber() {
        // Total 15 matches the fifteen orders, all shown on tab 0.
        responder = form -> listAnswer(15, allStates());
        launch();

        // Per group: the one visible panel, buttons that must show and buttons that must be
        // hidden. Groups 7 and 8 share ll_drawback_four, but with no address and no express number
        // group 8 hides all three buttons; group 13 has an address but no express number, so only
        // return logistics shows. The 0 for status 7 matches no panel id, so every panel must be
        // gone.
        Object[][] expected = {
                {R.id.ll_obligation, new int[]{}, new int[]{}},
                {R.id.ll_Tobeshipped_applyRefund, new int[]{}, new int[]{}},
                {R.id.ll_unprocessedOrder, new int[]{}, new int[]{}},
                {R.id.ll_transaction, new int[]{}, new int[]{}},
                {R.id.ll_transaction_two, new int[]{}, new int[]{}},
                {R.id.ll_drawback_two, new int[]{R.id.btn_drawback_viewLogistics_two}, new int[]{}},
                {R.id.ll_drawback_there, new int[]{}, new int[]{R.id.btn_drawback_viewLogistics_there}},
                {R.id.ll_drawback_four, new int[]{R.id.btn_drawback_returnLogistics, R.id.btn_drawback_viewLogistics_four},
                        new int[]{R.id.btn_drawback_cancellRefund_four}},
                {R.id.ll_drawback_four, new int[]{}, new int[]{R.id.btn_drawback_returnLogistics,
                        R.id.btn_drawback_viewLogistics_four, R.id.btn_drawback_cancellRefund_four}},
                {R.id.ll_drawback_five, new int[]{R.id.btn_drawback_returnLogistics_five, R.id.btn_drawback_viewLogistics_five},
                        new int[]{}},
                {R.id.ll_drawback, new int[]{R.id.btn_drawback_viewLogistics}, new int[]{}},
                {R.id.ll_drawback_six, new int[]{R.id.btn_drawback_returnLogistics_six, R.id.btn_drawback_viewLogistics_six},
                        new int[]{}},
                {R.id.ll_drawback_six, new int[]{}, new int[]{R.id.btn_drawback_returnLogistics_six,
                        R.id.btn_drawback_viewLogistics_six}},
                {R.id.ll_drawback_five, new int[]{R.id.btn_drawback_returnLogistics_five},
                        new int[]{R.id.btn_drawback_viewLogistics_five}},
                {0, new int[]{}, new int[]{}},
        };
        for (int g = 0; g < expected.length; g++) {
            View row = childRow(0, g);
            for (int panel : PANELS) {
                // Each panel is checked both ways, so an extra visible panel fails as well as a
                // missing one.
                assertEquals("order " + g, panel == (int) expected[g][0] ? View.VISIBLE : View.GONE,
                        row.findViewById(panel).getVisibility());
            }
            for (int shown : (int[]) expected[g][1]) {
                assertEquals("order " + g, View.VISIBLE, row.findViewById(shown).getVisibility());
            }
            for (int hidden : (int[]) expected[g][2]) {
                assertEquals("order " + g, View.GONE, row.findViewById(hidden).getVisibility());
            }
        }
    }

    /** The row and every visible button that opens a screen open it for that order. */
    @Test
    public void rowAndActionButtonsOpenTheirScreensForTheOrder() throws Exception {
        JSONObject[] orders = allStates();
        // Each answer gets freshly built orders; orders is a separate set kept for reading each id
        // and return number.
        responder = form -> listAnswer(orders.length, allStates());
        launch();

        // Holds every button text tapped, plus for 寄回物流 whether a return number existed, so the
        // final check shows every branch was reached.
        Set<String> seen = new HashSet<>();
        for (int g = 0; g < orders.length; g++) {
            String id = orders[g].getString("id");
            View row = childRow(0, g);
            // The row body opens OrderDetailsActivity with the order id and intent extra 1.
            click(row, R.id.ll_orderDetail);
            Intent detail = shadowOf(activity).getNextStartedActivity();
            assertEquals(OrderDetailsActivity.class.getName(), detail.getComponent().getClassName());
            assertEquals(id, detail.getStringExtra("id"));
            assertEquals(1, detail.getIntExtra("intent", 0));
            // Only buttons inside visible panels are tapped.
            for (Button button : visibleButtons(row)) {
                String word = button.getText().toString();
                button.performClick();
                idle(10);
                seen.add(word);
                switch (word) {
                    case "付款":
                        assertStarted(FirmOrderActivity.class, id);
                        break;
                    case "申请退款":
                    case "修改申请":
                        assertStarted(AppDrawbackActivity.class, id);
                        break;
                    case "查看物流":
                        assertStarted(DeliveryLogisticsActivity.class, id);
                        break;
                    case "查看进度":
                        assertStarted(RefundScheduleActivity.class, id);
                        break;
                    case "查看评价":
                        assertStarted(ViewEvaluationActivity.class, id);
                        break;
                    case "评价":
                        // Peeked first because assertStarted takes the intent off the queue and
                        // goods_id, expected as g followed by the order id, is still needed.
                        Intent evaluate = shadowOf(activity).peekNextStartedActivity();
                        assertStarted(PublicationEvaluationActivity.class, id);
                        assertEquals("g" + id, evaluate.getStringExtra("goods_id"));
                        break;
                    case "寄回物流":
                        // A non-empty cas_return_expno, such as order 20's YT20, must open
                        // ReturnLogisticsActivity with type 0; an empty one
                        // ModifyRlogisticsActivity with type 1.
                        boolean hasReturnNo = !orders[g].getString("cas_return_expno").isEmpty();
                        Intent back = shadowOf(activity).peekNextStartedActivity();
                        assertStarted(hasReturnNo ? ReturnLogisticsActivity.class : ModifyRlogisticsActivity.class, id);
                        assertEquals(hasReturnNo ? 0 : 1, back.getIntExtra("type", 0));
                        seen.add(word + hasReturnNo);
                        break;
                    default: // the dialog buttons, tested below
                        // A dialog button opens no screen; dismissing keeps the next tap's dialog
                        // the latest one.
                        ShadowDialog.getLatestDialog().dismiss();
                        assertNull(shadowOf(activity).getNextStartedActivity());
                }
            }
        }
        // Each label must have come up at least once, and the return-logistics button with and
        // without a return number.
        assertTrue(seen.containsAll(Arrays.asList("付款", "申请退款", "修改申请", "查看物流", "查看进度", "查看评价", "评价",
                "寄回物流true", "寄回物流false")));
    }

    /**
     * Depth-first collection that skips any view not VISIBLE together with its children, so
     * buttons inside a gone panel are never returned.
     */
    private static List<Button> visibleButtons(View view) {
        List<Button> out = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) {
            return out;
        }
        if (view instanceof Button) {
            out.add((Button) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(visibleButtons(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }

    /** An unpaid order counts down co_last_time seconds; at zero the All and Obligation lists reload page 1. */
    @Test
    public void unpaidCountdownEndReloadsAllAndObligation() {
        // Page 1 answers an unpaid order counting down 2 s, later pages order 12; total 2 leaves
        // room for one load-more.
        responder = form -> form.get("page_size").equals("1") ? listAnswer(2, with(order("11", 1), "co_last_time", 2))
                : listAnswer(2, order("12", 2));
        launch();

        // Started at 2 s, or 2000 ms, with some time already passed, so the remaining time lies
        // above 1000 and at most 2000.
        long left = ((CountdownView) rows(0).get(0).findViewById(R.id.tv_shenyuTime)).getRemainTime();
        assertTrue(left > 1000 && left <= 2000);
        for (int tab = 0; tab < 2; tab++) { // a load-more first: the reload still asks for page 1
            // Pulls up on the All and Obligation tabs so each holds two rows and has moved on to
            // page 2.
            drag(page(tab).findViewById(R.id.refreshLayout), 500, 350);
        }
        idle(1000);
        await(() -> rows(0).size() == 2 && rows(1).size() == 2);
        // 2.5 s runs past the 2 s countdown.
        idle(2500);
        // Six first loads and two load-mores make eight requests, so forms from index 8 on are the
        // reloads the countdown caused.
        await(() -> received.size() >= 10);
        List<String> reloaded = new ArrayList<>();
        for (Map<String, String> form : received.subList(8, received.size())) {
            reloaded.add(form.get("status"));
            assertEquals("1", form.get("page_size"));
        }
        reloaded.sort(null);
        // After sorting, the first two reloads are statuses 0 and 1, and no other tab reloaded;
        // more may come, as both tabs show the counting order.
        assertEquals(Arrays.asList("0", "1"), reloaded.subList(0, 2));
        assertFalse(reloaded.contains("2") || reloaded.contains("3") || reloaded.contains("4") || reloaded.contains("5"));
    }

    /** Confirm order asks first, posts confirm_receipt, and answers each outcome. */
    @Test
    public void confirmOrderPostsAndHandlesEachAnswer() {
        // Answers for the confirm posts in turn: 400, 403, a null answer expected to end as
        // 确认收货失败, then 200.
        Deque<String> answers = new LinkedList<>(Arrays.asList(answer(400, "不能确认"), answer(403, "请登录"), null,
                answer(200, "确认收货成功")));
        // The path entry tells list requests from confirm posts, which take the next queued
        // answer.
        responder = form -> form.get("path").endsWith("orderList") ? listAnswer(1, order("13", 3)) : answers.poll();
        launch();
        View row = rows(0).get(0);

        String[] toasts = {"不能确认", "请登录", "确认收货失败", "确认收货成功"};
        for (int i = 0; i < toasts.length; i++) {
            int shown = ShadowToast.shownToastCount();
            // Each tap opens the confirm dialog first; only tv_sure posts.
            click(row, R.id.btn_unprocessedOrder_confirm);
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertEquals("确定订单无误", text(dialog.getWindow().getDecorView(), R.id.tv_hint));
            dialog.findViewById(R.id.tv_sure).performClick();
            // The answer comes later than the tap, so wait for a new toast before reading it.
            await(() -> ShadowToast.shownToastCount() > shown);
            assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
            // The 403 also opens the sign-out dialog besides the toast.
            if (i == 1) {
                assertEquals("登录已失效，请重新登录",
                        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
            }
            // Only the 200 answer may open a screen.
            if (i < 3) {
                assertNull(shadowOf(activity).getNextStartedActivity());
            }
        }
        // Peeked so goods_id can still be read after assertStarted takes the intent:
        // TransactionDetailsActivity for order 13 with goods_id g13.
        Intent details = shadowOf(activity).peekNextStartedActivity();
        assertStarted(TransactionDetailsActivity.class, "13");
        assertEquals("g13", details.getStringExtra("goods_id"));
        // The fourth confirm post, the one answered 200, carries the user token and the order id.
        Map<String, String> form = requests("/api/order/confirm_receipt").get(3);
        assertEquals(USER, form.get("token"));
        assertEquals("13", form.get("id"));
    }

    /** Cancel refund asks first, posts orderRefund status 7, and removes the row on 200. */
    @Test
    public void cancelRefundPostsAndRemovesTheRowOn200() {
        Deque<String> answers = new LinkedList<>(Arrays.asList(answer(404, "订单不存在"), answer(403, "请登录"),
                answer(200, "已取消退款")));
        // The same refund order is answered on every tab; tab 5 is the one used.
        responder = form -> form.get("path").endsWith("orderList") ? listAnswer(1, refund("16", 5, "1", "", "")) : answers.poll();
        launch();
        View row = rows(5).get(0);

        click(row, R.id.btn_drawback_cancellRefund);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("确定要取消退款？", text(dialog.getWindow().getDecorView(), R.id.tv_hint));
        // tv_clean closes the dialog without posting: had it posted, it would have taken the 404
        // answer and the first toast below would read 请登录 instead.
        dialog.findViewById(R.id.tv_clean).performClick();
        assertFalse(dialog.isShowing());

        String[] toasts = {"订单不存在", "请登录", "已取消退款"};
        for (int i = 0; i < toasts.length; i++) {
            int shown = ShadowToast.shownToastCount();
            click(row, R.id.btn_drawback_cancellRefund);
            ShadowDialog.getLatestDialog().findViewById(R.id.tv_sure).performClick();
            await(() -> ShadowToast.shownToastCount() > shown);
            assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
            // The row stays after 404 and 403 and is removed on 200, leaving tab 5 with no group
            // and its no-data view shown.
            assertEquals(i < 2 ? 1 : 0, list(5).getExpandableListAdapter().getGroupCount());
            if (i == 1) {
                assertEquals("登录已失效，请重新登录",
                        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
            }
        }
        assertEquals(View.VISIBLE, page(5).findViewById(R.id.ll_noData).getVisibility());
        // The third orderRefund post, the one answered 200, sends status 7, the order id and the
        // token.
        Map<String, String> form = requests("/api/order/orderRefund").get(2);
        assertEquals("7", form.get("status"));
        assertEquals("16", form.get("id"));
        assertEquals(USER, form.get("token"));
    }

    /** Contact service shows the number; 呼叫 opens the dialer. */
    @Test
    public void contactServiceDialsTheNumber() {
        // cas_status 4 with an address is the state whose row carries the contact-service button
        // tapped below.
        responder = form -> listAnswer(1, refund("20", 5, "4", "addr", ""));
        launch();

        click(rows(0).get(0), R.id.btn_drawback_contactService);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog's hint shows the service number and its confirm label reads 呼叫; confirming
        // starts ACTION_DIAL with that number as a tel: URI.
        assertEquals("13800000000", text(dialog.getWindow().getDecorView(), R.id.tv_hint));
        assertEquals("呼叫", text(dialog.getWindow().getDecorView(), R.id.tv_sure));
        dialog.findViewById(R.id.tv_sure).performClick();
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13800000000", dial.getDataString());
    }

    /** Tapping the goods image shows it in a dialog that its close icon dismisses. */
    @Test
    public void goodsImageOpensADialogThatCloses() {
        responder = form -> listAnswer(1, order("12", 2));
        launch();

        // The goods image opens a dialog holding a CustomRoundAngleImageView; the iv_exit icon in
        // it dismisses the dialog.
        click(rows(0).get(0), R.id.iv_Goods_image);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(dialog.findViewById(R.id.iv_goodImage) instanceof CustomRoundAngleImageView);
        dialog.findViewById(R.id.iv_exit).performClick();
        assertFalse(dialog.isShowing());
    }
}
