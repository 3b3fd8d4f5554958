/*
 * Shows a two-button confirmation whose title and message come from the bundle returned by
 * buildArguments, under the TITLE and CONTENT keys. OK dismisses the dialog and then calls the
 * OnOkListener. Cancel only dismisses. Nothing else is passed back, so the caller learns only that
 * OK was pressed.
 */
package com.zalnetec.yili.widget.dialog;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.zalnetec.yili.R;

public class MensesDateSetupDialog extends BaseDialog {

    public interface OnOkListener {
        void ok();
    }

    /**
     * Key names for the arguments bundle that initComponents reads.
     */
    public static String TITLE = "title";
    public static String CONTENT = "content";

    private Button btnCancel, btnOK;
    private TextView tvTitle, tvContent;
    private OnOkListener mOkListener;
    private String title, content;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContentView = inflater.inflate(R.layout.view_menses_date_dialog, container, false);
        return mContentView;
    }

    @Override
    protected void getExtraParams() {

    }

    @Override
    protected void initComponents(View view) {
        btnCancel = (Button) view.findViewById(R.id.btnCancel);
        btnOK = (Button) view.findViewById(R.id.btnOK);

        tvTitle = (TextView) view.findViewById(R.id.textView1);
        tvContent = (TextView) view.findViewById(R.id.textView2);

        Bundle bundle = buildArguments();
        title = bundle.getString(TITLE);
        content = bundle.getString(CONTENT);

        // A missing or empty title leaves whatever text the layout gives textView1, because
        // TextUtils.isEmpty treats null as empty. The content check below works the same way for
        // textView2.
        if (!TextUtils.isEmpty(title)) {
            tvTitle.setText(title);
        }

        if (!TextUtils.isEmpty(content)) {
            tvContent.setText(content);
        }

    }

    @Override
    protected void processLogic() {

    }

    @Override
    protected void setListener() {
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissal is requested before the callback, so ok() runs after the dialog has
                // been asked to close.
                dismiss();
                if (mOkListener != null) {
                    mOkListener.ok();
                }
            }
        });

    }

    /**
     * Optional. Without it, OK simply closes the dialog.
     */
    public void setOnOkListener(OnOkListener onOkListener) {
        mOkListener = onOkListener;
    }

}
