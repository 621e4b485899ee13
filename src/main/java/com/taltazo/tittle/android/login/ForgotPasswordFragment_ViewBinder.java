/*
 * Creates the ForgotPasswordFragment_ViewBinding that fills the fragment's four bound view fields
 * from the given source, and returns it as the Unbinder.
 */
package com.taltazo.tittle.android.login;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class ForgotPasswordFragment_ViewBinder implements ViewBinder<ForgotPasswordFragment> {
  @Override public Unbinder bind(Finder finder, ForgotPasswordFragment target, Object source) {
    return new ForgotPasswordFragment_ViewBinding<>(target, finder, source);
  }
}
