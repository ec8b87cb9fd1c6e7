/*
 * Lists SelfCheckModel entries as item_self_check rows, each with a title, a subtitle and a check
 * button whose label and background follow isChecked. A tap anywhere on the row goes to
 * itemClickListener with a null item, the row view and the bound position, so the listener works
 * out which entry was tapped.
 */
package com.zennora.king.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.lib.common.adapter.OnItemClickListener
import com.zennora.king.R
import com.zennora.king.data.SelfCheckModel

/**
 * The title id comes from com.zennora.king.R, while the other ids and the layout come from
 * com.google.wifi.R.
 */
class SelfCheckAdapter(var items: MutableList<SelfCheckModel> = mutableListOf()) :
    RecyclerView.Adapter<SelfCheckAdapter.ViewHolder>() {

    var itemClickListener: OnItemClickListener<String>? = null

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.itemView.findViewById<TextView>(R.id.tv_title).text = items[position].title
        holder.itemView.findViewById<TextView>(com.google.wifi.R.id.tv_subtitle).text = items[position].subTitle
        val tvCheck = holder.itemView.findViewById<TextView>(com.google.wifi.R.id.tv_btn_check)
        // Only an explicit true counts as checked, so false and null both take the unchecked
        // branch. Both branches set the text and the background, so a recycled row never keeps the
        // previous item's look.
        if (items[position].isChecked == true) {
            tvCheck.text = "已检查"
            tvCheck.setBackgroundResource(com.google.wifi.R.drawable.bg_btn_checked_false)
        } else {
            tvCheck.text = "立马检查"
            tvCheck.setBackgroundResource(com.google.wifi.R.drawable.bg_btn_checked)
        }

        holder.itemView.setOnClickListener {
            // The position passed here is the one captured when this row was bound, not the live
            // adapter position.
            itemClickListener?.onItemClick(
                null,
                holder.itemView,
                position
            )
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val itemView = LayoutInflater.from(parent.context)
            .inflate(com.google.wifi.R.layout.item_self_check, parent, false)
        return ViewHolder(itemView)

    }
}
