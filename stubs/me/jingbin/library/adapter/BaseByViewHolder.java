// Stand-in for ByRecyclerView (com.github.youlookwhat:ByRecyclerView, not served here): a view holder
// inflated from a layout.
package me.jingbin.library.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

public abstract class BaseByViewHolder<T> extends RecyclerView.ViewHolder {

    public BaseByViewHolder(ViewGroup viewGroup, int layoutId) {
        super(LayoutInflater.from(viewGroup.getContext()).inflate(layoutId, viewGroup, false));
    }

    protected abstract void onBaseBindView(BaseByViewHolder<T> holder, T bean, int position);

    public <V extends View> V getView(int id) {
        return itemView.findViewById(id);
    }
}
