/*
 * Launches the order screen with one order answered per requested status, then checks the six tab
 * titles, that the first load posts one list request for each status 0 to 5, and that each tab
 * shows only its own order.
 */
package com.example.administrator.dxuser;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class MyOrderActivityTest extends AppHost {

    /** Six tabs, each loading its own status from the server and showing its orders. */
    @Test
    public void startShowsSixOrderTabsEachLoadingItsStatus() {
        // Status 2 gives an order with id 92, expected to show goods G92商品92, so a tab showing
        // another tab's order fails.
        responder = form -> listAnswer(1, order("9" + form.get("status"), 2));
        launch();

        List<String> titles = new ArrayList<>();
        for (int tab = 0; tab < pager().getAdapter().getCount(); tab++) {
            titles.add(pager().getAdapter().getPageTitle(tab).toString());
        }
        assertEquals(List.of("全部订单", "待付款", "待发货", "已发货", "已完成交易", "已拒绝"), titles);
        List<String> statuses = new ArrayList<>();
        for (Map<String, String> form : requests("/api/order/orderList")) {
            statuses.add(form.get("status"));
        }
        // The arrival order of the requests is not fixed, so the statuses are sorted before
        // comparing.
        statuses.sort(null);
        assertEquals(List.of("0", "1", "2", "3", "4", "5"), statuses);
        for (int tab = 0; tab < 6; tab++) {
            pager().setCurrentItem(tab, false);
            await(() -> true);
            assertEquals(1, rows(tab).size());
            assertEquals("G9" + tab + "商品9" + tab, text(rows(tab).get(0), R.id.tv_goods_name));
        }
    }
}
