/*
 * Binds a list of MinelistEntity rows into RecyclerView items that show a title, an icon,
 * right-hand text, an arrow, and an optional switch and right image. onCreateViewHolder inflates a
 * row and MineViewHolder looks up its views once; onBindViewHolder then fills them for each
 * position. Switch rows read and write a boolean preference, and the vibration key first checks
 * the VIBRATE permission through RxPermissions before storing the new state. A row click sends
 * logged-out users to the login route when the row needs login, otherwise pushes the row's own
 * route, and then tells itemClickListener.
 */
package com.brivotra.module.mine.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.core.content.edit
import com.lib.common.BaseActivity
import com.lib.common.Kue
import com.lib.common.router.FragmentRouter
import com.brivotra.module.mine.model.MinelistEntity
import com.tbruyelle.rxpermissions2.RxPermissions
import com.zm.module.mine.R
import configs.Constants
import configs.getPrefs
import configs.loadImage
import configs.loadImageResource
import io.reactivex.rxkotlin.subscribeBy
import timber.log.Timber

/**
 * The router is used only inside row click handlers, to push routes and optional argument maps.
 */
class MinelistAdapter(val data: List<MinelistEntity>, private val router: FragmentRouter)
    : androidx.recyclerview.widget.RecyclerView.Adapter<MinelistAdapter.MineViewHolder>() {
    /**
     * Optional listener, handed to every holder on bind and called at the end of each row click.
     */
    var itemClickListener: com.lib.common.adapter.OnItemClickListener<MinelistEntity>? = null


    /**
     * Holds only the entity of the most recent bind, since each onBindViewHolder overwrites it, so
     * reading it outside bind gives whichever row was bound last.
     */
    lateinit var itemData: MinelistEntity

    override fun onBindViewHolder(holder: MinelistAdapter.MineViewHolder, position: Int) {
        holder.setOnItemClickListener(itemClickListener)
        itemData = data[position]
        holder.titleText.text = itemData.title
        holder.iconView.setImageResource(itemData.icon)
        holder.rightText.text = itemData.rightText
        holder.arrowImage.visibility = if (itemData.showImgArrow) View.VISIBLE else View.GONE
        holder.switchView.visibility = if (itemData.rightShowSwitch) View.VISIBLE else View.GONE
        if (itemData.rightShowSwitch) {
            // Any title other than the first literal, including unknown titles, maps to
            // vibrate_open.
            val prefKey = when (itemData.title) {
                "声音" -> "ring_open"
                "振动" -> "vibrate_open"
                else -> "vibrate_open"
            }
            // With no stored value the switch shows as on, because the default is true. The row's
            // earlier listener is taken off first, so showing this value writes nothing.
            holder.switchView.setOnCheckedChangeListener(null)
            holder.switchView.isChecked = getPrefs(Kue.kue).getBoolean(prefKey, true)
            // The listener captures this bind's prefKey, so a recycled holder always gets a fresh
            // listener for its new row.
            holder.switchView.setOnCheckedChangeListener { buttonView, isChecked ->
                if (prefKey == "ring_open") {
                    getPrefs(Kue.kue).edit {
                        putBoolean(prefKey, isChecked)
                    }
                } else if (prefKey == "vibrate_open") {
                    // Permission requests are tied to BaseActivity.activity rather than to this
                    // row's context.
                    val rxPermissions = RxPermissions(BaseActivity.activity)
                    val permissions = arrayOf(android.Manifest.permission.VIBRATE)
                    // Only ask for the permissions that are not granted yet
                    val notGranted = permissions.filter { !rxPermissions.isGranted(it) }
                    if (notGranted.isEmpty()) {
                        Timber.tag("Permissions").d("requestPermission onSuccess")
                        getPrefs(Kue.kue).edit {
                            putBoolean(prefKey, isChecked)
                        }
                    } else {
                        // requestEach emits one result per requested permission, and
                        // buffer(permissions.size) gathers them into lists, so with one permission
                        // each list holds a single result.
                        rxPermissions
                            .requestEach(*notGranted.toTypedArray())
                            .buffer(permissions.size)
                            .subscribeBy(
                                onError = {
                                    Timber.tag("Permissions").e("requestPermission onError")
                                },
                                onNext = onNext@{ results ->
                                    for (permission in results) {
                                        // The first denied permission stores false whatever
                                        // isChecked was and ends the loop, so the switch's value
                                        // is stored only when every result is granted.
                                        if (!permission.granted) {
                                            getPrefs(Kue.kue).edit {
                                                putBoolean(prefKey, false)
                                            }
                                            // The rationale flag only separates an ordinary
                                            // refusal from a "never ask again" one in the log;
                                            // both store false.
                                            if (permission.shouldShowRequestPermissionRationale) {
                                                Timber.tag("Permissions").e("requestPermission onFailure")
                                            } else {
                                                Timber.tag("Permissions").e("requestPermission onFailureWithNeverAsk")
                                            }
                                            return@onNext
                                        }
                                    }
                                    getPrefs(Kue.kue).edit {
                                        putBoolean(prefKey, isChecked)
                                    }
                                }
                            )
                    }
                }
            }
        }


        // A non-empty image string takes priority over a resource id, and a resource id is used
        // only when it is above zero.
        if (itemData.rightImg.isNotEmpty()) {
            holder.rightImage.loadImage(itemData.rightImg)
            holder.rightImage.visibility = View.VISIBLE
        } else if (itemData.rightImgResId > 0) {
            holder.rightImage.loadImageResource(itemData.rightImgResId)
            holder.rightImage.visibility = View.VISIBLE
        } else {
            holder.rightImage.visibility = View.GONE
        }
        // The click handler reads data[position] with the position captured at bind time.
        holder.itemView.setOnClickListener { v ->
            if (data[position].needLogin && Constants.isNotLoggedIn()) {
                router.push("/module_mine/index/login")
                return@setOnClickListener
            } else if (data[position].router.isNotEmpty()) {
                // A null map pushes the route without arguments, otherwise the map goes along with
                // it.
                if (data[position].map == null) {
                    router.push(data[position].router)
                } else {
                    router.push(data[position].router, data[position].map!!)
                }
            }
            // Reached after routing and also when the row has no route, so the listener sees every
            // click that passes the login check.
            itemClickListener?.onItemClick(data[position], v, position)
        }
    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MinelistAdapter.MineViewHolder {
        // attachToRoot is false because RecyclerView adds the row to its parent itself.
        val view = LayoutInflater.from(parent.context).inflate(R.layout.itme_mine_list, parent, false)
        return MinelistAdapter.MineViewHolder(view)
    }

    class MineViewHolder(itemView: View) : com.lib.common.adapter.ItemViewHolder<MinelistEntity>(itemView) {
        var titleText: TextView = itemView.findViewById(R.id.text_title)
        var iconView: ImageView = itemView.findViewById(R.id.icon_list)
        var rightImage: ImageView = itemView.findViewById(R.id.img_right)
        var switchView: SwitchCompat = itemView.findViewById(R.id.switch_view)
        var arrowImage: ImageView = itemView.findViewById(R.id.img_arrow)
        var rightText: TextView = itemView.findViewById(R.id.text_right_title)
    }
}
