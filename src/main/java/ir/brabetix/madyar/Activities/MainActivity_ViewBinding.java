/*
 * Finds the RecyclerView with ID main_banners_rv under the given root, or under the activity's
 * decor view, and assigns it to MainActivity.bannersRV; unbind clears it.
 */
package ir.brabetix.madyar.Activities;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import ir.brabetix.madyar.R;

public class MainActivity_ViewBinding implements Unbinder {
  private MainActivity target;

  public MainActivity_ViewBinding(MainActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public MainActivity_ViewBinding(MainActivity target, View source) {
    this.target = target;

    target.bannersRV = Utils.findRequiredViewAsType(source, R.id.main_banners_rv, "field 'bannersRV'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    MainActivity target = this.target;
    // Calling unbind a second time throws, because the first call clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.bannersRV = null;
  }
}
