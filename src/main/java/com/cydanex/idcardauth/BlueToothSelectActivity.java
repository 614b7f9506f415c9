/*
 * Lets the user pick a reader from nearby Bluetooth devices and hands the choice back to the
 * calling activity. onCreate registers mReceiver for discovery results, starts discovery on the
 * default adapter and binds MyAdapter to the list. Each found device whose name starts with LINGUO
 * is appended to mDeviceList once per address, and the adapter is told to redraw. Tapping a row
 * returns that device as the selected_device extra with RESULT_OK and closes the page, and
 * onDestroy unregisters the receiver.
 */
package com.cydanex.idcardauth;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;

/**
 * 蓝牙设备搜索页面
 *
 */
public class BlueToothSelectActivity extends Activity {
    /**
     * Backs both MyAdapter and the click handler, so list positions map directly to indexes here;
     * it only grows while the page is open.
     */
    private ArrayList<BluetoothDevice> mDeviceList = new ArrayList<BluetoothDevice>();
    private ListView mListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blue_tooth_select);

        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        // mReceiver is a field initializer, so it already exists here even though it is declared
        // further down.
        registerReceiver(mReceiver, filter);

        BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
        btAdapter.startDiscovery();

        mListView = (ListView) findViewById(R.id.lv_device_list);
        mListView.setAdapter(new MyAdapter());

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                BluetoothDevice selectedDevice = mDeviceList.get(position);
                Intent intent = new Intent();
                // BluetoothDevice is Parcelable, which lets it travel as an extra to the caller's
                // onActivityResult.
                intent.putExtra("selected_device", selectedDevice);
                setResult(RESULT_OK, intent);

                Log.d("devuser", "----对话框消失");
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate; leaving it registered would leak the receiver
        // past the activity.
        unregisterReceiver(mReceiver);
        super.onDestroy();
    }

    // Create a BroadcastReceiver for ACTION_FOUND
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // When discovery finds a device
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

                // if LINGUO device
                if (!StringUtils.isEmpty(device.getName()) && device.getName().startsWith("LINGUO")) {
                    boolean isContain = false;
                    // Discovery can report the same device more than once, so a device is added
                    // only if no listed device has an equal address string.
                    for (BluetoothDevice dev : mDeviceList) {
                        if (dev.getAddress().equals(device.getAddress())) {
                            isContain = true;
                            break;
                        }
                    }
                    if (!isContain) {
                        Log.d("devuser", device.getName() + "____" + device.getAddress());
                        mDeviceList.add(device);

                        // Refresh the ListView with the new device
                        if (mListView != null) {
                            ((BaseAdapter) mListView.getAdapter()).notifyDataSetChanged();
                        }
                    }
                }

            }
        }
    };

    class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mDeviceList.size();
        }

        @Override
        public Object getItem(int position) {
            return mDeviceList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = null;
            if (convertView == null) {
                // A row is inflated only when there is no recycled view; otherwise the old row is
                // reused and just gets the new name.
                view = LayoutInflater.from(BlueToothSelectActivity.this).inflate(R.layout.cell_device_info, null);
            } else {
                view = convertView;
            }

            TextView tv_deviceName = (TextView) view.findViewById(R.id.tv_device_name);
            tv_deviceName.setText(mDeviceList.get(position).getName());
            return view;
        }
    }

}
