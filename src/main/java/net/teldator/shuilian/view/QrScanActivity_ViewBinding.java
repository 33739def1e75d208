/*
 * Binds QrScanActivity's actionLayout and btnFlash fields and three click handlers to views under
 * a root view. unbind clears the fields, removes the listeners and rejects a second call with
 * IllegalStateException.
 */
package net.teldator.shuilian.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import net.teldator.shuilian.R;

public class QrScanActivity_ViewBinding implements Unbinder {
  private QrScanActivity target;

  private View view2131165255;

  private View view2131165246;

  private View view2131165253;

  @UiThread
  public QrScanActivity_ViewBinding(QrScanActivity target) {
    // Searches from the decor view, so the activity's layout must already hold these ids.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public QrScanActivity_ViewBinding(final QrScanActivity target, View source) {
    this.target = target;

    View view;
    target.actionLayout = Utils.findRequiredViewAsType(source, R.id.actionLayout, "field 'actionLayout'", RelativeLayout.class);
    // One view lookup serves both the btnFlash field and its onFlashClick listener, and castView
    // checks that the view is a Button.
    view = Utils.findRequiredView(source, R.id.btnFlash, "field 'btnFlash' and method 'onFlashClick'");
    target.btnFlash = Utils.castView(view, R.id.btnFlash, "field 'btnFlash'", Button.class);
    view2131165255 = view;
    // Each debouncing listener ignores clicks that follow right after a handled one, so quick
    // double taps run the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onFlashClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.backIv, "method 'onClickBack'");
    view2131165246 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickBack();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnEnter, "method 'onEnter'");
    view2131165253 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onEnter();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    QrScanActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first is what makes the null check above reject a repeated unbind.
    this.target = null;

    target.actionLayout = null;
    target.btnFlash = null;

    view2131165255.setOnClickListener(null);
    view2131165255 = null;
    view2131165246.setOnClickListener(null);
    view2131165246 = null;
    view2131165253.setOnClickListener(null);
    view2131165253 = null;
  }
}
