/*
 * Shows the current user's orders of status 4 in an expandable list, with pull-down refresh and
 * pull-up load-more. Each refresh or load-more first waits one second through a Handler, and then
 * onOrderGet posts a signed request with xUtils. The callback hands the JSON to
 * parseJSONWithJSONObject, which fills groups and childs and then either builds a new adapter
 * (type 1) or redraws the existing one (type 2). page is shared state: onLoadMore raises it before
 * the request, and an error or an empty list lowers it again.
 */
package com.example.administrator.dxuser.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.example.administrator.dxuser.R;
import com.example.administrator.dxuser.adapters.SellerExpandableListAdapter;
import com.example.administrator.dxuser.beans.SellerOrder;
import com.example.administrator.dxuser.beans.TCUserInfoMgr;
import com.example.administrator.dxuser.pullableview.PullableExpandableListView;
import com.example.administrator.dxuser.utlis.MD5Util;
import com.example.administrator.dxuser.utlis.ScoreUtils;
import com.example.administrator.dxuser.utlis.TCConstants;
import com.example.administrator.dxuser.views.PullToRefreshLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.ex.HttpException;
import org.xutils.http.RequestParams;
import org.xutils.x;

/*已完成交易*/
public class SuccessfulTradeFragment extends Fragment implements PullToRefreshLayout.OnRefreshListener {

    /**
     * Header (pull-down) and footer (load-more) parts of the refresh layout, filled by the
     * generated ViewBinder in onCreateView.
     */
    @Bind(R.id.pull_icon)
    ImageView pullIcon;
    @Bind(R.id.refreshing_icon)
    ImageView refreshingIcon;
    @Bind(R.id.state_tv)
    TextView stateTv;
    @Bind(R.id.state_iv)
    ImageView stateIv;
    @Bind(R.id.head_view)
    RelativeLayout headView;
    @Bind(R.id.pullup_icon)
    ImageView pullupIcon;
    @Bind(R.id.loading_icon)
    ImageView loadingIcon;
    @Bind(R.id.loadstate_tv)
    TextView loadstateTv;
    @Bind(R.id.loadstate_iv)
    ImageView loadstateIv;
    @Bind(R.id.loadmore_view)
    RelativeLayout loadmoreView;
    @Bind(R.id.content_view)
    PullableExpandableListView contentView;

    /**
     * These are static so the static showNoData can reach them; each onCreateView overwrites them
     * with the views of the newest instance.
     */
    static PullToRefreshLayout refreshLayout;

    static LinearLayout llNoData;

    private SellerExpandableListAdapter adapter;
    /**
     * Overwritten with data.total by every response with status 200, including load-more
     * responses.
     */
    public static int total;
    /**
     * One SellerOrder per list item, in server order; refreshes empty it and load-more appends to
     * it.
     */
    private List<SellerOrder> groups = new ArrayList<>();
    /**
     * Maps each order id to its child list; the same list and map are passed to every new adapter.
     */
    private Map<String, List<SellerOrder.Order>> childs = new HashMap<>();

    /**
     * Starts at 1 and is reset to 1 by onResume and by a refresh.
     */
    private int page = 1;
    /**
     * Read once, when the fragment is constructed, from TCUserInfoMgr's user id, so a later change
     * of user is not seen by this instance.
     */
    private String token = TCUserInfoMgr.getInstance().getUserId();
    private int pagesize = 4;



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // ButterKnife.bind has to run before initView, which uses contentView.
        View view = inflater.inflate(R.layout.fragment_allorder, container, false);
        ButterKnife.bind(this, view);

        // These two views are not bound by ButterKnife, so they are looked up by hand before
        // initView sets the refresh listener.
        refreshLayout = (PullToRefreshLayout) view.findViewById(R.id.refreshLayout);
        llNoData = (LinearLayout) view.findViewById(R.id.ll_noData);
        initView();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume reloads status 4 from page 1 with clear=true and type 1, so the list is
        // emptied and a new adapter is built.
        page = 1;
        onOrderGet(token, 4, "", page, true, 1);
    }

    /**
     * Posts one order-list request. clear and type are final so the callback can pass them on to
     * the parse; type 1 is a refresh and type 2 a load-more.
     */
    public void onOrderGet(String token, int status, String keyword, int page, final boolean clear, final int type) {


        // The current time is formatted as text and converted by ScoreUtils into api_time, which
        // is both sent and signed.
        String pattern = "yyyy-MM-dd HH:mm:ss:SSS";
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        String dateFormatStr = format.format(new Date());

        String api_time = ScoreUtils.getStringToMsecDate(dateFormatStr);

        // api_sign is MD5 applied twice to api_time joined with the fixed key and account strings;
        // because api_time is part of the input, the sign changes with every request.
        String api_sign = MD5Util.md5(MD5Util.md5(api_time + "YOUR_API_SECRET" + "apiYOUR_API_ACCOUNT"));

        // The endpoint is the base URL read from a new TCConstants instance, followed by the
        // order-list path.
        RequestParams params = new RequestParams(new TCConstants().URL + "/api/order/orderList");
        params.addBodyParameter("status", String.valueOf(status));
        params.addBodyParameter("token", token);
        params.addBodyParameter("page_size", String.valueOf(page));
        params.addBodyParameter("api_time", api_time);
        params.addBodyParameter("api_sign", api_sign);
        params.addBodyParameter("api_account", "YOUR_API_ACCOUNT");


        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(final String result) {
                // Once the view is destroyed its fields are unbound: the answer is dropped.
                if (getView() == null) {
                    return;
                }
                // Logs the whole response body at error level.
                Log.e("onOrderGet", result);
                parseJSONWithJSONObject(result, clear, type);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if (getView() == null) {
                    return;
                }
                // Only HttpException shows a toast. Any failure ends the refresh or load-more that
                // asked, as failed; a failed load-more leaves page where it was before.
                if (ex instanceof HttpException) { // 网络错误
                    Toast.makeText(getActivity(), ex.getMessage(), Toast.LENGTH_SHORT).show();
                }
                if (type == 1) {
                    refreshLayout.refreshFinish(PullToRefreshLayout.FAIL);
                } else {
                    refreshLayout.loadmoreFinish(PullToRefreshLayout.FAIL);
                    // The qualified name is needed because the page parameter hides the field;
                    // this undoes the increment made in onLoadMore.
                    SuccessfulTradeFragment.this.page--;
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * Kept as fields and emptied before each item is read, so an item missing one of these
     * optional keys gets the empty string.
     */
    String cas_status, co_cons_address, cas_return_expno;
    int cop_order_status;

    /**
     * Only status 200 changes the data, and status 403 opens ScoreUtils.exitDialog. Any other
     * status changes nothing, and a JSONException is printed and ends the parse.
     */
    private void parseJSONWithJSONObject(String jsonData, boolean clear, int type) {
        int i;
        try {
            JSONObject jsonObject = new JSONObject(jsonData);
            int status = jsonObject.getInt("status");
            if (status == 200) {
                // Only a refresh clears, so a load-more appends its items after those already
                // shown.
                if (clear && groups != null && childs != null) {
                    groups.clear();
                    childs.clear();
                }
                JSONObject data = jsonObject.getJSONObject("data");
                total = data.getInt("total");
                // A total of zero shows the empty-state panel in place of the list.
                if (total == 0) {
                    llNoData.setVisibility(View.VISIBLE);
                    refreshLayout.setVisibility(View.GONE);
                    refreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
                } else {
                    llNoData.setVisibility(View.GONE);
                    refreshLayout.setVisibility(View.VISIBLE);
                    JSONArray list = data.optJSONArray("list");
                    // A missing or empty list takes the end-of-data branch below.
                    if (list != null && list.length() > 0) {
                        for (i = 0; i < list.length(); i++) {
                            JSONObject object = list.getJSONObject(i);
                            // Required keys are read with getString or getInt, which throw on a
                            // missing key. That exception reaches the outer catch, so later items
                            // are not added and the adapter is not updated for this response.
                            String id = object.getString("id");
                            String co_gid = object.getString("gid");
                            String co_add_time = object.getString("co_add_time");
                            String co_order_status = object.getString("co_order_status");
                            cas_status = co_cons_address = cas_return_expno = "";
                            try {
                                cas_status = object.getString("cas_status");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            String order_status_string = object.getString("status_name");
                            String goods_image = object.getString("pic");
                            String co_order_no = object.getString("co_order_no");
                            String c_goods_no = object.getString("c_goods_no");
                            String c_goods_name = object.getString("c_goods_name");
                            String co_sell_price = object.getString("co_sell_price");
                            String co_total_price = object.getString("co_total_price");
                            String co_send_expno = object.getString("co_send_expno");
                            int co_evaluate = object.getInt("co_evaluate");

                            // The server's co_last_time is stored on the child as
                            // auto_cancel_time.
                            int auto_cancel_time = object.getInt("co_last_time");


                            try {
                                co_cons_address = object.getString("co_cons_address");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            try {
                                cas_return_expno = object.getString("cas_return_expno");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            SellerOrder sellerOrder = new SellerOrder();
                            sellerOrder.setId(id);
                            sellerOrder.setCo_add_time(co_add_time);
                            sellerOrder.setCo_order_status(co_order_status);
                            // The optional cas_status is stored as the group's cop_order_status.
                            sellerOrder.setCop_order_status(cas_status);
                            sellerOrder.setOrder_status_string(order_status_string);
                            sellerOrder.setCo_cons_address(co_cons_address);
                            sellerOrder.setCas_return_expno(cas_return_expno);
                            sellerOrder.setCo_send_expno(co_send_expno);
                            groups.add(sellerOrder);
                            List<SellerOrder.Order> orders = new ArrayList<SellerOrder.Order>();
                            SellerOrder.Order order = new SellerOrder.Order();

                            order.setCo_gid(co_gid);
                            // The gid is set on both the group and its child.
                            sellerOrder.setGid(co_gid);
                            order.setGoods_image(goods_image);
                            order.setCo_order_no(co_order_no);
                            order.setC_goods_no(c_goods_no);
                            order.setC_goods_name(c_goods_name);
                            // co_sell_price is stored as the child's point price.
                            order.setCo_point_price(co_sell_price);
                            order.setCo_total_price(co_total_price);
                            order.setCo_evaluate(co_evaluate);

                            order.setAuto_cancel_time(auto_cancel_time);


                            orders.add(order);
                            // Each group has exactly one child, keyed by order id. A repeated id
                            // replaces the child list while groups still gains another group.
                            childs.put(sellerOrder.getId(), orders);
                        }

                        // Type 1 (refresh) builds a new adapter and expands every group. Type 2
                        // (load-more) redraws the existing groups, if an adapter exists yet, and
                        // finishes the load-more.
                        if (type == 1) {
                            adapter = new SellerExpandableListAdapter(getActivity(), groups, childs);
                            contentView.setAdapter(adapter);
                            // Groups are expanded right away, and because group clicks are
                            // consumed in initView they stay expanded.
                            expandAllGroup();
                            refreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
                        } else {
                            if (adapter != null) {
                                for (i = 0; i < groups.size(); i++) {
                                    // Each group index is passed to the adapter's refresh together
                                    // with the list view.
                                    adapter.refresh(contentView, i);
                                }
                            }
                            refreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
                        }
                    } else {
                        // An empty list means there are no more pages: the footer shows the end
                        // text and page steps back, so the next load-more asks for it again.
                        refreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
                        // The footer shows the end-of-list text, and its state icon is hidden.
                        loadstateTv.setText("- 到底了 -");
                        loadstateIv.setVisibility(View.GONE);
                        // Example: onLoadMore raised page from 1 to 2, this response was empty, so
                        // page drops back to 1, and the next load-more asks for page 2 again.
                        page--;
                    }

                }

            } else if (status == 403) {
                ScoreUtils.exitDialog(getActivity());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Expands every group index from 0 to groups.size() - 1.
     */
    private void expandAllGroup() {
        for (int i = 0; i < groups.size(); i++) {
            contentView.expandGroup(i);
        }
    }

    /**
     * Must run after both ButterKnife.bind and the findViewById calls, because it uses contentView
     * and refreshLayout.
     */
    private void initView() {
        refreshLayout.setOnRefreshListener(SuccessfulTradeFragment.this);
        // Removes the dividers and the group expand arrow.
        contentView.setDivider(null);
        contentView.setGroupIndicator(null);
        contentView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v,
                                        int groupPosition, long id) {
                // Returning true consumes the click, so tapping a group never collapses it.
                return true;
            }
        });
        contentView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    case SCROLL_STATE_FLING:
                        break;
                    case SCROLL_STATE_IDLE:
                        // 判断滚动到底部
                        if (view.getLastVisiblePosition() == view.getCount() - 1) {
                        }
                        break;
                    case SCROLL_STATE_TOUCH_SCROLL:
                        break;
                }

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removing the pending messages stops a delayed refresh or load-more from calling
        // onOrderGet after the views are gone.
        ButterKnife.unbind(this);
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * A no-argument Handler posts to the Looper of the thread that constructs the fragment, so
     * handleMessage runs on that thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // What 0 reloads page 1 with clear set and rebuilds the adapter; what 1 appends the
            // next page.
            switch (msg.what) {
                case 0:
                    page = 1;
                    onOrderGet(token, 4, "", page, true, 1);
                    break;
                case 1:
                    onOrderGet(token, 4, "", page, false, 2);
                    break;
            }
        }
    };

    /**
     * This relies on the static fields set by the last onCreateView; if no view has been created
     * yet, they are null and this throws a NullPointerException.
     */
    public static void showNoData() {
        refreshLayout.setVisibility(View.GONE);
        llNoData.setVisibility(View.VISIBLE);
    }

    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        // Waits one second and then sends what 0, which reloads page 1.
        handler.sendEmptyMessageDelayed(0, 1000);
    }

    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        // page is raised before the request, so the handler's what 1 asks for the next page; a
        // failure or an empty answer lowers it again.
        page++;
        handler.sendEmptyMessageDelayed(1, 1000);
    }

}
