package com.cydanex.idcardauth;

import static com.cydanex.idcardauth.Host.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.cydanex.idcardauth.base.DefaultDevice;
import com.cydanex.idcardauth.fragment.ReadCardFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class BluetoothTest extends ServerTest {

    @Test
    public void discoveryListsEachLinguoReaderOnceAndATapReturnsIt() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        BlueToothSelectActivity select = Robolectric.setupActivity(BlueToothSelectActivity.class);
        BluetoothDevice reader = device("00:11:22:33:44:55", "LINGUO-1");
        for (BluetoothDevice found : new BluetoothDevice[]{reader, device("66:77:88:99:AA:BB", "Phone"), reader}) {
            select.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, found));
        }
        shadowOf(Looper.getMainLooper()).idle();

        ListView list = select.findViewById(R.id.lv_device_list);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("LINGUO-1", ((TextView) list.getAdapter().getView(0, null, list)).getText().toString());
        shadowOf(list).performItemClick(0);
        assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
        assertEquals(reader, shadowOf(select).getResultIntent().getParcelableExtra("selected_device"));
        assertTrue(select.isFinishing());
    }

    @Test
    public void readerConnectsAndReadsTheCardButNotOnceDisconnected() throws Exception {
        MainActivity main = Host.start(DefaultDevice.DEVICE_BLUETOOTH).get();
        Host.begin(main, R.id.layout_main_quick);
        Button scan = main.findViewById(R.id.bt_scan_bluetooth);
        Button read = main.findViewById(R.id.bt_read_card);
        assertTrue(scan.isShown());
        assertFalse(read.isEnabled());

        Host.connectReader(main);
        assertEquals("断开蓝牙", scan.getText().toString());
        assertTrue(read.isEnabled());
        scan.performClick();
        assertEquals("扫描蓝牙", scan.getText().toString());
        assertFalse(read.isEnabled());
        read.performClick();
        waitFor(() -> "读取信息失败，请重试".equals(ShadowToast.getTextOfLatestToast()));

        Host.connectReader(main);
        Host.readCardOverBluetooth(main);
    }

    @Test
    public void leavingTheReadScreenBeforeTheReaderAnswersIsHarmless() throws Exception {
        MainActivity main = Host.start(DefaultDevice.DEVICE_BLUETOOTH).get();
        Host.begin(main, R.id.layout_main_quick);
        Host.connectReader(main);
        Handler handler = ReflectionHelpers.getField(Host.top(main), "mHandler");
        main.findViewById(R.id.bt_read_card).performClick();
        ShadowDialog.getLatestDialog().cancel();
        main.getFragmentManager().popBackStackImmediate();
        assertNull(Host.top(main));
        long end = System.currentTimeMillis() + 20000;
        while (!handler.hasMessages(ReadCardFragment.READ_CARD_SUCCESS) && !handler.hasMessages(ReadCardFragment.READ_CARD_FAIL)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(5);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    static BluetoothDevice device(String address, String name) {
        BluetoothDevice device = ShadowBluetoothDevice.newInstance(address);
        shadowOf(device).setName(name);
        return device;
    }
}
