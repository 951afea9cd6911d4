// Stand-in for ByRecyclerView (com.github.youlookwhat:ByRecyclerView, not served here): an adapter of one
// item layout, bound by bindView().
package me.jingbin.library.adapter;

import android.view.ViewGroup;

import androidx.annotation.NonNull;

public abstract class BaseRecyclerAdapter<T> extends BaseByRecyclerViewAdapter<T, BaseByViewHolder<T>> {

    private final int mLayoutId;

    public BaseRecyclerAdapter(int layoutId) {
        mLayoutId = layoutId;
    }

    protected abstract void bindView(BaseByViewHolder<T> holder, T bean, int position);

    @NonNull
    @Override
    public BaseByViewHolder<T> onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new BaseByViewHolder<T>(parent, mLayoutId) {
            @Override
            protected void onBaseBindView(BaseByViewHolder<T> holder, T bean, int position) {
                bindView(holder, bean, position);
            }
        };
    }
}
