/*
 * Shows a wheel of ages 13 to 50 and reports the chosen age as an int through onAgeSelectListener
 * when OK is pressed. initComponents finds the buttons and the wheel. setListener then wires those
 * same fields, so it depends on initComponents having filled them first. Either button closes the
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

public class AgeChooseDialog extends BaseDialog {
    private WheelView wvAgeSelector;
    private Button btCancel, btOk;
    private onAgeSelectListener mOnAgeSelectListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContentView = inflater.inflate(R.layout.view_age_choose, container, false);
        return mContentView;
    }

    @Override
    protected void getExtraParams() {

    }

    @Override
    protected void initComponents(View view) {
        btOk = (Button) view.findViewById(R.id.btn_ok);
        btCancel = (Button) view.findViewById(R.id.btn_cancel);
        wvAgeSelector = (WheelView) view.findViewById(R.id.wv_age_selector);
        ArrayList<String> datas = new ArrayList<>();
        // The bounds are inclusive, which gives 38 entries from "13" to "50". Every label is a
        // plain integer, so the OK handler can parse it back without a format check.
        for (int i = 13; i <= 50; i++) {
            datas.add(String.valueOf(i));
        }
        wvAgeSelector.setData(datas);
    }

    @Override
    protected void processLogic() {

    }

    @Override
    protected void setListener() {
        btOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a listener, OK still closes the dialog but the choice is dropped.
                if (mOnAgeSelectListener != null) {
                    // The wheel's text is turned back into a number. This can only succeed because
                    // every label was built from an int in the loop above.
                    int age = Integer.valueOf(wvAgeSelector.getSelectedText());
                    mOnAgeSelectListener.ageSelect(age);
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

    /**
     * 构造回调接口
     */
    public interface onAgeSelectListener {
        void ageSelect(int age);
    }

    /**
     * The OK handler reads this field at click time, so a listener set after the dialog is shown
     * still takes effect.
     */
    public void setOnAgeSelectListener(onAgeSelectListener onAgeSelectListener) {
        mOnAgeSelectListener = onAgeSelectListener;
    }
}
