/*
 * Shows the login form, checks email and password locally, and runs a LoginLoader to sign in. The
 * Done key on the password field and the login button both go through attemptLogin, which restarts
 * the LOGIN loader with both values in a bundle; onCreateLoader rebuilds them into a LoginRequest.
 * A successful reply hands the user to the host through mCallback, a failure shows the server's
 * error, and in both cases the loader is then destroyed. The forgot-password and sign-up controls
 * only notify the host.
 */
package com.taltazo.tittle.android.login;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.app.AlertDialog;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.taltazo.tittle.android.R;
import com.taltazo.tittle.support.utils.constants.LoaderIds;

public class LoginFragment extends LoginBaseFragment implements LoaderManager.LoaderCallbacks<LoginResponse> {
    public static final String TAG = LoginFragment.class.getSimpleName();

    /**
     * Bundle keys written by attemptLogin and read back by onCreateLoader; the two sides must use
     * the same keys.
     */
    private static final String EXTRA_EMAIL = "email";
    private static final String EXTRA_PASSWORD = "password";

    @BindView(R.id.login_email_input_layout)
    TextInputLayout vTextInputEmail;

    @BindView(R.id.login_email_edit)
    EditText vEditEmail;

    @BindView(R.id.login_password_input_layout)
    TextInputLayout vTextInputPassword;

    @BindView(R.id.login_password_edit)
    EditText vEditPassword;

    @BindView(R.id.login_button)
    Button vBtnLogin;

    @BindView(R.id.login_forgot_password)
    TextView vBtnForgotPassword;

    @BindView(R.id.login_sign_up)
    Button vBtnGoToSignUp;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_login, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        onCreateStyledSignUp();

        // Done is handled only on the password field, the last input of the form.
        vEditPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                if (id == EditorInfo.IME_ACTION_DONE) {
                    attemptLogin();
                    return true;
                }
                return false;
            }
        });

        vBtnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                attemptLogin();
            }
        });

        vBtnForgotPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mCallback.onForgotPasswordClicked();
            }
        });

        vBtnGoToSignUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mCallback.onGotoSingUpClicked();
            }
        });
    }

    /**
     * Sets the sign-up button to the no-account text, a space, and the sign-up text coloured with
     * theme_red_1, so only the second part is red.
     */
    private void onCreateStyledSignUp() {
        String noAccountStr = getString(R.string.login_register_no_account);
        SpannableString signUpStr = new SpannableString(getString(R.string.login_register_sign_up));

        ForegroundColorSpan colorSpan = new ForegroundColorSpan(getResources().getColor(R.color.theme_red_1));

        // Spans the whole sign-up string; the exclusive ends keep the colour from spreading to
        // text inserted at either edge.
        signUpStr.setSpan(colorSpan, 0, signUpStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        vBtnGoToSignUp.setText(TextUtils.concat(noAccountStr, " ", signUpStr));
    }

    private void attemptLogin() {
        // Both errors are cleared first. The checks below then show at most one, in this order:
        // empty email, bad email format, empty password.
        vTextInputEmail.setErrorEnabled(false);
        vTextInputPassword.setErrorEnabled(false);

        String email = vEditEmail.getText().toString();
        String password = vEditPassword.getText().toString();

        if (TextUtils.isEmpty(email)) {
            vTextInputEmail.setErrorEnabled(true);
            vTextInputEmail.setError(getString(R.string.must_input_email));
        } else if (!isEmailValid(email)) {
            vTextInputEmail.setErrorEnabled(true);
            vTextInputEmail.setError(getString(R.string.invalid_email_address_format));

        } else if (TextUtils.isEmpty(password)) {
            // The password is checked only for emptiness; no length or format rule applies here.
            vTextInputPassword.setErrorEnabled(true);
            vTextInputPassword.setError(getString(R.string.must_input_password));

        } else {
            Bundle args = new Bundle();
            args.putString(EXTRA_EMAIL, email);
            args.putString(EXTRA_PASSWORD, password);

            // restartLoader replaces any earlier LOGIN loader, so a new submit always posts the
            // current credentials instead of reusing a kept result.
            getLoaderManager().restartLoader(LoaderIds.LOGIN, args, this);
        }
    }

    /**
     * Same check as in ForgotPasswordFragment: the whole text must match Patterns.EMAIL_ADDRESS.
     */
    boolean isEmailValid(CharSequence email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    @Override
    public Loader<LoginResponse> onCreateLoader(int id, Bundle args) {
        String email = args.getString(EXTRA_EMAIL);
        String password = args.getString(EXTRA_PASSWORD);

        LoginRequest loginRequest = new LoginRequest(email, password);
        return new LoginLoader(getContext(), loginRequest);
    }

    @Override
    public void onLoadFinished(Loader<LoginResponse> loader, LoginResponse data) {
        // isSuccess needs both an empty error and a user, so an empty reply lands in the error
        // branch.
        if (data.isSuccess()) {
            mCallback.onLoginSuccess(data.getUser());
        } else {
            new AlertDialog.Builder(getContext())
                    .setMessage(data.getError())
                    .setPositiveButton(android.R.string.ok, null)
                    .create()
                    .show();
        }
        // Shown once: the loader manager would deliver it again to a view made again after
        // sign-up or forgot password.
        getLoaderManager().destroyLoader(LoaderIds.LOGIN);
    }

    @Override
    public void onLoaderReset(Loader<LoginResponse> loader) {

    }
}
