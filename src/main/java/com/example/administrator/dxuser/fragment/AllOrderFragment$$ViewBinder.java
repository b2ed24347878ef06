/*
 * Connects the fragment's layout views to its fields by id through ButterKnife. bind looks up each
 * of the thirteen ids under source and stores the view in the field of the same name. unbind sets
 * those fields back to null. Between the two calls, the fragment's fields point at live views of
 * one inflated layout.
 */
package com.example.administrator.dxuser.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.example.administrator.dxuser.R;
import com.example.administrator.dxuser.pullableview.PullableExpandableListView;
import com.example.administrator.dxuser.views.PullToRefreshLayout;

/**
 * ButterKnife.bind(this, view) in the fragment's onCreateView leads here, and ButterKnife.unbind
 * in onDestroyView leads to unbind below.
 */
public class AllOrderFragment$$ViewBinder<T extends AllOrderFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, T target, Object source) {
    // A single local is reused for every lookup, because each view is only needed until it is cast
    // into its field.
    View view;
    // findRequiredView fails if the id is absent under source, and its message names the field
    // given in the third argument. castView then casts to the field's declared type, so
    // R.id.content_view must be a PullableExpandableListView.
    view = finder.findRequiredView(source, R.id.pull_icon, "field 'pullIcon'");
    target.pullIcon = finder.castView(view, R.id.pull_icon, "field 'pullIcon'");
    view = finder.findRequiredView(source, R.id.refreshing_icon, "field 'refreshingIcon'");
    target.refreshingIcon = finder.castView(view, R.id.refreshing_icon, "field 'refreshingIcon'");
    view = finder.findRequiredView(source, R.id.state_tv, "field 'stateTv'");
    target.stateTv = finder.castView(view, R.id.state_tv, "field 'stateTv'");
    view = finder.findRequiredView(source, R.id.state_iv, "field 'stateIv'");
    target.stateIv = finder.castView(view, R.id.state_iv, "field 'stateIv'");
    view = finder.findRequiredView(source, R.id.head_view, "field 'headView'");
    target.headView = finder.castView(view, R.id.head_view, "field 'headView'");
    view = finder.findRequiredView(source, R.id.pullup_icon, "field 'pullupIcon'");
    target.pullupIcon = finder.castView(view, R.id.pullup_icon, "field 'pullupIcon'");
    view = finder.findRequiredView(source, R.id.loading_icon, "field 'loadingIcon'");
    target.loadingIcon = finder.castView(view, R.id.loading_icon, "field 'loadingIcon'");
    view = finder.findRequiredView(source, R.id.loadstate_tv, "field 'loadstateTv'");
    target.loadstateTv = finder.castView(view, R.id.loadstate_tv, "field 'loadstateTv'");
    view = finder.findRequiredView(source, R.id.loadstate_iv, "field 'loadstateIv'");
    target.loadstateIv = finder.castView(view, R.id.loadstate_iv, "field 'loadstateIv'");
    view = finder.findRequiredView(source, R.id.loadmore_view, "field 'loadmoreView'");
    target.loadmoreView = finder.castView(view, R.id.loadmore_view, "field 'loadmoreView'");
    view = finder.findRequiredView(source, R.id.content_view, "field 'contentView'");
    target.contentView = finder.castView(view, R.id.content_view, "field 'contentView'");
    view = finder.findRequiredView(source, R.id.refreshLayout, "field 'refreshLayout'");
    target.refreshLayout = finder.castView(view, R.id.refreshLayout, "field 'refreshLayout'");
    view = finder.findRequiredView(source, R.id.ll_noData, "field 'llNoData'");
    target.llNoData = finder.castView(view, R.id.ll_noData, "field 'llNoData'");
  }

  @Override
  public void unbind(T target) {
    // After these assignments every bound field is null, which is why the fragment's late network
    // callbacks test getView() before they touch a view.
    target.pullIcon = null;
    target.refreshingIcon = null;
    target.stateTv = null;
    target.stateIv = null;
    target.headView = null;
    target.pullupIcon = null;
    target.loadingIcon = null;
    target.loadstateTv = null;
    target.loadstateIv = null;
    target.loadmoreView = null;
    target.contentView = null;
    target.refreshLayout = null;
    target.llNoData = null;
  }
}
