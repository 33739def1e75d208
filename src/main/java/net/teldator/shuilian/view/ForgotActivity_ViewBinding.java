/*
 * Connects ForgotActivity's view fields to views found by resource id under a root view and routes
 * clicks on four of those views to the activity's handler methods. unbind undoes both, clearing
 * the fields and detaching the listeners. The one-argument constructor uses the window's decor
 * view as the root. The quoted description passed to each required lookup is the text used in the
 * error reported when that view is missing.
 */
package net.teldator.shuilian.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import net.teldator.shuilian.R;

public class ForgotActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which is how a second unbind is detected.
   */
  private ForgotActivity target;

  /**
   * The clicked views are kept in these fields only so unbind can remove their listeners.
   */
  private View view2131165335;

  private View view2131165263;

  private View view2131165256;

  private View view2131165257;

  @UiThread
  public ForgotActivity_ViewBinding(ForgotActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ForgotActivity_ViewBinding(final ForgotActivity target, View source) {
    this.target = target;

    View view;
    target.inputPhone = Utils.findRequiredViewAsType(source, R.id.inputPhone, "field 'inputPhone'", EditText.class);
    target.inputCode = Utils.findRequiredViewAsType(source, R.id.inputImageCheck, "field 'inputCode'", EditText.class);
    // The captcha image is both a field and a click target, so it is looked up once and then cast
    // for the field.
    view = Utils.findRequiredView(source, R.id.imageCode, "field 'imageCode' and method 'onImageCodeClick'");
    target.imageCode = Utils.castView(view, R.id.imageCode, "field 'imageCode'", ImageView.class);
    view2131165335 = view;
    // The debouncing listener drops rapid repeated clicks and calls the activity handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onImageCodeClick();
      }
    });
    target.inputSmsCode = Utils.findRequiredViewAsType(source, R.id.inputSmsCode, "field 'inputSmsCode'", EditText.class);
    view = Utils.findRequiredView(source, R.id.btnSms, "field 'btnSms' and method 'onSendSms'");
    target.btnSms = Utils.castView(view, R.id.btnSms, "field 'btnSms'", Button.class);
    view2131165263 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSendSms();
      }
    });
    target.inputCNewPassword = Utils.findRequiredViewAsType(source, R.id.inputCNewPassword, "field 'inputCNewPassword'", EditText.class);
    target.navToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar_normal, "field 'navToolbar'", Toolbar.class);
    target.panelVerfiyPhone = Utils.findRequiredViewAsType(source, R.id.panelVerfiyPhone, "field 'panelVerfiyPhone'", LinearLayout.class);
    target.panelResetPassword = Utils.findRequiredViewAsType(source, R.id.panelResetPassword, "field 'panelResetPassword'", LinearLayout.class);
    target.inputNewPassword = Utils.findRequiredViewAsType(source, R.id.inputNewPassword, "field 'inputNewPassword'", EditText.class);
    // The next-step button has a handler but no field, so it is only looked up and kept for
    // unbind.
    view = Utils.findRequiredView(source, R.id.btnForgetNext, "method 'onForgotNext'");
    view2131165256 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onForgotNext();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnForgetSubmit, "method 'onForgotSubmit'");
    view2131165257 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onForgotSubmit();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ForgotActivity target = this.target;
    // Calling unbind a second time throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling imageCode is what makes the null check in subCodeImageEvent skip images that arrive
    // after unbinding.
    target.inputPhone = null;
    target.inputCode = null;
    target.imageCode = null;
    target.inputSmsCode = null;
    target.btnSms = null;
    target.inputCNewPassword = null;
    target.navToolbar = null;
    target.panelVerfiyPhone = null;
    target.panelResetPassword = null;
    target.inputNewPassword = null;

    // Detaching the listeners drops the anonymous classes that hold the activity, so clicks can no
    // longer reach it.
    view2131165335.setOnClickListener(null);
    view2131165335 = null;
    view2131165263.setOnClickListener(null);
    view2131165263 = null;
    view2131165256.setOnClickListener(null);
    view2131165256 = null;
    view2131165257.setOnClickListener(null);
    view2131165257 = null;
  }
}
