/*
 * Connects LoginActivity's annotated fields to the views with matching IDs under a root view, and
 * routes clicks on the activation-code text to onSendActivationCodeClick. The single-argument
 * constructor uses the activity window's decor view as that root, so it must run after the layout
 * is set. unbind reverses the work and may be called only once.
 */
package ir.brabetix.madyar.Activities;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.textfield.TextInputLayout;

import ir.brabetix.madyar.R;

public class LoginActivity_ViewBinding implements Unbinder {
  private LoginActivity target;

  private View activationView;

  public LoginActivity_ViewBinding(LoginActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public LoginActivity_ViewBinding(final LoginActivity target, View source) {
    this.target = target;

    View view;
    // Each lookup throws an exception naming the field when the ID is missing or the view has
    // another type.
    target.usernameET = Utils.findRequiredViewAsType(source, R.id.user_et, "field 'usernameET'", AppCompatEditText.class);
    target.passwordET = Utils.findRequiredViewAsType(source, R.id.passwordAct_edt_id, "field 'passwordET'", EditText.class);
    target.usernameTIL = Utils.findRequiredViewAsType(source, R.id.username_txtInputLayout, "field 'usernameTIL'", TextInputLayout.class);
    target.acceptBT = Utils.findRequiredViewAsType(source, R.id.confirmation_btn_id, "field 'acceptBT'", Button.class);
    target.warningTV = Utils.findRequiredViewAsType(source, R.id.Warning, "field 'warningTV'", TextView.class);
    target.titleDescriptionTV = Utils.findRequiredViewAsType(source, R.id.login_titleDescription_tv, "field 'titleDescriptionTV'", TextView.class);
    // This view is looked up once and serves both as the activationTV field and as the click
    // source.
    view = Utils.findRequiredView(source, R.id.login_activationCode_tv, "field 'activationTV' and method 'onSendActivationCodeClick'");
    target.activationTV = Utils.castView(view, R.id.login_activationCode_tv, "field 'activationTV'", TextView.class);
    // Kept here so unbind can still detach the listener after the activity's field is cleared.
    activationView = view;
    // The debouncing listener ignores a further click that arrives before the current one has been
    // handled, which limits duplicate activation requests.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSendActivationCodeClick();
      }
    });
  }

  @Override
  public void unbind() {
    LoginActivity target = this.target;
    // A second unbind throws, since target is cleared by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.usernameET = null;
    target.passwordET = null;
    target.usernameTIL = null;
    target.acceptBT = null;
    target.warningTV = null;
    target.titleDescriptionTV = null;
    target.activationTV = null;

    // Removing the listener drops the reference to the activity that the anonymous listener holds.
    activationView.setOnClickListener(null);
    activationView = null;
  }
}
