/*
 * Shows the sign-up form, checks the email, password and confirmation on the device, then hands
 * the email and password to a SignUpLoader through the loader manager. ButterKnife binds the views
 * in onCreateView, so the listeners set in onViewCreated can use them. The sign-up button and the
 * Done key on the confirm field both go through attemptSignup. The loader's reply comes back in
 * onLoadFinished, which passes the user to mCallback or shows the server's error.
 */
package com.taltazo.tittle.android.login;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.app.AlertDialog;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StyleSpan;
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

public class SignUpFragment extends LoginBaseFragment implements LoaderManager.LoaderCallbacks<LoginResponse> {

    private static final String EXTRA_EMAIL = "email";
    private static final String EXTRA_PASSWORD = "password";
    public static final String TAG = SignUpFragment.class.getSimpleName();

    @BindView(R.id.sign_up_return_button)
    Button vBtnReturnLogin;
    @BindView(R.id.sign_up_button)
    Button vBtnSignUp;
    @BindView(R.id.sign_up_email_edit)
    EditText vEditEmail;
    @BindView(R.id.sign_up_password_edit)
    EditText vEditPassword;
    @BindView(R.id.sign_up_password_confirm_edit)
    EditText vEditPasswordConfirm;

    @BindView(R.id.sign_up_email_input_layout)
    TextInputLayout vTextInputEmail;
    @BindView(R.id.sign_up_password_input_layout)
    TextInputLayout vTextInputPassword;
    @BindView(R.id.sign_up_password_confirm_input_layout)
    TextInputLayout vTextInputPasswordConfirm;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_signup, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        onCreateStyledPasswordHint();

        // Pressing Done on the last field submits the form, the same as tapping the button.
        vEditPasswordConfirm.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                boolean toClose = false;
                if (id == EditorInfo.IME_ACTION_DONE) {
                    attemptSignup();
                    toClose = true;
                }
                // Returning true marks Done as handled; any other action returns false so the
                // keyboard's default handling still runs.
                return toClose;
            }
        });

        vBtnSignUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                attemptSignup();
            }
        });

        vBtnReturnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Leaving the form is left to the host through mCallback; nothing typed here is
                // kept.
                mCallback.onReturnLoginClicked();
            }
        });
    }

    /**
     * Builds the password hint as the plain hint, a space and the extra hint. TextUtils.concat
     * keeps spans, so only the extra part is italic.
     */
    private void onCreateStyledPasswordHint() {
        String hintPassword = getString(R.string.hint_login_password);
        SpannableString extraHint = new SpannableString(getString(R.string.hint_signup_password_extra_hint));
        extraHint.setSpan(new StyleSpan(Typeface.ITALIC), 0, extraHint.length(), 0);
        vTextInputPassword.setHint(TextUtils.concat(hintPassword, " ", extraHint));
    }

    private void attemptSignup() {
        // reset errors
        vTextInputEmail.setErrorEnabled(false);
        vTextInputPassword.setErrorEnabled(false);
        vTextInputPasswordConfirm.setErrorEnabled(false);

        String email = vEditEmail.getText().toString();
        String password = vEditPassword.getText().toString();
        String passwordConfirm = vEditPasswordConfirm.getText().toString();

        // Checks run in this order and only the first failure shows an error. For example, with an
        // empty email and a 5-character password, only the email field shows an error.
        if (TextUtils.isEmpty(email)) {
            vTextInputEmail.setErrorEnabled(true);
            vTextInputEmail.setError(getString(R.string.must_input_email));
        } else if (!isEmailValid(email)) {
            vTextInputEmail.setErrorEnabled(true);
            vTextInputEmail.setError(getString(R.string.invalid_email_address_format));
        } else if (TextUtils.isEmpty(password) || password.length() < 8) {
            vTextInputPassword.setErrorEnabled(true);
            vTextInputPassword.setError(getString(R.string.invalid_password_length));
        } else if (!passwordConfirm.equals(password)) {
            vTextInputPasswordConfirm.setErrorEnabled(true);
            vTextInputPasswordConfirm.setError(getString(R.string.sign_up_password_confirm_not_match));
        } else {
            // call API here
            Bundle bundle = new Bundle();
            bundle.putString(EXTRA_EMAIL, email);
            bundle.putString(EXTRA_PASSWORD, password);
            // restartLoader with SIGNUP replaces any earlier loader with that id, so the new bundle
            // is used. initLoader would keep the old arguments.
            getLoaderManager().restartLoader(LoaderIds.SIGNUP, bundle, this);
        }
    }

    /**
     * Uses Android's Patterns.EMAIL_ADDRESS, and matches() needs the whole string to fit, so
     * surrounding spaces fail.
     */
    boolean isEmailValid(CharSequence email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * No loader data is held in this fragment, so there is nothing to clear here.
     */
    @Override
    public void onLoaderReset(Loader<LoginResponse> loader) {
    }

    @Override
    public Loader<LoginResponse> onCreateLoader(int id, Bundle args) {
        // args is the bundle built in attemptSignup, so both keys are present.
        String email = args.getString(EXTRA_EMAIL);
        String password = args.getString(EXTRA_PASSWORD);
        LoginRequest loginRequest = new LoginRequest(email, password);
        return new SignUpLoader(getContext(), loginRequest);
    }

    @Override
    public void onLoadFinished(Loader<LoginResponse> loader, LoginResponse response) {
        // On failure, the error text from the server's reply is shown in a dialog whose OK button
        // only dismisses it; the form keeps its input for another try.
        if (response.isSuccess()) {
            mCallback.onLoginSuccess(response.getUser());
        } else {
            new AlertDialog.Builder(getContext())
                    .setMessage(response.getError())
                    .setPositiveButton(android.R.string.ok, null)
                    .create()
                    .show();
        }
    }
}
