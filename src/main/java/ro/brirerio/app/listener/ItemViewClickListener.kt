/*
 * Callback for an item tap that passes the position and the tapped view, which may be null.
 */
package ro.brirerio.app.listener

import android.view.View

interface ItemViewClickListener {
    fun onItemClick(position:Int,view: View?)
}
