package com.torvevex.devcomm.view.adapter

import com.torvevex.devcomm.data.database.entity.TimeCard

/**
 * Represents a section with a header, its total hours and the time cards in it.
 */
internal class ItemSection {
	/**
	 * Starts at zero; nothing here derives it from itemList.
	 */
	internal var totalHours: Float = 0.toFloat()
	internal var header: String = "" // header title
	internal var itemList: MutableList<TimeCard> = ArrayList() // time cards in this section

}
