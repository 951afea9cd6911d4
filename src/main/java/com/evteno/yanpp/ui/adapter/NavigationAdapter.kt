/*
 * RecyclerView adapter for the bottom navigation bar. Items are appended with addItem and laid out
 * in a grid with one column per item. The row at selectedPosition has its icon and title marked
 * selected. A tap asks the OnNavigationListener first and moves the selection only when the
 * listener returns true, so the host can refuse a tab change.
 */
package com.evteno.yanpp.ui.adapter

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.evteno.yanpp.R

/**
 *    desc   : 底部导航栏适配器
 */
class NavigationAdapter(private val context: Context) : RecyclerView.Adapter<NavigationAdapter.ViewHolder>() {

    /**
     * Items are kept in insertion order, and an item's index is the position reported to the
     * listener.
     */
    private val items = ArrayList<MenuItem>()

    /** 当前选中条目位置 */
    private var selectedPosition = 0

    /** 导航栏点击监听 */
    private var listener: OnNavigationListener? = null

    fun addItem(item: MenuItem) {
        items.add(item)
        notifyItemInserted(items.size - 1)
    }

    fun setSelectedPosition(position: Int) {
        selectedPosition = position
        // Every row is rebound, because both the previously selected row and the newly selected
        // row must change their selected state.
        notifyDataSetChanged()
    }

    fun setOnNavigationListener(listener: OnNavigationListener?) {
        this.listener = listener
    }

    override fun getItemCount(): Int = items.size

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        // 每个条目等分导航栏
        recyclerView.layoutManager = GridLayoutManager(context, maxOf(1, items.size))
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(context).inflate(R.layout.home_navigation_item, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = items[position]
        holder.iconView.setImageDrawable(item.drawable)
        holder.titleView.text = item.text
        holder.iconView.isSelected = selectedPosition == position
        holder.titleView.isSelected = selectedPosition == position
        holder.itemView.setOnClickListener {
            // The position is read at click time instead of capturing position, so a row that has
            // moved since it was bound reports where it is now.
            val clicked = holder.bindingAdapterPosition
            // Tapping the item that is already selected does nothing. A null listener counts as a
            // refusal, because null == true is false.
            if (clicked != selectedPosition && listener?.onNavigationItemSelected(clicked) == true) {
                setSelectedPosition(clicked)
            }
        }
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val iconView: ImageView = view.findViewById(R.id.iv_home_navigation_icon)
        val titleView: TextView = view.findViewById(R.id.tv_home_navigation_title)
    }

    /**
     * 条目类
     */
    class MenuItem(val text: String?, val drawable: Drawable?)

    interface OnNavigationListener {

        /**
         * Return true to make position the selected item; return false to keep the current
         * selection.
         */
        fun onNavigationItemSelected(position: Int): Boolean
    }
}
