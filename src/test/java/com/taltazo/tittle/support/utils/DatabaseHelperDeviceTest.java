/*
 * Checks that DatabaseHelper keeps one record per MAC address: a second save for the same MAC
 * updates the record instead of adding one, takes the newer IP address, and keeps a firmware
 * version saved earlier when the new scan reports none.
 */
package com.taltazo.tittle.support.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.taltazo.tittle.android.device.Device;
import com.taltazo.tittle.android.device.firmware.smart.FirmwareVersionResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A scanned lamp is stored once per MAC address and found again by it. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperDeviceTest {

    @Test
    public void storesAScannedDeviceOncePerMacAndKeepsItsKnownVersion() {
        Context context = RuntimeEnvironment.getApplication();
        Prefs.getInstance().init(context);
        DatabaseHelper helper = new DatabaseHelper(context);
        String mac = "24.10.176.1.2.3.";
        Device scanned = new Device("Tittle", "127.0.0.1", mac, 1);
        scanned.setDeviceVersion(new FirmwareVersionResponse(1, 7));
        helper.saveDevice(scanned);

        // found again by a later scan at another address, version not reported
        helper.saveDevice(new Device("Tittle", "127.0.0.2", mac, 1));

        Device found = helper.getDeviceByMacAddress(mac);
        assertEquals("127.0.0.2", found.getIpaddr());
        // "1.7" comes from FirmwareVersionResponse(1, 7) in the first save; the second Device
        // never set a version, so the stored one must survive the update.
        assertEquals("1.7", found.getDeviceVersion().toString());
        assertNull(found.getServerVersion());
        // One record after two saves shows the MAC, not the IP, identifies the lamp.
        assertEquals(1, helper.getAllDevices().size());
        // An unknown MAC gives null rather than an exception.
        assertNull(helper.getDeviceByMacAddress("other"));
        helper.close();
    }
}
