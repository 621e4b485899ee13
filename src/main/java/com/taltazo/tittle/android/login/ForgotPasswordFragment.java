/*
 * Collects an email address, checks it locally, asks the server through a loader to reset the
 * password, and reports the outcome in a dialog. The return button's text is built from the name
 * passed to newInstance. The return button and the OK button of a success dialog both go back
 * through the host activity's OnForgotPasswordListener. attemptResetPassword is the one entry from
 * the keyboard Done action and the reset button: it clears the error, validates, and restarts the
 * FORGOT_PASSWORD loader with the email in a bundle, which onCreateLoader reads back to build a
 * ForgotPasswordLoader.
 */
package com.taltazo.tittle.android.login;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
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

public class ForgotPasswordFragment extends Fragment implements
        LoaderManager.LoaderCallbacks<LoginResponse> {
    public static final String TAG = ForgotPasswordFragment.class
            .getSimpleName();

    /**
     * Bundle key shared by attemptResetPassword, which writes the email, and onCreateLoader, which
     * reads it back; the two must agree.
     */
    private static final String EXTRA_EMAIL = "email";
    /**
     * Arguments key for the label shown on the return button.
     */
    private static final String EXTRA_RETURN_NAME = "returnName";

    @BindView(R.id.forgot_password_email_input_layout)
    TextInputLayout vTextInputEmail;

    @BindView(R.id.forgot_password_email_edit)
    EditText vEditEmail;

    @BindView(R.id.forgot_password_button)
    Button vBtnForgotPassword;

    @BindView(R.id.forgot_password_return_button)
    Button vBtnReturn;

    /**
     * Label read from the arguments in onCreate; it stays null if the fragment was made without
     * arguments.
     */
    private String returnName;
    /**
     * Set in onAttach and cleared in onDetach, so it can only be used while the fragment is
     * attached.
     */
    private OnForgotPasswordListener mListener;

    /**
     * Use this instead of the constructor, so the label lives in the arguments bundle and survives
     * fragment recreation.
     */
    public static ForgotPasswordFragment newInstance(String returnName) {
        ForgotPasswordFragment fragment = new ForgotPasswordFragment();
        Bundle args = new Bundle();
        args.putString(EXTRA_RETURN_NAME, returnName);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            returnName = getArguments().getString(EXTRA_RETURN_NAME);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_forgot_password, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        vBtnReturn.setText(getString(R.string.forgot_password_return, returnName));

        vEditEmail.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                // Only the Done action submits; returning false for other actions lets the editor
                // handle them as usual.
                if (id == EditorInfo.IME_ACTION_DONE) {
                    attemptResetPassword();
                    return true;
                }
                return false;
            }
        });

        vBtnForgotPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                attemptResetPassword();
            }
        });

        vBtnReturn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mListener.onReturnClicked();
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The host activity must implement the listener; otherwise attaching fails at once
            // with a message naming the context.
            mListener = (OnForgotPasswordListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement OnForgotPasswordListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    private void attemptResetPassword() {
        // Clears any earlier error first, so a valid retry does not keep showing the old message.
        vTextInputEmail.setErrorEnabled(false);

        String email = vEditEmail.getText().toString();

        // Empty input gets its own message before the format check; text without an @ reaches the
        // second branch and gets the format message.
        if (TextUtils.isEmpty(email)) {
            vTextInputEmail.setErrorEnabled(true);
            vTextInputEmail.setError(getString(R.string.must_input_email));
        } else if (!isEmailValid(email)) {
            vTextInputEmail.setErrorEnabled(true);
            vTextInputEmail.setError(getString(R.string.invalid_email_address_format));
        } else {
            Bundle args = new Bundle();
            args.putString(EXTRA_EMAIL, email);

            // restartLoader drops any earlier loader with this id, so each valid submit sends a
            // new request with the current email.
            getLoaderManager().restartLoader(LoaderIds.FORGOT_PASSWORD, args, this);
        }
    }

    /**
     * Package-private, not private; the whole text must match Patterns.EMAIL_ADDRESS, not just a
     * part of it.
     */
    boolean isEmailValid(CharSequence email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    @Override
    public Loader<LoginResponse> onCreateLoader(int id, Bundle args) {
        String email = args.getString(EXTRA_EMAIL);
        return new ForgotPasswordLoader(getContext(), email);
    }

    @Override
    public void onLoadFinished(Loader<LoginResponse> loader, LoginResponse data) {
        // An empty error is taken as success: the server's msg is shown, and OK returns through
        // the listener. Otherwise only the error is shown and the user stays on the form.
        if (TextUtils.isEmpty(data.getError())) {
            new AlertDialog.Builder(getContext())
                    .setMessage(data.getMsg())
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            mListener.onReturnClicked();
                        }
                    })
                    .create()
                    .show();
        } else {
            new AlertDialog.Builder(getContext())
                    .setMessage(data.getError())
                    .setPositiveButton(android.R.string.ok, null)
                    .create()
                    .show();
        }
    }

    @Override
    public void onLoaderReset(Loader<LoginResponse> loader) {

    }

    public interface OnForgotPasswordListener {
        void onReturnClicked();
    }
}
