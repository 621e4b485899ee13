/*
 * Lets a fragment's user either capture a photo with the camera or pick an image from storage.
 * openImageDialog shows the choice. The chosen item starts an activity for result with request
 * code TAKE_A_PHOTO or GET_A_PHOTO. For a capture, the output file path is recorded beforehand and
 * read back with getImagePath. For a picked image, createImageAndReturnPath copies the returned
 * content into a new file in the external cache. Both kinds of file are created empty with a
 * timestamped name in that cache directory.
 */
package com.taltazo.tittle.support.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.annotation.ArrayRes;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;

import com.taltazo.tittle.android.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Lets the user take a photo or pick an image from storage.
 */
public class PhotoUtil {
    public static final int TAKE_A_PHOTO = 1;
    public static final int GET_A_PHOTO = 2;
    public static final int PERMISSIONS_REQUEST_WRITE_STORAGE = 3;
    private static final String JPEG_SUFFIX = ".jpg";
    /**
     * Remains null until a camera capture has been launched.
     */
    private String mImagePath;
    private Fragment fragment;
    private Context context;
    @ArrayRes
    private int mPhotoSelectionArrayResId;
    @StringRes
    private int mTitleResId;


    public PhotoUtil(Fragment fragment) {
        this.fragment = fragment;
        this.context = fragment.getContext();
        // Default dialog items and title. setTitle can replace only the title.
        mPhotoSelectionArrayResId = R.array.image_select_source_array;
        mTitleResId= R.string.image_select_source;
    }

    public void openImageDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(mTitleResId);
        builder.setItems(mPhotoSelectionArrayResId, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which is the index of the tapped item in the array: 0 opens the camera and 1
                // opens storage.
                openImageSource(which);
            }
        });
        builder.setNegativeButton(R.string.cancel, null);
        builder.show();
    }

    private File createImageFile() throws IOException {
        String imageFileName = getTempFileName();
        File storageDir = fragment.getActivity()
                .getExternalCacheDir();
        // createTempFile inserts a generated number between prefix and suffix, so names stay
        // unique even within the same timestamp.
        return File.createTempFile(
                imageFileName, JPEG_SUFFIX, storageDir
        );
    }

    @NonNull
    private String getTempFileName() {
        String timeStamp = new SimpleDateFormat(context.getString(R.string.date_format_create_image), Locale.US)
                .format(new Date());
        // The trailing dot lets getTempFileName(String) append an extension directly.
        return timeStamp + ".";
    }

    public String getTempFileName(String filePath) {
        // Keeps the source's extension. For example, "/x/pic.png" gives the timestamp followed by
        // ".png". With no dot, lastIndexOf returns -1 and the whole path is appended.
        return getTempFileName()
                + filePath.substring(filePath.lastIndexOf(".") + 1, filePath.length());
    }

    private void openImageSource(int which) {
        // Any other index does nothing.
        if (which == 0) {
            dispatchTakePictureIntent();
        } else if (which == 1) {
            dispatchGetPictureIntent();
        }
    }

    private void dispatchTakePictureIntent() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Ensure that there's a camera activity to handle the intent
        if (takePictureIntent.resolveActivity(context.getPackageManager()) != null) {
            // Create the File where the photo should go
            File photoFile = null;
            try {
                photoFile = createImageFile();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
            // Continue only if the File was successfully created
            if (photoFile != null) {
                try {
                    // The authority is the package name plus ".fileprovider". getUriForFile throws
                    // if no provider with that authority can serve the file, which is caught below
                    // and nothing is launched.
                    Uri photoURI = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".fileprovider", photoFile);
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                    // The path is stored before launching, because the camera writes to the file
                    // and the result carries no path.
                    mImagePath = photoFile.getAbsolutePath();
                    fragment.startActivityForResult(takePictureIntent, TAKE_A_PHOTO);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void dispatchGetPictureIntent() {
        Intent intent = new Intent();
        // Any image type is accepted, shown through a system chooser.
        intent.setType("image/*").setAction(Intent.ACTION_GET_CONTENT);
        fragment.startActivityForResult(
                Intent.createChooser(
                        intent,
                        context.getString(R.string.from_storage)
                ),
                GET_A_PHOTO
        );
    }

    /**
     * Returns an empty string if opening, creating or copying throws an IOException.
     */
    public String createImageAndReturnPath(Intent data) {
        String imagePath = "";
        try {
            Uri selectedImageURI = data.getData();
            InputStream inputStream = context.getContentResolver().openInputStream(selectedImageURI);
            File outPutFile = createImageFile();
            copyInputStreamToFile(inputStream, outPutFile);
            imagePath = outPutFile.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return imagePath;
    }

    private void copyInputStreamToFile(InputStream in, File file) throws IOException {
        OutputStream out = new FileOutputStream(file);
        byte[] buf = new byte[1024];
        int len;
        // Copies in 1 KB chunks until read returns -1 at the end of the stream. Both streams are
        // closed only when the copy finishes without an exception.
        while ((len = in.read(buf)) > 0) {
            out.write(buf, 0, len);
        }
        out.close();
        in.close();
    }

    public String getImagePath() {
        return mImagePath;
    }

    public void setTitle(int mTitleResId) {
        this.mTitleResId = mTitleResId;
    }
}
