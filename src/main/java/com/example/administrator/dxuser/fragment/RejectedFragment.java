/*
 * Shows the user's orders for status 5 as a paged, always-expanded list, with pull-down refresh
 * and pull-up load-more. A resume calls onOrderGet directly; a refresh or load-more goes through a
 * one-second delayed handler message that calls it. onOrderGet posts a signed form request, and
 * its callback hands the reply to parseJSONWithJSONObject, which fills groups and childs and then
 * either builds a new adapter or redraws the existing one. The shared state is page, groups,
 * childs and adapter on the instance, plus the static total, refreshLayout and llNoData.
 * onCreateView must bind the views before initView or any reply uses them.
 */
package com.example.administrator.dxuser.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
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

public class RejectedFragment extends Fragment implements PullToRefreshLayout.OnRefreshListener {

    /**
     * Overwritten by every status-200 reply, and static, so it holds the total from the latest
     * reply of any instance.
     */
    public static int total;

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
     * Static and found by hand in onCreateView, so every instance and showNoData use the views
     * from the latest onCreateView.
     */
    static PullToRefreshLayout refreshLayout;
    static LinearLayout llNoData;

    /**
     * One SellerOrder per returned row, in reply order. A clearing load empties it, while an
     * appending load adds to its end.
     */
    private List<SellerOrder> groups = new ArrayList<>();
    /**
     * Maps an order id to that row's child list, which holds a single Order.
     */
    private Map<String, List<SellerOrder.Order>> childs = new HashMap<String, List<SellerOrder.Order>>();
    private SellerExpandableListAdapter adapter;
    /**
     * One-based page to request. It is reset to 1 on resume and on refresh, and moved by
     * onLoadMore and by the empty-page and failure paths.
     */
    private int page = 1;
    /**
     * Read once, when the fragment object is built, and sent as the token of every request.
     */
    private String token = TCUserInfoMgr.getInstance().getUserId();  //获取token
    private int pagesize = 4;  //页面大小
    /**
     * Reset to empty at the start of each parsed row, so a row lacking one of these keys never
     * keeps the previous row's value.
     */
    String cas_status;
    String co_cons_address;
    String cas_return_expno;
    int cop_order_status;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to
        // container itself.
        View view = inflater.inflate(R.layout.fragment_allorder, container, false);
        // Must come before initView, which configures contentView.
        ButterKnife.bind(this, view);
        // These two are not ButterKnife fields, so unbind does not clear them.
        refreshLayout = (PullToRefreshLayout) view.findViewById(R.id.refreshLayout);
        llNoData = (LinearLayout) view.findViewById(R.id.ll_noData);
        initView();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume reloads from scratch and rebuilds the adapter (clear = true, type 1),
        // starting again at page 1.
        page = 1;
        onOrderGet(token, 5, "", page, true, 1);  //已拒绝
    }

    //从服务端获取订单数据
    public void onOrderGet(String token, int status, String keyword, int page, boolean clear, int type) {
        //签名
        String pattern="yyyy-MM-dd HH:mm:ss:SSS";
        SimpleDateFormat format=new SimpleDateFormat(pattern);
        // The local time, down to milliseconds, is formatted here; ScoreUtils.getStringToMsecDate
        // turns that text into api_time.
        String dateFormatStr=format.format(new Date());
        String api_time= ScoreUtils.getStringToMsecDate(dateFormatStr);
        // The signature is MD5 applied twice to api_time followed by a fixed suffix, so it changes
        // with every request's time.
        String apisign=MD5Util.md5(MD5Util.md5(api_time+"API_SECRET_PLACEHOLDER"));
        RequestParams params = new RequestParams(new TCConstants().URL + "/api/order/orderList");
        params.addBodyParameter("status", String.valueOf(status));
        params.addBodyParameter("token", token);
        params.addBodyParameter("page_size", String.valueOf(page));
        params.addBodyParameter("api_time", api_time);
        params.addBodyParameter("api_sign", apisign);
        params.addBodyParameter("api_account",  "API_ACCOUNT_PLACEHOLDER");
        // The post is asynchronous: the method returns before any reply, and the callbacks capture
        // clear and type from this call.
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // Once the view is destroyed its fields are unbound: the answer is dropped.
                if (getView() == null) {
                    return;
                }
                android.util.Log.e("onOrderGet", result);
                parseJSONWithJSONObject(result, clear, type);  //解析数据
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if (getView() == null) {
                    return;
                }
                // 自定义错误处理: an HTTP error shows a toast, and any error ends the refresh or
                // load-more that asked, as failed; a failed load-more leaves page as it was.
                if (ex instanceof HttpException) { // 网络错误
                    Toast.makeText(getActivity(), ex.getMessage(), Toast.LENGTH_SHORT).show();
                }
                if (type == 1) {
                    refreshLayout.refreshFinish(PullToRefreshLayout.FAIL);
                } else {
                    refreshLayout.loadmoreFinish(PullToRefreshLayout.FAIL);
                    RejectedFragment.this.page--;
                }
            }

            // A cancelled request runs neither parsing nor the failure path, so page and the
            // refresh state stay untouched.
            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });

    }
    //解析数据
    private void parseJSONWithJSONObject(String jsonData, boolean clear, int type) {
        // Status 200 fills the list and 403 shows the exit dialog. Any other status is ignored. A
        // missing required key throws JSONException and stops the loop. Rows parsed before that
        // are already in groups, but the adapter is not updated.
        try {
            // Missing status or data keys, or text that is not JSON, end in the catch below. In
            // that case no finish call is made.
            JSONObject jsonObject = new JSONObject(jsonData);
            int status = jsonObject.getInt("status");
            if (status == 200) {
                // The old rows are cleared only on a 200 reply, so a 403 or unparsable reply
                // leaves the earlier list in place.
                if (clear) {
                    if (groups != null && childs != null) {
                        groups.clear();
                        childs.clear();
                    }
                }

                JSONObject data = jsonObject.getJSONObject("data");
                int total = data.getInt("total");
                RejectedFragment.total = total;
                // An empty result hides the list, shows the no-data view and finishes the
                // pull-down refresh as succeeded, whatever type was requested.
                if (total == 0) {
                    llNoData.setVisibility(View.VISIBLE);
                    refreshLayout.setVisibility(View.GONE);
                    refreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
                } else {
                    // A non-zero total undoes an earlier no-data state, whether that came from
                    // this method or from showNoData.
                    llNoData.setVisibility(View.GONE);
                    refreshLayout.setVisibility(View.VISIBLE);

                    // optJSONArray gives null when list is absent or not an array, which leads to
                    // the end-of-list branch instead of an exception.
                    JSONArray list = data.optJSONArray("list");
                    // A non-zero total with an empty or absent list means the last page has been
                    // passed. In that case load-more is finished, the end text is shown, its icon
                    // is hidden and page steps back, so the next load-more asks for it again.
                    if (list != null && list.length() > 0) {
                        // Each row becomes one group with exactly one child. For example, a page
                        // of three rows adds three groups and three child lists of size one.
                        for (int i = 0; i < list.length(); i++) {
                            JSONObject object = list.getJSONObject(i);
                            String id = object.getString("id");
                            String co_gid = object.getString("gid");
                            String co_add_time = object.getString("co_add_time");
                            String co_order_status =object.getString("co_order_status");
                            // These three keys are optional. If one is absent, the exception is
                            // caught, the field stays empty and parsing of the row continues.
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
                            String co_send_expno =object.getString("co_send_expno");
                            // co_evaluate and co_last_time must be integers; a missing or
                            // non-numeric value throws and stops the loop.
                            int co_evaluate = object.getInt("co_evaluate");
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
                            sellerOrder.setGid(co_gid);
                            sellerOrder.setCo_add_time(co_add_time);
                            sellerOrder.setCo_order_status(co_order_status);
                            // The row's cas_status is stored through setCop_order_status.
                            sellerOrder.setCop_order_status(cas_status);
                            sellerOrder.setOrder_status_string(order_status_string);
                            sellerOrder.setCo_cons_address(co_cons_address);
                            sellerOrder.setCas_return_expno(cas_return_expno);
                            sellerOrder.setCo_send_expno(co_send_expno);
                            groups.add(sellerOrder);

                            List<SellerOrder.Order> orders = new ArrayList<SellerOrder.Order>();
                            SellerOrder.Order order = new SellerOrder.Order();
                            order.setCo_gid(co_gid);
                            order.setGoods_image(goods_image);
                            order.setCo_order_no(co_order_no);
                            order.setC_goods_no(c_goods_no);
                            order.setC_goods_name(c_goods_name);
                            // co_sell_price is stored through setCo_point_price.
                            order.setCo_point_price(co_sell_price);
                            order.setCo_total_price(co_total_price);
                            order.setCo_evaluate(co_evaluate);
                            order.setAuto_cancel_time(auto_cancel_time);
                            orders.add(order);

                            // Children are keyed by order id. A repeated id replaces the earlier
                            // child list, yet still adds another group to groups.
                            childs.put(sellerOrder.getId(), orders);
                        }
                        // Type 1 builds a new adapter and expands every group. Type 2 redraws each
                        // group in the existing adapter, so an append only shows once a type-1
                        // load has created one; the load-more is finished either way.
                        if (type == 1) {
                            adapter = new SellerExpandableListAdapter(getActivity(), groups, childs);
                            // Replacing the adapter redraws the list from the current groups,
                            // which after a clear holds only the newest page.
                            contentView.setAdapter(adapter);
                            // Runs after setAdapter, because groups can be expanded only once the
                            // adapter reports them.
                            expandAllGroup();
                            refreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
                        } else {
                            if (null != adapter) {
                                for (int i = 0; i < groups.size(); i++) {
                                    // Every group index is passed, from 0 up to the current size,
                                    // so the rows just appended are redrawn along with the older
                                    // ones.
                                    adapter.refresh(contentView, i);
                                }
                            }
                            refreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
                        }
                    } else{
                        refreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
                        loadstateTv.setText("- \u5230\u5e95\u4e86 -");
                        loadstateIv.setVisibility(View.GONE);
                        // page is a field here and the parameter of onOrderGet is not in scope, so
                        // this changes the fragment's page.
                        this.page--;
                    }
                }

            } else if (status == 403) {
                // A 403 reply opens ScoreUtils.exitDialog and does not finish the refresh or the
                // load-more.
                ScoreUtils.exitDialog(getActivity());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //展开状态
    private void expandAllGroup() {
        for (int i = 0; i < groups.size(); i++) {
            contentView.expandGroup(i);
        }
    }

    /**
     * Needs refreshLayout and the bound contentView, so it runs only after both are set in
     * onCreateView.
     */
    private void initView() {
        refreshLayout.setOnRefreshListener(this);
        contentView.setDivider(null);
        contentView.setGroupIndicator(null);
        // Returning true consumes the tap, so a group can't be collapsed, and every row stays
        // expanded after expandAllGroup.
        contentView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                return true;
            }
        });
        //滚动监听
        contentView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    // 当不滚动时
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        // 判断滚动到底部
                        if (view.getLastVisiblePosition() == (view.getCount() - 1)) {

                        }
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {

            }
        });
    }

    @Override
    public void onDestroyView() {
        // After unbind the bound fields are null, which is why both callbacks return early once
        // getView is null.
        super.onDestroyView();
        ButterKnife.unbind(this);
        if (handler != null) {
            // Drops any delayed refresh or load-more that is still pending, so it can't start a
            // request for a view that is gone.
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Message 0 reloads page 1 with clear and a new adapter. Message 1 appends the current page
     * into the existing adapter.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    page = 1;
                    // Uses the same status and keyword as onResume, so a pull-down refresh matches
                    // the first load.
                    onOrderGet(token, 5, "", page, true, 1);
                    break;
                case 1:
                    // Sends the page that onLoadMore has already increased. The earlier rows are
                    // kept and the adapter is only redrawn.
                    onOrderGet(token, 5, "", page, false, 2);
                    break;
            }
        }
    };
    /**
     * 显示无信息提示
     */
    public static void showNoData() {
        refreshLayout.setVisibility(View.GONE);
        llNoData.setVisibility(View.VISIBLE);
    }
    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        // Waits one second, then handler message 0 reloads from page 1.
        handler.sendEmptyMessageDelayed(0, 1000);
    }

    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
            // The page number increases before the delayed request is sent. It steps back when an
            // empty page comes back or the request fails.
            page++;
            // The page increase happens at once, but the request waits one second; handler message
            // 1 reads page when it runs.
            handler.sendEmptyMessageDelayed(1, 1000);
    }

}
