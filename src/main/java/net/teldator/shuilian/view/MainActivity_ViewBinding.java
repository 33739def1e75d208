/*
 * Binds four RadioButton fields and the scan button's click handler of MainActivity to views under
 * a root view, then undoes that binding in unbind. The constructor looks up each required view and
 * keeps the scan button so unbind can remove its listener. Each binding can be unbound only once,
 * because a second call throws IllegalStateException.
 */
package net.teldator.shuilian.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.RadioButton;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import net.teldator.shuilian.R;

public class MainActivity_ViewBinding implements Unbinder {
  private MainActivity target;

  private View view2131165400;

  @UiThread
  public MainActivity_ViewBinding(MainActivity target) {
    // Searches from the window's decor view, so the activity's layout must already hold these ids
    // when this runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MainActivity_ViewBinding(final MainActivity target, View source) {
    this.target = target;

    View view;
    target.tab1 = Utils.findRequiredViewAsType(source, R.id.tab_1, "field 'tab1'", RadioButton.class);
    target.tab2 = Utils.findRequiredViewAsType(source, R.id.tab_2, "field 'tab2'", RadioButton.class);
    target.tab3 = Utils.findRequiredViewAsType(source, R.id.tab_3, "field 'tab3'", RadioButton.class);
    target.tab4 = Utils.findRequiredViewAsType(source, R.id.tab_4, "field 'tab4'", RadioButton.class);
    view = Utils.findRequiredView(source, R.id.btnScan, "method 'openScanQr'");
    view2131165400 = view;
    // The debouncing listener ignores further clicks that arrive right after a handled one, so
    // fast repeated taps do not start openScanQr several times.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.openScanQr();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    MainActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target before anything else is what makes the null check above reject a repeated
    // unbind.
    this.target = null;

    target.tab1 = null;
    target.tab2 = null;
    target.tab3 = null;
    target.tab4 = null;

    view2131165400.setOnClickListener(null);
    view2131165400 = null;
  }
}
