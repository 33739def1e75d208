/*
 * Connects RegisterActivity's annotated fields to views found under a root view. Clicks on the
 * captcha image, the SMS button and the register button go to onImageCodeClick, onSendSms and
 * onDoRegister. The one-argument constructor uses the window's decor view as the root. unbind
 * nulls every bound field and the target, detaches the three click listeners, and throws if called
 * twice.
 */
package net.teldator.shuilian.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import net.teldator.shuilian.R;

public class RegisterActivity_ViewBinding implements Unbinder {
  private RegisterActivity target;

  /**
   * These three views hold click listeners and are kept only so unbind can clear them.
   */
  private View view2131165335;

  private View view2131165263;

  private View view2131165262;

  @UiThread
  public RegisterActivity_ViewBinding(RegisterActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public RegisterActivity_ViewBinding(final RegisterActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws with the given description when the id is absent from the layout, so
    // a mismatched layout fails at bind time.
    view = Utils.findRequiredView(source, R.id.imageCode, "field 'imageCode' and method 'onImageCodeClick'");
    target.imageCode = Utils.castView(view, R.id.imageCode, "field 'imageCode'", ImageView.class);
    view2131165335 = view;
    // The debouncing listener ignores clicks that follow too closely, so a rapid double tap calls
    // the method once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onImageCodeClick();
      }
    });
    target.navToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar_normal, "field 'navToolbar'", Toolbar.class);
    target.inputPhone = Utils.findRequiredViewAsType(source, R.id.inputPhone, "field 'inputPhone'", EditText.class);
    target.inputImageCode = Utils.findRequiredViewAsType(source, R.id.inputImageCheck, "field 'inputImageCode'", EditText.class);
    target.inputSmsCode = Utils.findRequiredViewAsType(source, R.id.inputSmsCode, "field 'inputSmsCode'", EditText.class);
    target.inputPassword = Utils.findRequiredViewAsType(source, R.id.inputPassword, "field 'inputPassword'", EditText.class);
    target.inputRec = Utils.findRequiredViewAsType(source, R.id.inputRec, "field 'inputRec'", EditText.class);
    view = Utils.findRequiredView(source, R.id.btnSms, "field 'btnSms' and method 'onSendSms'");
    target.btnSms = Utils.castView(view, R.id.btnSms, "field 'btnSms'", Button.class);
    view2131165263 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onSendSms();
      }
    });
    // btnRegister has no field; only its click is bound.
    view = Utils.findRequiredView(source, R.id.btnRegister, "method 'onDoRegister'");
    view2131165262 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onDoRegister();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    RegisterActivity target = this.target;
    // target also serves as the bound flag: null means unbind already ran.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imageCode = null;
    target.navToolbar = null;
    target.inputPhone = null;
    target.inputImageCode = null;
    target.inputSmsCode = null;
    target.inputPassword = null;
    target.inputRec = null;
    target.btnSms = null;

    view2131165335.setOnClickListener(null);
    view2131165335 = null;
    view2131165263.setOnClickListener(null);
    view2131165263 = null;
    view2131165262.setOnClickListener(null);
    view2131165262 = null;
  }
}
