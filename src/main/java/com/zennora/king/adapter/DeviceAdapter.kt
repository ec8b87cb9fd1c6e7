/*
 * Shows a list of DeviceModel records as item_device rows in a plain RecyclerView adapter, with a
 * name, purchase date, end date and notes on each row. The adapter never edits items itself. A tap
 * on a row's delete icon goes to itemClickListener, so any removal has to happen there, followed
 * by a notify call for the rows to update.
 */
package com.zennora.king.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.google.wifi.R
import com.lib.common.adapter.OnItemClickListener
import com.zennora.king.data.DeviceModel

class DeviceAdapter(var items: MutableList<DeviceModel> = mutableListOf()) :
    RecyclerView.Adapter<DeviceAdapter.ViewHolder>() {

    var itemClickListener: OnItemClickListener<String>? = null

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.itemView.findViewById<TextView>(R.id.tv_name).text = items[position].name
        // Each date is built from three separate fields, joined with the year, month and day
        // characters.
        holder.itemView.findViewById<TextView>(R.id.tv_purchase_date_value).text = "${items[position].purchaseDateYear}年${items[position].purchaseDateMonth}月${items[position].purchaseDateDay}日"
        holder.itemView.findViewById<TextView>(R.id.tv_end_date_value).text = "${items[position].endYear}年${items[position].endMonth}月${items[position].endDay}日"
        holder.itemView.findViewById<TextView>(R.id.tv_note_value).text = items[position].notes
        // Removal is left to the listener, which gets a null item, the row view and the row's
        // current position.
        holder.itemView.findViewById<ImageView>(R.id.iv_delete).setOnClickListener {
            itemClickListener?.onItemClick(
                null,
                holder.itemView,
                holder.bindingAdapterPosition
            )
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val itemView = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_device, parent, false)
        return ViewHolder(itemView)

    }
}
