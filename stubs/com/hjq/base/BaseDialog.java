// Stand-in for the template's base library (com.hjq.base, in no registry): a dialog built from a layout,
// with click listeners on its views.
package com.hjq.base;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatDialog;

import java.util.ArrayList;
import java.util.List;

public class BaseDialog extends AppCompatDialog {

    public BaseDialog(Context context) {
        super(context);
    }

    @NonNull
    @Override
    public <V extends View> V findViewById(int id) {
        return super.findViewById(id);
    }

    public interface OnCreateListener {
        void onCreate(BaseDialog dialog);
    }

    public interface OnClickListener<V extends View> {
        void onClick(BaseDialog dialog, V view);
    }

    @SuppressWarnings("unchecked")
    public static class Builder<B extends Builder<?>> {

        private final Context mContext;
        private View mContentView;
        private int mAnimStyle = -1;
        private boolean mCancelable = true;
        private OnCreateListener mCreateListener;
        private final List<Object[]> mClickListeners = new ArrayList<>();
        private BaseDialog mDialog;

        public Builder(Context context) {
            mContext = context;
        }

        public Context getContext() {
            return mContext;
        }

        public B setContentView(int layoutId) {
            mContentView = View.inflate(mContext, layoutId, null);
            return (B) this;
        }

        public B setAnimStyle(int style) {
            mAnimStyle = style;
            return (B) this;
        }

        public B setCancelable(boolean cancelable) {
            mCancelable = cancelable;
            return (B) this;
        }

        public B setOnCreateListener(OnCreateListener listener) {
            mCreateListener = listener;
            return (B) this;
        }

        /**
         * Listeners are attached only inside create(), so one added after the dialog exists never
         * reaches its view. The real Builder also attaches it to a dialog that was already
         * created.
         */
        public <V extends View> B setOnClickListener(int id, OnClickListener<V> listener) {
            mClickListeners.add(new Object[]{id, listener});
            return (B) this;
        }

        public <V extends View> V findViewById(int id) {
            return mContentView.findViewById(id);
        }

        public BaseDialog create() {
            BaseDialog dialog = new BaseDialog(mContext);
            dialog.setContentView(mContentView);
            dialog.setCancelable(mCancelable);
            if (mAnimStyle > 0 && dialog.getWindow() != null) {
                dialog.getWindow().setWindowAnimations(mAnimStyle);
            }
            for (Object[] pair : mClickListeners) {
                View view = mContentView.findViewById((Integer) pair[0]);
                OnClickListener<View> listener = (OnClickListener<View>) pair[1];
                view.setOnClickListener(v -> listener.onClick(dialog, v));
            }
            if (mCreateListener != null) {
                mCreateListener.onCreate(dialog);
            }
            return dialog;
        }

        public BaseDialog show() {
            if (mDialog == null) {
                mDialog = create();
            }
            mDialog.show();
            return mDialog;
        }
    }
}
