/*
 * Backs a two-level order list in which each group is one order (SellerOrder) and its children are
 * that order's goods, found in a map keyed by the order's id. getChildView picks which of eleven
 * action panels to show from the group's order status and refund sub-status. It tags every
 * clickable view with its group position, or a "group,child" string, so that one shared click
 * listener can find the order again. A click either opens another activity with the order id, or
 * opens a confirmation dialog that dials a number, cancels a refund or confirms the order through
 * a signed POST request. A successful refund cancel removes the order from the shared list and
 * redraws, and the end of an unpaid order's countdown is passed on to an optional
 * OrderExpiredListener.
 */
package com.example.administrator.dxuser.adapters;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.iwgang.countdownview.CountdownView;

import com.example.administrator.dxuser.R;
import com.example.administrator.dxuser.activitys.AppDrawbackActivity;
import com.example.administrator.dxuser.activitys.DeliveryLogisticsActivity;
import com.example.administrator.dxuser.activitys.FirmOrderActivity;
import com.example.administrator.dxuser.activitys.ModifyRlogisticsActivity;
import com.example.administrator.dxuser.activitys.OrderDetailsActivity;
import com.example.administrator.dxuser.activitys.PublicationEvaluationActivity;
import com.example.administrator.dxuser.activitys.RefundScheduleActivity;
import com.example.administrator.dxuser.activitys.ReturnLogisticsActivity;
import com.example.administrator.dxuser.activitys.TransactionDetailsActivity;
import com.example.administrator.dxuser.activitys.ViewEvaluationActivity;
import com.example.administrator.dxuser.beans.SellerOrder;
import com.example.administrator.dxuser.beans.TCUserInfoMgr;
import com.example.administrator.dxuser.fragment.RejectedFragment;
import com.example.administrator.dxuser.pullableview.PullableExpandableListView;
import com.example.administrator.dxuser.utlis.MD5Util;
import com.example.administrator.dxuser.utlis.ScoreUtils;
import com.example.administrator.dxuser.utlis.TCConstants;
import com.example.administrator.dxuser.views.CustomRoundAngleImageView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * The adapter is its own countdown end listener: each unpaid row registers it on its
 * CountdownView, so every finished timer lands in onEnd below.
 */
public class SellerExpandableListAdapter extends BaseExpandableListAdapter implements CountdownView.OnCountdownEndListener {
    /**
     * Groups in display order. Every position stored in a view tag indexes into this list, so
     * removing an element shifts the meaning of the tags that follow it. The list is the caller's
     * own object, assigned as given in the constructor.
     */
    private List<SellerOrder> mListGoods;
    /**
     * Goods per order, keyed by SellerOrder.getId(). Every group's id must have an entry here,
     * because getChildrenCount and getChild call methods on the looked-up list without a null
     * check.
     */
    private Map<String, List<SellerOrder.Order>> childs;
    private Context mContext;
    /**
     * Overwritten on every getChildrenCount call, so it only ever holds the children of whichever
     * group was counted last.
     */
    List<SellerOrder.Order> childOrderList;
    /**
     * Written by getGroupView on each bind, so it holds the status text of the last group drawn,
     * not of any particular row.
     */
    String statusStr;
    /**
     * Shared by all click paths: each handler assigns a fresh Intent here just before starting it,
     * so its value between clicks means nothing.
     */
    Intent intent;
    /**
     * Written by getChildView for every bound row and then read by the branches of that same call.
     * After the call it keeps the address of whichever row was bound last.
     */
    String coConsAddress;
    /**
     * Stays null until setOnOrderExpiredListener is called. onEnd checks for null, so expiry is
     * silently ignored without a listener.
     */
    OrderExpiredListener mOrderExpiredListener;
    /**
     * Read from TCUserInfoMgr once, when the adapter is constructed. Both POST requests send this
     * value as "token", so a user id set later is not picked up by this instance.
     */
    private String token = TCUserInfoMgr.getInstance().getUserId();

    /**
     * The context is used to inflate rows, start activities and build dialogs, so it has to be one
     * that can do all three. Both collections are kept by reference.
     */
    public SellerExpandableListAdapter(Context context, List<SellerOrder> listGoods, Map<String, List<SellerOrder.Order>> childs) {
        mListGoods = listGoods;
        this.childs = childs;
        mContext = context;
    }

    //刷新Expandable
    public void refresh(PullableExpandableListView listView, int groupPosition) {
        // Collapsing and then expanding the same group makes the list rebuild that group's child
        // rows. The empty message then has the handler call notifyDataSetChanged once the work
        // already queued on its looper has run.
        listView.collapseGroup(groupPosition);
        listView.expandGroup(groupPosition);
        handler.sendMessage(new Message());
    }

    /**
     * Built with the no-argument constructor, so it is bound to the looper of the thread that
     * created the adapter, and handleMessage runs there. Every message triggers a full redraw,
     * whatever its contents.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            notifyDataSetChanged();
            super.handleMessage(msg);
        }
    };

    /**
     * Replaces any earlier listener. Passing null turns expiry callbacks off.
     */
    public void setOnOrderExpiredListener(OrderExpiredListener lsn) {
        mOrderExpiredListener = lsn;
    }

    @Override
    public int getGroupCount() {
        // One group per SellerOrder. An empty list gives a list with no rows at all.
        return mListGoods.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Besides returning the count, this stores the looked-up list in the shared childOrderList
        // field. An order id with no map entry makes the size call fail.
        childOrderList = childs.get(mListGoods.get(groupPosition).getId());
        return childOrderList.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return mListGoods.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Looked up again instead of reusing childOrderList, because that field may hold the
        // children of a different group by the time this is called.
        List<SellerOrder.Order> orders = childs.get(mListGoods.get(groupPosition).getId());
        return orders.get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions. Since hasStableIds returns false, the list does not rely on
        // them staying the same across data changes.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        // Positions are not stable here: orderRefund removes groups from the middle of the list,
        // which shifts every later id.
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View view, ViewGroup viewGroup) {

        // Standard holder reuse: a fresh row inflates item_elv_group_test and keeps its two text
        // views in the holder stored as the view's tag, while a recycled row reads that holder
        // back.
        GroupViewHolder mHolder = null;
        if (view == null) {
            mHolder = new GroupViewHolder();
            view = LayoutInflater.from(mContext).inflate(R.layout.item_elv_group_test, viewGroup, false);
            mHolder.add_time = (TextView) view.findViewById(R.id.tv_add_time);
            mHolder.order_status = (TextView) view.findViewById(R.id.tv_order_status);
            view.setTag(mHolder);
        } else {
            mHolder = (GroupViewHolder) view.getTag();
        }
        SellerOrder goodsBean = mListGoods.get(groupPosition);
        String addTime = goodsBean.getCo_add_time();
        // Stored in the shared statusStr field as well as shown. The row shows the server's status
        // string, not a mapping of the numeric code.
        statusStr = goodsBean.getOrder_status_string();

        // Both texts are set on every bind, so a recycled group row never shows the previous
        // order's time or status.
        mHolder.add_time.setText(addTime);
        mHolder.order_status.setText(statusStr);

        return view;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View view, ViewGroup viewGroup) {
        // Logs "group,child" under the tag "id" each time a child row is bound.
        Log.d("id", groupPosition + "," + childPosition);
        ChildViewHolder mHolder;
        // A fresh row inflates item_elv_child_test and looks up every panel and button once.
        // Recycled rows take the same holder back from the tag, so the long lookup list below runs
        // only on inflation.
        if (view == null) {
            mHolder = new ChildViewHolder();
            view = LayoutInflater.from(mContext).inflate(R.layout.item_elv_child_test, viewGroup, false);
            mHolder.iv_Goods_image = (ImageView) view.findViewById(R.id.iv_Goods_image);
            mHolder.tv_goods_name = (TextView) view.findViewById(R.id.tv_goods_name);
            mHolder.shenyuTime = (CountdownView) view.findViewById(R.id.tv_shenyuTime);    //剩余时间ID
            mHolder.point_price = (TextView) view.findViewById(R.id.tv_point_price);  //单价
            mHolder.total_price = (TextView) view.findViewById(R.id.tv_total);        //总价

            mHolder.ll_orderDetail = (LinearLayout) view.findViewById(R.id.ll_orderDetail);
            mHolder.ll_obligation = (LinearLayout) view.findViewById(R.id.ll_obligation);
            mHolder.ll_Tobeshipped_applyRefund = (LinearLayout) view.findViewById(R.id.ll_Tobeshipped_applyRefund);
            mHolder.ll_unprocessedOrder = (LinearLayout) view.findViewById(R.id.ll_unprocessedOrder);
            mHolder.ll_transaction = (LinearLayout) view.findViewById(R.id.ll_transaction);
            mHolder.ll_transaction_two = (LinearLayout) view.findViewById(R.id.ll_transaction_two);
            mHolder.ll_drawback = (LinearLayout) view.findViewById(R.id.ll_drawback);
            mHolder.ll_drawback_two = (LinearLayout) view.findViewById(R.id.ll_drawback_two);
            mHolder.ll_drawback_there = (LinearLayout) view.findViewById(R.id.ll_drawback_there);
            mHolder.ll_drawback_four = (LinearLayout) view.findViewById(R.id.ll_drawback_four);
            mHolder.ll_drawback_five = (LinearLayout) view.findViewById(R.id.ll_drawback_five);
            mHolder.ll_drawback_six = (LinearLayout) view.findViewById(R.id.ll_drawback_six);

            mHolder.btn_obligation_payment = (Button) view.findViewById(R.id.btn_obligation_payment);
            mHolder.btn_Tobeshipped_applyRefund = (Button) view.findViewById(R.id.btn_Tobeshipped_applyRefund);
            mHolder.btn_unprocessedOrder_applyRefund = (Button) view.findViewById(R.id.btn_unprocessedOrder_applyRefund);
            mHolder.btn_unprocessedOrder_viewLogistics = (Button) view.findViewById(R.id.btn_unprocessedOrder_viewLogistics);
            mHolder.btn_unprocessedOrder_confirm = (Button) view.findViewById(R.id.btn_unprocessedOrder_confirm);
            mHolder.btn_transaction_viewLogistics = (Button) view.findViewById(R.id.btn_transaction_viewLogistics);
            mHolder.btn_transaction_ToBeEvaluated = (Button) view.findViewById(R.id.btn_transaction_ToBeEvaluated);
            mHolder.btn_transaction_viewLogistics_two = (Button) view.findViewById(R.id.btn_transaction_viewLogistics_two);
            mHolder.btn_transaction_viewBeEvaluated = (Button) view.findViewById(R.id.btn_transaction_viewBeEvaluated);
            mHolder.btn_drawback_viewLogistics = (Button) view.findViewById(R.id.btn_drawback_viewLogistics);
            mHolder.btn_drawback_viewProgress = (Button) view.findViewById(R.id.btn_drawback_viewProgress);
            mHolder.btn_drawback_viewLogistics_two = (Button) view.findViewById(R.id.btn_drawback_viewLogistics_two);
            mHolder.btn_drawback_cancellRefund = (Button) view.findViewById(R.id.btn_drawback_cancellRefund);
            mHolder.btn_drawback_viewProgress_two = (Button) view.findViewById(R.id.btn_drawback_viewProgress_two);
            mHolder.btn_drawback_viewLogistics_there = (Button) view.findViewById(R.id.btn_drawback_viewLogistics_there);
            mHolder.btn_drawback_amendedPetition = (Button) view.findViewById(R.id.btn_drawback_amendedPetition);
            mHolder.btn_drawback_cancellRefund_there = (Button) view.findViewById(R.id.btn_drawback_cancellRefund_there);
            mHolder.btn_drawback_viewProgress_there = (Button) view.findViewById(R.id.btn_drawback_viewProgress_there);
            mHolder.btn_drawback_viewLogistics_four = (Button) view.findViewById(R.id.btn_drawback_viewLogistics_four);
            mHolder.btn_drawback_returnLogistics = (Button) view.findViewById(R.id.btn_drawback_returnLogistics);
            mHolder.btn_drawback_cancellRefund_four = (Button) view.findViewById(R.id.btn_drawback_cancellRefund_four);
            mHolder.btn_drawback_viewProgress_four = (Button) view.findViewById(R.id.btn_drawback_viewProgress_four);
            mHolder.btn_drawback_viewLogistics_five = (Button) view.findViewById(R.id.btn_drawback_viewLogistics_five);
            mHolder.btn_drawback_returnLogistics_five = (Button) view.findViewById(R.id.btn_drawback_returnLogistics_five);
            mHolder.btn_drawback_viewProgress_five = (Button) view.findViewById(R.id.btn_drawback_viewProgress_five);
            mHolder.btn_drawback_contactService = (Button) view.findViewById(R.id.btn_drawback_contactService);
            mHolder.btn_drawback_viewLogistics_six = (Button) view.findViewById(R.id.btn_drawback_viewLogistics_six);
            mHolder.btn_drawback_returnLogistics_six = (Button) view.findViewById(R.id.btn_drawback_returnLogistics_six);
            mHolder.btn_drawback_viewProgress_six = (Button) view.findViewById(R.id.btn_drawback_viewProgress_six);
            mHolder.btn_drawback_cancellRefund_six = (Button) view.findViewById(R.id.btn_drawback_cancellRefund_six);

            view.setTag(mHolder);
        } else {
            mHolder = (ChildViewHolder) view.getTag();
        }
        //child
        SellerOrder.Order ordersBean = (SellerOrder.Order) getChild(groupPosition, childPosition);
        // Status, sub-status, shipping number and address are all read from the group, not the
        // child, so every item of one order shows the same buttons. type and copStatus must be
        // non-null, since equals is called on the value itself.
        SellerOrder groupBean = mListGoods.get(groupPosition);
        String type = groupBean.getCo_order_status();
        String copStatus = groupBean.getCop_order_status();
        String coSendExpno = groupBean.getCo_send_expno();
        // The address decides whether return-logistics buttons appear in the refund sub-statuses
        // below. An empty or null value counts as absent.
        coConsAddress = groupBean.getCo_cons_address();

        // Every branch sets all eleven panels because row views are recycled, and a panel left
        // untouched keeps whatever the previous row showed. Some values change no panel, and the
        // row then keeps its recycled state: a status not listed here, a co_evaluate other than 1
        // or 2 under "4", or a sub-status not listed under "5" and "6", such as "7". The countdown
        // of a recycled row is stopped here; only an unpaid order starts it again.
        mHolder.shenyuTime.stop();
        // Only this branch gives the countdown a listener and starts it. Rows of every other
        // status keep the timer stopped by the call above.
        if (type.equals("1")) {             //待付款
            mHolder.ll_obligation.setVisibility(View.VISIBLE);
            mHolder.ll_Tobeshipped_applyRefund.setVisibility(View.GONE);
            mHolder.ll_unprocessedOrder.setVisibility(View.GONE);
            mHolder.ll_transaction.setVisibility(View.GONE);
            mHolder.ll_transaction_two.setVisibility(View.GONE);
            mHolder.ll_drawback.setVisibility(View.GONE);
            mHolder.ll_drawback_two.setVisibility(View.GONE);
            mHolder.ll_drawback_there.setVisibility(View.GONE);
            mHolder.ll_drawback_four.setVisibility(View.GONE);
            mHolder.ll_drawback_five.setVisibility(View.GONE);
            mHolder.ll_drawback_six.setVisibility(View.GONE);
            //倒计时
            mHolder.shenyuTime.setOnCountdownEndListener(this);

            // The child's auto-cancel value is taken as seconds: 900 becomes 900000 ms, a
            // 15-minute countdown. The value is read from the bean on each bind, so a row bound
            // again starts counting from the full value once more.
            long millis = ordersBean.getAuto_cancel_time() * 1000;
            // The group position is stored on the countdown view, but onEnd does not read it.
            mHolder.shenyuTime.setTag(groupPosition);
            mHolder.shenyuTime.start(millis);
        } else if (type.equals("2")) {      //待发货
            // Type 2 shows only the panel holding the apply-refund button for orders waiting to
            // ship. The ten other panels are hidden.
            mHolder.ll_Tobeshipped_applyRefund.setVisibility(View.VISIBLE);

            mHolder.ll_obligation.setVisibility(View.GONE);
            mHolder.ll_unprocessedOrder.setVisibility(View.GONE);
            mHolder.ll_transaction.setVisibility(View.GONE);
            mHolder.ll_transaction_two.setVisibility(View.GONE);
            mHolder.ll_drawback.setVisibility(View.GONE);
            mHolder.ll_drawback_two.setVisibility(View.GONE);
            mHolder.ll_drawback_there.setVisibility(View.GONE);
            mHolder.ll_drawback_four.setVisibility(View.GONE);
            mHolder.ll_drawback_five.setVisibility(View.GONE);
            mHolder.ll_drawback_six.setVisibility(View.GONE);
        } else if (type.equals("3")) {      //待处理
            // Type 3 shows the pending-order panel. Its confirm button leads to showHintDialog
            // type 3 and then confirmReceipt.
            mHolder.ll_unprocessedOrder.setVisibility(View.VISIBLE);
            mHolder.ll_obligation.setVisibility(View.GONE);
            mHolder.ll_Tobeshipped_applyRefund.setVisibility(View.GONE);
            mHolder.ll_transaction.setVisibility(View.GONE);
            mHolder.ll_transaction_two.setVisibility(View.GONE);
            mHolder.ll_drawback.setVisibility(View.GONE);
            mHolder.ll_drawback_two.setVisibility(View.GONE);
            mHolder.ll_drawback_there.setVisibility(View.GONE);
            mHolder.ll_drawback_four.setVisibility(View.GONE);
            mHolder.ll_drawback_five.setVisibility(View.GONE);
            mHolder.ll_drawback_six.setVisibility(View.GONE);
        } else if (type.equals("4")) {              //待评价
            // Unlike status and sub-status, co_evaluate is read from the child. Under type 4,
            // items of one order can therefore show different panels: 1 gives ll_transaction, 2
            // gives ll_transaction_two.
            if (ordersBean.getCo_evaluate() == 1) {    //待评价
                mHolder.ll_transaction.setVisibility(View.VISIBLE);
                mHolder.ll_obligation.setVisibility(View.GONE);
                mHolder.ll_Tobeshipped_applyRefund.setVisibility(View.GONE);
                mHolder.ll_unprocessedOrder.setVisibility(View.GONE);
                mHolder.ll_transaction_two.setVisibility(View.GONE);
                mHolder.ll_drawback.setVisibility(View.GONE);
                mHolder.ll_drawback_two.setVisibility(View.GONE);
                mHolder.ll_drawback_there.setVisibility(View.GONE);
                mHolder.ll_drawback_four.setVisibility(View.GONE);
                mHolder.ll_drawback_five.setVisibility(View.GONE);
                mHolder.ll_drawback_six.setVisibility(View.GONE);

            } else if (ordersBean.getCo_evaluate() == 2) {      //已评价
                mHolder.ll_transaction_two.setVisibility(View.VISIBLE);
                mHolder.ll_obligation.setVisibility(View.GONE);
                mHolder.ll_Tobeshipped_applyRefund.setVisibility(View.GONE);
                mHolder.ll_unprocessedOrder.setVisibility(View.GONE);
                mHolder.ll_transaction.setVisibility(View.GONE);
                mHolder.ll_drawback.setVisibility(View.GONE);
                mHolder.ll_drawback_two.setVisibility(View.GONE);
                mHolder.ll_drawback_there.setVisibility(View.GONE);
                mHolder.ll_drawback_four.setVisibility(View.GONE);
                mHolder.ll_drawback_five.setVisibility(View.GONE);
                mHolder.ll_drawback_six.setVisibility(View.GONE);
            }
        } else if (type.equals("5")) {              //已退款
            // Sub-statuses 1 and 2 each show one fixed panel. Only the view-logistics button
            // inside depends on data, and it is shown only when the order has a shipping number.
            if (copStatus.equals("1")) {     //退款审核中(主动申请退款)
                mHolder.ll_drawback_two.setVisibility(View.VISIBLE);
                mHolder.ll_obligation.setVisibility(View.GONE);
                mHolder.ll_Tobeshipped_applyRefund.setVisibility(View.GONE);
                mHolder.ll_unprocessedOrder.setVisibility(View.GONE);
                mHolder.ll_transaction.setVisibility(View.GONE);
                mHolder.ll_transaction_two.setVisibility(View.GONE);
                mHolder.ll_drawback.setVisibility(View.GONE);
                mHolder.ll_drawback_there.setVisibility(View.GONE);
                mHolder.ll_drawback_four.setVisibility(View.GONE);
                mHolder.ll_drawback_five.setVisibility(View.GONE);
                mHolder.ll_drawback_six.setVisibility(View.GONE);

                // TextUtils.isEmpty treats null and "" alike, so an order with no co_send_expno
                // hides this button. An order with, say, "SF123" shows it.
                if (!TextUtils.isEmpty(coSendExpno)) {
                    mHolder.btn_drawback_viewLogistics_two.setVisibility(View.VISIBLE);
                } else {
                    mHolder.btn_drawback_viewLogistics_two.setVisibility(View.GONE);
                }
            } else if (copStatus.equals("2")) {          //退款审核中(商家拒绝)
                mHolder.ll_drawback_there.setVisibility(View.VISIBLE);
                mHolder.ll_obligation.setVisibility(View.GONE);
                mHolder.ll_Tobeshipped_applyRefund.setVisibility(View.GONE);
                mHolder.ll_unprocessedOrder.setVisibility(View.GONE);
                mHolder.ll_transaction.setVisibility(View.GONE);
                mHolder.ll_transaction_two.setVisibility(View.GONE);
                mHolder.ll_drawback.setVisibility(View.GONE);
                mHolder.ll_drawback_two.setVisibility(View.GONE);
                mHolder.ll_drawback_four.setVisibility(View.GONE);
                mHolder.ll_drawback_five.setVisibility(View.GONE);
                mHolder.ll_drawback_six.setVisibility(View.GONE);

                if (!TextUtils.isEmpty(coSendExpno)) {
                    mHolder.btn_drawback_viewLogistics_there.setVisibility(View.VISIBLE);
                } else {
                    mHolder.btn_drawback_viewLogistics_there.setVisibility(View.GONE);
                }
            } else if (copStatus.equals("3")) {          //已退货退款待校验(备货中) 撤销退款
                // Both branches show ll_drawback_four and hide its cancel button. They differ only
                // in the return-logistics button, which appears when the consignee address is
                // non-empty.
                if (!TextUtils.isEmpty(coConsAddress)) {
                    mHolder.ll_drawback_four.setVisibility(View.VISIBLE);
                    mHolder.btn_drawback_returnLogistics.setVisibility(View.VISIBLE);
                    mHolder.btn_drawback_cancellRefund_four.setVisibility(View.GONE);

                    mHolder.ll_obligation.setVisibility(View.GONE);
                    mHolder.ll_Tobeshipped_applyRefund.setVisibility(View.GONE);
                    mHolder.ll_unprocessedOrder.setVisibility(View.GONE);
                    mHolder.ll_transaction.setVisibility(View.GONE);
                    mHolder.ll_transaction_two.setVisibility(View.GONE);
                    mHolder.ll_drawback.setVisibility(View.GONE);
                    mHolder.ll_drawback_two.setVisibility(View.GONE);
                    mHolder.ll_drawback_there.setVisibility(View.GONE);
                    mHolder.ll_drawback_five.setVisibility(View.GONE);
                    mHolder.ll_drawback_six.setVisibility(View.GONE);

                    if (!TextUtils.isEmpty(coSendExpno)) {
                        mHolder.btn_drawback_viewLogistics_four.setVisibility(View.VISIBLE);
                    } else {
                        mHolder.btn_drawback_viewLogistics_four.setVisibility(View.GONE);
                    }
                } else {
                    mHolder.ll_drawback_four.setVisibility(View.VISIBLE);
                    mHolder.btn_drawback_cancellRefund_four.setVisibility(View.GONE);
                    mHolder.btn_drawback_returnLogistics.setVisibility(View.GONE);

                    mHolder.ll_obligation.setVisibility(View.GONE);
                    mHolder.ll_Tobeshipped_applyRefund.setVisibility(View.GONE);
                    mHolder.ll_unprocessedOrder.setVisibility(View.GONE);
                    mHolder.ll_transaction.setVisibility(View.GONE);
                    mHolder.ll_transaction_two.setVisibility(View.GONE);
                    mHolder.ll_drawback.setVisibility(View.GONE);
                    mHolder.ll_drawback_two.setVisibility(View.GONE);
                    mHolder.ll_drawback_there.setVisibility(View.GONE);
                    mHolder.ll_drawback_five.setVisibility(View.GONE);
                    mHolder.ll_drawback_six.setVisibility(View.GONE);
                    if (!TextUtils.isEmpty(coSendExpno)) {
                        mHolder.btn_drawback_viewLogistics_four.setVisibility(View.VISIBLE);
                    } else {
                        mHolder.btn_drawback_viewLogistics_four.setVisibility(View.GONE);
                    }
                }
            } else if (copStatus.equals("4")) {             //重新申请(商家拒绝)
                // Sub-statuses 4, 5 and 9 share this logic. With a consignee address the row uses
                // ll_drawback_five and shows its return-logistics button; without one it falls
                // back to ll_drawback.
                if (!TextUtils.isEmpty(coConsAddress)) {
                    mHolder.ll_drawback_five.setVisibility(View.VISIBLE);
                    mHolder.btn_drawback_returnLogistics_five.setVisibility(View.VISIBLE);
                    (mHolder.ll_obligation).setVisibility(View.GONE);
                    mHolder.ll_Tobeshipped_applyRefund.setVisibility(View.GONE);
                    mHolder.ll_unprocessedOrder.setVisibility(View.GONE);
                    mHolder.ll_transaction.setVisibility(View.GONE);
                    mHolder.ll_transaction_two.setVisibility(View.GONE);
                    mHolder.ll_drawback.setVisibility(View.GONE);
                    mHolder.ll_drawback_two.setVisibility(View.GONE);
                    mHolder.ll_drawback_there.setVisibility(View.GONE);
                    mHolder.ll_drawback_four.setVisibility(View.GONE);
                    mHolder.ll_drawback_six.setVisibility(View.GONE);

                    if (!TextUtils.isEmpty(coSendExpno)) {
                        mHolder.btn_drawback_viewLogistics_five.setVisibility(View.VISIBLE);
                    } else {
                        mHolder.btn_drawback_viewLogistics_five.setVisibility(View.GONE);
                    }
                } else {
                    // With no address, ll_drawback is shown instead, and no return-logistics
                    // button appears in this case.
                    mHolder.ll_drawback.setVisibility(View.VISIBLE);

                    mHolder.ll_obligation.setVisibility(View.GONE);
                    mHolder.ll_Tobeshipped_applyRefund.setVisibility(View.GONE);
                    mHolder.ll_unprocessedOrder.setVisibility(View.GONE);
                    mHolder.ll_transaction.setVisibility(View.GONE);
                    mHolder.ll_transaction_two.setVisibility(View.GONE);
                    mHolder.ll_drawback_two.setVisibility(View.GONE);
                    mHolder.ll_drawback_there.setVisibility(View.GONE);
                    mHolder.ll_drawback_four.setVisibility(View.GONE);
                    mHolder.ll_drawback_five.setVisibility(View.GONE);
                    mHolder.ll_drawback_six.setVisibility(View.GONE);
                    if (!TextUtils.isEmpty(coSendExpno)) {
                        // The fallback panel still hides its view-logistics button when the
                        // shipping number is empty.
                        mHolder.btn_drawback_viewLogistics.setVisibility(View.VISIBLE);
                    } else {
                        mHolder.btn_drawback_viewLogistics.setVisibility(View.GONE);
                    }
                }
            } else if (copStatus.equals("5")) {             //重新申请(待发货)
                // Gives exactly the same panels and buttons as sub-status 4 above.
                if (!TextUtils.isEmpty(coConsAddress)) {
                    mHolder.ll_drawback_five.setVisibility(View.VISIBLE);
                    mHolder.btn_drawback_returnLogistics_five.setVisibility(View.VISIBLE);
                    (mHolder.ll_obligation).setVisibility(View.GONE);
                    mHolder.ll_Tobeshipped_applyRefund.setVisibility(View.GONE);
                    mHolder.ll_unprocessedOrder.setVisibility(View.GONE);
                    mHolder.ll_transaction.setVisibility(View.GONE);
                    mHolder.ll_transaction_two.setVisibility(View.GONE);
                    mHolder.ll_drawback.setVisibility(View.GONE);
                    mHolder.ll_drawback_two.setVisibility(View.GONE);
                    mHolder.ll_drawback_there.setVisibility(View.GONE);
                    mHolder.ll_drawback_four.setVisibility(View.GONE);
                    mHolder.ll_drawback_six.setVisibility(View.GONE);

                    if (!TextUtils.isEmpty(coSendExpno)) {
                        mHolder.btn_drawback_viewLogistics_five.setVisibility(View.VISIBLE);
                    } else {
                        mHolder.btn_drawback_viewLogistics_five.setVisibility(View.GONE);
                    }
                } else {
                    mHolder.ll_drawback.setVisibility(View.VISIBLE);

                    mHolder.ll_obligation.setVisibility(View.GONE);
                    mHolder.ll_Tobeshipped_applyRefund.setVisibility(View.GONE);
                    mHolder.ll_unprocessedOrder.setVisibility(View.GONE);
                    mHolder.ll_transaction.setVisibility(View.GONE);
                    mHolder.ll_transaction_two.setVisibility(View.GONE);
                    mHolder.ll_drawback_two.setVisibility(View.GONE);
                    mHolder.ll_drawback_there.setVisibility(View.GONE);
                    mHolder.ll_drawback_four.setVisibility(View.GONE);
                    mHolder.ll_drawback_five.setVisibility(View.GONE);
                    mHolder.ll_drawback_six.setVisibility(View.GONE);
                    if (!TextUtils.isEmpty(coSendExpno)) {
                        mHolder.btn_drawback_viewLogistics.setVisibility(View.VISIBLE);
                    } else {
                        mHolder.btn_drawback_viewLogistics.setVisibility(View.GONE);
                    }
                }
            } else if (copStatus.equals("6")) {     //重新申请(已退款)
                // Sub-statuses 6 and 8 both use ll_drawback_six. The return and view-logistics
                // buttons inside it are switched independently, one by address and one by shipping
                // number.
                mHolder.ll_drawback_six.setVisibility(View.VISIBLE);
                mHolder.ll_obligation.setVisibility(View.GONE);
                mHolder.ll_Tobeshipped_applyRefund.setVisibility(View.GONE);
                mHolder.ll_unprocessedOrder.setVisibility(View.GONE);
                mHolder.ll_transaction.setVisibility(View.GONE);
                mHolder.ll_transaction_two.setVisibility(View.GONE);
                mHolder.ll_drawback.setVisibility(View.GONE);
                mHolder.ll_drawback_two.setVisibility(View.GONE);
                mHolder.ll_drawback_there.setVisibility(View.GONE);
                mHolder.ll_drawback_four.setVisibility(View.GONE);
                mHolder.ll_drawback_five.setVisibility(View.GONE);

                // For example, an order with an address but no shipping number shows the return
                // button and hides the view-logistics button.
                if (!TextUtils.isEmpty(coConsAddress)) {
                    mHolder.btn_drawback_returnLogistics_six.setVisibility(View.VISIBLE);
                } else {
                    mHolder.btn_drawback_returnLogistics_six.setVisibility(View.GONE);
                }
                if (!TextUtils.isEmpty(coSendExpno)) {
                    mHolder.btn_drawback_viewLogistics_six.setVisibility(View.VISIBLE);
                } else {
                    mHolder.btn_drawback_viewLogistics_six.setVisibility(View.GONE);
                }
            } else if (copStatus.equals("8")) {             //重新申请(待处理)
                // Handled identically to sub-status 6.
                mHolder.ll_drawback_six.setVisibility(View.VISIBLE);
                mHolder.ll_obligation.setVisibility(View.GONE);
                mHolder.ll_Tobeshipped_applyRefund.setVisibility(View.GONE);
                mHolder.ll_unprocessedOrder.setVisibility(View.GONE);
                mHolder.ll_transaction.setVisibility(View.GONE);
                mHolder.ll_transaction_two.setVisibility(View.GONE);
                mHolder.ll_drawback.setVisibility(View.GONE);
                mHolder.ll_drawback_two.setVisibility(View.GONE);
                mHolder.ll_drawback_there.setVisibility(View.GONE);
                mHolder.ll_drawback_four.setVisibility(View.GONE);
                mHolder.ll_drawback_five.setVisibility(View.GONE);

                if (!TextUtils.isEmpty(coConsAddress)) {
                    mHolder.btn_drawback_returnLogistics_six.setVisibility(View.VISIBLE);
                } else {
                    mHolder.btn_drawback_returnLogistics_six.setVisibility(View.GONE);
                }
                if (!TextUtils.isEmpty(coSendExpno)) {
                    mHolder.btn_drawback_viewLogistics_six.setVisibility(View.VISIBLE);
                } else {
                    mHolder.btn_drawback_viewLogistics_six.setVisibility(View.GONE);
                }
            } else if (copStatus.equals("9")) {             //重新申请(待评价)
                // Same outcome as sub-statuses 4 and 5: ll_drawback_five with an address,
                // ll_drawback without.
                if (!TextUtils.isEmpty(coConsAddress)) {
                    mHolder.ll_drawback_five.setVisibility(View.VISIBLE);
                    mHolder.btn_drawback_returnLogistics_five.setVisibility(View.VISIBLE);
                    (mHolder.ll_obligation).setVisibility(View.GONE);
                    mHolder.ll_Tobeshipped_applyRefund.setVisibility(View.GONE);
                    mHolder.ll_unprocessedOrder.setVisibility(View.GONE);
                    mHolder.ll_transaction.setVisibility(View.GONE);
                    mHolder.ll_transaction_two.setVisibility(View.GONE);
                    mHolder.ll_drawback.setVisibility(View.GONE);
                    mHolder.ll_drawback_two.setVisibility(View.GONE);
                    mHolder.ll_drawback_there.setVisibility(View.GONE);
                    mHolder.ll_drawback_four.setVisibility(View.GONE);
                    mHolder.ll_drawback_six.setVisibility(View.GONE);

                    if (!TextUtils.isEmpty(coSendExpno)) {
                        mHolder.btn_drawback_viewLogistics_five.setVisibility(View.VISIBLE);
                    } else {
                        mHolder.btn_drawback_viewLogistics_five.setVisibility(View.GONE);
                    }
                } else {
                    mHolder.ll_drawback.setVisibility(View.VISIBLE);

                    mHolder.ll_obligation.setVisibility(View.GONE);
                    mHolder.ll_Tobeshipped_applyRefund.setVisibility(View.GONE);
                    mHolder.ll_unprocessedOrder.setVisibility(View.GONE);
                    mHolder.ll_transaction.setVisibility(View.GONE);
                    mHolder.ll_transaction_two.setVisibility(View.GONE);
                    mHolder.ll_drawback_two.setVisibility(View.GONE);
                    mHolder.ll_drawback_there.setVisibility(View.GONE);
                    mHolder.ll_drawback_four.setVisibility(View.GONE);
                    mHolder.ll_drawback_five.setVisibility(View.GONE);
                    mHolder.ll_drawback_six.setVisibility(View.GONE);
                    if (!TextUtils.isEmpty(coSendExpno)) {
                        mHolder.btn_drawback_viewLogistics.setVisibility(View.VISIBLE);
                    } else {
                        mHolder.btn_drawback_viewLogistics.setVisibility(View.GONE);
                    }
                }
            }
        } else if (type.equals("6")) {              //已退货
            // For every sub-status listed, type 6 ends with the same panels and buttons as type 5.
            // Some branches are written differently, but they reach the same visibilities.
            if (copStatus.equals("1")) {     //退款审核中(主动申请退款)
                mHolder.ll_obligation.setVisibility(View.GONE);
                mHolder.ll_Tobeshipped_applyRefund.setVisibility(View.GONE);
                mHolder.ll_unprocessedOrder.setVisibility(View.GONE);
                mHolder.ll_transaction.setVisibility(View.GONE);
                mHolder.ll_transaction_two.setVisibility(View.GONE);
                mHolder.ll_drawback.setVisibility(View.GONE);
                mHolder.ll_drawback_two.setVisibility(View.VISIBLE);
                mHolder.ll_drawback_there.setVisibility(View.GONE);
                mHolder.ll_drawback_four.setVisibility(View.GONE);
                mHolder.ll_drawback_five.setVisibility(View.GONE);
                mHolder.ll_drawback_six.setVisibility(View.GONE);

                if (!TextUtils.isEmpty(coSendExpno)) {
                    mHolder.btn_drawback_viewLogistics_two.setVisibility(View.VISIBLE);
                } else {
                    mHolder.btn_drawback_viewLogistics_two.setVisibility(View.GONE);
                }
            } else if (copStatus.equals("2")) {          //退款审核中(商家拒绝)
                mHolder.ll_drawback_there.setVisibility(View.VISIBLE);
                mHolder.ll_obligation.setVisibility(View.GONE);
                mHolder.ll_Tobeshipped_applyRefund.setVisibility(View.GONE);
                mHolder.ll_unprocessedOrder.setVisibility(View.GONE);
                mHolder.ll_transaction.setVisibility(View.GONE);
                mHolder.ll_transaction_two.setVisibility(View.GONE);
                mHolder.ll_drawback.setVisibility(View.GONE);
                mHolder.ll_drawback_two.setVisibility(View.GONE);
                mHolder.ll_drawback_four.setVisibility(View.GONE);
                mHolder.ll_drawback_five.setVisibility(View.GONE);
                mHolder.ll_drawback_six.setVisibility(View.GONE);

                if (!TextUtils.isEmpty(coSendExpno)) {
                    mHolder.btn_drawback_viewLogistics_there.setVisibility(View.VISIBLE);
                } else {
                    mHolder.btn_drawback_viewLogistics_there.setVisibility(View.GONE);
                }
            } else if (copStatus.equals("3")) {          //已退货退款待校验(备货中)
                // Reaches the same result as sub-status 3 under type 5, using two independent ifs
                // instead of two whole branches.
                mHolder.ll_drawback_four.setVisibility(View.VISIBLE);
                mHolder.btn_drawback_cancellRefund_four.setVisibility(View.GONE);

                mHolder.ll_obligation.setVisibility(View.GONE);
                mHolder.ll_Tobeshipped_applyRefund.setVisibility(View.GONE);
                mHolder.ll_unprocessedOrder.setVisibility(View.GONE);
                mHolder.ll_transaction.setVisibility(View.GONE);
                mHolder.ll_transaction_two.setVisibility(View.GONE);
                mHolder.ll_drawback.setVisibility(View.GONE);
                mHolder.ll_drawback_two.setVisibility(View.GONE);
                mHolder.ll_drawback_there.setVisibility(View.GONE);
                mHolder.ll_drawback_five.setVisibility(View.GONE);
                mHolder.ll_drawback_six.setVisibility(View.GONE);

                // An empty address hides the return-logistics button while the panel stays
                // visible.
                if (!TextUtils.isEmpty(coConsAddress)) {
                    mHolder.btn_drawback_returnLogistics.setVisibility(View.VISIBLE);
                } else {
                    mHolder.btn_drawback_returnLogistics.setVisibility(View.GONE);
                }
                if (!TextUtils.isEmpty(coSendExpno)) {
                    mHolder.btn_drawback_viewLogistics_four.setVisibility(View.VISIBLE);
                } else {
                    mHolder.btn_drawback_viewLogistics_four.setVisibility(View.GONE);
                }
            } else if (copStatus.equals("4")) {             //重新申请(商家拒绝)
                // Same rule as under type 5: the address picks between ll_drawback_five and
                // ll_drawback.
                if (!TextUtils.isEmpty(coConsAddress)) {
                    mHolder.ll_drawback_five.setVisibility(View.VISIBLE);
                    mHolder.btn_drawback_returnLogistics_five.setVisibility(View.VISIBLE);
                    (mHolder.ll_obligation).setVisibility(View.GONE);
                    mHolder.ll_Tobeshipped_applyRefund.setVisibility(View.GONE);
                    mHolder.ll_unprocessedOrder.setVisibility(View.GONE);
                    mHolder.ll_transaction.setVisibility(View.GONE);
                    mHolder.ll_transaction_two.setVisibility(View.GONE);
                    mHolder.ll_drawback.setVisibility(View.GONE);
                    mHolder.ll_drawback_two.setVisibility(View.GONE);
                    mHolder.ll_drawback_there.setVisibility(View.GONE);
                    mHolder.ll_drawback_four.setVisibility(View.GONE);
                    mHolder.ll_drawback_six.setVisibility(View.GONE);

                    if (!TextUtils.isEmpty(coSendExpno)) {
                        mHolder.btn_drawback_viewLogistics_five.setVisibility(View.VISIBLE);
                    } else {
                        mHolder.btn_drawback_viewLogistics_five.setVisibility(View.GONE);
                    }
                } else {
                    mHolder.ll_drawback.setVisibility(View.VISIBLE);

                    mHolder.ll_obligation.setVisibility(View.GONE);
                    mHolder.ll_Tobeshipped_applyRefund.setVisibility(View.GONE);
                    mHolder.ll_unprocessedOrder.setVisibility(View.GONE);
                    mHolder.ll_transaction.setVisibility(View.GONE);
                    mHolder.ll_transaction_two.setVisibility(View.GONE);
                    mHolder.ll_drawback_two.setVisibility(View.GONE);
                    mHolder.ll_drawback_there.setVisibility(View.GONE);
                    mHolder.ll_drawback_four.setVisibility(View.GONE);
                    mHolder.ll_drawback_five.setVisibility(View.GONE);
                    mHolder.ll_drawback_six.setVisibility(View.GONE);
                    if (!TextUtils.isEmpty(coSendExpno)) {
                        mHolder.btn_drawback_viewLogistics.setVisibility(View.VISIBLE);
                    } else {
                        mHolder.btn_drawback_viewLogistics.setVisibility(View.GONE);
                    }
                }
            } else if (copStatus.equals("5")) {             //重新申请(待发货)
                if (!TextUtils.isEmpty(coConsAddress)) {
                    mHolder.ll_drawback_five.setVisibility(View.VISIBLE);
                    mHolder.btn_drawback_returnLogistics_five.setVisibility(View.VISIBLE);
                    (mHolder.ll_obligation).setVisibility(View.GONE);
                    mHolder.ll_Tobeshipped_applyRefund.setVisibility(View.GONE);
                    mHolder.ll_unprocessedOrder.setVisibility(View.GONE);
                    mHolder.ll_transaction.setVisibility(View.GONE);
                    mHolder.ll_transaction_two.setVisibility(View.GONE);
                    mHolder.ll_drawback.setVisibility(View.GONE);
                    mHolder.ll_drawback_two.setVisibility(View.GONE);
                    mHolder.ll_drawback_there.setVisibility(View.GONE);
                    mHolder.ll_drawback_four.setVisibility(View.GONE);
                    mHolder.ll_drawback_six.setVisibility(View.GONE);

                    if (!TextUtils.isEmpty(coSendExpno)) {
                        mHolder.btn_drawback_viewLogistics_five.setVisibility(View.VISIBLE);
                    } else {
                        mHolder.btn_drawback_viewLogistics_five.setVisibility(View.GONE);
                    }
                } else {
                    mHolder.ll_drawback.setVisibility(View.VISIBLE);

                    mHolder.ll_obligation.setVisibility(View.GONE);
                    mHolder.ll_Tobeshipped_applyRefund.setVisibility(View.GONE);
                    mHolder.ll_unprocessedOrder.setVisibility(View.GONE);
                    mHolder.ll_transaction.setVisibility(View.GONE);
                    mHolder.ll_transaction_two.setVisibility(View.GONE);
                    mHolder.ll_drawback_two.setVisibility(View.GONE);
                    mHolder.ll_drawback_there.setVisibility(View.GONE);
                    mHolder.ll_drawback_four.setVisibility(View.GONE);
                    mHolder.ll_drawback_five.setVisibility(View.GONE);
                    mHolder.ll_drawback_six.setVisibility(View.GONE);
                    if (!TextUtils.isEmpty(coSendExpno)) {
                        mHolder.btn_drawback_viewLogistics.setVisibility(View.VISIBLE);
                    } else {
                        mHolder.btn_drawback_viewLogistics.setVisibility(View.GONE);
                    }
                }
            } else if (copStatus.equals("6")) {     //重新申请(已退款)
                // Identical to sub-status 6 of type 5.
                mHolder.ll_drawback_six.setVisibility(View.VISIBLE);
                mHolder.ll_obligation.setVisibility(View.GONE);
                mHolder.ll_Tobeshipped_applyRefund.setVisibility(View.GONE);
                mHolder.ll_unprocessedOrder.setVisibility(View.GONE);
                mHolder.ll_transaction.setVisibility(View.GONE);
                mHolder.ll_transaction_two.setVisibility(View.GONE);
                mHolder.ll_drawback.setVisibility(View.GONE);
                mHolder.ll_drawback_two.setVisibility(View.GONE);
                mHolder.ll_drawback_there.setVisibility(View.GONE);
                mHolder.ll_drawback_four.setVisibility(View.GONE);
                mHolder.ll_drawback_five.setVisibility(View.GONE);

                if (!TextUtils.isEmpty(coConsAddress)) {
                    mHolder.btn_drawback_returnLogistics_six.setVisibility(View.VISIBLE);
                } else {
                    mHolder.btn_drawback_returnLogistics_six.setVisibility(View.GONE);
                }
                if (!TextUtils.isEmpty(coSendExpno)) {
                    mHolder.btn_drawback_viewLogistics_six.setVisibility(View.VISIBLE);
                } else {
                    mHolder.btn_drawback_viewLogistics_six.setVisibility(View.GONE);
                }
            } else if (copStatus.equals("8")) {             //重新申请(待处理)
                mHolder.ll_drawback_six.setVisibility(View.VISIBLE);
                mHolder.ll_obligation.setVisibility(View.GONE);
                mHolder.ll_Tobeshipped_applyRefund.setVisibility(View.GONE);
                mHolder.ll_unprocessedOrder.setVisibility(View.GONE);
                mHolder.ll_transaction.setVisibility(View.GONE);
                mHolder.ll_transaction_two.setVisibility(View.GONE);
                mHolder.ll_drawback.setVisibility(View.GONE);
                mHolder.ll_drawback_two.setVisibility(View.GONE);
                mHolder.ll_drawback_there.setVisibility(View.GONE);
                mHolder.ll_drawback_four.setVisibility(View.GONE);
                mHolder.ll_drawback_five.setVisibility(View.GONE);

                if (!TextUtils.isEmpty(coConsAddress)) {
                    mHolder.btn_drawback_returnLogistics_six.setVisibility(View.VISIBLE);
                } else {
                    mHolder.btn_drawback_returnLogistics_six.setVisibility(View.GONE);
                }
                if (!TextUtils.isEmpty(coSendExpno)) {
                    mHolder.btn_drawback_viewLogistics_six.setVisibility(View.VISIBLE);
                } else {
                    mHolder.btn_drawback_viewLogistics_six.setVisibility(View.GONE);
                }
            } else if (copStatus.equals("9")) {             //重新申请(待评价)
                // Same as sub-statuses 4 and 5 of this type.
                if (!TextUtils.isEmpty(coConsAddress)) {
                    mHolder.ll_drawback_five.setVisibility(View.VISIBLE);
                    mHolder.btn_drawback_returnLogistics_five.setVisibility(View.VISIBLE);
                    (mHolder.ll_obligation).setVisibility(View.GONE);
                    mHolder.ll_Tobeshipped_applyRefund.setVisibility(View.GONE);
                    mHolder.ll_unprocessedOrder.setVisibility(View.GONE);
                    mHolder.ll_transaction.setVisibility(View.GONE);
                    mHolder.ll_transaction_two.setVisibility(View.GONE);
                    mHolder.ll_drawback.setVisibility(View.GONE);
                    mHolder.ll_drawback_two.setVisibility(View.GONE);
                    mHolder.ll_drawback_there.setVisibility(View.GONE);
                    mHolder.ll_drawback_four.setVisibility(View.GONE);
                    mHolder.ll_drawback_six.setVisibility(View.GONE);

                    if (!TextUtils.isEmpty(coSendExpno)) {
                        mHolder.btn_drawback_viewLogistics_five.setVisibility(View.VISIBLE);
                    } else {
                        mHolder.btn_drawback_viewLogistics_five.setVisibility(View.GONE);
                    }
                } else {
                    mHolder.ll_drawback.setVisibility(View.VISIBLE);

                    mHolder.ll_obligation.setVisibility(View.GONE);
                    mHolder.ll_Tobeshipped_applyRefund.setVisibility(View.GONE);
                    mHolder.ll_unprocessedOrder.setVisibility(View.GONE);
                    mHolder.ll_transaction.setVisibility(View.GONE);
                    mHolder.ll_transaction_two.setVisibility(View.GONE);
                    mHolder.ll_drawback_two.setVisibility(View.GONE);
                    mHolder.ll_drawback_there.setVisibility(View.GONE);
                    mHolder.ll_drawback_four.setVisibility(View.GONE);
                    mHolder.ll_drawback_five.setVisibility(View.GONE);
                    mHolder.ll_drawback_six.setVisibility(View.GONE);
                    if (!TextUtils.isEmpty(coSendExpno)) {
                        mHolder.btn_drawback_viewLogistics.setVisibility(View.VISIBLE);
                    } else {
                        mHolder.btn_drawback_viewLogistics.setVisibility(View.GONE);
                    }
                }
            }
        } else if (type.equals("7")) {          //待商家退货
            // Type 7 hides all eleven panels, so the row shows only the goods image, name and
            // prices plus the order-detail area, whose visibility is never changed.
            mHolder.ll_Tobeshipped_applyRefund.setVisibility(View.GONE);
            mHolder.ll_obligation.setVisibility(View.GONE);
            mHolder.ll_unprocessedOrder.setVisibility(View.GONE);
            mHolder.ll_transaction.setVisibility(View.GONE);
            mHolder.ll_transaction_two.setVisibility(View.GONE);
            mHolder.ll_drawback.setVisibility(View.GONE);
            mHolder.ll_drawback_two.setVisibility(View.GONE);
            mHolder.ll_drawback_there.setVisibility(View.GONE);
            mHolder.ll_drawback_four.setVisibility(View.GONE);
            mHolder.ll_drawback_five.setVisibility(View.GONE);
            mHolder.ll_drawback_six.setVisibility(View.GONE);
        }

        // path must be non-null, because equals is called on it. The image is loaded only when the
        // ImageView's tag differs from path, and the tag is cleared with setTag(null) before
        // ScoreUtils.loadIntoUseFitWidth starts.
        String path = ordersBean.getGoods_image();
        if (!path.equals(mHolder.iv_Goods_image.getTag())) {
            mHolder.iv_Goods_image.setTag(null);
            ScoreUtils.loadIntoUseFitWidth(mContext, path, R.mipmap.yujiazai, mHolder.iv_Goods_image);
        }

        // Goods number and name are joined with no separator, so "A12" and "Shirt" show as
        // "A12Shirt".
        mHolder.tv_goods_name.setText(ordersBean.getC_goods_no() + ordersBean.getC_goods_name());
        // Both prices are shown as received, after the yuan sign. No formatting or rounding is
        // done here.
        mHolder.point_price.setText("￥" + ordersBean.getCo_point_price());
        mHolder.total_price.setText("合计: ￥" + ordersBean.getCo_total_price());

        // From here on each clickable view gets its group position as an Integer tag plus the
        // shared listener, which unboxes it with (int) view.getTag(). The tags are set again on
        // every bind because a recycled row may have belonged to another group.
        mHolder.ll_orderDetail.setTag(groupPosition);
        mHolder.ll_orderDetail.setOnClickListener(listener);

        // The tags and listeners are set on every button, including those inside hidden panels, so
        // whatever panel a later bind shows is already wired.
        mHolder.btn_obligation_payment.setTag(groupPosition);
        mHolder.btn_obligation_payment.setOnClickListener(listener);

        mHolder.btn_Tobeshipped_applyRefund.setTag(groupPosition);
        mHolder.btn_Tobeshipped_applyRefund.setOnClickListener(listener);

        mHolder.btn_unprocessedOrder_applyRefund.setTag(groupPosition);
        mHolder.btn_unprocessedOrder_applyRefund.setOnClickListener(listener);

        mHolder.btn_unprocessedOrder_viewLogistics.setTag(groupPosition);
        mHolder.btn_unprocessedOrder_viewLogistics.setOnClickListener(listener);

        mHolder.btn_unprocessedOrder_confirm.setTag(groupPosition);
        mHolder.btn_unprocessedOrder_confirm.setOnClickListener(listener);

        mHolder.btn_transaction_viewLogistics.setTag(groupPosition);
        mHolder.btn_transaction_viewLogistics.setOnClickListener(listener);

        // This button carries a "group,child" string instead of an Integer, because evaluating
        // needs the specific goods item. Group 2, child 0 gives "2,0".
        mHolder.btn_transaction_ToBeEvaluated.setTag(groupPosition + "," + childPosition);
        mHolder.btn_transaction_ToBeEvaluated.setOnClickListener(listener);

        mHolder.btn_transaction_viewLogistics_two.setTag(groupPosition);
        mHolder.btn_transaction_viewLogistics_two.setOnClickListener(listener);

        mHolder.btn_transaction_viewBeEvaluated.setTag(groupPosition);
        mHolder.btn_transaction_viewBeEvaluated.setOnClickListener(listener);

        mHolder.btn_drawback_viewLogistics.setTag(groupPosition);
        mHolder.btn_drawback_viewLogistics.setOnClickListener(listener);

        mHolder.btn_drawback_viewProgress.setTag(groupPosition);
        mHolder.btn_drawback_viewProgress.setOnClickListener(listener);

        mHolder.btn_drawback_viewLogistics_two.setTag(groupPosition);
        mHolder.btn_drawback_viewLogistics_two.setOnClickListener(listener);

        mHolder.btn_drawback_cancellRefund.setTag(groupPosition);
        mHolder.btn_drawback_cancellRefund.setOnClickListener(listener);

        mHolder.btn_drawback_viewProgress_two.setTag(groupPosition);
        mHolder.btn_drawback_viewProgress_two.setOnClickListener(listener);

        mHolder.btn_drawback_viewLogistics_there.setTag(groupPosition);
        mHolder.btn_drawback_viewLogistics_there.setOnClickListener(listener);

        mHolder.btn_drawback_amendedPetition.setTag(groupPosition);
        mHolder.btn_drawback_amendedPetition.setOnClickListener(listener);

        mHolder.btn_drawback_cancellRefund_there.setTag(groupPosition);
        mHolder.btn_drawback_cancellRefund_there.setOnClickListener(listener);

        mHolder.btn_drawback_viewProgress_there.setTag(groupPosition);
        mHolder.btn_drawback_viewProgress_there.setOnClickListener(listener);

        mHolder.btn_drawback_viewLogistics_four.setTag(groupPosition);
        mHolder.btn_drawback_viewLogistics_four.setOnClickListener(listener);

        mHolder.btn_drawback_returnLogistics.setTag(groupPosition);
        mHolder.btn_drawback_returnLogistics.setOnClickListener(listener);

        mHolder.btn_drawback_cancellRefund_four.setTag(groupPosition);
        mHolder.btn_drawback_cancellRefund_four.setOnClickListener(listener);

        mHolder.btn_drawback_viewProgress_four.setTag(groupPosition);
        mHolder.btn_drawback_viewProgress_four.setOnClickListener(listener);

        mHolder.btn_drawback_viewLogistics_five.setTag(groupPosition);
        mHolder.btn_drawback_viewLogistics_five.setOnClickListener(listener);

        mHolder.btn_drawback_returnLogistics_five.setTag(groupPosition);
        mHolder.btn_drawback_returnLogistics_five.setOnClickListener(listener);

        mHolder.btn_drawback_viewProgress_five.setTag(groupPosition);
        mHolder.btn_drawback_viewProgress_five.setOnClickListener(listener);

        mHolder.btn_drawback_contactService.setTag(groupPosition);
        mHolder.btn_drawback_contactService.setOnClickListener(listener);

        mHolder.btn_drawback_viewLogistics_six.setTag(groupPosition);
        mHolder.btn_drawback_viewLogistics_six.setOnClickListener(listener);

        mHolder.btn_drawback_returnLogistics_six.setTag(groupPosition);
        mHolder.btn_drawback_returnLogistics_six.setOnClickListener(listener);

        mHolder.btn_drawback_viewProgress_six.setTag(groupPosition);
        mHolder.btn_drawback_viewProgress_six.setOnClickListener(listener);

        mHolder.btn_drawback_cancellRefund_six.setTag(groupPosition);
        mHolder.btn_drawback_cancellRefund_six.setOnClickListener(listener);

        // Set after the load check above, so on the next bind of this view the tag compared with
        // path is this "group,child" string.
        mHolder.iv_Goods_image.setTag(groupPosition + "," + childPosition);
        mHolder.iv_Goods_image.setOnClickListener(listener);

        return view;
    }

    /**
     * Caches a child row's views so recycled rows skip findViewById. The fields are filled once in
     * getChildView when the row is inflated.
     */
    class ChildViewHolder {
        public ImageView iv_Goods_image, shoppIv, iv_trash;
        TextView tv_goods_name, point_price, total_price;
        CountdownView shenyuTime; //剩余时间

        Button btn_obligation_payment, btn_Tobeshipped_applyRefund;
        public LinearLayout ll_orderDetail, ll_obligation, ll_Tobeshipped_applyRefund, ll_unprocessedOrder, ll_transaction, ll_transaction_two, ll_drawback, ll_drawback_two, ll_drawback_there, ll_drawback_four, ll_drawback_five, ll_drawback_six;
        Button btn_unprocessedOrder_applyRefund, btn_unprocessedOrder_viewLogistics, btn_unprocessedOrder_confirm;
        Button btn_transaction_viewLogistics, btn_transaction_ToBeEvaluated, btn_transaction_viewLogistics_two, btn_transaction_viewBeEvaluated;
        Button btn_drawback_viewLogistics, btn_drawback_viewProgress;
        Button btn_drawback_viewLogistics_two, btn_drawback_cancellRefund, btn_drawback_viewProgress_two;
        Button btn_drawback_viewLogistics_there, btn_drawback_amendedPetition, btn_drawback_cancellRefund_there, btn_drawback_viewProgress_there;
        Button btn_drawback_viewLogistics_four, btn_drawback_returnLogistics, btn_drawback_cancellRefund_four, btn_drawback_viewProgress_four;
        Button btn_drawback_viewLogistics_five, btn_drawback_returnLogistics_five, btn_drawback_viewProgress_five, btn_drawback_contactService;
        Button btn_drawback_viewLogistics_six, btn_drawback_returnLogistics_six, btn_drawback_viewProgress_six, btn_drawback_cancellRefund_six;
    }


    /**
     * Holder for the group row. getGroupView looks up and fills add_time and order_status.
     */
    class GroupViewHolder {
        TextView add_time, order_status;
        ImageView ivIcon3;
        LinearLayout goStore;
    }


    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Children are not selectable, so taps are handled only by the listeners bound to views
        // inside each row.
        return false;
    }

    /**
     * One listener serves every row. It tells views apart by id and finds the order through the
     * tag set in getChildView. The Integer-tag cases depend on that tag being an Integer; only the
     * image and evaluate cases parse a string.
     */
    OnClickListener listener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.iv_Goods_image:     //查看图片
                    // In this tag field 0 is the group and field 1 the child. A tag without a
                    // comma is ignored.
                    String tag = String.valueOf(view.getTag());
                    if (tag.contains(",")) {
                        String[] positions = tag.split(",");
                        int childIndex = Integer.parseInt(positions[1]);
                        int groupIndex = Integer.parseInt(positions[0]);
                        checkGoodImage(groupIndex, childIndex);
                    }
                    break;
                case R.id.ll_orderDetail:       //订单详情
                    // Opens order details with the group's id and an extra "intent" set to 1.
                    int index01 = (int) view.getTag();
                    String id01 = mListGoods.get(index01).getId();
                    intent = new Intent(mContext, OrderDetailsActivity.class);
                    intent.putExtra("id", id01);
                    intent.putExtra("intent", 1);
                    mContext.startActivity(intent);
                    break;
                case R.id.btn_obligation_payment:          //付款
                    // The payment screen receives only the order id.
                    int index02 = (int) view.getTag();
                    String id02 = mListGoods.get(index02).getId();
                    intent = new Intent(mContext, FirmOrderActivity.class);
                    intent.putExtra("id", id02);
                    mContext.startActivity(intent);
                    break;
                case R.id.btn_Tobeshipped_applyRefund:          //申请退货/退款  待发货
                    // Both apply-refund buttons, for type 2 and type 3 orders, open the same
                    // AppDrawbackActivity form with only the order id.
                    int index03 = (int) view.getTag();
                    String id03 = mListGoods.get(index03).getId();
                    intent = new Intent(mContext, AppDrawbackActivity.class);
                    intent.putExtra("id", id03);
                    mContext.startActivity(intent);
                    break;
                case R.id.btn_unprocessedOrder_applyRefund:          //申请退货/退款  待处理
                    int index04 = (int) view.getTag();
                    String id04 = mListGoods.get(index04).getId();
                    intent = new Intent(mContext, AppDrawbackActivity.class);
                    intent.putExtra("id", id04);
                    mContext.startActivity(intent);
                    break;
                case R.id.btn_unprocessedOrder_viewLogistics:          //查看物流  待处理
                    // Every view-logistics button funnels into deliveryLogistics with its group
                    // position.
                    int index05 = (int) view.getTag();
                    deliveryLogistics(index05);
                    break;
                case R.id.btn_unprocessedOrder_confirm:          //确认订单  待处理
                    int index06 = (int) view.getTag();
                    // The dialog shows the confirmation text; on confirm, type 3 calls
                    // confirmReceipt for the order at this index.
                    showHintDialog("确定订单无误", index06, 3);
                    break;
                case R.id.btn_transaction_viewLogistics:          //查询物流  待评价
                    int index07 = (int) view.getTag();
                    deliveryLogistics(index07);
                    break;
                case R.id.btn_transaction_ToBeEvaluated:          //待评价
                    String evaluateTag = String.valueOf(view.getTag());
                    // Here too field 0 is the group and field 1 the child.
                    if (evaluateTag.contains(",")) {
                        String[] positions = evaluateTag.split(",");
                        int groupIndex = Integer.parseInt(positions[0]);
                        int childIndex = Integer.parseInt(positions[1]);
                        String id07 = mListGoods.get(groupIndex).getId();
                        // goods_id comes from the child's co_gid, so the evaluation screen gets
                        // both the order and the one goods item to evaluate.
                        String goods_id = ((SellerOrder.Order) getChild(groupIndex, childIndex)).getCo_gid();
                        intent = new Intent(mContext, PublicationEvaluationActivity.class);
                        intent.putExtra("id", id07);
                        intent.putExtra("goods_id", goods_id);
                        mContext.startActivity(intent);
                    }
                    break;
                case R.id.btn_transaction_viewLogistics_two:          //查询物流  已评价
                    int index08 = (int) view.getTag();
                    deliveryLogistics(index08);
                    break;
                case R.id.btn_transaction_viewBeEvaluated:          //已评价
                    int index09 = (int) view.getTag();
                    // Viewing an existing evaluation needs only the order id, not a child.
                    String id09 = mListGoods.get(index09).getId();
                    intent = new Intent(mContext, ViewEvaluationActivity.class);
                    intent.putExtra("id", id09);
                    mContext.startActivity(intent);
                    break;


                case R.id.btn_drawback_viewLogistics:          //查询物流  重新申请(正常流程)
                    int index101 = (int) view.getTag();
                    deliveryLogistics(index101);
                    break;
                case R.id.btn_drawback_viewProgress:          //查看进度   重新申请(正常流程)
                    int index102 = (int) view.getTag();
                    // All refund-progress buttons call viewRefundScheduleActivity with the group
                    // position.
                    viewRefundScheduleActivity(index102);
                    break;
                case R.id.btn_drawback_viewLogistics_two:          //查询物流   退款审核中(主动申请退款)
                    int index201 = (int) view.getTag();
                    deliveryLogistics(index201);
                    break;
                case R.id.btn_drawback_cancellRefund:          //退款审核中(主动申请退款)
                    int index202 = (int) view.getTag();
                    // Every cancel-refund button goes through showHintDialog type 2, which ends in
                    // orderRefund. On success that call removes the order from the list.
                    showHintDialog("确定要取消退款？", index202, 2);
                    break;
                case R.id.btn_drawback_viewProgress_two:          //查看进度   退款审核中(主动申请退款)
                    int index203 = (int) view.getTag();
                    viewRefundScheduleActivity(index203);
                    break;
                case R.id.btn_drawback_viewLogistics_there:          //查询物流   退款审核中(商家拒绝)
                    int index301 = (int) view.getTag();
                    deliveryLogistics(index301);
                    break;
                case R.id.btn_drawback_amendedPetition:          //修改申请  退款审核中(商家拒绝)
                    int index302 = (int) view.getTag();
                    // Amending a rejected request reopens the same AppDrawbackActivity form used
                    // for a first application, with the order id.
                    String id302 = mListGoods.get(index302).getId();
                    intent = new Intent(mContext, AppDrawbackActivity.class);
                    intent.putExtra("id", id302);
                    mContext.startActivity(intent);
                    break;
                case R.id.btn_drawback_cancellRefund_there:          //退款审核中(商家拒绝)
                    int index303 = (int) view.getTag();
                    showHintDialog("确定要取消退款？", index303, 2);
                    break;
                case R.id.btn_drawback_viewProgress_there:          //查看进度   退款审核中(商家拒绝)
                    int index304 = (int) view.getTag();
                    viewRefundScheduleActivity(index304);
                    break;
                case R.id.btn_drawback_viewLogistics_four:          //查询物流   已退货退款待校验(备货中)
                    int index401 = (int) view.getTag();
                    deliveryLogistics(index401);
                    break;
                case R.id.btn_drawback_returnLogistics:          //返货物流   已退货退款待校验(备货中)
                    int index402 = (int) view.getTag();
                    // All three return-logistics buttons call returnLogistics, which picks between
                    // two screens by the order's return value.
                    returnLogistics(index402);
                    break;
                case R.id.btn_drawback_cancellRefund_four:          //撤销退款   已退货退款待校验(备货中)
                    int index403 = (int) view.getTag();
                    showHintDialog("确定要取消退款？", index403, 2);
                    break;
                case R.id.btn_drawback_viewProgress_four:          //查看进度   已退货退款待校验(备货中)
                    int index404 = (int) view.getTag();
                    viewRefundScheduleActivity(index404);
                    break;
                case R.id.btn_drawback_viewLogistics_five:          //查看物流    重新申请(商家拒绝)
                    int index501 = (int) view.getTag();
                    deliveryLogistics(index501);
                    break;
                case R.id.btn_drawback_returnLogistics_five:          //返货物流    重新申请(商家拒绝)
                    int index502 = (int) view.getTag();
                    returnLogistics(index502);
                    break;
                case R.id.btn_drawback_viewProgress_five:          //查看进度    重新申请(商家拒绝)
                    int index503 = (int) view.getTag();
                    viewRefundScheduleActivity(index503);
                    break;
                case R.id.btn_drawback_contactService:          //联系客服   重新申请(商家拒绝)
                    int index504 = (int) view.getTag();
                    // In type 1 the text shown in the dialog is also the number that intentToCall
                    // dials.
                    showHintDialog("13800000000", index504, 1);
                    break;
                case R.id.btn_drawback_viewLogistics_six:          //查询物流   已退货(退款审核中)
                    int index601 = (int) view.getTag();
                    deliveryLogistics(index601);
                    break;
                case R.id.btn_drawback_returnLogistics_six:          //返货物流   已退货(退款审核中)
                    int index602 = (int) view.getTag();
                    returnLogistics(index602);
                    break;
                case R.id.btn_drawback_viewProgress_six:          //查看进度    已退货(退款审核中)
                    int index603 = (int) view.getTag();
                    viewRefundScheduleActivity(index603);
                    break;
                case R.id.btn_drawback_cancellRefund_six:          //取消退款    已退货(退款审核中)
                    int index604 = (int) view.getTag();
                    showHintDialog("确定要取消退款？", index604, 2);
                    break;
            }
        }
    };

    /**
     * 展示图片
     *
     * @param groupPosition
     * @param childPosition
     */
    private void checkGoodImage(int groupPosition, int childPosition) {
        // Inflated with no parent; the dialog's setContentView then attaches it. The layout must
        // contain iv_goodImage and iv_exit, which are looked up below.
        LinearLayout view = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.dialog_checkgoodimage, null);
        final Dialog dialog = new Dialog(mContext);
        dialog.setContentView(view);
        // A transparent window background means only the inflated layout is visible, not the
        // default dialog frame.
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        CustomRoundAngleImageView iv_Goods_image = (CustomRoundAngleImageView) view.findViewById(R.id.iv_goodImage);
        // Looked up through getChild, so the positions must still match the map; they come from
        // the tag parsed in the click listener.
        SellerOrder.Order ordersBean = (SellerOrder.Order) getChild(groupPosition, childPosition);
        String avatar = ordersBean.getGoods_image();
        // An empty or null image path skips loading, and the image view keeps whatever the layout
        // gives it.
        if (!TextUtils.isEmpty(avatar)) {
            ScoreUtils.loadCircularPicture(mContext, avatar, R.drawable.icon_head_px_defau, iv_Goods_image);
        }

        ImageView exit = (ImageView) view.findViewById(R.id.iv_exit);
        // The close icon is the only explicit way out this method adds; the dialog's default
        // cancel behaviour is left unchanged.
        exit.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }


    //查看物流
    private void deliveryLogistics(int index) {
        // Shared by every view-logistics button: only the group's order id is passed on.
        String id = mListGoods.get(index).getId();
        intent = new Intent(mContext, DeliveryLogisticsActivity.class);
        intent.putExtra("id", id);
        mContext.startActivity(intent);
    }

    //查看退款进度
    private void viewRefundScheduleActivity(int index) {
        // Shared by every view-progress button, passing only the order id.
        String id = mListGoods.get(index).getId();
        intent = new Intent(mContext, RefundScheduleActivity.class);
        intent.putExtra("id", id);
        mContext.startActivity(intent);
    }

    //寄回物流
    private void returnLogistics(int index) {
        String id = mListGoods.get(index).getId();
        // This local shadows the field coConsAddress but holds the group's cas_return_expno, and
        // the field is left untouched. A non-empty value opens ReturnLogisticsActivity; an empty
        // or null one opens ModifyRlogisticsActivity with extra type 1.
        String coConsAddress = mListGoods.get(index).getCas_return_expno();
        //转到寄回物流页面位置不同
        if (!TextUtils.isEmpty(coConsAddress)) {
            intent = new Intent(mContext, ReturnLogisticsActivity.class);
            intent.putExtra("id", id);
            mContext.startActivity(intent);
        } else {
            intent = new Intent(mContext, ModifyRlogisticsActivity.class);
            intent.putExtra("id", id);
            intent.putExtra("type", 1);
            mContext.startActivity(intent);
        }
    }

    //拒绝申请
    private void refuseApplying(int index) {
    }

    //联系客服
    private void contactService(int index) {
    }


    /**
     * Confirmation dialog. Type 1 dials text, type 2 cancels the refund for the group at index, and
     * type 3 confirms the order. text is both the message shown and, for type 1, the number dialed.
     * setCancelable(false) means back and outside taps do nothing, so only the two buttons close
     * it.
     */
    private void showHintDialog(String text, int index, int type) {
        // Inflated with no parent, so the layout's root parameters come from the window it is
        // placed in. The layout must contain tv_hint, tv_clean and tv_sure.
        LinearLayout view = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.dialog_hint, null);
        final Dialog dialog = new AlertDialog.Builder(mContext).create();
        dialog.setCancelable(false);
        // show() has to come before getWindow().setContentView, because AlertDialog installs its
        // own layout the first time it is shown, which would replace a view set earlier.
        dialog.show();
        dialog.getWindow().setContentView(view);
        // AlertDialog sets FLAG_ALT_FOCUSABLE_IM when it has no text field of its own. Clearing it
        // lets this custom content reach the soft keyboard.
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        TextView hint = (TextView) view.findViewById(R.id.tv_hint);
        hint.setText(text);

        final TextView cancel = (TextView) view.findViewById(R.id.tv_clean);
        TextView sure = (TextView) view.findViewById(R.id.tv_sure);
        // Types 1 and 3 keep the layout's own cancel label; only type 2 changes it. Any other type
        // leaves both labels alone and makes the sure button just dismiss.
        if (type == 1) {
            sure.setText("呼叫");
        }
        if (type == 2) {
            sure.setText("确定");
            cancel.setText("再想想");
        }
        if (type == 3) {
            sure.setText("确定");
        }
        cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        sure.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is dismissed before the action runs. The order id is looked up with
                // index only at click time, so it is the id of whatever group sits at that
                // position then.
                dialog.dismiss();
                if (type == 1) {
                    intentToCall(text);
                }
                if (type == 2) {
                    String id = mListGoods.get(index).getId();
                    orderRefund(id, index);
                }
                if (type == 3) {
                    String id = mListGoods.get(index).getId();
                    confirmReceipt(id, index);
                }
            }
        });
    }


    //拨号
    public void intentToCall(String number) {
        // ACTION_DIAL opens the dialer with the number filled in and needs no call permission; the
        // user still has to place the call.
        Intent phoneIntent = new Intent("android.intent.action.DIAL");
        Uri data = Uri.parse("tel:" + number);
        phoneIntent.setData(data);
        mContext.startActivity(phoneIntent);
    }


    //撤销退款
    private void orderRefund(final String id, final int index) {
        // The order is taken now, so the reply removes it even if other rows have gone meanwhile.
        final SellerOrder order = mListGoods.get(index);
        String patten = "yyyy-MM-dd HH:mm:ss:SSS";
        SimpleDateFormat sdf = new SimpleDateFormat(patten);
        // The current time is formatted with millisecond precision and then converted by
        // ScoreUtils.getStringToMsecDate. The result is sent as api_time.
        String dateFormatStr = sdf.format(new Date());
        String api_time = ScoreUtils.getStringToMsecDate(dateFormatStr);
        String str_time_sign = api_time + "YOUR_API_SECRET";
        // The sign is MD5 applied twice to api_time followed by a fixed string, so each request's
        // sign changes with its time.
        String api_sign = MD5Util.md5(MD5Util.md5(str_time_sign));
        // Sends the token, order id, status "7", the time, the sign and the account name as form
        // body fields.
        RequestParams params = new RequestParams(new TCConstants().URL + "/api/order/orderRefund");
        params.addBodyParameter("token", token);
        params.addBodyParameter("id", id);
        params.addBodyParameter("status", "7");
        params.addBodyParameter("api_time", api_time);
        params.addBodyParameter("api_sign", api_sign);
        params.addBodyParameter("api_account", "YOUR_API_ACCOUNT");

        // The request runs asynchronously and its reply comes back through this callback, after
        // the dialog has already been dismissed.
        x.http().post(params, new Callback.CommonCallback<String>() {


            @Override
            public void onSuccess(String result) {
                // Logs the raw reply under "refund" before parsing.
                Log.e("refund", result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // getInt throws JSONException if status is missing or not a number. The outer
                    // catch then only prints the trace, and the user sees no toast.
                    final int status = jsonObject.getInt("status");
                    if (status == 200) {
                        try {
                            // A missing msg on a 200 reply also throws, and the inner catch then
                            // skips the removal and the redraw.
                            String message = jsonObject.getString("msg");
                            Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
                            // Removing it moves every later group up by one. The list is the one
                            // passed to the constructor, so the caller's list shrinks too.
                            mListGoods.remove(order);
                            notifyDataSetChanged();
                            // Called once the last order is removed, so RejectedFragment can show
                            // its no-data state.
                            if (mListGoods.size() == 0) {
                                RejectedFragment.showNoData();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // Any status other than 200 shows the server's msg, and 403 also calls
                        // ScoreUtils.exitDialog.
                        String message = jsonObject.getString("msg");
                        Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
                        if (status == 403) {
                            ScoreUtils.exitDialog(mContext);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // A network error shows a toast; cancellation shows nothing.
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // The list is left unchanged on a network error, so the row stays and can be tried
                // again.
                Toast.makeText(mContext, "取消退款失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    //确定订单无误
    private void confirmReceipt(final String id, final int index) {
        // Builds the same signed request as orderRefund, but without a status field and to
        // confirm_receipt.
        Log.e("id", id + "");
        String patten = "yyyy-MM-dd HH:mm:ss:SSS";
        SimpleDateFormat sdf = new SimpleDateFormat(patten);
        String dateFormatStr = sdf.format(new Date());
        String api_time = ScoreUtils.getStringToMsecDate(dateFormatStr);
        String str_time_sign = api_time + "YOUR_API_SECRET";
        String api_sign = MD5Util.md5(MD5Util.md5(str_time_sign));
        RequestParams params = new RequestParams(new TCConstants().URL + "/api/order/confirm_receipt");
        params.addBodyParameter("token", token);
        params.addBodyParameter("id", id);
        params.addBodyParameter("api_time", api_time);
        params.addBodyParameter("api_sign", api_sign);
        params.addBodyParameter("api_account", "YOUR_API_ACCOUNT");

        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.e("confirmReceipt", result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    final int status = jsonObject.getInt("status");
                    // On success the group at index is read when the reply arrives, and its gid is
                    // sent with the order id to TransactionDetailsActivity. This path does not
                    // change the list.
                    if (status == 200) {
                        String message = jsonObject.getString("msg");
                        Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
                        String goods_id = mListGoods.get(index).getGid();
                        Intent intent = new Intent(mContext, TransactionDetailsActivity.class);
                        intent.putExtra("id", id);
                        intent.putExtra("goods_id", goods_id);
                        mContext.startActivity(intent);
                    } else {
                        String message = jsonObject.getString("msg");
                        Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
                        // Same error handling as orderRefund: show msg, and on 403 call
                        // ScoreUtils.exitDialog.
                        if (status == 403) {
                            ScoreUtils.exitDialog(mContext);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Uses the application context from x.app() and a long toast, unlike orderRefund's
                // error toast.
                Toast.makeText(x.app(), "确认收货失败", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }


    @Override
    public void onEnd(CountdownView dv) {
        // Called by every started countdown. The view that ended is not inspected, so each
        // expiring unpaid row notifies the listener once, with no hint of which order it was.
        if (mOrderExpiredListener != null) {
            mOrderExpiredListener.onOrderExpired();
        }
    }

    /**
     *  回调
     */
    public interface OrderExpiredListener {
        /**
         * Takes no arguments: the receiver learns that some countdown reached zero, not which
         * order.
         */
        void onOrderExpired();
    }


}
