/*
 * Shows notification models in a RecyclerView, filling each row's title and message and tinting
 * its background by read status. Rows are inflated in onCreateViewHolder and filled in
 * onBindViewHolder, and each holder sends taps on its card to the listener stored by
 * setOnItemClickListener. The listener field is lateinit, so it must be set before any row is
 * tapped or the click throws.
 */
package ro.brirerio.app.adapter.recycler

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import java.util.ArrayList

import ro.brirerio.app.R
import ro.brirerio.app.listener.ItemViewClickListener
import ro.brirerio.app.model.NotificationModel

class NotificationListAdapter(val context: Context, val arrayList: ArrayList<NotificationModel>) :
    RecyclerView.Adapter<NotificationListAdapter.NotificationViewHolder>() {

    lateinit var itemViewClickListener: ItemViewClickListener

    fun setOnItemClickListener(listener: ItemViewClickListener) {
        itemViewClickListener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NotificationViewHolder {
        return NotificationViewHolder(LayoutInflater.from(context).inflate(R.layout.item_notification_layout, parent, false))
    }

    override fun getItemCount(): Int = arrayList.size

    /**
     * Views are looked up by id on every bind rather than cached in the holder. The background is
     * set in both branches so that a recycled row never keeps the color of the item it showed
     * before.
     */
    override fun onBindViewHolder(holder: NotificationViewHolder, position: Int) {
        val notificationTitle = arrayList[position].title
        val notificationMessage = arrayList[position].message
        val notificationReadStatus = arrayList[position].isRead
        holder.itemView.findViewById<TextView>(R.id.notification_title).text = notificationTitle
        holder.itemView.findViewById<TextView>(R.id.notification_message).text = notificationMessage

        // A read item gets colorWhite and an unread one gets grayExtraLight.
        if (notificationReadStatus) {
            holder.itemView.findViewById<RelativeLayout>(R.id.notification_layout).setBackgroundColor(
                ContextCompat.getColor(context, R.color.colorWhite))
        } else {
            holder.itemView.findViewById<RelativeLayout>(R.id.notification_layout).setBackgroundColor(
                ContextCompat.getColor(context, R.color.grayExtraLight))
        }
    }

    inner class NotificationViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {

        init {
            // Only the view with id parent_view receives the click handler, and the holder itself
            // is passed as the handler.
            itemView.findViewById<CardView>(R.id.parent_view).setOnClickListener(this)
        }

        override fun onClick(v: View) {
            // adapterPosition is the item's position at the moment of the click, and it can be
            // RecyclerView.NO_POSITION (-1) while a layout update is pending.
            itemViewClickListener.onItemClick(adapterPosition, v)
        }
    }
}
