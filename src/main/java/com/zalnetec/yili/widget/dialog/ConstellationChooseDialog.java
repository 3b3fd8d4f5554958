/*
 * Lets the user pick one of twelve sign names from a wheel and passes the chosen text to
 * onConstellationSelectListener on OK. A caller can preselect a name with setItem. It must run
 * before initComponents builds the wheel, because that is the only place item is read. setListener
 * attaches button handlers to the views that initComponents found, and either button dismisses the
 * dialog.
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

public class ConstellationChooseDialog extends BaseDialog {
    private WheelView wvConstellationSelector;
    private Button btCancel, btOk;

    /**
     * Empty by default, which matches no entry. The wheel keeps its own starting position unless
     * setItem names one of the twelve labels exactly.
     */
    private String item = "";

    private onConstellationSelectListener mOnConstellationSelectListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContentView = inflater.inflate(R.layout.view_constellation_choose, container, false);
        return mContentView;
    }

    @Override
    protected void getExtraParams() {

    }

    @Override
    protected void initComponents(View view) {
        btOk = (Button) view.findViewById(R.id.btn_ok);
        btCancel = (Button) view.findViewById(R.id.btn_cancel);
        wvConstellationSelector = (WheelView) view.findViewById(R.id.wv_constellation_selector);
        ArrayList<String> datas = new ArrayList<>();
        datas.add("白羊座");
        datas.add("金牛座");
        datas.add("双子座");
        datas.add("巨蟹座");
        datas.add("狮子座");
        datas.add("处女座");
        datas.add("天秤座");
        datas.add("天蝎座");
        datas.add("射手座");
        datas.add("摩羯座");
        datas.add("水瓶座");
        datas.add("双鱼座");
        wvConstellationSelector.setData(datas);
        // indexOf compares whole strings, so a preset must match a label exactly. An unknown or
        // empty name gives -1, and setDefault is skipped.
        int pos = datas.indexOf(item);
        if (pos >= 0) {
            wvConstellationSelector.setDefault(pos);
        }
    }

    /**
     * Only read while the view is being built. Calling it after the dialog is shown does not move
     * the wheel.
     */
    public void setItem(String item) {
        this.item = item;
    }

    @Override
    protected void processLogic() {

    }

    @Override
    protected void setListener() {
        btOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnConstellationSelectListener != null) {
                    // The label itself is passed on, not its index, so the listener always
                    // receives one of the twelve strings listed above.
                    String constellation = wvConstellationSelector.getSelectedText();
                    mOnConstellationSelectListener.constellationSelect(constellation);
                }
                // Dismisses whether or not a listener is set.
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

    /**
     * 构造回调接口
     */
    public interface onConstellationSelectListener {
        void constellationSelect(String constellation);
    }

    public void setOnConstellationSelectListener(onConstellationSelectListener onConstellationSelectListener) {
        mOnConstellationSelectListener = onConstellationSelectListener;
    }
}
