/*
 * Lists SolarTermsModel entries as item_solar_terms rows, each with a name, date text and an icon
 * drawable. Row taps go to itemClickListener with a null item, the row view and the position from
 * the last bind.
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
import com.zennora.king.data.SolarTermsModel

class SolarTermsAdapter(var items: MutableList<SolarTermsModel> = mutableListOf()) :
    RecyclerView.Adapter<SolarTermsAdapter.ViewHolder>() {

    var itemClickListener: OnItemClickListener<String>? = null

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.itemView.findViewById<TextView>(R.id.tv_name).text = items[position].name
        holder.itemView.findViewById<TextView>(R.id.tv_date).text = items[position].date
        holder.itemView.findViewById<ImageView>(R.id.iv_icon)
            .setImageResource(items[position].icon)

        // A new listener replaces the old one on every bind, so a recycled view reports the
        // position of the item now bound to it.
        holder.itemView.setOnClickListener {
            itemClickListener?.onItemClick(
                null,
                holder.itemView,
                position
            )
        }

    }

    /**
     * Inflates with attachToRoot set to false because RecyclerView attaches the row itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val itemView = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_solar_terms, parent, false)
        return ViewHolder(itemView)

    }
}
