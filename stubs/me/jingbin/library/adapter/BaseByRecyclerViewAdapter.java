// Stand-in for ByRecyclerView (com.github.youlookwhat:ByRecyclerView, not served here): an adapter over a
// list, reporting item clicks to its ByRecyclerView.
package me.jingbin.library.adapter;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import me.jingbin.library.ByRecyclerView;

@SuppressWarnings({"rawtypes", "unchecked"})
public abstract class BaseByRecyclerViewAdapter<T, K extends BaseByViewHolder<?>> extends RecyclerView.Adapter<K> {

    private final List<T> mData = new ArrayList<>();
    private RecyclerView mRecyclerView;

    public T getItemData(int position) {
        return position >= 0 && position < mData.size() ? mData.get(position) : null;
    }

    public void setNewData(List<T> data) {
        mData.clear();
        if (data != null) {
            mData.addAll(data);
        }
        notifyDataSetChanged();
    }

    public void addData(List<T> data) {
        int start = mData.size();
        mData.addAll(data);
        notifyItemRangeInserted(start, data.size());
    }

    public void removeData(int position) {
        mData.remove(position);
        notifyItemRemoved(position);
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        mRecyclerView = recyclerView;
    }

    @Override
    public void onBindViewHolder(@NonNull K holder, int position) {
        ((BaseByViewHolder) holder).onBaseBindView(holder, getItemData(position), position);
        if (mRecyclerView instanceof ByRecyclerView) {
            ByRecyclerView.OnItemClickListener listener = ((ByRecyclerView) mRecyclerView).getOnItemClickListener();
            holder.itemView.setOnClickListener(listener == null ? null
                    : v -> listener.onClick(v, holder.getBindingAdapterPosition()));
        }
    }
}
