package com.taltazo.tittle.android.profile;

import static com.taltazo.tittle.android.login.AccountTestSupport.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.design.widget.TextInputLayout;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferService;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.taltazo.tittle.android.R;
import com.taltazo.tittle.android.login.AccountTestSupport;
import com.taltazo.tittle.android.login.LoginActivity;
import com.taltazo.tittle.android.login.LoginUser;
import com.taltazo.tittle.android.setting.SettingActivity;
import com.taltazo.tittle.stubs.aws.AwsStandIn;
import com.taltazo.tittle.stubs.backend.BackendServer;
import com.taltazo.tittle.support.aws.AWSUtil;
import com.taltazo.tittle.support.utils.Prefs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class ProfileActivityTest {
    private BackendServer backend;
    private LoginUser user;
    private ActivityController<ProfileActivity> controller;
    private ProfileActivity activity;

    @Before
    public void setUp() throws Exception {
        backend = BackendServer.start();
        // The signed-in user is kept to compare name, tokens and uid later.
        user = AccountTestSupport.signIn(backend, "ann@example.com");
        controller = Robolectric.buildActivity(ProfileActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void tearDown() {
        // Leaving the screen lets go of its upload callbacks, which the SDK keeps across tests.
        if (!activity.isDestroyed()) controller.pause().stop().destroy();
        backend.stop();
    }

    /** Picks a small JPEG as the new avatar and waits until its upload is handed to the SDK; gives its bytes. */
    private byte[] pickPhoto() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // An 8×8 image with one coloured pixel is encoded to JPEG in memory; the same bytes go to
        // the file and back to the caller, so the upload can be compared byte for byte.
        BufferedImage image = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
        image.setRGB(3, 3, 0xFF0000);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", jpeg);
        File picked = new File(app.getCacheDir(), "picked.jpg");
        Files.write(picked.toPath(), jpeg.toByteArray());

        activity.findViewById(R.id.profile_image).performClick();
        // Item 1 of the dialog leads to the photo chooser, which is answered below with the file's
        // URI.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        // peek leaves the intent queued, so runTransfer can still take it.
        waitUntil(() -> shadowOf(app).peekNextStartedService() != null);
        return jpeg.toByteArray();
    }

    /** The phone runs the SDK's TransferService when TransferUtility starts it. */
    private ServiceController<TransferService> runTransfer() {
        // getNextStartedService takes the queued upload intent off the queue.
        Intent transfer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(TransferService.class.getName(), transfer.getComponent().getClassName());
        ServiceController<TransferService> service = Robolectric.buildService(TransferService.class, transfer);
        // Flags 0 and start id 1 are passed to onStartCommand, the way the system would run the
        // service.
        service.create().startCommand(0, 1);
        return service;
    }

    @Test
    public void showsTheUserAndSavesANewName() throws Exception {
        EditText name = activity.findViewById(R.id.profile_user_name);
        TextInputLayout nameInput = activity.findViewById(R.id.profile_user_name_text_input);
        assertEquals(user.getName(), name.getText().toString());

        name.setText("");
        // The done action triggers the save; an empty name should only set an error on the input
        // layout.
        name.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals(activity.getString(R.string.profile_username_empty), nameInput.getError());

        name.setText("Ann Lee");
        name.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // A valid name clears the earlier error.
        assertEquals(null, nameInput.getError());
        waitUntil(() -> "Ann Lee".equals(Prefs.getInstance().getLoginUser().getName()));
        // Renaming must keep the session tokens as they were.
        assertEquals(user.getTokens(), Prefs.getInstance().getLoginUser().getTokens());
    }

    @Test
    public void pickedPhotoIsUploadedAndItsUrlSaved() throws Exception {
        AwsStandIn aws = AwsStandIn.start();
        try {
            byte[] jpeg = pickPhoto();
            ServiceController<TransferService> service = runTransfer();

            // The avatar URL is stored only once the upload has finished, so this polls.
            waitUntil(() -> Prefs.getInstance().getLoginUser().getAvatar() != null);
            String avatar = Prefs.getInstance().getLoginUser().getAvatar();
            assertTrue(avatar, avatar.contains("/avatars/" + user.getUid() + "/"));
            // Fetching the stored URL must return the picked JPEG unchanged.
            try (InputStream in = new URL(avatar).openStream()) {
                assertArrayEquals(jpeg, in.readAllBytes());
            }
            service.destroy();
        } finally {
            aws.stop();
        }
    }

    @Test
    public void aFailedPhotoUploadSaysTheProfileWasNotSaved() throws Exception {
        // No storage replacement runs, so the upload cannot reach storage.
        pickPhoto();
        ServiceController<TransferService> service = runTransfer();

        String failed = activity.getString(R.string.profile_content_failed);
        // The failure is reported in a snackbar, found through the support library's text id.
        waitUntil(() -> failed.equals(((TextView) activity.findViewById(android.support.design.R.id.snackbar_text)).getText().toString()));
        service.destroy();
    }

    @Test
    public void leavingTheProfileWhileThePhotoUploadsIsSafe() throws Exception {
        AwsStandIn aws = AwsStandIn.start();
        try {
            pickPhoto();
            // The transfer id is read from the queued intent before runTransfer removes it.
            int id = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService().getIntExtra("id", 0);
            // The screen is destroyed before the upload service runs at all.
            controller.pause().stop().destroy();
            ServiceController<TransferService> service = runTransfer();

            TransferObserver upload = AWSUtil.getInstance().getTransferUtility(RuntimeEnvironment.getApplication()).getTransferById(id);
            waitUntil(() -> {
                // refresh reads the transfer's current state again on each poll.
                upload.refresh();
                return upload.getState() == TransferState.COMPLETED;
            });
            // Running whatever the upload posted to the main looper after the screen is gone; the
            // case fails if any of it throws.
            shadowOf(Looper.getMainLooper()).idle();
            service.destroy();
        } finally {
            aws.stop();
        }
    }

    @Test
    public void settingsAreOpenedFromTheProfile() {
        activity.findViewById(R.id.profile_setting).performClick();

        assertEquals(SettingActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void logOutReturnsToTheLoginScreen() throws Exception {
        activity.findViewById(R.id.profile_logout).performClick();

        // Logging out finishes the screen asynchronously.
        waitUntil(() -> activity.isFinishing());
        Intent login = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // It replaces the app's task: Back on it leaves the app instead of showing a signed-in screen.
        int clearTask = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        assertEquals(clearTask, login.getFlags() & clearTask);
        // The stored login user is cleared to an empty string.
        assertEquals("", Prefs.getInstance().getValue("login_user"));
    }
}
