/*
 * Creates the LoginFragment_ViewBinding that fills the fragment's seven bound view fields, and
 * returns it as the Unbinder.
 */
package com.taltazo.tittle.android.login;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class LoginFragment_ViewBinder implements ViewBinder<LoginFragment> {
  @Override public Unbinder bind(Finder finder, LoginFragment target, Object source) {
    return new LoginFragment_ViewBinding<>(target, finder, source);
  }
}
