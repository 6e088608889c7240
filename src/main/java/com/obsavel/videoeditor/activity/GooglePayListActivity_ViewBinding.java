/*
 * Connects GooglePayListActivity's view fields to its layout. The constructor looks up each view
 * in source, casts it to the field's type and assigns it to the target. For five ids it also
 * attaches a DebouncingOnClickListener that forwards the click to onViewClicked. unbind reverses
 * all of this and can be called only once.
 */
package com.obsavel.videoeditor.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.xcamera.bvideo.cam.R;

public class GooglePayListActivity_ViewBinding implements Unbinder {
  /**
   * Non-null until unbind; null marks the bindings as cleared.
   */
  private GooglePayListActivity target;

  /**
   * The clickable views are kept so unbind can remove their listeners.
   */
  private View viewBtnBack;

  private View viewBtnRestore;

  private View viewBtnPurchaseMonth;

  private View viewRlBtnPurchaseYear;

  private View viewLlVipTermPrivacy;

  public GooglePayListActivity_ViewBinding(final GooglePayListActivity target, View source) {
    this.target = target;

    View view;
    // The description string names the field and method and is used in the error raised when the
    // id is missing from the layout.
    view = Utils.findRequiredView(source, R.id.btn_back, "field 'btnBack' and method 'onViewClicked'");
    target.btnBack = Utils.castView(view, R.id.btn_back, "field 'btnBack'", ImageView.class);
    viewBtnBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_restore, "field 'btnRestore' and method 'onViewClicked'");
    target.btnRestore = Utils.castView(view, R.id.btn_restore, "field 'btnRestore'", TextView.class);
    viewBtnRestore = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    // Views without click handlers are looked up and cast in one call.
    target.tvVipState = Utils.findRequiredViewAsType(source, R.id.tv_vip_state, "field 'tvVipState'", TextView.class);
    target.tvExpireDate = Utils.findRequiredViewAsType(source, R.id.tv_expire_date, "field 'tvExpireDate'", TextView.class);
    target.rlTop = Utils.findRequiredViewAsType(source, R.id.rl_top, "field 'rlTop'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.btn_purchase_month, "field 'btnPurchaseMonth' and method 'onViewClicked'");
    target.btnPurchaseMonth = Utils.castView(view, R.id.btn_purchase_month, "field 'btnPurchaseMonth'", TextView.class);
    viewBtnPurchaseMonth = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    // This text view gets no listener; year clicks come from the rl_btn_purchase_year layout bound
    // next.
    target.btnPurchaseYear = Utils.findRequiredViewAsType(source, R.id.btn_purchase_year, "field 'btnPurchaseYear'", TextView.class);
    view = Utils.findRequiredView(source, R.id.rl_btn_purchase_year, "field 'rlBtnPurchaseYear' and method 'onViewClicked'");
    target.rlBtnPurchaseYear = Utils.castView(view, R.id.rl_btn_purchase_year, "field 'rlBtnPurchaseYear'", RelativeLayout.class);
    viewRlBtnPurchaseYear = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    target.tvPerYearDes = Utils.findRequiredViewAsType(source, R.id.tv_per_year_des, "field 'tvPerYearDes'", TextView.class);
    target.rlBottom = Utils.findRequiredViewAsType(source, R.id.rl_bottom, "field 'rlBottom'", LinearLayout.class);
    target.ivVipIcon = Utils.findRequiredViewAsType(source, R.id.iv_vip_icon, "field 'ivVipIcon'", ImageView.class);
    target.loadingProgress = Utils.findRequiredViewAsType(source, R.id.loadingProgress, "field 'loadingProgress'", ProgressBar.class);
    // This view gets only a listener and has no field on the target.
    view = Utils.findRequiredView(source, R.id.ll_vip_term_privacy, "method 'onViewClicked'");
    viewLlVipTermPrivacy = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
  }

  @Override
  public void unbind() {
    GooglePayListActivity target = this.target;
    // A second unbind throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields is what makes the activity's later null checks on rlBottom and
    // loadingProgress return early.
    target.btnBack = null;
    target.btnRestore = null;
    target.tvVipState = null;
    target.tvExpireDate = null;
    target.rlTop = null;
    target.btnPurchaseMonth = null;
    target.btnPurchaseYear = null;
    target.rlBtnPurchaseYear = null;
    target.tvPerYearDes = null;
    target.rlBottom = null;
    target.ivVipIcon = null;
    target.loadingProgress = null;

    // Removing the listeners drops the views' references to the anonymous listeners that hold the
    // target.
    viewBtnBack.setOnClickListener(null);
    viewBtnBack = null;
    viewBtnRestore.setOnClickListener(null);
    viewBtnRestore = null;
    viewBtnPurchaseMonth.setOnClickListener(null);
    viewBtnPurchaseMonth = null;
    viewRlBtnPurchaseYear.setOnClickListener(null);
    viewRlBtnPurchaseYear = null;
    viewLlVipTermPrivacy.setOnClickListener(null);
    viewLlVipTermPrivacy = null;
  }
}
