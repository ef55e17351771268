/*
 * Binds the views of a battery check layout to the fields of a FG_BatteryCheck_V2 target and
 * releases them on request. Construction finds each required view in source by id, verifies its
 * class and assigns it to a target field. The service battery and next buttons also get click
 * listeners that call target.onClick, and they are remembered here so their listeners can be
 * removed later. Call unbind once, after construction; it clears target, so any second call
 * throws.
 */
package com.gartetro.battery.star.activity.check;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.gartetro.battery.star.R;

public class FG_BatteryCheck_V2_ViewBinding<T extends FG_BatteryCheck_V2> implements Unbinder {
  /**
   * Non-null while bound; unbind sets it to null to record that bindings are gone.
   */
  protected T target;

  /**
   * Saved so unbind can detach the click listener from the service battery button.
   */
  private View serviceBatteryBtnView;

  private View serviceNextTapView;

  @UiThread
  public FG_BatteryCheck_V2_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // The description mentions both field and method because this view is both stored and clicked.
    view = Utils.findRequiredView(source, R.id.service_battery_btn, "field 'serviceBatteryBtn' and method 'onClick'");
    target.serviceBatteryBtn = Utils.castView(view, R.id.service_battery_btn, "field 'serviceBatteryBtn'", Button.class);
    serviceBatteryBtnView = view;
    // The debouncing listener drops a repeat click that comes before the first is processed, so
    // quick double taps call target.onClick once. The same target.onClick serves both buttons and
    // receives the clicked view.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // Stored as a plain View, so no class check applies.
    target.viewLine = Utils.findRequiredView(source, R.id.view_line, "field 'viewLine'");
    target.serviceConnectionResultFlag = Utils.findRequiredViewAsType(source, R.id.service_connection_result_flag, "field 'serviceConnectionResultFlag'", TextView.class);
    target.serviceConnectionResult = Utils.findRequiredViewAsType(source, R.id.service_connection_result, "field 'serviceConnectionResult'", LinearLayout.class);
    target.serviceResultContent = Utils.findRequiredViewAsType(source, R.id.service_result_content, "field 'serviceResultContent'", TextView.class);
    // view is reassigned for the second button, which is set up in the same order as the first.
    view = Utils.findRequiredView(source, R.id.service_next_tap, "field 'serviceNextTap' and method 'onClick'");
    target.serviceNextTap = Utils.castView(view, R.id.service_next_tap, "field 'serviceNextTap'", Button.class);
    serviceNextTapView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.serviceConnectionReport = Utils.findRequiredViewAsType(source, R.id.service_connection_report, "field 'serviceConnectionReport'", RelativeLayout.class);
    target.recyView = Utils.findRequiredViewAsType(source, R.id.recy_view, "field 'recyView'", RecyclerView.class);
    target.recyViewRight = Utils.findRequiredViewAsType(source, R.id.recy_view_right, "field 'recyViewRight'", RecyclerView.class);
    target.service_connection_report_content = Utils.findRequiredViewAsType(source, R.id.service_connection_report_content, "field 'service_connection_report_content'", LinearLayout.class);
    target.serviceCalltext1 = Utils.findRequiredViewAsType(source, R.id.service_calltext1, "field 'serviceCalltext1'", TextView.class);
    target.callphoneid = Utils.findRequiredViewAsType(source, R.id.callphoneid, "field 'callphoneid'", ImageView.class);
    target.service_call1 = Utils.findRequiredViewAsType(source, R.id.service_call1, "field 'service_call1'", RelativeLayout.class);
    target.scannerResultLayout = Utils.findRequiredViewAsType(source, R.id.scanner_result_layout, "field 'scannerResultLayout'", RelativeLayout.class);
    target.changeFirstTapLayout = Utils.findRequiredViewAsType(source, R.id.change_first_tap_layout, "field 'changeFirstTapLayout'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // A local copy keeps the check and the clearing on the same reference.
    T target = this.target;
    // Guards against a repeated unbind.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Dropping each field lets the view tree be freed even if the target outlives it.
    target.serviceBatteryBtn = null;
    target.viewLine = null;
    target.serviceConnectionResultFlag = null;
    target.serviceConnectionResult = null;
    target.serviceResultContent = null;
    target.serviceNextTap = null;
    target.serviceConnectionReport = null;
    target.recyView = null;
    target.recyViewRight = null;
    target.service_connection_report_content = null;
    target.serviceCalltext1 = null;
    target.callphoneid = null;
    target.service_call1 = null;
    target.scannerResultLayout = null;
    target.changeFirstTapLayout = null;

    // The listeners hold the target, so they are detached before the saved views are released;
    // otherwise the views would keep the target alive.
    serviceBatteryBtnView.setOnClickListener(null);
    serviceBatteryBtnView = null;
    serviceNextTapView.setOnClickListener(null);
    serviceNextTapView = null;

    // Set last so the guard above catches any later call.
    this.target = null;
  }
}
