/*
 * Collector for the BLUETOOTH data type. collect checks runtime permissions first, then builds a
 * JSON object from the default Bluetooth adapter's enabled state, its name and its bonded devices.
 */
package ru.cydatia.sdk;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.content.ContextCompat;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("WeakerAccess")
class BluetoothInfoProvider extends InfoProvider {

    public BluetoothInfoProvider(Context context) {
        super(Cybertonica.Type.BLUETOOTH, context);
    }

    // Without Bluetooth permissions no data is collected; without an adapter only isEnabled=false is reported
    @Override
    public JSONObject collect() throws JSONException {
        // BLUETOOTH_CONNECT (Android 12+) and BLUETOOTH must be granted; if either is missing, this returns
        // null, not an empty object.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                && ContextCompat.checkSelfPermission(getContext(), Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.BLUETOOTH) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }

        JSONObject json = new JSONObject();
        try {
            BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

            // Devices without Bluetooth hardware have no default adapter, so only isEnabled is
            // reported for them.
            if (bluetoothAdapter == null) {
                json.put("isEnabled", false);
            } else {
                json.put("isEnabled", bluetoothAdapter.isEnabled());
                json.put("name", bluetoothAdapter.getName());
                json.put("bondedDevices", bluetoothAdapter.getBondedDevices());
            }
        } catch (JSONException e) {
            // Fields put before the exception stay in the object, and isEnabled is overwritten
            // with false.
            json.put("isEnabled", false);
        }
        return json;
    }
}
