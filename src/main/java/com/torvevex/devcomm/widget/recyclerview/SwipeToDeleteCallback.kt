/*
 * Draws the red strip and the icon under a row as it is swiped sideways, then hands the drawing of
 * the row itself back to ItemTouchHelper; dragging is not supported.
 */
package com.torvevex.devcomm.widget.recyclerview

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

/**
 * Swipe a row left or right to delete it; subclasses do the delete in onSwiped. While swiping, a
 * red background with a delete icon shows behind the row.
 */
abstract class SwipeToDeleteCallback(context: Context) :
    ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT) {

    private val deleteIcon = ContextCompat.getDrawable(context, android.R.drawable.ic_menu_delete)
    private val background = ColorDrawable(Color.parseColor("#E53935"))

    /**
     * The drag directions passed to the constructor are 0, so no move is ever accepted.
     */
    override fun onMove(
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder,
        target: RecyclerView.ViewHolder
    ): Boolean = false

    override fun onChildDraw(
        c: Canvas, recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder,
        dX: Float, dY: Float, actionState: Int, isCurrentlyActive: Boolean
    ) {
        val itemView = viewHolder.itemView
        // When the row is at rest (dX is 0), nothing extra is drawn.
        if (dX != 0f) {
            if (dX > 0) {
                // A right swipe uncovers space on the left, so the strip runs from the row's left
                // edge to dX past it: for example, left 0 and dX 120 give a strip from 0 to 120.
                background.setBounds(itemView.left, itemView.top, itemView.left + dX.toInt(), itemView.bottom)
            } else {
                background.setBounds(itemView.right + dX.toInt(), itemView.top, itemView.right, itemView.bottom)
            }
            background.draw(c)
            deleteIcon?.let { icon ->
                val margin = (itemView.height - icon.intrinsicHeight) / 2
                val top = itemView.top + margin
                if (dX > 0) {
                    icon.setBounds(itemView.left + margin, top, itemView.left + margin + icon.intrinsicWidth, top + icon.intrinsicHeight)
                } else {
                    icon.setBounds(itemView.right - margin - icon.intrinsicWidth, top, itemView.right - margin, top + icon.intrinsicHeight)
                }
                icon.draw(c)
            }
        }
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive)
    }
}
