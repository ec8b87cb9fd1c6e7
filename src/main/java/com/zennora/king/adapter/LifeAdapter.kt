/*
 * Shows each LifeEntity as an item_life row that holds only an image, and uses img as a drawable
 * resource id.
 */
package com.zennora.king.adapter

import android.widget.ImageView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.google.wifi.R
import com.zennora.king.data.LifeEntity

class LifeAdapter : BaseQuickAdapter<LifeEntity, BaseViewHolder>(R.layout.item_life) {
    override fun convert(helper: BaseViewHolder, item: LifeEntity) {
        helper.getView<ImageView>(R.id.iv_img).setImageResource(item.img)
    }
}
