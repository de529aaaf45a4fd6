/*
 * Runs a firmware transfer to a watch as a chain of callbacks: read the .hex file into memory,
 * LE-scan for a device whose name matches, connect GATT and discover services, write the update
 * command, then stream the file in packets. The scan result is posted to mHandler, and GATT
 * callbacks push UI changes through runOnUiThread. mSent, mFinished and mRxCharacteristic are
 * shared between those threads. Every failure ends in fail, which closes the connection and shows
 * a retry button that starts the whole chain again.
 */
package com.teldalia.kt.res.lib.dfu;

import android.annotation.TargetApi;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.teldalia.kt.loc.R;
import com.teldalia.kt.utils.Log;
import com.teldalia.kt.utils.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.UUID;

/**
 * 蓝牙升级界面. The watch was told to enter update mode before this screen opens; it then shows up
 * over Bluetooth under the name UpdataBleFile.getMac(). The screen finds it, connects, writes the
 * update command and then the firmware file to the watch's UART receive characteristic, 20 bytes a
 * write, each write waiting for the previous one to be confirmed.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class OtaUpdataActivity extends Activity {

    private static final String TAG = "OtaUpdata";

    private static final UUID UART_SERVICE = UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e");
    private static final UUID UART_RX = UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e");
    /**
     * This is the payload per write; a 1000-byte file goes out as 50 writes after the command.
     */
    private static final int PACKET_SIZE = 20;
    /**
     * Milliseconds the scan may run before mScanTimeout gives up.
     */
    private static final int SCAN_PERIOD = 15000;

    private UpdataBleFile mUpdataFile;
    private byte[] mFirmware;
    /**
     * Holds -1 while the command write is pending, then the count of firmware bytes already handed
     * to writes.
     */
    private int mSent;

    private TextView mStateText;
    private TextView mPercentText;
    private ProgressBar mProgressBar;
    private Button mButton;

    private BluetoothAdapter mBluetoothAdapter;
    private BluetoothGatt mGatt;
    private BluetoothGattCharacteristic mRxCharacteristic;
    private boolean mScanning;
    /**
     * Set once the last packet is confirmed; after that a disconnect is not a failure and the
     * button closes the screen.
     */
    private boolean mFinished;
    private Handler mHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ota_updata);
        // The starting Intent must carry an UpdataBleFile under "updata", because every later step
        // reads it.
        mUpdataFile = (UpdataBleFile) getIntent().getSerializableExtra("updata");

        ((TextView) findViewById(R.id.ota_name)).setText(mUpdataFile.getName());
        mStateText = (TextView) findViewById(R.id.ota_state);
        mPercentText = (TextView) findViewById(R.id.ota_percent);
        mProgressBar = (ProgressBar) findViewById(R.id.ota_progress);
        mProgressBar.setMax(100);
        mButton = (Button) findViewById(R.id.ota_button);
        mButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mFinished) {
                    finish();
                } else {
                    // Retry runs the whole chain again, rereading the file and scanning anew.
                    startUpdate();
                }
            }
        });
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        startUpdate();
    }

    private void startUpdate() {
        mButton.setVisibility(View.GONE);
        showProgress(0);
        try {
            // The file sits in a folder named after the model, under fileName plus ".hex".
            mFirmware = readFile(new File(Utils.UPDATA_PATH + mUpdataFile.getModel(), mUpdataFile.getFileName() + ".hex"));
        } catch (IOException e) {
            Log.e(TAG, "firmware of " + mUpdataFile.getImei() + ": " + e.getMessage());
            fail(getString(R.string.update_faild));
            return;
        }
        if (mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled()) {
            fail(getString(R.string.blu_ble_closed));
            return;
        }
        mStateText.setText(getString(R.string.ota_searching));
        // startLeScan returns false when the scan cannot start, and this is reported like a device
        // that was not found.
        mScanning = mBluetoothAdapter.startLeScan(mScanCallback);
        if (!mScanning) {
            fail(getString(R.string.ota_not_found));
            return;
        }
        mHandler.postDelayed(mScanTimeout, SCAN_PERIOD);
    }

    private static byte[] readFile(File file) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            // The whole file is held in memory, its length cast to int.
            byte[] data = new byte[(int) file.length()];
            int read = 0;
            while (read < data.length) {
                int n = in.read(data, read, data.length - read);
                // read returns -1 at end of stream; reaching that before the array is full means
                // fewer bytes came than File.length reported.
                if (n < 0) {
                    throw new IOException("short read " + file);
                }
                read += n;
            }
            return data;
        } finally {
            in.close();
        }
    }

    private final Runnable mScanTimeout = new Runnable() {
        @Override
        public void run() {
            stopScan();
            fail(getString(R.string.ota_not_found));
        }
    };

    private void stopScan() {
        if (mScanning) {
            mScanning = false;
            mBluetoothAdapter.stopLeScan(mScanCallback);
        }
        mHandler.removeCallbacks(mScanTimeout);
    }

    private final BluetoothAdapter.LeScanCallback mScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {
            // This may run off the main thread. Only devices whose advertised name equals getMac,
            // ignoring case, go further, and nameless devices are skipped.
            if (device.getName() == null || !device.getName().equalsIgnoreCase(mUpdataFile.getMac())) {
                return;
            }
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Several matching results can be posted before the scan stops, and this flag
                    // lets only the first one connect.
                    if (!mScanning) {
                        return;
                    }
                    stopScan();
                    Log.i(TAG, "found " + device.getName() + " " + device.getAddress());
                    mStateText.setText(getString(R.string.ota_updating));
                    // autoConnect false asks for a direct connection now rather than waiting for
                    // the device to appear later.
                    mGatt = device.connectGatt(OtaUpdataActivity.this, false, mGattCallback);
                }
            });
        }
    };

    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                // Services must be discovered before the receive characteristic can be looked up.
                gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED && !mFinished) {
                // A drop before mFinished is set fails the update; the disconnect requested after
                // the last packet is ignored because mFinished is set first.
                failOnUiThread();
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            BluetoothGattService service = gatt.getService(UART_SERVICE);
            mRxCharacteristic = service == null ? null : service.getCharacteristic(UART_RX);
            if (status != BluetoothGatt.GATT_SUCCESS || mRxCharacteristic == null) {
                failOnUiThread();
                return;
            }
            // The update command goes first; the file follows once it is confirmed.
            mSent = -1;
            // getBytes uses the platform default charset.
            write(gatt, mUpdataFile.getBrushOrder().getBytes());
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            if (status != BluetoothGatt.GATT_SUCCESS) {
                failOnUiThread();
                return;
            }
            // Turns the -1 left by the command into 0 on the first confirmation, while later
            // confirmations keep the count.
            mSent = Math.max(mSent, 0);
            // This also covers an empty file, which finishes right after the command is confirmed.
            if (mSent >= mFirmware.length) {
                mFinished = true;
                gatt.disconnect();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showProgress(100);
                        mStateText.setText(getString(R.string.ota_success));
                        mButton.setText(getString(R.string.btn_ok));
                        mButton.setVisibility(View.VISIBLE);
                    }
                });
                return;
            }
            // For a 1000-byte file with 980 bytes sent, the last packet is 20 bytes; with 990 sent
            // it would be 10.
            int length = Math.min(PACKET_SIZE, mFirmware.length - mSent);
            byte[] packet = new byte[length];
            System.arraycopy(mFirmware, mSent, packet, 0, length);
            mSent += length;
            // The long product avoids int overflow on large files; 20 of 1000 bytes gives 2.
            final int percent = (int) (mSent * 100L / mFirmware.length);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showProgress(percent);
                }
            });
            // The next packet is written only from here, after the previous write is confirmed, so
            // one write is in flight at a time.
            write(gatt, packet);
        }
    };

    private void write(BluetoothGatt gatt, byte[] value) {
        mRxCharacteristic.setValue(value);
        // writeCharacteristic returns false when the write cannot be queued, and that ends the
        // update.
        if (!gatt.writeCharacteristic(mRxCharacteristic)) {
            failOnUiThread();
        }
    }

    private void showProgress(int percent) {
        mProgressBar.setProgress(percent);
        mPercentText.setText(percent + "%");
    }

    /**
     * GATT callbacks do not run on the main thread, so fail is moved onto it before it touches
     * views.
     */
    private void failOnUiThread() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                fail(getString(R.string.update_faild));
            }
        });
    }

    /**
     * Shows why the update stopped and offers to start again.
     */
    private void fail(String reason) {
        // Closing here means a later retry starts with no old connection.
        closeGatt();
        mStateText.setText(reason);
        mButton.setText(getString(R.string.ota_retry));
        mButton.setVisibility(View.VISIBLE);
    }

    private void closeGatt() {
        if (mGatt != null) {
            mGatt.close();
            mGatt = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopScan();
        closeGatt();
        // Clears any pending scan result and timeout so nothing runs against the destroyed screen.
        mHandler.removeCallbacksAndMessages(null);
    }
}
