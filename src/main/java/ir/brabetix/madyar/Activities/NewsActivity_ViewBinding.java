/*
 * Connects NewsActivity's fields and its onSearch handler to views in the activity window. The
 * title label and the search box are looked up by ID, and a TextWatcher forwards every finished
 * edit to onSearch. unbind undoes all of this and may run only once.
 */
package ir.brabetix.madyar.Activities;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import ir.brabetix.madyar.R;

public class NewsActivity_ViewBinding implements Unbinder {
  private NewsActivity target;

  /**
   * Kept apart from target.searchET so the watcher can still be removed after unbind has cleared
   * the activity's fields.
   */
  private View searchETView;
  private TextWatcher searchETViewTextWatcher;

  public NewsActivity_ViewBinding(NewsActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public NewsActivity_ViewBinding(final NewsActivity target, View source) {
    this.target = target;

    View view;
    target.titleTV = Utils.findRequiredViewAsType(source, R.id.textView42, "field 'titleTV'", TextView.class);
    // Required lookups throw if the view is not in the layout, and the message names the field and
    // method that needed it.
    view = Utils.findRequiredView(source, R.id.news_search_et, "field 'searchET' and method 'onSearch'");
    target.searchET = Utils.castView(view, R.id.news_search_et, "field 'searchET'", EditText.class);
    searchETView = view;
    searchETViewTextWatcher = new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
      }

      @Override
      public void afterTextChanged(Editable s) {
        // Only afterTextChanged forwards to onSearch; the other two callbacks are empty, so
        // onSearch runs once per edit.
        target.onSearch(Utils.castParam(s, "afterTextChanged", 0, "onSearch", 0, CharSequence.class));
      }
    };
    ((TextView) view).addTextChangedListener(searchETViewTextWatcher);
  }

  @Override
  public void unbind() {
    NewsActivity target = this.target;
    // A second unbind throws, because the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleTV = null;
    target.searchET = null;

    ((TextView) searchETView).removeTextChangedListener(searchETViewTextWatcher);
    searchETViewTextWatcher = null;
    searchETView = null;
  }
}
