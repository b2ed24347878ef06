/*
 * Drives the six order tabs through the scripted server and checks, tab by tab, the form each list
 * request posts, how groups and rows are drawn, the no-data view, pull-down reload and pull-up
 * paging with their timing, and the handling of a 403, an HTTP failure, a dropped connection and
 * malformed orders. Each test sets responder before launch, which loads every tab once, then drags
 * a tab's refresh layout and advances time with idle. Results are read from received, the posted
 * forms in order, and from each page's views.
 */
package com.example.administrator.dxuser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ExpandableListView;

import com.example.administrator.dxuser.activitys.ModifyRlogisticsActivity;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.List;
import java.util.Map;
import java.util.stream.IntStream;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The six order lists, each tab checked, since each fragment has its own code. */
public class OrderListTest extends AppHost {

    /** The form each tab posts, and one group and row per order. */
    @Test
    public void eachTabPostsItsFormAndShowsOneGroupAndRowPerOrder() throws Exception {
        // Every tab gets the same single order, id 1 and status 3, which shows the
        // ll_unprocessedOrder panel.
        responder = form -> listAnswer(1, order("1", 3));
        launch();

        // Taken after launch, so each api_time must lie within a minute of it; this also requires
        // api_time in milliseconds, since a value in seconds would differ by far more than 60 000.
        long now = System.currentTimeMillis();
        for (Map<String, String> form : requests("/api/order/orderList")) {
            assertEquals(USER, form.get("token"));
            // page_size carries the page number asked for, here page 1 of the first load.
            assertEquals("1", form.get("page_size"));
            assertTrue(Math.abs(now - Long.parseLong(form.get("api_time"))) < 60_000);
            assertTrue(form.get("api_sign").matches("[0-9a-f]{32}"));
            assertTrue(!form.get("api_account").isEmpty());
            // The signature formula is checked on the status-0 request only: MD5 applied twice to
            // api_time followed by the two configured strings, as lowercase hex.
            if (form.get("status").equals("0")) {
                assertEquals(md5(md5(form.get("api_time") + "YOUR_API_KEY" + "YOUR_API_ACCOUNT")), form.get("api_sign"));
            }
        }
        for (int tab = 0; tab < 6; tab++) {
            ExpandableListView list = list(tab);
            assertEquals(1, list.getExpandableListAdapter().getGroupCount());
            // Child 0 of the list is the group header, which carries the order's time and status
            // text.
            assertEquals("2026-12-01 10:01", text(list.getChildAt(0), R.id.tv_add_time));
            assertEquals("状态3", text(list.getChildAt(0), R.id.tv_order_status));
            View row = rows(tab).get(0);
            assertEquals("G1商品1", text(row, R.id.tv_goods_name));
            // The expected total, ￥25.00, is twice the ￥12.50 price shown for this order, both
            // with two decimals.
            assertEquals("￥12.50", text(row, R.id.tv_point_price));
            assertEquals("合计: ￥25.00", text(row, R.id.tv_total));
            assertEquals(View.VISIBLE, row.findViewById(R.id.ll_unprocessedOrder).getVisibility());
        }
    }

    /** Total 0 hides the list and shows the no-data view. */
    @Test
    public void totalZeroShowsNoData() {
        responder = form -> listAnswer(0);
        launch();

        for (int tab = 0; tab < 6; tab++) {
            assertEquals(View.VISIBLE, page(tab).findViewById(R.id.ll_noData).getVisibility());
            assertEquals(View.GONE, page(tab).findViewById(R.id.refreshLayout).getVisibility());
        }
    }

    /** Pulling down past the head and letting go reloads page 1 a second later, after a load-more too. */
    @Test
    public void pullDownReloadsAfterOneSecondAndEndsTheRefresh() {
        // Every page answers one order, so a load-more adds a second row and a reload brings the
        // list back to one.
        responder = form -> listAnswer(1, order("1", 2));
        launch();

        for (int tab = 0; tab < 6; tab++) {
            View page = page(tab);
            int tabIndex = tab;
            // Dragging from y 500 up to 350 pulls up and loads page 2, leaving two rows; the later
            // reload must still ask for page 1.
            drag(page.findViewById(R.id.refreshLayout), 500, 350);
            idle(1000);
            await(() -> rows(tabIndex).size() == 2);
            idle(1100);
            int before = received.size();
            // A 140 px pull down, from y 10 to 150, goes past the head and shows 正在刷新... before
            // any request.
            drag(page.findViewById(R.id.refreshLayout), 10, 150);
            assertEquals("正在刷新...", text(page, R.id.state_tv));
            // No request at 900 ms but one by 1100 ms, which pins the reload delay at about one
            // second.
            idle(900);
            assertEquals(before, received.size());
            idle(200);
            await(() -> "刷新成功".equals(text(page, R.id.state_tv)));
            // The first form posted after the pull is the reload, for this tab's status and page
            // 1.
            Map<String, String> form = received.get(before);
            assertEquals(String.valueOf(tab), form.get("status"));
            assertEquals("1", form.get("page_size"));
            assertEquals(1, rows(tab).size());
            // A further 1.1 s after the refresh ends, the list is back at top 0, so the head is
            // hidden again.
            idle(1100);
            assertEquals(0, page.findViewById(R.id.content_view).getTop());
        }
    }

    /** Pulling down short of the head springs back without a reload. */
    @Test
    public void shortPullDownSpringsBack() {
        responder = form -> listAnswer(1, order("1", 2));
        launch();

        View page = page(0);
        // Only tab 0 is dragged, 30 px from y 10 to 40, too short to reach the head.
        drag(page.findViewById(R.id.refreshLayout), 10, 40);
        idle(1500);
        // Still only the six first-load requests, so the short pull posted nothing.
        assertEquals(6, received.size());
        assertEquals("下拉刷新", text(page, R.id.state_tv));
        assertEquals(0, page.findViewById(R.id.content_view).getTop());
    }

    /**
     * Pulling up at the bottom appends the next page; an empty page ends the load, and a pull
     * after it asks for that page again. A resume starts again at page 1.
     */
    @Test
    public void pullUpAppendsNextPageUntilAnEmptyPage() {
        // Page 3 answers no orders and every other page one order whose id is the page number, so
        // the second row after one load-more is order 2.
        responder = form -> form.get("page_size").equals("3") ? listAnswer(2)
                : listAnswer(2, order(form.get("page_size"), 2));
        launch();

        for (int tab = 0; tab < 6; tab++) {
            View page = page(tab);
            int tabIndex = tab;
            int first = received.size();
            drag(page.findViewById(R.id.refreshLayout), 500, 350);
            idle(1000);
            await(() -> rows(tabIndex).size() == 2);
            assertEquals("G2商品2", text(rows(tab).get(1), R.id.tv_goods_name));
            assertEquals("加载成功", text(page, R.id.loadstate_tv));
            idle(1100);

            // Both pulls ask for page 3 and end at - 到底了 - with the load icon gone; the empty page
            // does not advance the page, so the second pull asks for page 3 again.
            for (int pull = 0; pull < 2; pull++) {
                int asked = received.size();
                drag(page.findViewById(R.id.refreshLayout), 700, 550);
                idle(1000);
                await(() -> received.size() > asked && "- 到底了 -".equals(text(page, R.id.loadstate_tv)));
                assertEquals(View.GONE, page.findViewById(R.id.loadstate_iv).getVisibility());
                idle(1100);
                assertEquals("- 到底了 -", text(page, R.id.loadstate_tv));
                assertEquals(2, rows(tab).size());
            }
            // This tab's three requests are for pages 2, 3 and 3.
            List<Map<String, String>> forms = received.subList(first, received.size());
            assertEquals(3, forms.size());
            assertEquals("2", forms.get(0).get("page_size"));
            assertEquals("3", forms.get(1).get("page_size"));
            assertEquals("3", forms.get(2).get("page_size"));
        }

        // Pausing and resuming makes all six tabs post again, each for page 1, and each list drops
        // back to its single page-1 row.
        int resumed = received.size();
        controller.pause().resume();
        await(() -> received.size() == resumed + 6);
        for (int tab = 0; tab < 6; tab++) {
            assertEquals("1", received.get(resumed + tab).get("page_size"));
        }
        await(() -> IntStream.range(0, 6).allMatch(tab -> rows(tab).size() == 1));
    }

    /** A 403 answer opens the exit dialog, whose button leaves the screen. */
    @Test
    public void signedOutOpensTheExitDialog() {
        // Every request answers 403, so each of the six tabs opens its own exit dialog.
        responder = form -> answer(403, "登录已失效");
        launch();

        assertEquals(6, ShadowDialog.getShownDialogs().size());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("登录已失效，请重新登录", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(10);
        assertTrue(activity.isFinishing());
    }

    /** An HTTP failure shows its message in a toast. */
    @Test
    public void httpErrorShowsItsMessage() {
        // No responder is set here; the test expects each of the six first loads to end in a
        // toast, the last reading Internal Server Error.
        launch();
        await(() -> ShadowToast.shownToastCount() == 6);

        assertEquals("Internal Server Error", ShadowToast.getTextOfLatestToast());
    }

    /** A request that fails, here with the connection dropped, ends the pull as failed. */
    @Test
    public void failedRequestEndsThePullAsFailed() {
        responder = form -> listAnswer(1, order("1", 2));
        launch();
        // Swapped in after launch, so the first loads succeed with one row and only the later
        // pulls fail.
        responder = form -> {
            throw new IllegalStateException("connection dropped");
        };

        for (int tab = 0; tab < 6; tab++) {
            View page = page(tab);
            // A failed pull-down shows 刷新失败 and a failed pull-up 加载失败; after each the list returns
            // to top 0 and keeps its one row.
            drag(page.findViewById(R.id.refreshLayout), 10, 150);
            idle(1000);
            await(() -> "刷新失败".equals(text(page, R.id.state_tv)));
            idle(1100);
            assertEquals(0, page.findViewById(R.id.content_view).getTop());
            drag(page.findViewById(R.id.refreshLayout), 500, 350);
            idle(1000);
            await(() -> "加载失败".equals(text(page, R.id.loadstate_tv)));
            idle(1100);
            assertEquals(0, page.findViewById(R.id.content_view).getTop());
            assertEquals(1, rows(tab).size());
        }
    }

    /** An order without an optional key has it empty, not the value of the order before it. */
    @Test
    public void missingOptionalKeyStaysEmpty() {
        // Three orders with cas_status 3: the first has an address and return number YT1, the
        // second lacks cas_return_expno, the third lacks co_cons_address.
        responder = form -> {
            JSONObject noReturnNo = with(with(order("2", 5), "cas_status", "3"), "co_cons_address", "addr");
            noReturnNo.remove("cas_return_expno");
            JSONObject noAddress = with(order("3", 5), "cas_status", "3");
            noAddress.remove("co_cons_address");
            return listAnswer(3, with(with(with(order("1", 5), "cas_status", "3"), "co_cons_address", "addr"),
                    "cas_return_expno", "YT1"), noReturnNo, noAddress);
        };
        launch();

        for (int tab = 0; tab < 6; tab++) {
            ExpandableListView list = list(tab);
            // Builds group 1's row straight from the adapter with null as the view to reuse,
            // independent of which rows the list has laid out.
            View second = list.getExpandableListAdapter().getChildView(1, 0, false, null, list);
            // With no return number the button opens ModifyRlogisticsActivity; had the previous
            // order's YT1 carried over, ReturnLogisticsActivity would open instead.
            second.findViewById(R.id.btn_drawback_returnLogistics).performClick();
            assertEquals(ModifyRlogisticsActivity.class.getName(),
                    shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
            View third = list.getExpandableListAdapter().getChildView(2, 0, false, null, list);
            // The missing address hides the button, as an empty address does.
            assertEquals(View.GONE, third.findViewById(R.id.btn_drawback_returnLogistics).getVisibility());
        }
    }

    /** A required key missing from one order ends the parse: nothing of that answer is shown. */
    @Test
    public void missingRequiredKeyEndsTheParse() {
        responder = form -> {
            // Only the second order lacks pic, yet no tab may show any row, the complete first
            // order included.
            JSONObject broken = order("2", 2);
            broken.remove("pic");
            return listAnswer(2, order("1", 2), broken);
        };
        launch();

        for (int tab = 0; tab < 6; tab++) {
            assertEquals(0, rows(tab).size());
        }
    }

    /**
     * %032x on a positive BigInteger gives 32 lowercase hex digits with leading zeros kept, the
     * form the api_sign pattern requires.
     */
    private static String md5(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        return String.format("%032x", new BigInteger(1, digest));
    }
}
