/*
 * Looks up each of the sign-up fragment's eight views by id in the source, assigns them to its
 * fields, and sets those fields back to null on unbind. The binding keeps the fragment in target
 * until unbind, which also serves as the flag that it is still bound.
 */
package com.taltazo.tittle.android.login;

import android.support.design.widget.TextInputLayout;
import android.widget.Button;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.taltazo.tittle.android.R;

public class SignUpFragment_ViewBinding<T extends SignUpFragment> implements Unbinder {
  protected T target;

  public SignUpFragment_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    // ButterKnife's findRequiredViewAsType throws if the id is absent or the view has another
    // type, and the quoted field name appears in that message.
    target.vTextInputEmail = finder.findRequiredViewAsType(source, R.id.sign_up_email_input_layout, "field 'vTextInputEmail'", TextInputLayout.class);
    target.vEditEmail = finder.findRequiredViewAsType(source, R.id.sign_up_email_edit, "field 'vEditEmail'", EditText.class);
    target.vTextInputPassword = finder.findRequiredViewAsType(source, R.id.sign_up_password_input_layout, "field 'vTextInputPassword'", TextInputLayout.class);
    target.vTextInputPasswordConfirm = finder.findRequiredViewAsType(source, R.id.sign_up_password_confirm_input_layout, "field 'vTextInputPasswordConfirm'", TextInputLayout.class);
    target.vEditPassword = finder.findRequiredViewAsType(source, R.id.sign_up_password_edit, "field 'vEditPassword'", EditText.class);
    target.vEditPasswordConfirm = finder.findRequiredViewAsType(source, R.id.sign_up_password_confirm_edit, "field 'vEditPasswordConfirm'", EditText.class);
    target.vBtnSignUp = finder.findRequiredViewAsType(source, R.id.sign_up_button, "field 'vBtnSignUp'", Button.class);
    target.vBtnReturnLogin = finder.findRequiredViewAsType(source, R.id.sign_up_return_button, "field 'vBtnReturnLogin'", Button.class);
  }

  @Override public void unbind() {
    T target = this.target;
    // A second unbind finds target already null and throws, rather than quietly doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.vTextInputEmail = null;
    target.vEditEmail = null;
    target.vTextInputPassword = null;
    target.vTextInputPasswordConfirm = null;
    target.vEditPassword = null;
    target.vEditPasswordConfirm = null;
    target.vBtnSignUp = null;
    target.vBtnReturnLogin = null;

    // Clearing target drops the reference to the fragment and marks the binding as spent.
    this.target = null;
  }
}
