/*
 * Lists Bluetooth devices by name and hands the tapped one to an ISelectBluetoothDevice listener,
 * then closes. Callers fill the list with setDeviceList, which may run before or after the view
 * exists. mDevices is the single list that setDeviceList refills and that initComponents gives to
 * the adapter. Tapping a row fetches the device at that position from the adapter, reports it and
 * dismisses the dialog.
 */
package com.zalnetec.yili.widget.dialog;

import android.bluetooth.BluetoothDevice;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zalnetec.yili.R;
import com.zalnetec.yili.adapter.CommonAdapter;
import com.zalnetec.yili.adapter.ViewHolder;

import java.util.ArrayList;
import java.util.List;

public class BleListDialog extends BaseDialog {
    private ListView bleListView;
    private float mDimAmount = 0.35f;
    private List<BluetoothDevice> mDevices = new ArrayList<>();
    private CommonAdapter<BluetoothDevice> mAdapter;
    private ISelectBluetoothDevice mListener;

    public interface ISelectBluetoothDevice {
        void onSelectedBluetoothDevice(BluetoothDevice device);
    }

    public static BleListDialog newInstance() {
        return new BleListDialog();
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mContentView = inflater.inflate(R.layout.view_ble_choose, container, false);
        return mContentView;
    }

    @Override
    protected void initComponents(View view) {
        bleListView = (ListView) view.findViewById(R.id.ble_listView);

        // The adapter is built over mDevices, the same list setDeviceList refills. Each row shows
        // only the device name, in tvBle.
        mAdapter = new CommonAdapter<BluetoothDevice>(getActivity(), mDevices, R.layout.item_ble) {
            @Override
            public void convert(ViewHolder helper, BluetoothDevice item) {
                helper.setText(R.id.tvBle, item.getName());
            }
        };

        bleListView.setAdapter(mAdapter);
    }

    @Override
    protected void getExtraParams() {

    }

    @Override
    protected void processLogic() {

    }

    public void setOnBluetoothDeviceListener(ISelectBluetoothDevice listener) {
        mListener = listener;
    }

    @Override
    protected void setListener() {
        bleListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes the adapter's rows, so the device reported is the one whose
                // name was tapped.
                BluetoothDevice device = mAdapter.getItem(position);

                if (mListener != null) {
                    mListener.onSelectedBluetoothDevice(device);
                }

                // The dialog closes even when no listener is set.
                dismiss();
            }
        });
    }

    /**
     * Refills the existing list in place instead of assigning a new one, so the list handed to the
     * adapter stays the one that changes. A null argument fails in addAll.
     */
    public void setDeviceList(List<BluetoothDevice> list) {
        mDevices.clear();
        mDevices.addAll(list);
        // Before initComponents runs there is no adapter yet. The stored devices are shown once it
        // is built.
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }
}
