/*
 * Assigns ForgotPasswordFragment's four @BindView fields from their layout ids, and clears them
 * again on unbind. The constructor looks up each view with findRequiredViewAsType, which takes the
 * field name for its error message. unbind nulls the same fields and then the stored target.
 */
package com.taltazo.tittle.android.login;

import android.support.design.widget.TextInputLayout;
import android.widget.Button;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.taltazo.tittle.android.R;

public class ForgotPasswordFragment_ViewBinding<T extends ForgotPasswordFragment> implements Unbinder {
  protected T target;

  public ForgotPasswordFragment_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    target.vTextInputEmail = finder.findRequiredViewAsType(source, R.id.forgot_password_email_input_layout, "field 'vTextInputEmail'", TextInputLayout.class);
    target.vEditEmail = finder.findRequiredViewAsType(source, R.id.forgot_password_email_edit, "field 'vEditEmail'", EditText.class);
    target.vBtnForgotPassword = finder.findRequiredViewAsType(source, R.id.forgot_password_button, "field 'vBtnForgotPassword'", Button.class);
    target.vBtnReturn = finder.findRequiredViewAsType(source, R.id.forgot_password_return_button, "field 'vBtnReturn'", Button.class);
  }

  @Override public void unbind() {
    T target = this.target;
    // A second unbind fails here, because the target was cleared by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.vTextInputEmail = null;
    target.vEditEmail = null;
    target.vBtnForgotPassword = null;
    target.vBtnReturn = null;

    this.target = null;
  }
}
