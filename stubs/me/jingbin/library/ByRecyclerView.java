// Stand-in for ByRecyclerView (com.github.youlookwhat:ByRecyclerView, not served here): a RecyclerView with
// item clicks, pull-down refresh (a drag down at the top) and load-more when the end is reached.
package me.jingbin.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class ByRecyclerView extends RecyclerView {

    public interface OnItemClickListener {
        void onClick(View v, int position);
    }

    public interface OnRefreshListener {
        void onRefresh();
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    private OnItemClickListener mItemClickListener;
    private OnRefreshListener mRefreshListener;
    private OnLoadMoreListener mLoadMoreListener;
    private long mLoadMoreDelay;
    private boolean mRefreshing;
    private boolean mLoadingMore;
    private boolean mLoadMoreEnd;
    private float mDownY = -1;

    public ByRecyclerView(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mItemClickListener = listener;
    }

    public OnItemClickListener getOnItemClickListener() {
        return mItemClickListener;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mRefreshListener = listener;
    }

    public void setRefreshing(boolean refreshing) {
        mRefreshing = refreshing;
    }

    public boolean isRefreshing() {
        return mRefreshing;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener, long delayMillis) {
        mLoadMoreListener = listener;
        mLoadMoreDelay = delayMillis;
    }

    public void loadMoreComplete() {
        mLoadingMore = false;
        mLoadMoreEnd = false;
    }

    public void loadMoreEnd() {
        mLoadingMore = false;
        mLoadMoreEnd = true;
    }

    public void loadMoreFail() {
        mLoadingMore = false;
    }

    public boolean isLoadMoreEnd() {
        return mLoadMoreEnd;
    }

    /**
     * Unlike ByRecyclerView, this stub draws no refresh header that follows the finger. A pull
     * starts only when the list is already at the top. If it ends more than 80 dp lower (240 px at
     * density 3) while not refreshing, onRefresh is called once.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent e) {
        if (e.getAction() == MotionEvent.ACTION_DOWN) {
            mDownY = canScrollVertically(-1) ? -1 : e.getY();
        } else if (e.getAction() == MotionEvent.ACTION_UP && mDownY >= 0) {
            boolean pulled = e.getY() - mDownY > getResources().getDisplayMetrics().density * 80;
            mDownY = -1;
            if (pulled && mRefreshListener != null && !mRefreshing) {
                mRefreshing = true;
                mRefreshListener.onRefresh();
            }
        }
        return super.dispatchTouchEvent(e);
    }

    /**
     * Unlike ByRecyclerView, this stub adds no load-more footer view while loading or at the end.
     */
    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        if (mLoadMoreListener != null && !mLoadingMore && !mLoadMoreEnd && getAdapter() != null
                && getAdapter().getItemCount() > 0 && !canScrollVertically(1)) {
            mLoadingMore = true;
            postDelayed(mLoadMoreListener::onLoadMore, mLoadMoreDelay);
        }
    }
}
