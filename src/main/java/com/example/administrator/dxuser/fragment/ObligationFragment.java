/*
 * Shows one page after another of orders from /api/order/orderList in a pull-to-refresh expandable
 * list. onResume, the pull gestures (through the handler, after a delay) and the adapter's expiry
 * callback all call onOrderGet. onOrderGet posts a signed request and passes the JSON answer to
 * parseJSONWithJSONObject. The parser fills groups with one SellerOrder per item and childs with a
 * one-item Order list keyed by its id. It then either builds a new adapter (type 1) or refreshes
 * the existing one (type 2). page, groups, childs and adapter are shared across these calls. The
 * static refreshLayout and llNoData are set in onCreateView and must exist before any answer
 * arrives.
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

public class ObligationFragment extends Fragment implements PullToRefreshLayout.OnRefreshListener {
    /**
     * Rebuilt on every refresh answer that has items; load-more only refreshes it, so it stays
     * null until the first such refresh answer.
     */
    private SellerExpandableListAdapter adapter;
    /**
     * One SellerOrder per list item in server order. Refresh answers clear it first; load-more
     * answers append to it.
     */
    private List<SellerOrder> groups = new ArrayList<>();
    /**
     * Keyed by order id. A repeated id replaces the earlier child list, but groups still gains a
     * second group.
     */
    private Map<String, List<SellerOrder.Order>> childs = new HashMap<>();
    /**
     * 1-based page number. onLoadMore raises it before queuing the request, and the error and
     * empty-page paths lower it back.
     */
    private int page = 1;
    /**
     * Evaluated once when the fragment object is created, then reused for every request.
     */
    private String token = TCUserInfoMgr.getInstance().getUserId();
    private int pagesize = 4;
    /**
     * Overwritten by every status-200 answer. It is static, so it holds the latest value across
     * all instances.
     */
    public static int total;
    /**
     * Scratch values reset to empty for each list item in the parse loop before the optional keys
     * are read.
     */
    String co_cons_address;

    String cas_status;
    String cas_return_expno;
    int cop_order_status;
    /**
     * Static and assigned in onCreateView, so showNoData and the parser act on the most recently
     * created view.
     */
    static LinearLayout llNoData;
    static PullToRefreshLayout refreshLayout;

    /**
     * Both actions arrive here 1000 ms after the pull gesture. Message 0 clears and rebuilds the
     * adapter from page 1; message 1 appends to it.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    //下拉刷新操作
                    page = 1;
                    onOrderGet(token, 1, "", page, true, 1);
                    break;
                case 1:
                    //加载更多操作
                    onOrderGet(token, 1, "", page, false, 2);
                    break;
                default:
                    break;
            }
        }
    };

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

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_allorder, container, false);
        // Must come before initView, which configures contentView.
        ButterKnife.bind(this, view);
        refreshLayout = (PullToRefreshLayout) view.findViewById(R.id.refreshLayout);
        llNoData = (LinearLayout) view.findViewById(R.id.ll_noData);
        initView();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume, clearing and reloading the list from page 1.
        page = 1;
        onOrderGet(token, 1, "", page, true, 1);//刷新列表
    }

    /**
     * The status is sent as given, and keyword is not sent. Every caller here passes status 1.
     * clear decides whether the answer replaces the lists. type 1 finishes a refresh and rebuilds
     * the adapter; any other type finishes a load-more and reuses it.
     */
    public void onOrderGet(final String token, final int status, String keyword, int page, final boolean clear, final int type) {
        String pattern = "yyyy-MM-dd HH:mm:ss:SSS";
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern);
        // api_time is derived from the current time formatted down to milliseconds, so both it and
        // the signature differ per request.
        String dateFormatStr = simpleDateFormat.format(new Date());
        String  api_time= ScoreUtils.getStringToMsecDate(dateFormatStr);
        // md5 is applied twice, to api_time followed by the fixed secret string.
        String  api_sign= MD5Util.md5(MD5Util.md5(api_time+"YOUR_API_SECRET"));
        RequestParams params = new RequestParams(new TCConstants().URL + "/api/order/orderList");
        params.addBodyParameter("status", String.valueOf(status));
        params.addBodyParameter("token", token);
        // The page number goes out under the page_size key.
        params.addBodyParameter("page_size", String.valueOf(page));
        params.addBodyParameter("api_time", api_time);
        params.addBodyParameter("api_sign",api_sign);
        params.addBodyParameter("api_account","YOUR_API_ACCOUNT");

        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // Once the view is destroyed its fields are unbound: the answer is dropped.
                if (getView() == null) {
                    return;
                }
                Log.e("onOrderGet", result);
                // clear and type are captured from the request, so the answer is applied the way
                // it was asked for.
                parseJSONWithJSONObject(result, clear, type);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if (getView() == null) {
                    return;
                }
                // Only HttpException failures show a toast. Any error ends the refresh or load-more
                // that asked, as failed; a failed load-more leaves page where it was before.
                if (ex instanceof HttpException) {
                    Toast.makeText(getActivity(), ex.getMessage(), Toast.LENGTH_SHORT).show();
                }
                if (type == 1) {
                    refreshLayout.refreshFinish(PullToRefreshLayout.FAIL);
                } else {
                    refreshLayout.loadmoreFinish(PullToRefreshLayout.FAIL);
                    ObligationFragment.this.page--;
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
     * Only status 200 changes the lists, and 403 opens ScoreUtils.exitDialog. Any other status, or
     * a JSONException, is only printed and makes no finish call.
     */
    public void parseJSONWithJSONObject(String jsonData, boolean clear, int type) {
        try {
            JSONObject jsonObject = new JSONObject(jsonData);
            int status = jsonObject.getInt("status");
            if (status == 200) {
                // This runs before total is read, so a refresh answering total 0 still empties
                // both lists.
                if (clear && groups != null && childs != null) {
                    groups.clear();
                    childs.clear();
                }
                JSONObject data = jsonObject.getJSONObject("data");
                total = data.getInt("total");
                // This branch calls refreshFinish whatever type was asked, and leaves groups empty
                // after a clearing refresh.
                if (total == 0) {
                    llNoData.setVisibility(View.VISIBLE);//设置暂无数据的提示
                    refreshLayout.setVisibility(View.GONE);//隐藏列表
                    refreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
                } else {
                    llNoData.setVisibility(View.GONE);
                    refreshLayout.setVisibility(View.VISIBLE);
                    // optJSONArray gives null for a missing or non-array value, which leads to the
                    // end-of-data branch below.
                    JSONArray list = data.optJSONArray("list");
                    if (list != null && list.length() > 0) {
                        for (int i = 0; i < list.length(); i++) {
                            JSONObject object = list.getJSONObject(i);
                            // The non-optional keys use getString or getInt, which throw when a
                            // key is missing. That ends the loop at the catch below, keeps items
                            // already added, and makes no finish call.
                            String id = object.getString("id");
                            String co_gid = object.getString("gid");
                            String co_add_time = object.getString("co_add_time");
                            String co_order_status = object.getString("co_order_status");
                            // These three keys are optional. When one is missing, the field is
                            // left empty.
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
                            int auto_cancel_time = object.getInt("co_last_time");
                            try {
                                co_cons_address = object.getString("co_cons_address");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            try {
                                cas_return_expno = object.getString("cas_return_expno");
                            } catch (JSONException e2) {
                                e2.printStackTrace();
                            }

                            SellerOrder sellerOrder = new SellerOrder();
                            sellerOrder.setId(id);
                            sellerOrder.setGid(co_gid);
                            sellerOrder.setCo_add_time(co_add_time);
                            sellerOrder.setCo_order_status(co_order_status);
                            // The optional cas_status value is stored through setCop_order_status.
                            sellerOrder.setCop_order_status(cas_status);
                            sellerOrder.setOrder_status_string(order_status_string);
                            sellerOrder.setCo_cons_address(co_cons_address);
                            sellerOrder.setCas_return_expno(cas_return_expno);
                            sellerOrder.setCo_send_expno(co_send_expno);

                            groups.add(sellerOrder);
                            List<SellerOrder.Order> orders = new ArrayList<>();
                            SellerOrder.Order order = new SellerOrder.Order();
                            order.setCo_gid(co_gid);
                            order.setGoods_image(goods_image);
                            order.setCo_order_no(co_order_no);
                            order.setC_goods_no(c_goods_no);
                            order.setC_goods_name(c_goods_name);
                            order.setCo_point_price(co_sell_price);
                            order.setCo_total_price(co_total_price);
                            order.setCo_evaluate(co_evaluate);
                            order.setAuto_cancel_time(auto_cancel_time);

                            orders.add(order);
                            // Each group's child list holds exactly one Order, built from the same
                            // JSON item as the group.
                            childs.put(sellerOrder.getId(), orders);
                        }
                        // A refresh replaces the adapter and re-expands every group; an append
                        // reuses the adapter, if one exists, and finishes the load-more.
                        if (type == 1) {
                            adapter = new SellerExpandableListAdapter(getActivity(), groups, childs);
                            adapter.setOnOrderExpiredListener(new SellerExpandableListAdapter.OrderExpiredListener() {
                                @Override
                                public void onOrderExpired() {
                                    // Clears and reloads from page 1.
                                    page = 1;
                                    onOrderGet(token, 1, "", page, true, 1);//刷新列表
                                }
                            });
                            contentView.setAdapter(adapter);
                            // Group clicks are consumed in initView, so groups are opened here
                            // instead.
                            expandAllGroup();
                            refreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
                        } else {
                            if (adapter != null) {
                                // refresh is called for every group index from 0 to groups.size()
                                // - 1, including groups from earlier pages.
                                for (int i = 0; i < groups.size(); i++) {
                                    adapter.refresh(contentView, i);
                                }
                            }
                            refreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
                        }
                    } else {
                        // A non-zero total with an empty or missing list is treated as the end of
                        // the data. It finishes a load-more whatever type was asked and changes
                        // the footer text.
                        refreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
                        loadstateTv.setText("- 到底了 -");
                        loadstateIv.setVisibility(View.GONE);
                        // The next pull-up asks for this empty page again, not for page 2.
                        page--;
                    }
                }
            } else if (status == 403) {
                // For 403 only the dialog is shown; the lists and the refresh and load-more states
                // are left as they were.
                ScoreUtils.exitDialog(getActivity());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //全部展开
    private void expandAllGroup() {
        // Uses indexes into groups, so it must run after contentView has the adapter built from
        // those groups.
        for (int i = 0; i < groups.size(); i++) {
            contentView.expandGroup(i);
        }
    }

    private void initView() {
        // This fragment receives onRefresh and onLoadMore, which only queue handler messages.
        refreshLayout.setOnRefreshListener(this);
        contentView.setDivider(null);
        contentView.setGroupIndicator(null);

        //消费分组点击，分组保持展开
        contentView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                return true;
            }
        });

        contentView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    case SCROLL_STATE_IDLE:

                        if (view.getLastVisiblePosition() == view.getCount() - 1) {

                        }
                        break;

                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {

            }
        });

    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unbinding nulls the view fields. Clearing queued messages stops a pending refresh or
        // load-more from calling onOrderGet afterwards. A request already sent is dropped by the
        // getView checks.
        ButterKnife.unbind(this);
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    //显示暂无数据
    public static void showNoData() {
        // Needs onCreateView to have run at least once; otherwise the static fields are still
        // null.
        refreshLayout.setVisibility(View.GONE);
        llNoData.setVisibility(View.VISIBLE);
    }

    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {

        // page is reset in the handler when the message arrives, not here.
        handler.sendEmptyMessageDelayed(0, 1000);
    }

    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {

        // Raised now, before the delayed message. For example, page 1 becomes 2 and the handler
        // requests page 2; an error or an empty answer brings it back to 1.
        page++;
        handler.sendEmptyMessageDelayed(1, 1000);

    }

}
