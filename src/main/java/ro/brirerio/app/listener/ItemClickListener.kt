/*
 * Callback contract for reacting to a tap on a list item by its position.
 */
package ro.brirerio.app.listener

interface ItemClickListener {
    fun onItemClick(position:Int)
}
