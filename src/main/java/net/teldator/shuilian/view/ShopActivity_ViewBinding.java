/*
 * Binds ShopActivity's navShop field to its LinearLayout and sends clicks on btnBack to
 * onClickBack. When given only the activity, it looks views up under the decor view. unbind clears
 * navShop, removes the back listener and nulls the target, throwing IllegalStateException if it
 * runs twice.
 */
package net.teldator.shuilian.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import net.teldator.shuilian.R;

public class ShopActivity_ViewBinding implements Unbinder {
  private ShopActivity target;

  /**
   * Kept only so unbind can remove the back button listener.
   */
  private View view2131165252;

  @UiThread
  public ShopActivity_ViewBinding(ShopActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ShopActivity_ViewBinding(final ShopActivity target, View source) {
    this.target = target;

    View view;
    // This is a required lookup, so a layout without navShop fails here with the field
    // description.
    target.navShop = Utils.findRequiredViewAsType(source, R.id.navShop, "field 'navShop'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.btnBack, "method 'onClickBack'");
    view2131165252 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickBack();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ShopActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.navShop = null;

    view2131165252.setOnClickListener(null);
    view2131165252 = null;
  }
}
