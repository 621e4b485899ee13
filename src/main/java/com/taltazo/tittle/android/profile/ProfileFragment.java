/*
 * Shows and edits the signed-in user's profile: the name, and an avatar that can be replaced by a
 * photo uploaded to S3. A picked photo arrives in onActivityResult, which shows it locally and
 * starts a chain. GetAwsTokenLoader fetches credentials, uploadImageToAws straightens the photo by
 * EXIF and uploads it, and on completion the new object URL becomes the avatar and attemptSave
 * runs SaveProfileLoader. The name field's Done action uses the same save path. mUser,
 * mCurrentPhotoPath, isUploadImage and one snackbar are shared along this chain, and
 * onLoadFinished writes the user back to Prefs.
 */
package com.taltazo.tittle.android.profile;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.amazonaws.services.s3.model.CannedAccessControlList;
import com.taltazo.tittle.android.R;
import com.taltazo.tittle.android.login.LoginResponse;
import com.taltazo.tittle.android.login.LoginUser;
import com.taltazo.tittle.support.aws.AWSConstants;
import com.taltazo.tittle.support.aws.AWSUtil;
import com.taltazo.tittle.support.aws.GetAwsTokenResponse;
import com.taltazo.tittle.support.utils.PhotoUtil;
import com.taltazo.tittle.support.utils.Prefs;
import com.taltazo.tittle.support.utils.constants.LoaderIds;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import jp.wasabeef.picasso.transformations.BlurTransformation;

/**
 * Use this to show profile. User can log out or go to setting page from here.
 */
public class ProfileFragment extends Fragment implements LoaderManager.LoaderCallbacks<LoginResponse> {
    /**
     * The tag under which ProfileActivity adds this fragment.
     */
    public static final String TAG = ProfileFragment.class.getSimpleName();

    @BindView(R.id.coordinatorLayout)
    CoordinatorLayout coordinatorLayout;

    @BindView(R.id.profile_image_background_blur)
    ImageView vImageProfileBackgroundBlur;

    @BindView(R.id.profile_image)
    CircleImageView vImageProfile;

    @BindView(R.id.profile_user_name_text_input)
    TextInputLayout vTextInputUserName;

    @BindView(R.id.profile_user_name)
    EditText vEditProfileName;

    @BindView(R.id.profile_setting)
    TextView vBtnSetting;

    @BindView(R.id.profile_logout)
    TextView vBtnLogout;

    private Prefs prefs;

    /**
     * Read once in onCreate. Its name and avatar are changed in place and stored to Prefs only
     * after a successful save. The code dereferences it without a check, so a user must be logged
     * in.
     */
    private LoginUser mUser;

    private PhotoUtil mPhotoUtil;

    /**
     * Set by onActivityResult and read by uploadImageToAws, which may rewrite that file in place.
     */
    private String mCurrentPhotoPath;

    private ProfileActionCallback mCallback;

    /**
     * True from a picked photo until the upload errors or a save finishes; it decides which
     * success message is shown.
     */
    private boolean isUploadImage;

    /**
     * A single snackbar reused for upload progress and for every result message.
     */
    private Snackbar mUploadSnackBar;

    /**
     * Kept so that onDetach can drop its listener.
     */
    private TransferObserver mUploadObserver;

    /**
     * setAuthUser gives it fresh credentials before each upload.
     */
    private AWSUtil awsUtil;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Initial photo utility
        mPhotoUtil = new PhotoUtil(this);
        prefs = Prefs.getInstance();
        mUser = prefs.getLoginUser();
        awsUtil = AWSUtil.getInstance();
        awsUtil.init(getContext());

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // bind view
        View view = inflater.inflate(R.layout.fragment_profile, container, false);
        // Fills the @BindView fields from the inflated layout; onViewCreated relies on all of
        // them.
        ButterKnife.bind(this, view);

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Set blur background.
        Picasso.with(getContext())
                .load(mUser.getAvatar())
                .transform(new BlurTransformation(getContext()))
                .into(vImageProfileBackgroundBlur);

        // Set profile avatar.
        Picasso.with(getContext())
                .load(mUser.getAvatar())
                .placeholder(R.drawable.profile_image_placeholder)
                .into(vImageProfile);

        // Tapping the avatar starts the pick, upload and save chain.
        vImageProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addAttachment();
            }
        });

        // Set edit profile name.
        onCreateEditProfileName(mUser);

        // Profile layout component
        vBtnSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mCallback is the host activity, set in onAttach and cleared in onDetach.
                mCallback.onSettingClicked();
            }
        });

        vBtnLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCallback.onLogoutClicked();
            }
        });

        // Must run after binding, because it needs coordinatorLayout, and before any photo result
        // shows the snackbar.
        onCreateSnackBar();
    }

    private void onCreateSnackBar() {
        // Starts at 0% with an indefinite duration. onLoadFinished and a failed upload switch it to
        // LENGTH_LONG.
        mUploadSnackBar = Snackbar.make(coordinatorLayout,
                getString(R.string.profile_upload_progress, 0),
                Snackbar.LENGTH_INDEFINITE);
    }

    /**
     * Only the Done action saves; returning false for other actions leaves them to default
     * handling.
     */
    private void onCreateEditProfileName(LoginUser user) {
        vEditProfileName.setText(user.getName());
        vEditProfileName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    attemptSave();
                    handled = true;
                }
                return handled;
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        try {
            mCallback = (ProfileActionCallback) context;
        } catch (ClassCastException castError) {
            // A host without the interface fails at attach time with a message naming it, not at
            // the first click.
            throw new ClassCastException(context.toString() + " must implement ProfileActionCallback");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mCallback = null;
        // The upload goes on in the SDK's service, but its callbacks need an attached fragment.
        if (mUploadObserver != null) {
            mUploadObserver.cleanTransferListener();
        }
    }

    /**
     * On add avatar clicked.
     */
    protected void addAttachment() {
        // Only WRITE_EXTERNAL_STORAGE is checked. When it is missing, a request is made instead of
        // opening the dialog, so the user taps again after granting.
        boolean checkWritePermission = isPermissionGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (checkWritePermission) {
            mPhotoUtil.openImageDialog();
        } else {
            requestPermission();
        }
    }

    /**
     * Function to check and request permission.
     */
    protected void requestPermission() {
        // Re-checked here, so a call while permission is granted requests nothing.
        if (!isPermissionGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            // The permission request uses request code PERMISSIONS_REQUEST_WRITE_STORAGE.
            ActivityCompat.requestPermissions(getActivity(),
                    new String[] {
                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                    }, PhotoUtil.PERMISSIONS_REQUEST_WRITE_STORAGE);
        }
    }

    /**
     * This function is to check each permission.
     *
     * @param permission target permission.
     * @return flag of permission.
     */
    protected boolean isPermissionGranted(String permission) {
        // Needs an attached activity, since getActivity supplies the context.
        return ContextCompat.checkSelfPermission(getActivity(), permission) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled picks are ignored, and the previous path stays as it was.
        if (resultCode == Activity.RESULT_OK) {
            // TAKE_A_PHOTO reads the path PhotoUtil kept. Any other code builds the file from
            // the returned intent.
            if (requestCode == PhotoUtil.TAKE_A_PHOTO) {
                mCurrentPhotoPath = mPhotoUtil.getImagePath();
            } else {
                try {
                    mCurrentPhotoPath = mPhotoUtil.createImageAndReturnPath(data);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            // A null or empty path shows the alert, and no upload starts.
            if (TextUtils.isEmpty(mCurrentPhotoPath)) {
                new AlertDialog.Builder(getActivity())
                        .setMessage(R.string.cannot_choose_this_image)
                        .setPositiveButton(android.R.string.ok, null)
                        .create()
                        .show();
            } else {
                // The local file is shown at once, so the new avatar appears before the upload
                // finishes.
                File file = new File(mCurrentPhotoPath);

                // Set profile avatar.
                Picasso.with(getContext())
                        .load(file)
                        .placeholder(R.drawable.profile_image_placeholder)
                        .into(vImageProfile);

                // Set blur background.
                Picasso.with(getContext())
                        .load(file)
                        .transform(new BlurTransformation(getContext()))
                        .into(vImageProfileBackgroundBlur);

                isUploadImage = true;
                // Shows the 0% progress built in onCreateSnackBar.
                mUploadSnackBar.show();

                attemptUploadImageToAws();
            }
        }
    }

    /**
     * Validate input data and show error if something wrong.
     * Also trigger save profile loader if all of data is correct.
     */
    private void attemptSave() {
        // Reset errors.
        String profileName = vEditProfileName.getText().toString();
        vTextInputUserName.setErrorEnabled(false);

        // Check for a non-empty profile name.
        if (TextUtils.isEmpty(profileName)) {
            vTextInputUserName.setErrorEnabled(true);
            vTextInputUserName.setError(getString(R.string.profile_username_empty));
        } else {
            // Hide soft keyboard.
            View view = getActivity().getCurrentFocus();
            if (view != null) {
                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }

            // The bundle becomes the args of SaveProfileLoader in onCreateLoader. After an upload,
            // the avatar is already the new S3 URL, because the upload listener sets it just
            // before calling here. restartLoader replaces any earlier save, so the newest bundle
            // is the one sent.
            Bundle bundle = new Bundle();
            bundle.putString("name", profileName);
            bundle.putString("avatar", mUser.getAvatar());

            // Start upload profile loader.
            getLoaderManager().restartLoader(LoaderIds.SAVE_PROFILE, bundle, this);
        }
    }

    /**
     * Step one of the upload chain; the upload itself runs only from this loader's onLoadFinished.
     */
    private void getAwsToken() {
        // GET_AWS_TOKEN uses its own callbacks; SAVE_PROFILE uses this fragment's. Restarting fetches a new
        // token for every upload.
        getLoaderManager().restartLoader(LoaderIds.GET_AWS_TOKEN, null, new LoaderManager.LoaderCallbacks<GetAwsTokenResponse>() {
            @Override
            public Loader<GetAwsTokenResponse> onCreateLoader(int id, Bundle args) {
                return new GetAwsTokenLoader(getContext());
            }

            @Override
            public void onLoadFinished(Loader<GetAwsTokenResponse> loader, GetAwsTokenResponse data) {
                // Any response is handed to AWSUtil, an empty one included, and the upload goes
                // ahead.
                awsUtil.setAuthUser(data);
                uploadImageToAws();
            }

            @Override
            public void onLoaderReset(Loader<GetAwsTokenResponse> loader) {

            }
        });
    }

    /**
     * Runs once the token has arrived. It straightens the picked photo by its EXIF orientation,
     * then uploads it and follows the transfer.
     */
    private void uploadImageToAws() {
        File file = new File(mCurrentPhotoPath);
        int rotate = 0;

        // Any read or write failure below is only logged, and the file is then uploaded as it is.
        try {
            ExifInterface exif = new ExifInterface(mCurrentPhotoPath);
            int orientation = exif.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

            // Only 90, 180 and 270 set a rotation. Every other orientation leaves 0, and the file
            // untouched.
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotate = 270;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotate = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotate = 90;
                    break;
            }

            Log.d("NeedToRotate", Integer.toString(rotate));
            if (rotate != 0) {
                // For a 90 value, the bitmap is decoded, rotated 90 degrees by the matrix and
                // written back over the same file as JPEG at quality 90.
                Bitmap bmp = BitmapFactory.decodeFile(mCurrentPhotoPath);
                Matrix matrix = new Matrix();
                matrix.postRotate(rotate);
                bmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
                FileOutputStream fOut = new FileOutputStream(file);
                bmp.compress(Bitmap.CompressFormat.JPEG, 90, fOut);
                fOut.flush();
                fOut.close();
                bmp.recycle();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // The key is "avatars/<uid>/" plus a name PhotoUtil derives from the file name, so each
        // user's avatars share one prefix.
        final String fileName = "avatars/" + mUser.getUid() + "/" + mPhotoUtil.getTempFileName(file.getName());
        Log.d("Profile file name", fileName);

        // Upload image to AWS S3 here.
        TransferObserver observer = awsUtil.getTransferUtility(getContext()).upload(
                AWSConstants.BUCKET_NAME,
                fileName,
                file, CannedAccessControlList.PublicRead);
        // The upload is public-read, so the object URL later stored as the avatar can be loaded
        // without credentials.
        mUploadObserver = observer;

        observer.setTransferListener(new TransferListener() {
            @Override
            public void onStateChanged(int id, TransferState state) {
                // Only COMPLETED is acted on; every other state is ignored here.
                if (state == TransferState.COMPLETED) {
                    // The progress is hidden until onLoadFinished shows the save result on the
                    // same snackbar.
                    mUploadSnackBar.dismiss();
                    // The stored avatar URL addresses the same bucket and key used for the upload.
                    mUser.setAvatar(awsUtil.getObjectUrl(fileName));
                    // If the name field is empty, attemptSave shows the error and sends nothing;
                    // the new URL then stays only in mUser.
                    attemptSave();
                }
            }

            @Override
            public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
                // The percentage is computed in long arithmetic before the cast; for example,
                // 512000 of 2048000 bytes gives 25.
                mUploadSnackBar.setText(getString(R.string.profile_upload_progress, (int) (bytesCurrent * 100 / bytesTotal)));
            }

            @Override
            public void onError(int id, Exception ex) {
                ex.printStackTrace();
                // The progress gives way to the failure, and the next save is a plain one.
                isUploadImage = false;
                mUploadSnackBar.setText(R.string.profile_content_failed);
                mUploadSnackBar.setDuration(Snackbar.LENGTH_LONG);
                mUploadSnackBar.show();
            }
        });
    }

    /**
     * The token is fetched first, and uploadImageToAws follows from that loader's callback.
     */
    private void attemptUploadImageToAws() {
        getAwsToken();
    }

    /**
     * Only SAVE_PROFILE is started with this fragment as callbacks, so every loader built here is
     * a SaveProfileLoader fed by attemptSave's bundle.
     */
    @Override
    public Loader<LoginResponse> onCreateLoader(int id, Bundle args) {
        return new SaveProfileLoader(getContext(), args);
    }

    @Override
    public void onLoadFinished(Loader<LoginResponse> loader, LoginResponse data) {
        if (data.isSuccess()) {
            if (isUploadImage) {
                mUploadSnackBar.setText(R.string.profile_upload_complete);
            } else {
                mUploadSnackBar.setText(R.string.profile_content_saved);
            }

            // Update user data.
            mUser.setName(vEditProfileName.getText().toString());
            // The name was read from the field at this moment, not from the bundle sent. Prefs
            // then holds it together with any new avatar URL.
            prefs.putLoginUser(mUser);
        } else {
            // Prefs is left unchanged; an avatar URL set by a finished upload stays only in mUser.
            mUploadSnackBar.setText(R.string.profile_content_failed);
        }
        // Reset flags: success or not, the next save is a plain one unless a new photo is picked.
        isUploadImage = false;

        // LENGTH_LONG replaces the indefinite duration, so the message hides itself.
        mUploadSnackBar.setDuration(Snackbar.LENGTH_LONG);
        mUploadSnackBar.show();
    }

    @Override
    public void onLoaderReset(Loader<LoginResponse> loader) {

    }
}
