/*
 * Builds a message dialog from the message_dialog layout. The Builder looks up the title, message,
 * confirm and cancel views once in its constructor. Each setter writes straight into its view and
 * returns the builder for chaining. Both buttons dismiss the dialog before calling the optional
 * OnListener, whose cancel callback does nothing by default.
 */
package com.evteno.yanpp.ui.dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.StringRes;

import com.evteno.yanpp.R;
import com.hjq.base.BaseDialog;

/**
 *    desc   : 消息对话框
 */
public final class MessageDialog {

    public static final class Builder extends BaseDialog.Builder<Builder> {

        /**
         * May be null. Both click handlers check it before calling, and it can be set at any time
         * before a click.
         */
        private OnListener mListener;

        private final TextView mTitleView;
        private final TextView mMessageView;
        private final TextView mConfirmView;
        private final TextView mCancelView;

        public Builder(Context context) {
            super(context);
            setContentView(R.layout.message_dialog);
            mTitleView = findViewById(R.id.tv_message_title);
            mMessageView = findViewById(R.id.tv_message_message);
            mConfirmView = findViewById(R.id.tv_message_confirm);
            mCancelView = findViewById(R.id.tv_message_cancel);
            setOnClickListener(R.id.tv_message_confirm, (dialog, view) -> {
                // The dialog is dismissed before the listener runs, whatever the listener then
                // does.
                dialog.dismiss();
                if (mListener != null) {
                    mListener.onConfirm(dialog);
                }
            });
            setOnClickListener(R.id.tv_message_cancel, (dialog, view) -> {
                // Cancel follows the same order as confirm: dismiss first, then notify.
                dialog.dismiss();
                if (mListener != null) {
                    mListener.onCancel(dialog);
                }
            });
        }

        public Builder setTitle(CharSequence text) {
            mTitleView.setText(text);
            return this;
        }

        public Builder setMessage(CharSequence text) {
            mMessageView.setText(text);
            return this;
        }

        public Builder setConfirm(@StringRes int id) {
            return setConfirm(getContext().getString(id));
        }

        public Builder setConfirm(CharSequence text) {
            mConfirmView.setText(text);
            return this;
        }

        public Builder setCancel(@StringRes int id) {
            // Goes through the CharSequence overload, so the visibility rule below also applies to
            // resource text. An empty string resource hides the button.
            return setCancel(getContext().getString(id));
        }

        /** 传 null 时不显示取消按钮 */
        public Builder setCancel(CharSequence text) {
            mCancelView.setText(text);
            // Both null and "" hide the button with GONE, which also frees its space. Any other
            // text makes it visible again, so a later call can bring back a hidden button.
            mCancelView.setVisibility(text == null || text.length() == 0 ? View.GONE : View.VISIBLE);
            return this;
        }

        public Builder setListener(OnListener listener) {
            mListener = listener;
            return this;
        }
    }

    /**
     * Callback for the two buttons. Only onConfirm has to be implemented, so a lambda can serve as
     * the listener.
     */
    public interface OnListener {

        /** 点击确定时回调 */
        void onConfirm(BaseDialog dialog);

        /** 点击取消时回调 */
        default void onCancel(BaseDialog dialog) {}
    }
}
