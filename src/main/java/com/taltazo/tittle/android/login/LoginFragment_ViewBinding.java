/*
 * Fills LoginFragment's seven @BindView fields from the source by layout id, and clears them on
 * unbind. Each lookup uses findRequiredViewAsType with the field's name for its error text, so the
 * layout must hold every id with a matching view type. unbind nulls the same fields and then the
 * stored target.
 */
package com.taltazo.tittle.android.login;

import android.support.design.widget.TextInputLayout;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.taltazo.tittle.android.R;

public class LoginFragment_ViewBinding<T extends LoginFragment> implements Unbinder {
  protected T target;

  public LoginFragment_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    target.vTextInputEmail = finder.findRequiredViewAsType(source, R.id.login_email_input_layout, "field 'vTextInputEmail'", TextInputLayout.class);
    target.vEditEmail = finder.findRequiredViewAsType(source, R.id.login_email_edit, "field 'vEditEmail'", EditText.class);
    target.vTextInputPassword = finder.findRequiredViewAsType(source, R.id.login_password_input_layout, "field 'vTextInputPassword'", TextInputLayout.class);
    target.vEditPassword = finder.findRequiredViewAsType(source, R.id.login_password_edit, "field 'vEditPassword'", EditText.class);
    target.vBtnLogin = finder.findRequiredViewAsType(source, R.id.login_button, "field 'vBtnLogin'", Button.class);
    // The forgot-password control is looked up as a TextView, not a Button, to match its field
    // type.
    target.vBtnForgotPassword = finder.findRequiredViewAsType(source, R.id.login_forgot_password, "field 'vBtnForgotPassword'", TextView.class);
    target.vBtnGoToSignUp = finder.findRequiredViewAsType(source, R.id.login_sign_up, "field 'vBtnGoToSignUp'", Button.class);
  }

  @Override public void unbind() {
    T target = this.target;
    // Calling unbind twice fails here, since the target was cleared the first time.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.vTextInputEmail = null;
    target.vEditEmail = null;
    target.vTextInputPassword = null;
    target.vEditPassword = null;
    target.vBtnLogin = null;
    target.vBtnForgotPassword = null;
    target.vBtnGoToSignUp = null;

    this.target = null;
  }
}
