/* Stand-in written for this project: a Bluetooth LE band, driven through Robolectric's Bluetooth shadows. */
package band;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;
import java.util.UUID;

/**
 * A band near the phone. {@link #advertise()} shows it to every running LE scan under its name and
 * address; a connection is accepted a moment later. A band with the service offers 000055ff with
 * 000033f1 (write) and 000033f2 (notify, descriptor 00002902); one without it offers only a battery
 * service (0000180f). Once notifications are enabled it
 * answers each command written to 000033f1 with frames built from its own records, one frame every
 * {@link #FRAME_MS} ms on the main looper, as a radio would:
 * 0xa3 time: the frame echoed; 0xb2 steps: {b2, year hi, year lo, month, day, hour, steps hi, steps lo}
 * per record; 0xb3 sleep: {b3, year hi, year lo, month, day, hour, minute, rolls hi, rolls lo} per
 * record; both batches end with {op, record count, XOR of every record's last two bytes};
 * 0xb1 today: {b1, year hi, year lo, month, day, hour, this hour's steps (2 bytes), today's total (4 bytes)};
 * 0xa1: {a1, version text}; 0xa2: {a2, battery percent}. Times are the band's clock, GMT+8.
 */
public class Band implements ShadowBluetoothDevice.BluetoothGattConnectionInterceptor {

    public static final UUID SERVICE = UUID.fromString("000055ff-0000-1000-8000-00805f9b34fb");
    public static final UUID WRITE = UUID.fromString("000033f1-0000-1000-8000-00805f9b34fb");
    public static final UUID NOTIFY = UUID.fromString("000033f2-0000-1000-8000-00805f9b34fb");
    public static final UUID CCC = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    public static final UUID BATTERY = UUID.fromString("0000180f-0000-1000-8000-00805f9b34fb");
    public static final int FRAME_MS = 20;
    private static final TimeZone GMT8 = TimeZone.getTimeZone("GMT+8");

    public final BluetoothDevice device;
    /** {year, month, day, hour, steps} */
    public final List<int[]> steps = new ArrayList<>();
    /** {year, month, day, hour, minute, rolls} */
    public final List<int[]> sleeps = new ArrayList<>();
    /** Every command written to the band, in order. */
    public final List<byte[]> received = new ArrayList<>();
    /** When set, the end frames carry a check byte that does not match the records. */
    public boolean wrongCheck;
    public String version = "V1.0";
    public int battery = 80;

    private final String name;
    private final boolean hasService;
    private final Handler radio = new Handler(Looper.getMainLooper());

    public Band(String name, String address, boolean hasService) {
        this.name = name;
        this.hasService = hasService;
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        shadowOf(device).setName(name);
        shadowOf(device).setGattConnectionInterceptor(this);
    }

    public void step(int year, int month, int day, int hour, int count) {
        steps.add(new int[]{year, month, day, hour, count});
    }

    public void sleep(int year, int month, int day, int hour, int minute, int rolls) {
        sleeps.add(new int[]{year, month, day, hour, minute, rolls});
    }

    /** Reports the band to every LE scan running now. */
    public void advertise() {
        byte[] n = name.getBytes(StandardCharsets.UTF_8);
        byte[] record = new byte[n.length + 2];
        record[0] = (byte) (n.length + 1);
        record[1] = 0x09; // complete local name
        System.arraycopy(n, 0, record, 2, n.length);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        for (BluetoothAdapter.LeScanCallback cb : new ArrayList<>(shadowOf(adapter).getLeScanCallbacks())) {
            cb.onLeScan(device, -60, record);
        }
    }

    @Override
    public void onNewGattConnection(BluetoothGatt gatt) {
        final ShadowBluetoothGatt sg = shadowOf(gatt);
        Link link = new Link(sg.getGattCallback(), gatt);
        if (hasService) {
            BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
            service.addCharacteristic(new BluetoothGattCharacteristic(WRITE,
                    BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
            link.notify = new BluetoothGattCharacteristic(NOTIFY,
                    BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
            link.notify.addDescriptor(new BluetoothGattDescriptor(CCC,
                    BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
            service.addCharacteristic(link.notify);
            sg.addDiscoverableService(service);
            sg.allowCharacteristicNotification(link.notify);
        } else {
            // some other device: only a battery service
            BluetoothGattService battery = new BluetoothGattService(BATTERY, BluetoothGattService.SERVICE_TYPE_PRIMARY);
            battery.addCharacteristic(new BluetoothGattCharacteristic(UUID.fromString("00002a19-0000-1000-8000-00805f9b34fb"),
                    BluetoothGattCharacteristic.PROPERTY_READ, BluetoothGattCharacteristic.PERMISSION_READ));
            sg.addDiscoverableService(battery);
        }
        // the band sees the phone's writes by standing between the connection and the app's callback
        sg.setGattCallback(link);
        radio.post(() -> sg.notifyConnection(device.getAddress()));
    }

    private List<byte[]> answer(byte[] cmd) {
        received.add(cmd.clone());
        List<byte[]> frames = new ArrayList<>();
        Calendar now = Calendar.getInstance(GMT8);
        switch (cmd[0] & 0xff) {
            case 0xa3:
                frames.add(cmd.clone());
                break;
            case 0xb2:
            case 0xb3:
                boolean step = (cmd[0] & 0xff) == 0xb2;
                byte check = 0;
                for (int[] r : step ? steps : sleeps) {
                    byte[] f = step ? frame(0xb2, r, 4, r[4], 2) : frame(0xb3, r, 5, r[5], 2);
                    check ^= f[f.length - 2] ^ f[f.length - 1];
                    frames.add(f);
                }
                frames.add(new byte[]{cmd[0], (byte) frames.size(), (byte) (wrongCheck ? ~check : check)});
                break;
            case 0xb1:
                int[] today = {now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1, now.get(Calendar.DATE),
                        now.get(Calendar.HOUR_OF_DAY)};
                int hour = 0, total = 0;
                for (int[] r : steps) {
                    if (r[0] == today[0] && r[1] == today[1] && r[2] == today[2]) {
                        total += r[4];
                        hour += r[3] == today[3] ? r[4] : 0;
                    }
                }
                byte[] f = Arrays.copyOf(frame(0xb1, today, 4, hour, 2), 12);
                for (int k = 0; k < 4; k++) f[8 + k] = (byte) (total >> (24 - 8 * k));
                frames.add(f);
                break;
            case 0xa1:
                byte[] v = version.getBytes(StandardCharsets.US_ASCII);
                byte[] fv = new byte[v.length + 1];
                fv[0] = cmd[0];
                System.arraycopy(v, 0, fv, 1, v.length);
                frames.add(fv);
                break;
            case 0xa2:
                frames.add(new byte[]{cmd[0], (byte) battery});
                break;
            default:
                break;
        }
        return frames;
    }

    /** op, year in two bytes, fields[1..n-1] one byte each, then value in size bytes (high first). */
    private static byte[] frame(int op, int[] fields, int n, int value, int size) {
        byte[] f = new byte[n + 2 + size];
        f[0] = (byte) op;
        f[1] = (byte) (fields[0] >> 8);
        f[2] = (byte) fields[0];
        for (int k = 1; k < n; k++) f[k + 2] = (byte) fields[k];
        for (int k = 0; k < size; k++) f[n + 2 + k] = (byte) (value >> (8 * (size - 1 - k)));
        return f;
    }

    /** One connection: passes every callback on to the app and answers what the app writes. */
    private class Link extends BluetoothGattCallback {
        final BluetoothGattCallback app;
        final BluetoothGatt gatt;
        BluetoothGattCharacteristic notify;
        boolean notifying;
        final ArrayDeque<byte[]> out = new ArrayDeque<>();

        Link(BluetoothGattCallback app, BluetoothGatt gatt) {
            this.app = app;
            this.gatt = gatt;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            app.onConnectionStateChange(g, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            app.onServicesDiscovered(g, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
            notifying = Arrays.equals(d.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            app.onDescriptorWrite(g, d, status);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            app.onCharacteristicRead(g, c, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            app.onCharacteristicWrite(g, c, status);
            if (WRITE.equals(c.getUuid())) {
                send(answer(c.getValue()));
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c) {
            app.onCharacteristicChanged(g, c);
        }

        /** Frames go out one at a time, in the order the commands came. */
        private void send(List<byte[]> frames) {
            if (!notifying) {
                return;
            }
            boolean idle = out.isEmpty();
            out.addAll(frames);
            if (idle) {
                pump();
            }
        }

        private void pump() {
            if (out.isEmpty()) {
                return;
            }
            radio.postDelayed(() -> {
                notify.setValue(out.peek());
                app.onCharacteristicChanged(gatt, notify);
                out.poll();
                pump();
            }, FRAME_MS);
        }
    }
}
