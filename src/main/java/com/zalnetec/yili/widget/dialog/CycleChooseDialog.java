/*
 * Offers cycle lengths from 20 to 45 on a wheel and reports the chosen number to
 * onCycleSelectListener on OK. setItem stores a preselection as text. initComponents looks that
 * text up in the list when it builds the view, so setItem must be called first. setListener wires
 * the buttons found by initComponents, and both buttons close the dialog.
 */
package com.zalnetec.yili.widget.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.zalnetec.yili.R;
import com.zalnetec.yili.widget.wheelview.WheelView;

import java.util.ArrayList;

public class CycleChooseDialog extends BaseDialog {
    private WheelView wvCycleSelector;
    private Button btCancel, btOk;

    private onCycleSelectListener mOnCycleSelectListener;
    private String item = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContentView = inflater.inflate(R.layout.view_cycle_choose, container, false);
        return mContentView;
    }

    @Override
    protected void getExtraParams() {

    }

    @Override
    protected void processLogic() {

    }

    @Override
    protected void setListener() {
        btOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnCycleSelectListener != null) {
                    // Every label comes from an int in the initComponents loop, so parsing the
                    // selected text back never meets a non-numeric entry.
                    int cycle = Integer.valueOf(wvCycleSelector.getSelectedText());
                    mOnCycleSelectListener.cycleSelect(cycle);
                }
                dismiss();
            }
        });
        btCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    protected void initComponents(View view) {
        btOk = (Button) view.findViewById(R.id.btn_ok);
        btCancel = (Button) view.findViewById(R.id.btn_cancel);
        wvCycleSelector = (WheelView) view.findViewById(R.id.wv_cycle_selector);
        ArrayList<String> datas = new ArrayList<>();
        // Inclusive bounds give 26 entries, from "20" to "45".
        for (int i = 20; i <= 45; i++) {
            datas.add(String.valueOf(i));
        }
        wvCycleSelector.setData(datas);
        // A preset of "28" lands at index 8 (28 - 20). A value outside 20 to 45, or the default
        // empty string, gives -1 and no default is set.
        int pos = datas.indexOf(item);
        if (pos >= 0) {
            wvCycleSelector.setDefault(pos);
        }
    }

    /**
     * The value is compared as text, so "028" or " 28" does not match "28".
     */
    public void setItem(String cycle) {
        item = cycle;
    }

    /**
     * 构造回调接口
     */
    public interface onCycleSelectListener {
        void cycleSelect(int cycle);
    }

    public void setOnCycleSelectListener(onCycleSelectListener onCycleSelectListener) {
        mOnCycleSelectListener = onCycleSelectListener;
    }
}
