package com.example.administrator.dxuser;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.example.administrator.dxuser.beans.TCUserInfoMgr;

import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import cn.iwgang.countdownview.CountdownView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/**
 * The app's start with Robolectric as the Android host (README: the start command): starts the
 * stand-in order server from stubs/, signs in as its user, launches the launcher activity, shows
 * each tab in turn and prints what the screen shows, then stops the server. Asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h1600dp")
public class AppStart {
    private static final String USER = "u1001";

    @Test
    public void start() throws Exception {
        Process server = new ProcessBuilder("java", "stubs/OrderServer.java").inheritIO().start();
        try {
            waitForServer();
            // Sign-in is not part of this code: write the user id where sign-in would.
            RuntimeEnvironment.getApplication().getSharedPreferences(TCUserInfoMgr.PREFS, Context.MODE_PRIVATE)
                    .edit().putString(TCUserInfoMgr.KEY_USER_ID, USER).commit();
            MyOrderActivity activity = Robolectric.buildActivity(MyOrderActivity.class).setup().get();
            ViewPager pager = (ViewPager) activity.findViewById(R.id.vp_orders);
            for (int tab = 0; tab < pager.getAdapter().getCount(); tab++) {
                pager.setCurrentItem(tab, false);
                Fragment page = ((android.support.v4.app.FragmentPagerAdapter) pager.getAdapter()).getItem(tab);
                waitForList(page.getView());
                System.out.println("== " + pager.getAdapter().getPageTitle(tab));
                printScreen(page.getView());
            }
        } finally {
            server.destroy();
            server.waitFor();
        }
    }

    private static void waitForServer() throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            try (Socket ignored = new Socket("127.0.0.1", 8080)) {
                return;
            } catch (java.io.IOException e) {
                Thread.sleep(100);
            }
        }
        throw new IllegalStateException("the order server did not start");
    }

    /** Idles the main looper until the page shows its orders or its no-data view, 10 s at most. */
    private static void waitForList(View page) throws InterruptedException {
        ExpandableListView list = (ExpandableListView) page.findViewById(R.id.content_view);
        for (int i = 0; i < 200; i++) {
            ShadowLooper.idleMainLooper();
            if (list.getChildCount() > 0 || page.findViewById(R.id.ll_noData).getVisibility() == View.VISIBLE) {
                return;
            }
            Thread.sleep(50);
        }
    }

    private static void printScreen(View page) {
        if (page.findViewById(R.id.ll_noData).getVisibility() == View.VISIBLE) {
            System.out.println("  " + texts(page.findViewById(R.id.ll_noData)));
            return;
        }
        ExpandableListView list = (ExpandableListView) page.findViewById(R.id.content_view);
        for (int i = 0; i < list.getChildCount(); i++) {
            System.out.println("  " + texts(list.getChildAt(i)));
        }
    }

    /** The row's visible texts, with its visible buttons in brackets. */
    private static String texts(View row) {
        List<String> out = new ArrayList<>();
        collect(row, out);
        return String.join(" | ", out);
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof CountdownView) {
            out.add("剩余 " + ((CountdownView) view).getRemainTime() / 1000 + " s");
        } else if (view instanceof Button) {
            out.add("[" + ((Button) view).getText() + "]");
        } else if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
