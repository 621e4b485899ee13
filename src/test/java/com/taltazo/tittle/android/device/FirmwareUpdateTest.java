/*
 * Drives the smart and manual firmware update screens against a LampStandIn and a BackendServer,
 * checking the bytes the lamp ends up holding against what the backend serves for firmware 2.6.
 * setUp gives each test a fresh lamp at version 2.5, a fresh backend and bound services, and
 * tearDown takes all of them down again. Each test builds a screen, then uses waitFor to run the
 * main looper and any started services until a dialog message, status text or button shows the
 * expected outcome. Failure cases either skip signIn, so there is no firmware link, or use
 * serveInstead to replace the backend's link reply with an error page or an empty body.
 */
package com.taltazo.tittle.android.device;

import static com.taltazo.tittle.android.device.DeviceTestSupport.app;
import static com.taltazo.tittle.android.device.DeviceTestSupport.bindServices;
import static com.taltazo.tittle.android.device.DeviceTestSupport.waitFor;
import static com.taltazo.tittle.android.login.AccountTestSupport.ERROR_PAGE;
import static com.taltazo.tittle.android.login.AccountTestSupport.serveInstead;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sun.net.httpserver.HttpsServer;
import com.taltazo.tittle.android.R;
import com.taltazo.tittle.android.device.firmware.manual.ManualFirmwareUpdateActivity;
import com.taltazo.tittle.android.device.firmware.smart.FirmwareActivity;
import com.taltazo.tittle.android.device.firmware.smart.FirmwareVersionResponse;
import com.taltazo.tittle.android.device.firmware.smart.GetFirmwareVersionLoader;
import com.taltazo.tittle.stubs.backend.BackendServer;
import com.taltazo.tittle.stubs.lamp.LampStandIn;
import com.taltazo.tittle.support.socket.CommandConnection;
import com.taltazo.tittle.support.utils.Prefs;
import com.taltazo.tittle.support.utils.constants.LoaderIds;
import com.taltazo.tittle.support.utils.constants.PrefKey;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.InputStream;
import java.net.URL;
import java.time.Duration;

/** Firmware updates: the smart one over the command connection and the manual one to the lamp's AP address. */
@RunWith(RobolectricTestRunner.class)
public class FirmwareUpdateTest {

    /**
     * Records every frame the app sends, and can refuse or nack the next one, so tests can check
     * both the final image and retransmissions.
     */
    private LampStandIn lamp;
    private BackendServer backend;
    /**
     * Only set by cases that call serveInstead; tearDown uses it to decide whether to stop this
     * server or the backend.
     */
    private HttpsServer page;

    /**
     * The lamp reports 2.5 while the smart screen is handed 2.6, so a completed update shows up as
     * the version changing to {2, 6}. bindServices must run before any activity binds, so that the
     * binds resolve to real service instances.
     */
    @Before
    public void setUp() throws Exception {
        lamp = new LampStandIn();
        lamp.start();
        lamp.setFirmwareVersion(2, 5);
        backend = BackendServer.start();
        bindServices();
    }

    /**
     * The order matters: the command connection is closed before the lamp it talks to is stopped,
     * and services are destroyed last.
     */
    @After
    public void tearDown() {
        // CommandConnection is a shared instance from getInstance(), so both its connection and
        // its device are cleared here; otherwise the next test would start still connected.
        CommandConnection.getInstance().disconnect();
        CommandConnection.getInstance().setDevice(null);
        lamp.stop();
        // a case that stood an error page in for the backend has stopped the backend
        if (page != null) page.stop(0); else backend.stop();
        DeviceTestSupport.destroyServices();
    }

    /**
     * Stores the backend's sign-up reply as the user. Without this the app has no firmware link,
     * which the download-failure cases rely on.
     */
    private void signIn() {
        Prefs.getInstance().putValue(PrefKey.USER, backend.signUp("lamp@example.com", "secret12"));
    }

    /** The bytes the backend serves as firmware 2.6. */
    private static byte[] served() throws Exception {
        // Reads the whole body into memory, which is compared byte for byte with
        // lamp.firmwareImage().
        try (InputStream in = new URL("https://localhost/data/firmware/2.6.bin").openStream()) {
            return in.readAllBytes();
        }
    }

    /**
     * Connects to the lamp first, so the screen finds an open connection. The activity is only
     * built here, not created, so a test can step through its lifecycle.
     */
    private ActivityController<FirmwareActivity> smartUpdateScreen() {
        CommandConnection.getInstance().connect(new Device(lamp.name(), lamp.address(), lamp.macAddress(), 2));
        Intent intent = new Intent(app(), FirmwareActivity.class)
                .putExtra(FirmwareActivity.EXTRA_FIRMWARE_VERSION, new FirmwareVersionResponse(2, 6));
        return Robolectric.buildActivity(FirmwareActivity.class, intent);
    }

    /**
     * setup() runs the whole lifecycle up to visible, which starts the download and the service
     * bind at once.
     */
    private FirmwareActivity smartUpdate() {
        return smartUpdateScreen().setup().get();
    }

    /**
     * Gives null while no dialog exists or after the latest one is dismissed, so a comparison like
     * done.equals(dialogMessage()) stays false until the message is actually on screen.
     */
    private static String dialogMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null || !dialog.isShowing() ? null : shadowOf(dialog).getMessage().toString();
    }

    /**
     * Counts frames the lamp received that start with byte 0x62 and whose bytes 3 and 4, read
     * big-endian, equal index. For example, frame bytes 0x62, _, _, 0x00, 0x01 count toward index
     * 1.
     */
    private int countPackets(int index) {
        int n = 0;
        for (byte[] frame : lamp.received()) {
            // The & 0xFF masks stop Java from sign-extending the bytes, so 0x80 in byte 4 adds 128
            // to the index rather than a negative value.
            if ((frame[0] & 0xFF) == 0x62 && ((frame[3] & 0xFF) << 8 | (frame[4] & 0xFF)) == index) n++;
        }
        return n;
    }

    @Test
    public void smartUpdateSendsTheDownloadedFirmware() throws Exception {
        signIn();
        FirmwareActivity activity = smartUpdate();
        String done = activity.getString(R.string.firmware_update_completed);
        // Waits on the completion dialog rather than the lamp, so by the time the assertions run
        // the app has finished its side of the transfer.
        waitFor(() -> done.equals(dialogMessage()), 30000, Duration.ZERO);
        assertArrayEquals(served(), lamp.firmwareImage());
        assertArrayEquals(new int[]{2, 6}, lamp.firmwareVersion());
        assertTrue(((ProgressBar) activity.findViewById(R.id.firmware_update_progress)).getProgress() > 0);
    }

    @Test
    public void smartUpdateSendsAPacketAgainWhenItIsNotAcknowledged() throws Exception {
        signIn();
        FirmwareActivity activity = smartUpdate();
        String sending = activity.getString(R.string.firmware_binary_sending);
        TextView status = activity.findViewById(R.id.firmware_update_status);
        waitFor(() -> sending.contentEquals(status.getText()), 30000, Duration.ZERO);
        // the OTA check (61) reaches the lamp before the reply is handled on the main thread
        assertTrue(lamp.awaitReceived(1, 10000));
        // Makes the lamp reject the next data frame, which should be the first packet after the
        // OTA check.
        lamp.nackNext();
        String done = activity.getString(R.string.firmware_update_completed);
        waitFor(() -> done.equals(dialogMessage()), 30000, Duration.ZERO);
        // Two frames for index 0 means the rejected packet was sent exactly once more, with no
        // extra retries.
        assertEquals(2, countPackets(0));
        assertArrayEquals(served(), lamp.firmwareImage());
    }

    @Test
    public void smartUpdateDownloadFailed_closesWithTheMessage() throws Exception {
        FirmwareActivity activity = smartUpdate(); // nobody signed in: no firmware link
        String failed = activity.getString(R.string.firmware_update_failed_download);
        waitFor(() -> failed.equals(dialogMessage()), 30000, Duration.ZERO);
        // Pressing the dialog's positive button is what closes the screen; idling the looper lets
        // the finish take effect before isFinishing is checked.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertEquals(null, lamp.firmwareImage());
    }

    @Test
    public void smartUpdateDownloadedBeforeTheServiceIsBound_isSent() throws Exception {
        signIn();
        // Stopping at start() keeps the service unbound while the download runs.
        ActivityController<FirmwareActivity> screen = smartUpdateScreen().create().start(); // binds on resume
        // The download loader disappearing means the download finished before any bind.
        waitFor(() -> screen.get().getSupportLoaderManager().getLoader(LoaderIds.DOWNLOAD_FIRMWARE) == null, 30000, Duration.ZERO);
        // Resuming now binds the service, so the firmware already held in memory must be sent on
        // the bind.
        screen.postCreate(null).resume().visible();
        String done = screen.get().getString(R.string.firmware_update_completed);
        waitFor(() -> done.equals(dialogMessage()), 30000, Duration.ZERO);
        assertArrayEquals(served(), lamp.firmwareImage());
    }

    @Test
    public void smartUpdateServerErrorPage_closesWithTheMessage() throws Exception {
        smartUpdateClosesWithTheMessageWhenTheLinkRequestGets(502, ERROR_PAGE);
    }

    @Test
    public void smartUpdateEmptyLinkReply_closesWithTheMessage() throws Exception {
        smartUpdateClosesWithTheMessageWhenTheLinkRequestGets(200, "");
    }

    /**
     * Shared by the 502 error page case and the empty 200 case, since both should end in the same
     * failed-download dialog.
     */
    private void smartUpdateClosesWithTheMessageWhenTheLinkRequestGets(int code, String body) throws Exception {
        signIn();
        // serveInstead returns the replacement server, which is kept so that tearDown stops it
        // instead of the backend.
        page = serveInstead(backend, code, body);
        FirmwareActivity activity = smartUpdate();
        String failed = activity.getString(R.string.firmware_update_failed_download);
        waitFor(() -> failed.equals(dialogMessage()));
    }

    @Test
    public void versionCheckRefusedByTheServer_givesNoVersion() {
        // The stored user's tokens are not a valid session for the backend, so the version request
        // is refused. loadInBackground runs synchronously on the test thread, so null is the
        // loader's direct result.
        Prefs.getInstance().putValue(PrefKey.USER, "{\"email\":\"lamp@example.com\",\"tokens\":\"unknown\"}");
        assertNull(new GetFirmwareVersionLoader(app()).loadInBackground());
    }

    /**
     * Changing only the connection info would not reach the app, so the NETWORK_STATE_CHANGED
     * broadcast with a connected NetworkInfo is also sent for receivers registered for that
     * action.
     */
    private static void onWifi(String ssid) {
        WifiManager wifiManager = (WifiManager) app().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(info).setNetworkId(1);
        shadowOf(wifiManager).setConnectionInfo(info);
        NetworkInfo joined = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        app().sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_NETWORK_INFO, joined));
    }

    /**
     * Idling before the click applies pending view changes so the button is in its current state;
     * idling after runs what the click posted.
     */
    private static void click(ManualFirmwareUpdateActivity activity, int id) {
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Download, guide, join Tittle-AP, send to the lamp's AP address; optionally the lamp refuses the first packet. */
    private void manualUpdate(boolean refuseFirstPacket) throws Exception {
        // The path runs download, guide, joining Tittle-AP, sending, completion and finish, with
        // waits at each step where the app works off the main thread.
        signIn();
        ManualFirmwareUpdateActivity activity = Robolectric.buildActivity(ManualFirmwareUpdateActivity.class).setup().get();
        click(activity, R.id.btnDownload);
        TextView status = activity.findViewById(R.id.firmware_update_status);
        String downloaded = activity.getString(R.string.firmware_update_download_completed);
        waitFor(() -> downloaded.contentEquals(status.getText()), 30000, Duration.ZERO);
        // After a download, btnDownload acts as Next, so it is clicked a second time to move to
        // the guide.
        click(activity, R.id.btnDownload); // Next → guide one
        click(activity, R.id.btnNext);     // guide one → join Tittle-AP

        // the phone joins the lamp's network: WifiConnectReceiver reports it
        onWifi("Tittle-AP");
        waitFor(() -> activity.findViewById(R.id.btnNext).isShown());
        // The refusal is armed before the click that starts sending, so the very first packet is
        // refused.
        if (refuseFirstPacket) lamp.refuseNext();
        click(activity, R.id.btnNext);     // → update

        if (refuseFirstPacket) {
            Button retry = activity.findViewById(R.id.btnNext);
            String label = activity.getString(R.string.wifi_setup_method_retry);
            waitFor(() -> retry.isShown() && label.contentEquals(retry.getText()), 30000, Duration.ZERO);
            // A refused first packet must leave the lamp with no image at all, not a partial one.
            assertEquals(null, lamp.firmwareImage());
            // the failed transfer's thread ends; the retry starts a new one
            waitFor(() -> Thread.getAllStackTraces().keySet().stream()
                    .noneMatch(thread -> thread.getName().equals("FirmwareUpdateThread")));
            // The retry button is btnNext relabelled, so this click starts the second transfer.
            click(activity, R.id.btnNext);
        }
        String completed = activity.getString(R.string.firmware_update_completed);
        TextView updateStatus = activity.findViewById(R.id.firmware_update_status);
        // startsWith is used because the status text may continue past the completed message.
        waitFor(() -> updateStatus.getText().toString().startsWith(completed), 30000, Duration.ZERO);
        assertArrayEquals(served(), lamp.firmwareImage());

        click(activity, R.id.btnNext);     // → complete: Tittle-AP is left, Next after 5 s
        // With a 1 s step each round moves the looper clock on by a second, so the 5 s delay
        // before Next appears passes in about five rounds, well inside 15000 ms of real time.
        waitFor(() -> activity.findViewById(R.id.btnNext).isShown(), 15000, Duration.ofSeconds(1));
        click(activity, R.id.btnNext);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void manualUpdateSendsTheFirmwareToTheLampsAccessPoint() throws Exception {
        manualUpdate(false);
    }

    @Test
    public void manualUpdate_packetRefused_retrySendsItAgain() throws Exception {
        manualUpdate(true);
    }

    /**
     * No signIn, so the link request has nothing to use and the download fails straight away.
     */
    @Test
    public void manualUpdateDownloadFailed_offersRetry() throws Exception {
        // nobody signed in: no firmware link
        ManualFirmwareUpdateActivity activity = Robolectric.buildActivity(ManualFirmwareUpdateActivity.class).setup().get();
        click(activity, R.id.btnDownload);
        TextView status = activity.findViewById(R.id.firmware_update_status);
        String failed = activity.getString(R.string.firmware_update_failed_download);
        waitFor(() -> failed.contentEquals(status.getText()), 30000, Duration.ZERO);
        Button download = activity.findViewById(R.id.btnDownload);
        // After a failure the download button is relabelled as retry instead of moving on to Next.
        assertEquals(activity.getString(R.string.wifi_setup_method_retry), download.getText().toString());
        assertTrue(download.isShown());
    }

    @Test
    public void manualUpdateServerErrorPage_offersRetry() throws Exception {
        manualUpdateOffersRetryWhenTheLinkRequestGets(502, ERROR_PAGE);
    }

    @Test
    public void manualUpdateEmptyLinkReply_offersRetry() throws Exception {
        manualUpdateOffersRetryWhenTheLinkRequestGets(200, "");
    }

    /**
     * The error page and empty reply cases differ only in the reply, and both must leave the
     * download button visible.
     */
    private void manualUpdateOffersRetryWhenTheLinkRequestGets(int code, String body) throws Exception {
        signIn();
        page = serveInstead(backend, code, body);
        ManualFirmwareUpdateActivity activity = Robolectric.buildActivity(ManualFirmwareUpdateActivity.class).setup().get();
        click(activity, R.id.btnDownload);
        TextView status = activity.findViewById(R.id.firmware_update_status);
        String failed = activity.getString(R.string.firmware_update_failed_download);
        waitFor(() -> failed.contentEquals(status.getText()));
        assertTrue(activity.findViewById(R.id.btnDownload).isShown());
    }

    /**
     * The TextView is captured before the screen is torn down, so the late download result can
     * still be observed after destroy.
     */
    @Test
    public void manualDownloadEndingAfterTheScreenIsClosed_isDropped() throws Exception {
        signIn();
        ActivityController<ManualFirmwareUpdateActivity> screen = Robolectric.buildActivity(ManualFirmwareUpdateActivity.class).setup();
        click(screen.get(), R.id.btnDownload);
        TextView status = screen.get().findViewById(R.id.firmware_update_status);
        // Destroying the screen while the download is still running makes the result arrive after
        // the activity is gone.
        screen.pause().stop().destroy();
        String downloaded = screen.get().getString(R.string.firmware_update_download_completed);
        // Any exception thrown while the main looper runs the late result would come out of
        // waitFor and fail the test, so a pass means the result was handled after destroy without
        // error.
        waitFor(() -> downloaded.contentEquals(status.getText()), 30000, Duration.ZERO);
    }

}
