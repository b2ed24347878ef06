/*
 * Lists the user's orders, fetched with status 3, in a pull-to-refresh expandable list, one group
 * per order holding a single child. onResume and the refresh and load-more gestures all end in
 * onOrderGet; the gestures arrive after a one-second delay through handler. onOrderGet posts a
 * signed request and passes a successful reply to parseJSONWithJSONObject, which fills groups and
 * childs and then either builds a new adapter (type 1) or refreshes the existing one (type 2). The
 * page counter is shared state: onLoadMore advances it before asking, and a failed request or an
 * empty page steps it back. refreshLayout and llNoData are static, so showNoData acts on whichever
 * view was created last.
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
import org.xutils.ex.HttpException;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class ShippedFragment extends Fragment implements PullToRefreshLayout.OnRefreshListener{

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
     * Static and reassigned in every onCreateView, so all instances and showNoData share the
     * layout of the latest view; unbinding does not clear it.
     */
    static PullToRefreshLayout refreshLayout;
    private SellerExpandableListAdapter adapter;
    private List<SellerOrder> groups = new ArrayList<>();
    /**
     * Child lists keyed by order id; groups and childs are the same objects handed to each new
     * adapter.
     */
    private Map<String, List<SellerOrder.Order>> childs = new HashMap<>();
    /**
     * 1-based page number sent with each request; it is reset to 1 on resume and on refresh.
     */
    private int page = 1;
    /**
     * Read once when the fragment is constructed, so every request carries that user id.
     */
    private String token = TCUserInfoMgr.getInstance().getUserId();
    private int pagesize = 4;
    /**
     * Static copy of the total from the last successful reply.
     */
    public static int total;
    int cop_order_status;
    static LinearLayout llNoData;
    String cas_status;
    String co_cons_address;
    String cas_return_expno;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_allorder, container, false);
        ButterKnife.bind(this, view);
        refreshLayout = (PullToRefreshLayout) view.findViewById(R.id.refreshLayout);
        llNoData = (LinearLayout) view.findViewById(R.id.ll_noData);
        // Bound views, refreshLayout and llNoData must be in place before initView, which attaches
        // listeners to them.
        initView();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        //构造数据在onResume()方法
        page = 1;
        // Every resume reloads page 1 at once, without the handler delay, clearing old rows (clear
        // true) and rebuilding the adapter (type 1).
        onOrderGet(token, 3,"",page,true,1);
    }


    /**
     * status and page shape the request, while clear and type decide how its reply is merged; type
     * 1 is a refresh and any other value a load-more. The page argument is sent in the page_size
     * field.
     */
    public void onOrderGet(String token, int status,String keyword,int page, final boolean clear, final int type) {
        String pattern = "yyyy-MM-dd HH:mm:ss:SSS";
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        String dateFormatStr = format.format(new Date());
        // api_time is derived by ScoreUtils.getStringToMsecDate from the current time formatted to
        // millisecond precision; api_sign is MD5 applied twice to api_time with the API secret
        // appended, so each request is signed for its own time.
        String api_time = ScoreUtils.getStringToMsecDate(dateFormatStr);
        String api_sign = MD5Util.md5(MD5Util.md5(api_time+"YOUR_API_SECRET"));
        RequestParams params = new RequestParams(new TCConstants().URL + "/api/order/orderList");
        params.addBodyParameter("status", String.valueOf(status));
        params.addBodyParameter("token",token);
        params.addBodyParameter("page_size", String.valueOf(page));
        params.addBodyParameter("api_time",api_time);
        params.addBodyParameter("api_sign",api_sign);
        params.addBodyParameter("api_account","YOUR_API_ACCOUNT");
        x.http().post(params, new org.xutils.common.Callback.CommonCallback<String>() {
            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Without a view the bound fields are null after unbinding, so neither the toast
                // nor the finish call is made.
                if (getView() == null) {
                    return;
                }
                // Only HTTP errors show a toast. Any failure ends the refresh or load-more that
                // asked, as failed; a failed load-more leaves page where it was before.
                if (ex instanceof HttpException) {
                    Toast.makeText(getActivity(), ex.getMessage(), Toast.LENGTH_SHORT).show();
                }
                if (type==1) {
                    refreshLayout.refreshFinish(PullToRefreshLayout.FAIL);
                } else {
                    refreshLayout.loadmoreFinish(PullToRefreshLayout.FAIL);
                    ShippedFragment.this.page--;
                }
            }

            @Override
            public void onFinished() {
            }

            @Override
            public void onSuccess(String json) {
                // Once the view is destroyed its fields are unbound: the answer is dropped.
                if (getView() == null) {
                    return;
                }
                Log.e("onOrderGet",json);
                parseJSONWithJSONObject(json, clear, type);
            }
        });
    }

    /**
     * Only status 200 changes the list; 403 opens the exit dialog from ScoreUtils. Any other
     * status, or any JSONException, returns without finishing the refresh or load-more.
     */
    private void parseJSONWithJSONObject(String jsonData,boolean clear, int type) {
        try {
            JSONObject jsonObject = new JSONObject(jsonData);
            int status = jsonObject.getInt("status");
            if (status==200){
                // clear drops all earlier orders before this page is added, so a refresh replaces
                // the list rather than appending to it.
                if (clear) {
                    if (groups != null && childs != null) {
                        //清理掉集合中的数据
                        groups.clear();
                        childs.clear();
                    }
                }
                JSONObject dataObject = jsonObject.getJSONObject("data");
                total = dataObject.getInt("total");
                // total 0 swaps the list for the no-data panel; otherwise the panel is hidden and
                // the page's list is read.
                if (total == 0) {
                    llNoData.setVisibility(View.VISIBLE);
                    refreshLayout.setVisibility(View.GONE);
                    refreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
                }else {
                    llNoData.setVisibility(View.GONE);
                    refreshLayout.setVisibility(View.VISIBLE);
                    // optJSONArray gives null when list is absent, which is handled like an empty
                    // list.
                    JSONArray list = dataObject.optJSONArray("list");
                    if (list != null && list.length() > 0){
                        for (int i = 0; i < list.length(); i++) {
                            JSONObject object = list.getJSONObject(i);
                            // The remaining keys are read with getString and getInt, which throw
                            // when a key is missing. That ends the loop in the outer catch,
                            // leaving orders already added in groups and childs and making no
                            // finish call.
                            String id = object.getString("id");
                            String co_gid = object.getString("gid");
                            String co_add_time = object.getString("co_add_time");
                            String co_order_status = object.getString("co_order_status");
                            // These three keys may be absent. The values live in fields, which are
                            // emptied first, so an absent key leaves the empty string.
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
                            // getInt also accepts a numeric string; anything else throws like a
                            // missing key.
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
                            // Each order becomes one group carrying status and shipping fields,
                            // and exactly one child carrying goods and price fields; cas_status is
                            // stored as cop_order_status and co_sell_price as the point price.
                            SellerOrder sellerOrder = new SellerOrder();
                            sellerOrder.setId(id);
                            sellerOrder.setGid(co_gid);
                            sellerOrder.setCo_add_time(co_add_time);
                            sellerOrder.setCo_order_status(co_order_status);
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
                            // Children are keyed by order id, so a duplicate id replaces the
                            // earlier child list while groups still gains another group.
                            childs.put(sellerOrder.getId(), orders);
                        }
                        // type 1 replaces the adapter and expands every group. Load-more refreshes
                        // each group in place, if an adapter exists yet, and finishes.
                        if (type==1) {
                            // The new adapter is built over the same groups and childs objects
                            // this method fills.
                            adapter = new SellerExpandableListAdapter(getActivity(), groups, childs);
                            //将适配器装配到ExpandableListView中
                            contentView.setAdapter(adapter);
                            //全部展开
                            expandAllGroup();
                            refreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
                        }
                        else {
                            if (adapter!=null){
                                // Every group index is refreshed, including those from earlier
                                // pages, not just the new ones.
                                for (int i= 0;i<groups.size();i++){
                                    adapter.refresh(contentView,i);
                                }
                            }
                            refreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
                        }
                    } else {
                        // An empty page is treated as the end of the data. page steps back so the
                        // next load-more asks for this page again.
                        refreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
                        loadstateTv.setText("- 到底了 -");
                        loadstateIv.setVisibility(View.GONE);
                        page--;
                    }
                }
            }else if (status==403){
                ScoreUtils.exitDialog(getActivity());
            }
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Expands positions 0 to groups.size()-1; it is called only after a refresh sets a new
     * adapter, so groups added by load-more are not expanded here.
     */
    private void expandAllGroup() {
        for (int i = 0; i < groups.size(); i++) {
            contentView.expandGroup(i);
        }
    }

    /**
     * Runs from onCreateView after binding, when contentView and refreshLayout are set.
     */
    private void initView() {
        // 设置监听器
        refreshLayout.setOnRefreshListener(this);
        //去掉默认的indicator
        contentView.setDivider(null);
        contentView.setGroupIndicator(null);
        // 屏蔽系统提供的折叠展开事件
        contentView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v,
                                        int groupPosition, long id) {
                // Returning true consumes the click, so a tap never collapses or expands a group
                // and groups stay as expandAllGroup left them.
                return true;
            }

        });
        //列表滚动监听
        contentView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    // 滚动停止
                    case SCROLL_STATE_IDLE:
                        // 到达底部的判断
                        if (view.getLastVisiblePosition() == view.getCount() - 1) {
                        }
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
        // Unbinding nulls the bound views; clearing handler drops a refresh or load-more still
        // waiting out its delay, so it cannot start a request for a view that is gone.
        ButterKnife.unbind(this);
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Static, and uses the static references from the latest onCreateView, so it fails with a
     * NullPointerException if called before any view is created.
     */
    public static void showNoData(){
        refreshLayout.setVisibility(View.GONE);
        llNoData.setVisibility(View.VISIBLE);
    }

    /**
     * what 0 refreshes from page 1 and what 1 appends the next page. Created without a looper
     * argument, so it uses the looper of the thread that constructs the fragment.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    // 刷新
                    page = 1;
                    // A refresh restarts at page 1, clears earlier rows and rebuilds the adapter.
                    onOrderGet(token, 3,"",page,true,1);
                    break;
                case 1:
                    // 加载更多
                    onOrderGet(token, 3,"",page,false,2);
                    break;
            }
        };
    };

    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        // The request starts one second later through handler; the refresh is finished only by the
        // reply or error handling.
        handler.sendEmptyMessageDelayed(0, 1000);
    }

    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        // Advanced before the request; a failed load-more steps it back.
        page = page + 1;
        handler.sendEmptyMessageDelayed(1, 1000);
    }

}
