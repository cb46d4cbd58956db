/*
 * A DrawerLayout subclass that adds no behavior. @JvmOverloads generates the one-, two- and
 * three-argument constructors that layout inflation and code calls need.
 */
package ro.brirerio.app.customview

import android.content.Context
import android.util.AttributeSet

import androidx.drawerlayout.widget.DrawerLayout

class CustomDrawerLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null,
                                                   defStyleAttr: Int = 0) : DrawerLayout(context, attrs, defStyleAttr)
