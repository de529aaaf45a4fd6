/*
 * Runs the T1601 Bluetooth firmware update from the function-settings row until the scan for the
 * watch. Before each test the backend publishes a firmware file and its metadata, and the shadow
 * package manager reports BLE support. The test then checks the downloaded file against those
 * bytes and the "lysj" command the watch receives. It opens the OTA screen and moves the main
 * looper forward until the scan gives up.
 */
package com.teldalia.kt.settings;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;

import backend.BackEnd;

import com.google.gson.JsonObject;
import com.teldalia.kt.R;
import com.teldalia.kt.loc.activity.FunctionSettingActivity;
import com.teldalia.kt.res.lib.dfu.OtaUpdataActivity;
import com.teldalia.kt.utils.Utils;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** T1601: its uart firmware goes over Bluetooth LE. No watch answers over BLE here, so the way ends at the scan. */
public class BluetoothUpgradeTest extends SettingsTest {

    /**
     * 45 bytes, all filled with the same value, which are compared byte for byte after the
     * download.
     */
    private final byte[] firmware = new byte[45];

    @Before
    public void publishFirmware() {
        Arrays.fill(firmware, (byte) 0x3a);
        JsonObject fw = new JsonObject();
        fw.addProperty("btVersion", "2.0");
        // The URL points at the fake backend's HTTP port, and the file name matches the key under
        // which the bytes are stored just below.
        fw.addProperty("btFileUrl", "http://localhost:" + BackEnd.HTTP_PORT + "/pic/uart-T1601.hex");
        synchronized (BackEnd.state()) {
            BackEnd.state().files.put("uart-T1601.hex", firmware);
            // The metadata is keyed by model, so only a T1601 sees this firmware.
            BackEnd.state().btFirmware.put("T1601", fw);
        }
        // The phone reports BLE support so the update is offered at all.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
    }

    /** Function settings' row runs the whole way: check, download, confirm, "lysj" to the watch, then the BLE screen. */
    @Test
    public void downloadsTheFirmwareAndLooksForTheWatch() throws Exception {
        String imei = loginWithWatch("T1601", "T1601_sv30_1");
        FunctionSettingActivity list = Robolectric.buildActivity(FunctionSettingActivity.class).setup().get();
        clickRow(list, R.id.function_set_list, R.string.setting_watchbluetooth);
        // The check for an update is announced with a toast before anything is downloaded.
        assertEquals(list.getString(R.string.check_ble_update), ShadowToast.getTextOfLatestToast());
        // The download runs asynchronously, and the confirm dialog with its OK button appears only
        // once it is done.
        waitFor("the download", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.confirm_ok) != null);
        // The file is saved per model under the app's update path, as uart.hex.
        File saved = new File(Utils.UPDATA_PATH + "T1601", "uart.hex");
        assertArrayEquals(firmware, Files.readAllBytes(saved.toPath()));

        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_ok).performClick();
        // Confirming sends the watch into update mode; the test waits until the OTA screen is the
        // next activity started.
        waitFor("the watch in update mode", () -> shadowOf(app).peekNextStartedActivity() != null
                && OtaUpdataActivity.class.getName().equals(shadowOf(app).peekNextStartedActivity().getComponent().getClassName()));
        synchronized (BackEnd.state()) {
            // The command text carries the watch's id and the version string "1.0".
            assertEquals("kt*lysj*" + imei + "*1.0*", BackEnd.state().watch(imei).obj("cmd-lysj").get("text").getAsString());
        }

        // The adapter is turned on first; the OTA screen starts in the searching state when opened
        // with Bluetooth on.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        OtaUpdataActivity ota = startedActivity(OtaUpdataActivity.class);
        assertEquals(ota.getString(R.string.ota_searching), text(ota, R.id.ota_state));
        // Moves the main looper 16 seconds forward, and because nothing answers the scan, the
        // screen changes to not found and shows its button.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
        assertEquals(ota.getString(R.string.ota_not_found), text(ota, R.id.ota_state));
        assertEquals(View.VISIBLE, ota.findViewById(R.id.ota_button).getVisibility());
    }
}
