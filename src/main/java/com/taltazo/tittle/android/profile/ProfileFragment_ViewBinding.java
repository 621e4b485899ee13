package com.taltazo.tittle.android.profile;

import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.TextInputLayout;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.taltazo.tittle.android.R;

import de.hdodenhof.circleimageview.CircleImageView;

/** @generated */
public class ProfileFragment_ViewBinding<T extends ProfileFragment> implements Unbinder {
  protected T target;

  public ProfileFragment_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    target.coordinatorLayout = finder.findRequiredViewAsType(source, R.id.coordinatorLayout, "field 'coordinatorLayout'", CoordinatorLayout.class);
    target.vImageProfileBackgroundBlur = finder.findRequiredViewAsType(source, R.id.profile_image_background_blur, "field 'vImageProfileBackgroundBlur'", ImageView.class);
    target.vImageProfile = finder.findRequiredViewAsType(source, R.id.profile_image, "field 'vImageProfile'", CircleImageView.class);
    target.vTextInputUserName = finder.findRequiredViewAsType(source, R.id.profile_user_name_text_input, "field 'vTextInputUserName'", TextInputLayout.class);
    target.vEditProfileName = finder.findRequiredViewAsType(source, R.id.profile_user_name, "field 'vEditProfileName'", EditText.class);
    target.vBtnSetting = finder.findRequiredViewAsType(source, R.id.profile_setting, "field 'vBtnSetting'", TextView.class);
    target.vBtnLogout = finder.findRequiredViewAsType(source, R.id.profile_logout, "field 'vBtnLogout'", TextView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.coordinatorLayout = null;
    target.vImageProfileBackgroundBlur = null;
    target.vImageProfile = null;
    target.vTextInputUserName = null;
    target.vEditProfileName = null;
    target.vBtnSetting = null;
    target.vBtnLogout = null;

    this.target = null;
  }
}
