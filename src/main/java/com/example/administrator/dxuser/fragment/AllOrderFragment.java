/*
 * Shows the user's orders in an expandable list with pull-down refresh and pull-up load-more.
 * onResume, the expired-order listener and the delayed handler messages all call onOrderGet, which
 * posts a signed request. Its success callback passes the JSON to parseJSONWithJSONObject, which
 * fills groups and childs and then either builds a new adapter or refreshes the existing one. page
 * is shared state: onLoadMore raises it before a load-more, and it is stepped back when that load
 * fails or returns no items. Views are bound in onCreateView and unbound in onDestroyView.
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

/**
 * 全部订单
 */
public class AllOrderFragment extends Fragment implements PullToRefreshLayout.OnRefreshListener {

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
    @Bind(R.id.refreshLayout)
    PullToRefreshLayout refreshLayout;
    @Bind(R.id.ll_noData)
    LinearLayout llNoData;
    /**
     * One entry per order item, in response order. Load-more appends to it, and only a status 200
     * answer parsed with clear set empties it.
     */
    private List<SellerOrder> groups = new ArrayList<>();
    /**
     * Maps each order id to its child rows. The adapter is built from both collections together.
     */
    private Map<String, List<SellerOrder.Order>> childs = new HashMap<>();
    /**
     * Starts at 1. onLoadMore raises it, and onError or an empty load-more page lowers it again.
     */
    private int page = 1;
    /**
     * Read once when the fragment is constructed, so a later change of user in TCUserInfoMgr is
     * not seen by this instance.
     */
    private String token = TCUserInfoMgr.getInstance().getUserId();
    private SellerExpandableListAdapter adapter;
    private int pagesize = 4;
    String cas_status;
    int cop_order_status;
    String co_cons_address;
    String cas_return_expno;
    /**
     * Static, so every instance of this fragment shares it. It holds the total from the most
     * recent status 200 answer.
     */
    public static int total;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_allorder, container, false);
        // Binding must come before initView, which sets listeners on refreshLayout and
        // contentView.
        ButterKnife.bind(this, view);
        initView();
        return view;
    }
    @Override
    public void onResume() {
        super.onResume();
        // Every resume, including a return from another screen, restarts from page 1 with a
        // cleared list and a new adapter.
        page = 1;
        onOrderGet(token,0,"",page,true,1);
    }

    /**
     * The parameter page hides the field of the same name. Callers that clear the list set the
     * field back to 1 first. clear chooses whether existing groups are dropped. type 1 rebuilds the
     * adapter; type 2 updates the existing one.
     */
    public void onOrderGet(final String token, int status, String keyword, int page, final boolean clear, final int type) {

        // api_time is the current time formatted to milliseconds, then passed through
        // ScoreUtils.getStringToMsecDate. api_sign is MD5 applied twice to api_time followed by
        // the key and account strings, so the signature changes with the time value.
        String pattern = "yyyy-MM-dd HH:mm:ss:SSS";
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        String dateFormatStr = format.format(new Date());
        String api_time = ScoreUtils.getStringToMsecDate(dateFormatStr);
        String api_sign = MD5Util.md5(MD5Util.md5(api_time + "YOUR_API_KEY" + "YOUR_API_ACCOUNT"));

        // The URL field is read from a new TCConstants instance on each call.
        RequestParams params = new RequestParams(new TCConstants().URL + "/api/order/orderList");
        params.addBodyParameter("status", String.valueOf(status));
        params.addBodyParameter("token", token);
        params.addBodyParameter("page_size", String.valueOf(page));
        params.addBodyParameter("api_time", api_time);
        params.addBodyParameter("api_sign", api_sign);
        params.addBodyParameter("api_account", "YOUR_API_ACCOUNT");

        // post returns at once. The answer arrives later in the callbacks below, by which time the
        // fragment's view may be gone.
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // Once the view is destroyed its fields are unbound: the answer is dropped.
                if (getView() == null) {
                    return;
                }
                Log.e("onOrderGet", result);
                parseJSONWithJSONObject(result,clear,type);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if (getView() == null) {
                    return;
                }
                // Only HTTP failures show a toast. Any error ends the refresh or load-more that
                // asked, as failed; a failed load-more leaves page where it was before the pull.
                if (ex instanceof HttpException) { // 网络错误
                    Toast.makeText(getActivity(), ex.getMessage(), Toast.LENGTH_SHORT).show();
                }
                // Type 1 requests come from onResume, the what-0 message and the expired-order
                // listener. Type 2 requests come only from the what-1 message.
                if (type == 1) {
                    refreshLayout.refreshFinish(PullToRefreshLayout.FAIL);
                } else {
                    refreshLayout.loadmoreFinish(PullToRefreshLayout.FAIL);
                    AllOrderFragment.this.page--;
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
     * Only status 200 changes the list, and status 403 opens the exit dialog. Any other status is
     * ignored. A missing required key throws JSONException, which ends parsing for the whole
     * response. Groups already added from that response stay in groups and childs, but the adapter
     * is not updated.
     */
    public void parseJSONWithJSONObject(String jsonData, boolean clear, int type) {
        try {
            JSONObject jsonObject = new JSONObject(jsonData);
            int status = jsonObject.getInt("status");

            if (status == 200) {
                // clear is applied only here, after status 200, so a failed or 403 answer leaves
                // the previous list in place.
                if (clear) {
                    if (groups != null && childs != null) {
                        groups.clear();
                        childs.clear();
                    }
                }
                JSONObject data = jsonObject.getJSONObject("data");
                total = data.getInt("total");
                // A total of 0 hides the list area and shows llNoData instead. A later answer with
                // a non-zero total reverses this.
                if(total == 0){
                    llNoData.setVisibility(View.VISIBLE);
                    refreshLayout.setVisibility(View.GONE);
                    refreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
                }
                else {
                    llNoData.setVisibility(View.GONE);
                    refreshLayout.setVisibility(View.VISIBLE);
                    // optJSONArray returns null when "list" is missing or is not an array. That
                    // case takes the same end-of-list branch as an empty array.
                    JSONArray list = data.optJSONArray("list");

                    if (list != null && list.length() > 0) {
                        for (int i = 0; i < list.length(); i++) {
                            JSONObject object = list.getJSONObject(i);
                            String id = object.getString("id");
                            String co_gid = object.getString("gid");
                            String co_add_time = object.getString("co_add_time");
                            String co_order_status = object.getString("co_order_status");

                            // These optional keys are written to instance fields, not locals. If
                            // an item lacks one, it gets the empty string.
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
                            // getInt throws if co_evaluate or co_last_time is missing or not
                            // numeric, which ends the parse of the whole response.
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


                            // Each list item becomes one group holding order-level fields, plus a
                            // child list of exactly one Order holding the goods fields.
                            SellerOrder sellerOrder = new SellerOrder();
                            sellerOrder.setId(id);
                            sellerOrder.setGid(co_gid);
                            sellerOrder.setCo_add_time(co_add_time);
                            sellerOrder.setCo_order_status(co_order_status);
                            // The group's cop_order_status takes cas_status, so an item without
                            // that key stores the empty string here.
                            sellerOrder.setCop_order_status(cas_status);
                            sellerOrder.setOrder_status_string(order_status_string);
                            sellerOrder.setCo_cons_address(co_cons_address);
                            sellerOrder.setCas_return_expno(cas_return_expno);
                            sellerOrder.setCo_send_expno(co_send_expno);
                            groups.add(sellerOrder);


                            List<SellerOrder.Order> childlist = new ArrayList<SellerOrder.Order>();

                            SellerOrder.Order order = new SellerOrder.Order();
                            order.setCo_gid(co_gid);
                            order.setGoods_image(goods_image);
                            order.setCo_order_no(co_order_no);
                            order.setC_goods_no(c_goods_no);
                            order.setC_goods_name(c_goods_name);
                            // co_sell_price is stored through the point-price setter of the child.
                            order.setCo_point_price(co_sell_price);
                            order.setCo_total_price(co_total_price);
                            order.setCo_evaluate(co_evaluate);
                            order.setAuto_cancel_time(auto_cancel_time);

                            childlist.add(order);
                            // Children are keyed by item id: an item with id 17 sets childs["17"]
                            // to a list holding its one Order. A repeated id adds a second group,
                            // but its child list replaces the earlier one.
                            childs.put(id, childlist);
                        }


                        // type 1 swaps in a new adapter and ends the pull-down refresh. type 2
                        // only refreshes each group of the existing adapter, if there is one, and
                        // ends the load-more.
                        if (type == 1) {
                            adapter = new SellerExpandableListAdapter(getActivity(), groups, childs);
                            // On expiry the adapter triggers the same full reload as onResume:
                            // page back to 1, list cleared and a new adapter built.
                            adapter.setOnOrderExpiredListener(new SellerExpandableListAdapter.OrderExpiredListener() {
                                @Override
                                public void onOrderExpired() {
                                    page = 1;
                                    onOrderGet(token,0,"",page,true,1);

                                }
                            });
                            contentView.setAdapter(adapter);
                            // Groups are expanded once, here. They stay open because initView
                            // consumes every group click.
                            expandAllGroup();
                            refreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
                        } else {
                            // adapter stays null until a type 1 load has built one. Until then,
                            // appended items are parsed but this branch redraws nothing.
                            if (adapter != null) {
                                // refresh runs for every index, old and new alike. With 4 groups
                                // kept and 3 appended, it covers indices 0 to 6.
                                for (int i = 0; i < groups.size(); i++) {
                                    adapter.refresh(contentView, i);
                                }
                            }

                            refreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
                        }
                    } else {
                        refreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
                        // Shows the end-of-list text in loadstateTv and hides the load-state icon.
                        loadstateTv.setText("- 到底了 -");
                        loadstateIv.setVisibility(View.GONE);
                        // The next pull-up asks for this empty page again, not for page 2.
                        page--;
                    }
                }
            } else if (status == 403) {
                // Status 403 hands control to ScoreUtils.exitDialog and leaves the list and page
                // as they were.
                ScoreUtils.exitDialog(getActivity());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Expands indices 0 to groups.size() - 1 on contentView, so groups must already match what the
     * adapter shows.
     */
    private void expandAllGroup() {
        for (int i = 0; i < groups.size(); i++) {
            contentView.expandGroup(i);
        }
    }

    private void initView() {
        refreshLayout.setOnRefreshListener(this);
        contentView.setDivider(null);
        contentView.setGroupIndicator(null);
        // Returning true consumes the tap, so ExpandableListView never collapses or expands a
        // group, and the state set by expandAllGroup holds.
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
                    case SCROLL_STATE_IDLE: // SCROLL_STATE_IDLE = 0;
                        if (view.getLastVisiblePosition() == (view.getCount() - 1)) {

                        }
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {


            }
        });

    }

    /**
     * Runs each pull's request one second after the gesture. onRefresh sends what 0 and onLoadMore
     * sends what 1.
     */
    private Handler handler = new Handler() {


        @Override
        public void handleMessage(Message msg) {


            super.handleMessage(msg);

            // what 0 means pull-down refresh (clear the list, new adapter) from page 1. what 1
            // means load-more (append, reuse the adapter); it reads page when the message runs,
            // not when it is sent.
            switch (msg.what) {
                case 0:
                    page = 1;
                    onOrderGet(token,0,"",page,true,1);


                    break;

                case 1:
                    onOrderGet(token,0,"",page,false,2);

                    break;
            }


        }

    };

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The fields are nulled here. HTTP callbacks still in flight then see getView() == null
        // and return.
        ButterKnife.unbind(this);
        if (handler != null) {
            // Dropping pending messages stops a pull made just before destruction from calling
            // onOrderGet once the views are unbound.
            handler.removeCallbacksAndMessages(null);
        }
    }


    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        // The refresh request goes out one second after the pull, with no change to page until the
        // message runs.
        handler.sendEmptyMessageDelayed(0, 1000);
    }

    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        // page is raised before the message is sent, so from page 1 the load-more asks for page 2.
        // onError or an empty list then steps it back to 1.
        page++;
        handler.sendEmptyMessageDelayed(1, 1000);
    }

}
