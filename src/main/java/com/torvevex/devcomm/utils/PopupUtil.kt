/*
 * Shows a popup menu of years from 2019 to the current one and passes the tapped year's text to
 * the listener.
 */
package com.torvevex.devcomm.utils

import android.view.View
import android.widget.PopupMenu
import java.util.Calendar

object PopupUtil {

    fun showYearPopup(view: View, listener: (year: String)->Unit) {
        val popupMenu = PopupMenu(view.context, view)
        val year = Calendar.getInstance().get(Calendar.YEAR)
        var list = mutableListOf<String>()
        for (i in 2019..year) {
            list.add(i.toString())
        }
        // Reversed so that the current year is listed first.
        list = list.reversed().toMutableList()
        for (y in list)
            popupMenu.menu.add(y)

        popupMenu.setOnMenuItemClickListener { item ->
            listener(item.title.toString())
            true
        }
        popupMenu.show()
    }
}
