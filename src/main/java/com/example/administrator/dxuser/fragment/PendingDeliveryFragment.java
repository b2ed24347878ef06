/*
 * Shows the user's orders of status 2 from the remote order-list API in an expandable list that
 * supports pull-down refresh and pull-up load-more. onResume, or a gesture delivered through the
 * handler after one second, calls onOrderGet. onOrderGet posts a signed request, and its callback
 * hands the reply to parseJSONWithJSONObject. The parser fills groups and childs, keyed by order
 * id, then either rebuilds the adapter or refreshes the current one, and ends the refresh or
 * load-more state. The field page is shared by onLoadMore, the handler, the error callback and the
 * parser, which step it forward and back.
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
import android.widget.AbsListView.OnScrollListener;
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
 * 待发货
 */

public class PendingDeliveryFragment extends Fragment implements PullToRefreshLayout.OnRefreshListener{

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
    PullableExpandableListView contentView;  //下拉刷新
    /**
     * Static so that the static showNoData can reach them without an instance. Each onCreateView
     * overwrites them with the views of the newest layout.
     */
    static PullToRefreshLayout refreshLayout;
    static LinearLayout llNoData;
    /**
     * Scratch fields that parsing resets and fills for each list item. After a parse they hold the
     * last item's values.
     */
    String cas_return_expno;
    String cas_status;
    String co_cons_address;
    int cop_order_status;
    private SellerExpandableListAdapter adapter;
    //定义一堆需要的数据，用于在适配器中加载子项资源
    private List<SellerOrder> groups = new ArrayList<>();
    /**
     * Maps each group's order id to a list holding exactly one Order built from the same JSON
     * item. If an id repeats, its entry here is replaced, but groups gains a second SellerOrder.
     */
    private Map<String, List<SellerOrder.Order>> childs = new HashMap<>();
    //总数
    public static int total;
    //当前页码
    private int page = 1;
    //token
    private String token = TCUserInfoMgr.getInstance().getUserId();
    private int pagesize = 4;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // refreshLayout and ll_noData have no @Bind fields, so they are looked up by hand in the
        // same inflated view.
        View view = inflater.inflate(R.layout.fragment_allorder, container, false);
        // Binding must come before initView, which uses contentView right away.
        ButterKnife.bind(this, view);
        refreshLayout = (PullToRefreshLayout) view.findViewById(R.id.refreshLayout);
        llNoData = (LinearLayout) view.findViewById(R.id.ll_noData);
        initView();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each return to the screen reloads with clearing, from page 1.
        page = 1;
        onOrderGet(token,2,"",page,true,1);
    }

    /**
     * clear empties groups and childs before the new items are added. type 1 means a refresh,
     * which rebuilds the adapter and ends the pull-down state. Any other type means load-more,
     * which appends items and ends the pull-up state.
     */
    public void onOrderGet(String token, int status,String keyword,int page,final boolean clear,final int type){
        String pattern = "yyyy-MM-dd HH:mm:ss:SSS";
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        // The current time, formatted to milliseconds, goes through getStringToMsecDate. Its
        // single result is both sent as api_time and folded into the signature, so the two must
        // come from the same string.
        String dateFormatStr = format.format(new Date());

        String api_time = ScoreUtils.getStringToMsecDate(dateFormatStr);
        // The signature is the MD5 of the MD5 of api_time, the secret, "api" and the account
        // joined in that order. The account here must match the api_account value sent below.
        String api_sign = MD5Util.md5(MD5Util.md5(api_time + "YOUR_API_SECRET" + "api" + "YOUR_API_ACCOUNT"));
        RequestParams params = new RequestParams(new TCConstants().URL + "/api/order/orderList");
        params.addBodyParameter("status", String.valueOf(status));
        params.addBodyParameter("token", token);
        params.addBodyParameter("page_size", String.valueOf(page));
        params.addBodyParameter("api_time", api_time);//实例化后时间
        params.addBodyParameter("api_sign", api_sign);//MD5后的加密key
        params.addBodyParameter("api_account", "YOUR_API_ACCOUNT");
        // The post is asynchronous, so a reply can arrive after the user has left the screen. Both
        // handlers therefore check getView first.
        x.http().post(params, new Callback.CommonCallback<String>(){
            @Override
            public void onSuccess(String result) {
                // Once the view is destroyed its fields are unbound: the answer is dropped.
                if (getView() == null) {
                    return;
                }
                Log.e("onOrderGet",result);
                parseJSONWithJSONObject(result,clear,type);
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
                if(type == 1){
                    refreshLayout.refreshFinish(PullToRefreshLayout.FAIL);
                }else{
                    refreshLayout.loadmoreFinish(PullToRefreshLayout.FAIL);
                    PendingDeliveryFragment.this.page--;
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
     * The reply is handled by its status: 200 fills the list, 403 opens the exit dialog, and any
     * other status changes nothing. A JSONException at any point stops parsing, and items added
     * before it stay in groups and childs.
     */
    private void parseJSONWithJSONObject(String jsonData, boolean clear, final int type) {
        try {
            JSONObject jsonObject=new JSONObject(jsonData);
            int status=jsonObject.getInt("status");
            if(status==200){
                if(clear){
                    if(groups != null && childs != null){
                        groups.clear();
                        childs.clear();
                    }
                }
                JSONObject data=jsonObject.getJSONObject("data");
                // total is static and is overwritten by every successful reply. A total of 0 hides
                // the list, shows ll_noData and ends the pull-down state as succeeded.
                total=data.getInt("total");
                if(total==0){
                    llNoData.setVisibility(View.VISIBLE);
                    refreshLayout.setVisibility(View.GONE);
                    refreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
                }else{
                    llNoData.setVisibility(View.GONE);
                    refreshLayout.setVisibility(View.VISIBLE);
                    // optJSONArray returns null when "list" is absent, and that case takes the
                    // same end-of-data branch as an empty array.
                    JSONArray list= data.optJSONArray("list");
                    if (list != null && list.length() > 0) {
                        for(int i=0;i<list.length();i++){
                            JSONObject object = list.getJSONObject(i);
                            String id = object.getString("id");
                            String co_gid = object.getString("gid");
                            String co_add_time = object.getString("co_add_time");
                            String co_order_status = object.getString("co_order_status");
                            // These keys are read in their own try blocks, so if one is missing
                            // it stays empty and the rest of the item is still parsed. The keys
                            // read outside them are required and abort parsing.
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
                            // Both ints are required, so a missing or non-numeric value aborts the
                            // whole parse.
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
                            // The group row carries the order-level fields. cas_status is stored
                            // under the cop_order_status setter.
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
                            // Each group gets a single child row with the goods details. The sell
                            // price is stored under the point-price setter.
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
                            childs.put(sellerOrder.getId(),orders);
                        }
                        // type 1 replaces the adapter so the list starts from the refreshed data.
                        // Otherwise the existing adapter, if any, is refreshed group by group over
                        // the whole list, including older groups.
                        if(type == 1){
                            adapter = new SellerExpandableListAdapter(getActivity(), groups,childs);
                            contentView.setAdapter(adapter);
                            // Group clicks are consumed in initView, so expanding here is the only
                            // way rows ever open. A rebuilt adapter starts with every group open.
                            expandAllGroup();
                            refreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);//刷新成功
                        }else{
                            if(adapter != null){
                                for(int i = 0; i < groups.size(); i++){
                                    adapter.refresh(contentView,i);
                                }
                            }
                            refreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);//加载成功
                        }
                    } else {
                        refreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);//加载成功
                        // The footer text changes to the end-of-list message, and the state icon
                        // is hidden.
                        loadstateTv.setText("- 到底了 -");
                        loadstateIv.setVisibility(View.GONE);
                        // An empty page marks the end. page steps back, so the next load-more asks
                        // for the same page again. For example, pages 1 and 2 load, page 3 is
                        // empty, page becomes 2, and the next pull-up requests 3.
                        page--;
                    }
                }
            }else  if(status == 403){
                // ScoreUtils.exitDialog is given the hosting activity. A 403 does not touch the
                // list or the refresh state.
                ScoreUtils.exitDialog(getActivity());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //遍历打开所有的组
    private void expandAllGroup() {
        // Runs over groups.size(), so it must run after the adapter is built from the same groups
        // list.
        for (int i = 0; i < groups.size(); i++) {
            contentView.expandGroup(i);
        }
    }

    private void initView() {
        // The layout reports its gestures to this fragment's onRefresh and onLoadMore, which only
        // queue handler messages.
        refreshLayout.setOnRefreshListener(this);
        contentView.setDivider(null);  //去掉listview的分隔线
        contentView.setGroupIndicator(null);
        //拦截组点击，使组保持展开
        contentView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Returning true consumes the click, so a group can never be collapsed by tapping
                // it.
                return true;
            }
        });
        contentView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // 不滚动时判断是否到了最后一项
                switch (scrollState) {
                    case OnScrollListener.SCROLL_STATE_IDLE:
                        if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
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
        // After unbind the view fields are null. Removing all pending handler messages stops a
        // delayed refresh or load-more from sending a request once the view is gone.
        ButterKnife.unbind(this);
        if(handler != null){
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Works on the layout from the most recent onCreateView. It must not be called before any view
     * has been created, because refreshLayout is still null then.
     */
    public static void showNoData(){
        refreshLayout.setVisibility(View.GONE);
        llNoData.setVisibility(View.VISIBLE);
    }

    /**
     * what 0 is pull-down refresh: clear and rebuild the adapter from page 1. what 1 is load more:
     * append to the existing data.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Any what value other than 0 or 1 is ignored.
            switch (msg.what) {
                case 0:
                    page = 1;
                    // Does the same as onResume: it resets to page 1, clears the data and rebuilds
                    // the adapter.
                    onOrderGet(token,2,"",page,true,1);
                    break;

                case 1:
                    // page was already advanced by onLoadMore. If the request fails or the page
                    // comes back empty, page steps back.
                    onOrderGet(token,2,"",page,false,2);
                    break;
            }
        }
    };

    /**
     * Both gestures are answered by a delayed handler message one second later rather than a
     * direct request. onDestroyView cancels these messages.
     */
    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        // 下拉刷新操作
        handler.sendEmptyMessageDelayed(0,1000);
    }

    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        // page moves forward before the request is queued. For example, page 2 becomes 3 and page
        // 3 is requested. If it fails, the error callback sets page back to 2.
        page++;
        handler.sendEmptyMessageDelayed(1,1000);
    }

}
