/*
 * Connects LoginActivity's fields and click handlers to views in a layout, and disconnects them
 * again. The constructor looks up six views by id into the activity's fields and gives six buttons
 * each a listener that calls one activity method. It also keeps each button in its own field so
 * unbind can detach the listener later. unbind clears the fields, removes the listeners and drops
 * the target, and it may be called only once.
 */
package net.teldator.shuilian.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import net.teldator.shuilian.R;

public class LoginActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, where it also serves as the flag that the bindings are already cleared.
   */
  private LoginActivity target;

  /**
   * Each of these fields holds one button so that unbind can remove its click listener.
   */
  private View view2131165264;

  private View view2131165265;

  private View view2131165262;

  private View view2131165258;

  private View view2131165261;

  private View view2131165254;

  @UiThread
  public LoginActivity_ViewBinding(LoginActivity target) {
    // Uses the window's decor view as the root, so each lookup searches the whole window.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public LoginActivity_ViewBinding(final LoginActivity target, View source) {
    this.target = target;

    View view;
    // Required lookups fail if the id is absent or the view has another type; the quoted text
    // names the field in that failure.
    target.loginPanelAccount = Utils.findRequiredViewAsType(source, R.id.loginPanelAccount, "field 'loginPanelAccount'", LinearLayout.class);
    target.loginPanelFast = Utils.findRequiredViewAsType(source, R.id.loginPanelFast, "field 'loginPanelFast'", LinearLayout.class);
    target.inputPhone = Utils.findRequiredViewAsType(source, R.id.inputPhone, "field 'inputPhone'", EditText.class);
    target.inputPassword = Utils.findRequiredViewAsType(source, R.id.inputPassword, "field 'inputPassword'", EditText.class);
    target.inputFastPhone = Utils.findRequiredViewAsType(source, R.id.inputFastPhone, "field 'inputFastPhone'", EditText.class);
    target.cbAttUser = Utils.findRequiredViewAsType(source, R.id.cbAttUser, "field 'cbAttUser'", CheckBox.class);
    // The shared local `view` is reused for each button and stored in its field before the
    // listener is attached.
    view = Utils.findRequiredView(source, R.id.btnTabAccount, "method 'showLoginPanel'");
    view2131165264 = view;
    // ButterKnife's DebouncingOnClickListener filters rapid repeat clicks before it calls doClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showLoginPanel();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnTabFast, "method 'showLoginFastPanel'");
    view2131165265 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showLoginFastPanel();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnRegister, "method 'openRegister'");
    view2131165262 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.openRegister();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnForgotPassword, "method 'openForgotPassword'");
    view2131165258 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.openForgotPassword();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnLogin, "method 'doLogin'");
    view2131165261 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.doLogin();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnFastLogin, "method 'onFastLogin'");
    view2131165254 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onFastLogin();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    LoginActivity target = this.target;
    // A second call to unbind throws IllegalStateException instead of clearing the fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared first, so a later call hits the check above.
    this.target = null;

    target.loginPanelAccount = null;
    target.loginPanelFast = null;
    target.inputPhone = null;
    target.inputPassword = null;
    target.inputFastPhone = null;
    target.cbAttUser = null;

    // Removing each anonymous listener drops the button's reference back to the activity.
    view2131165264.setOnClickListener(null);
    view2131165264 = null;
    view2131165265.setOnClickListener(null);
    view2131165265 = null;
    view2131165262.setOnClickListener(null);
    view2131165262 = null;
    view2131165258.setOnClickListener(null);
    view2131165258 = null;
    view2131165261.setOnClickListener(null);
    view2131165261 = null;
    view2131165254.setOnClickListener(null);
    view2131165254 = null;
  }
}
