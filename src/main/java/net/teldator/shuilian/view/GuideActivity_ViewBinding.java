/*
 * Binds GuideActivity's banner field to the view with the guideContent id. unbind clears it and
 * throws if called twice.
 */
package net.teldator.shuilian.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.bingoogolapple.bgabanner.BGABanner;

import net.teldator.shuilian.R;

public class GuideActivity_ViewBinding implements Unbinder {
  private GuideActivity target;

  @UiThread
  public GuideActivity_ViewBinding(GuideActivity target) {
    // Uses the window's decor view as the root for the lookup.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public GuideActivity_ViewBinding(GuideActivity target, View source) {
    this.target = target;

    // A required lookup: a layout without guideContent makes binding fail rather than leave the
    // field null.
    target.mContentBanner = Utils.findRequiredViewAsType(source, R.id.guideContent, "field 'mContentBanner'", BGABanner.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    GuideActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the field drops the activity's reference to the banner.
    target.mContentBanner = null;
  }
}
