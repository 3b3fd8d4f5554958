/*
 * Edits a nickname in an InputView prefilled with the value from setNick. On OK with non-empty
 * input, the new text goes to onNickSelectListener. An empty field shows a toast and keeps the
 * dialog open. Cancel closes it without reporting anything.
 */
package com.zalnetec.yili.widget.dialog;

import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.zalnetec.yili.R;
import com.zalnetec.yili.widget.InputView;

public class NickDialog extends BaseDialog {
    private Button btnOK, btnCancel;
    private InputView ipvNick;
    private String nick;

    private onNickSelectListener mOnNickSelectListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContentView = inflater.inflate(R.layout.view_nick_modify, container, false);
        return mContentView;
    }

    @Override
    protected void getExtraParams() {

    }

    @Override
    protected void initComponents(View view) {
        btnOK = (Button) view.findViewById(R.id.btn_ok);
        btnCancel = (Button) view.findViewById(R.id.btn_cancel);
        ipvNick = (InputView) view.findViewById(R.id.ipv_nick);
        ipvNick.setInputType(InputType.TYPE_CLASS_TEXT);
        // The prefill is taken from nick when the view is built, so setNick has to be called
        // before that for an existing name to appear.
        ipvNick.setText(nick);
    }

    @Override
    protected void processLogic() {

    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    @Override
    protected void setListener() {
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This local shadows the field: it holds the edited text, not the value given to
                // setNick.
                String nick = ipvNick.getText().toString();
                // Only a zero-length string is refused. Spaces alone count as a nickname and are
                // passed on unchanged.
                if (nick.isEmpty()) {
                    Toast.makeText(getActivity(), R.string.nick_not_null, Toast.LENGTH_SHORT).show();
                } else {
                    if (mOnNickSelectListener != null) {
                        mOnNickSelectListener.nickSelect(nick);
                    }
                    // Dismissed only on success, so the user can correct an empty name without
                    // reopening the dialog.
                    dismiss();
                }
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * 构造回调接口
     */
    public interface onNickSelectListener {
        void nickSelect(String nick);
    }

    public void setOnNickSelectListener(onNickSelectListener onNickSelectListener) {
        mOnNickSelectListener = onNickSelectListener;
    }
}
