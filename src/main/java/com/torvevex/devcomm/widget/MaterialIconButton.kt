/*
 * Wraps an inflated icon-and-title layout in a LinearLayout and applies icon, tint and title from
 * XML attributes, with setters to change them later. Every setter looks its child views up in
 * mRootView, which init fills during construction.
 */
package com.torvevex.devcomm.widget

import android.content.Context
import android.graphics.PorterDuff
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.torvevex.devcomm.R
import com.torvevex.devcomm.utils.view.getColorRes

class MaterialIconButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    var mRootView: View? = null

    init {
        init(attrs)
    }

    fun init(attrs: AttributeSet?) {
        // Inflated without a parent and attached only at the end of init, so the styled values are
        // applied before the view joins this layout.
        mRootView = View.inflate(context, R.layout.widget_material_icon_button, null)

        // When attrs is null none of the setters run, leaving the layout's own defaults.
        attrs?.also {
            with(context.obtainStyledAttributes(it, R.styleable.MaterialIconButton)) {
                // Styleable indices: 0 = icon, 1 = icon tint, 2 = title
                val title = getString(2)
                val icon = getResourceId(0, 0)
                // Tint is a color resource id, not a color value, and falls back to colorPrimary
                // when the attribute is absent.
                val tint =
                    getResourceId(1, R.color.colorPrimary)

                // Recycled right after reading, so the setters below use only the values held in
                // locals.
                recycle()

                title?.also { titleString ->
                    setTitle(titleString)
                }

                setIcon(icon)
                setTint(tint)
            }
        }

        addView(mRootView)
    }

    /**
     * The same color resource colors the title text and the icon; SRC_ATOP keeps the icon's shape
     * while replacing its colors.
     */
    fun setTint(color: Int) {
        val txtAction = mRootView!!.findViewById<AppCompatTextView>(R.id.txtAction)
        txtAction.setTextColor(getColorRes(context, color))

        val imgAction = mRootView!!.findViewById<AppCompatImageView>(R.id.imgAction)
        imgAction.setColorFilter(getColorRes(context, color), PorterDuff.Mode.SRC_ATOP)
    }

    /**
     * Takes a string resource id; the String overload below sets literal text.
     */
    fun setTitle(titleRes: Int) {
        val txtAction = mRootView!!.findViewById<AppCompatTextView>(R.id.txtAction)
        txtAction.setText(titleRes)
    }

    fun setTitle(title: String) {
        val txtAction = mRootView!!.findViewById<AppCompatTextView>(R.id.txtAction)
        txtAction.text = title
    }

    fun setIcon(icon: Int) {
        val imgAction = mRootView!!.findViewById<AppCompatImageView>(R.id.imgAction)
        imgAction.setImageResource(icon)
    }
}
