/*
 * Builds six order-list fragments once, then hands them to a ViewPager adapter. Each tab's title
 * comes from the order_tabs string array at the same index as its fragment.
 */
package com.example.administrator.dxuser;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.example.administrator.dxuser.fragment.AllOrderFragment;
import com.example.administrator.dxuser.fragment.ObligationFragment;
import com.example.administrator.dxuser.fragment.PendingDeliveryFragment;
import com.example.administrator.dxuser.fragment.RejectedFragment;
import com.example.administrator.dxuser.fragment.ShippedFragment;
import com.example.administrator.dxuser.fragment.SuccessfulTradeFragment;

/**
 * The app's start: the six order lists, one a tab. All six pages stay alive, since the row adapter
 * calls RejectedFragment.showNoData() from any tab.
 */
public class MyOrderActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_order);
        final Fragment[] pages = {new AllOrderFragment(), new ObligationFragment(), new PendingDeliveryFragment(),
                new ShippedFragment(), new SuccessfulTradeFragment(), new RejectedFragment()};
        final String[] titles = getResources().getStringArray(R.array.order_tabs);
        ViewPager pager = (ViewPager) findViewById(R.id.vp_orders);
        // For six pages the limit is 6 - 1 = 5. That keeps every other page attached, whichever
        // tab is current.
        pager.setOffscreenPageLimit(pages.length - 1);
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Returns the instances built above rather than new ones. This is why
                // AppHost.page() can call getItem(tab).getView() and reach the live page.
                return pages[position];
            }

            @Override
            public int getCount() {
                return pages.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                // order_tabs must hold at least six titles, in the same order as pages, or this
                // indexing throws.
                return titles[position];
            }
        });
    }
}
