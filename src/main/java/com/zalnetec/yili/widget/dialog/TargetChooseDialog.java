/*
 * Dialog with one wheel of step targets from 5000 to 13000 in steps of 1000, nine values in all.
 * setItem chooses the preselected value, and OK parses the wheel's text to an int, passes it to
 * the listener, then dismisses.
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

/**
 * 运动目标选择：5000 ~ 13000 步，间隔 1000（与设置运动目标页面相同）
 */
public class TargetChooseDialog extends BaseDialog {
    private WheelView wvTargetSelector;
    private Button btCancel, btOk;

    private onTargetSelectListener mOnTargetSelectListener;
    /**
     * Matched by string equality against the wheel entries, so only exact strings such as "7000"
     * preselect a value.
     */
    private String item = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContentView = inflater.inflate(R.layout.view_target_choose, container, false);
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
                if (mOnTargetSelectListener != null) {
                    int target = Integer.valueOf(wvTargetSelector.getSelectedText());
                    mOnTargetSelectListener.targetSelect(target);
                }
                // The dialog is dismissed whether or not a listener is set.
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
        wvTargetSelector = (WheelView) view.findViewById(R.id.wv_target_selector);
        ArrayList<String> datas = new ArrayList<>();
        for (int i = 5000; i <= 13000; i += 1000) {
            datas.add(String.valueOf(i));
        }
        wvTargetSelector.setData(datas);
        // indexOf gives -1 for a value not in the list, such as "7500" or the empty default. Index
        // 2 is "7000" (0 is 5000, 1 is 6000).
        int pos = datas.indexOf(item);
        // 没有当前目标时默认 7000
        wvTargetSelector.setDefault(pos >= 0 ? pos : 2);
    }

    public void setItem(String target) {
        // Read only in initComponents, so it must be called before the view is created.
        item = target;
    }

    /**
     * 构造回调接口
     */
    public interface onTargetSelectListener {
        void targetSelect(int target);
    }

    public void setOnTargetSelectListener(onTargetSelectListener onTargetSelectListener) {
        mOnTargetSelectListener = onTargetSelectListener;
    }
}
