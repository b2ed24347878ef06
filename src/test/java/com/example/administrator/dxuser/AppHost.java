/*
 * Base for Robolectric tests. @Before starts the server, and launch() signs in and starts
 * MyOrderActivity. await() pumps the main looper while HTTP runs on other threads. The helpers
 * reach a tab's page through the pager adapter, pick order rows from its list, filter recorded
 * forms by path, send drags, and build JSON answers.
 */
package com.example.administrator.dxuser;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.example.administrator.dxuser.beans.TCUserInfoMgr;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Function;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * Runs the app as it starts, against a small HTTP server of the test's own on the port that
 * api_url names. The server records each POST's form fields (with "path") and answers what the
 * test's responder returns; null answers HTTP 500.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h1600dp")
public abstract class AppHost {
    static final String USER = "u1001";

    /**
     * The server thread appends here while the test thread reads, hence the synchronized wrapper.
     */
    final List<Map<String, String>> received = Collections.synchronizedList(new ArrayList<>());
    /**
     * volatile, so a responder a test swaps in is seen by the server thread. Until then, every
     * POST gets HTTP 500.
     */
    volatile Function<Map<String, String>, String> responder = form -> null;
    ActivityController<MyOrderActivity> controller;
    MyOrderActivity activity;
    private HttpServer server;

    @Before
    public void startServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 8080), 0);
        server.createContext("/", exchange -> {
            if (!exchange.getRequestMethod().equals("POST")) { // the goods images: none here
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
            Map<String, String> form = new HashMap<>();
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            // An empty body still yields one pair, stored as key "" with value "". A pair with no
            // '=' maps its key to "".
            for (String pair : body.split("&")) {
                String[] kv = pair.split("=", 2);
                form.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            }
            // Put after the fields, so a form field named path is overwritten by the request path.
            form.put("path", exchange.getRequestURI().getPath());
            received.add(form);
            String answer = responder.apply(form);
            byte[] bytes = (answer == null ? "server error" : answer).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Connection", "close");
            exchange.sendResponseHeaders(answer == null ? 500 : 200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    /** Sign-in is not part of this code: writes the user id where it would. */
    void signIn() {
        // commit() writes synchronously, so the id is stored before the activity starts and asks
        // for it.
        RuntimeEnvironment.getApplication().getSharedPreferences(TCUserInfoMgr.PREFS, Context.MODE_PRIVATE)
                .edit().putString(TCUserInfoMgr.KEY_USER_ID, USER).commit();
    }

    /** Starts the launcher activity signed in and waits until all six tabs have their answer. */
    void launch() {
        signIn();
        controller = Robolectric.buildActivity(MyOrderActivity.class).setup();
        activity = controller.get();
        // Counts requests the server has recorded, one per tab. idle(100) then gives the main
        // looper time to run what the answers posted.
        await(() -> requests("/api/order/orderList").size() >= 6);
        idle(100);
    }

    ViewPager pager() {
        return (ViewPager) activity.findViewById(R.id.vp_orders);
    }

    View page(int tab) {
        return ((FragmentPagerAdapter) pager().getAdapter()).getItem(tab).getView();
    }

    ExpandableListView list(int tab) {
        return (ExpandableListView) page(tab).findViewById(R.id.content_view);
    }

    /** The order rows (child rows) that the tab's list shows, in order. */
    List<View> rows(int tab) {
        ExpandableListView list = list(tab);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Group rows have no ll_orderDetail, so only child rows pass. getChildCount covers
            // only rows currently laid out.
            if (list.getChildAt(i).findViewById(R.id.ll_orderDetail) != null) {
                rows.add(list.getChildAt(i));
            }
        }
        return rows;
    }

    /** The text of the TextView with that id under the view. */
    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    List<Map<String, String>> requests(String path) {
        List<Map<String, String>> out = new ArrayList<>();
        // Iterating a synchronizedList needs its lock, or an add from the server thread can throw
        // ConcurrentModificationException.
        synchronized (received) {
            for (Map<String, String> form : received) {
                if (form.get("path").equals(path)) {
                    out.add(form);
                }
            }
        }
        return out;
    }

    /** Idles the main looper until the condition holds, 10 s at most. */
    void await(BooleanSupplier condition) {
        // 400 rounds with 25 ms sleeps give the 10 s ceiling. Each round first runs what is queued
        // on the main looper, so posted callbacks can land before the check.
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        fail("timed out");
    }

    void idle(long millis) {
        // Advances Robolectric's clock and runs tasks due within that time, such as
        // PullToRefreshLayout's 1000 ms result delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** A drag on the view from y0 to y1, let go at y1. */
    static void drag(View view, float y0, float y1) {
        long t = android.os.SystemClock.uptimeMillis();
        // Two moves are sent because PullToRefreshLayout acts on the y change between events. For
        // example, y0 100 and y1 700 give dy 300, then 300.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, y0, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 50, (y0 + y1) / 2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 50, y1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 50, y1, 0));
    }

    /** An order as the server lists it, with every key the app reads. */
    static JSONObject order(String id, int status) {
        try {
            // The time's last digit is the id's length, so 2 for id "12". pic points at this
            // server, whose non-POST answer is 404.
            return new JSONObject().put("id", id).put("gid", "g" + id).put("co_add_time", "2026-12-01 10:0" + id.length())
                    .put("co_order_status", String.valueOf(status)).put("cas_status", "0").put("status_name", "状态" + status)
                    .put("pic", "http://127.0.0.1:8080/pic/" + id + ".png").put("co_order_no", "DX" + id)
                    .put("c_goods_no", "G" + id).put("c_goods_name", "商品" + id).put("co_sell_price", "12.50")
                    .put("co_total_price", "25.00").put("co_send_expno", "SF" + id).put("co_evaluate", 0)
                    .put("co_last_time", 0).put("co_cons_address", "").put("cas_return_expno", "");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    static JSONObject with(JSONObject order, String key, Object value) {
        try {
            // Mutates and returns the same object, so one key can be overridden inline.
            return order.put(key, value);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    static String listAnswer(int total, JSONObject... orders) {
        try {
            // total is set apart from list, so a test can report 25 orders while sending 10.
            return new JSONObject().put("status", 200).put("msg", "ok")
                    .put("data", new JSONObject().put("total", total).put("list", new JSONArray(java.util.Arrays.asList(orders))))
                    .toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    static String answer(int status, String msg) {
        // msg goes in unescaped, so it must not contain a quote or a backslash.
        return "{\"status\":" + status + ",\"msg\":\"" + msg + "\"}";
    }
}
