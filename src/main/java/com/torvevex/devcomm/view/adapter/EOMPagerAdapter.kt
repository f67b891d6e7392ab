/*
 * Shows each employee-of-the-month entry as one pager page, with a designation looked up from the
 * locally stored contacts. Each page's root view doubles as the pager's key object, so
 * instantiateItem, isViewFromObject and destroyItem all work on that same view. A tap on a page
 * opens the nominee's profile with a shared-element transition.
 */
package com.torvevex.devcomm.view.adapter

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.app.ActivityOptionsCompat
import androidx.core.util.Pair
import androidx.viewpager.widget.PagerAdapter
import com.torvevex.devcomm.R
import com.torvevex.devcomm.data.database.RepositoryFactory
import com.torvevex.devcomm.data.database.entity.Contact
import com.torvevex.devcomm.data.network.entity.model.EmplOfMonth
import com.torvevex.devcomm.tools.setImageResource
import com.torvevex.devcomm.view.activity.ProfileActivity

class EOMPagerAdapter(private val context: Context, private val contacts: List<EmplOfMonth>) : PagerAdapter() {

    /**
     * Loaded once when the adapter is built; later lookups are keyed by the nominee id, and
     * changes to the contact store are not seen by this adapter afterwards.
     */
    val mContactsMap: Map<Long?, Contact?> = RepositoryFactory.getContactRepository(context).getContactsMap()

    override fun isViewFromObject(view: View, obj: Any): Boolean {
        // This holds because instantiateItem returns the inflated page view itself as the page
        // key.
        return view == obj
    }

    override fun getCount(): Int {
        return contacts.size
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        // The attach flag is false because the page is added to the container explicitly below.
        val eomLayout = LayoutInflater.from(context).inflate(R.layout.adapter_eom_user, container, false)
        eomLayout.also {
            val emplOfMonth = contacts[position]
            val eomName = it.findViewById<AppCompatTextView>(R.id.tvEomName)
            eomName.text = emplOfMonth.nomineeName
            val eomDesignation = it.findViewById<AppCompatTextView>(R.id.tvEomDesignation)
            val eomContact = mContactsMap[emplOfMonth.nominee]
            // If no stored contact matches the nominee id, the designation text is set to null and
            // shows empty.
            eomDesignation.text = eomContact?.designation
            val eomImage = it.findViewById<AppCompatImageView>(R.id.imgEomProfile)
            eomImage.setImageResource(emplOfMonth.nomineeImage, true)
            val lytEOMItem = it.findViewById<LinearLayout>(R.id.lytEOMItem)
            // The entry is kept on the item layout's tag so other code can read it back from the
            // view.
            lytEOMItem.tag = emplOfMonth
            it.findViewById<LinearLayout>(R.id.lytEOMItem).setOnClickListener {
                val sharedElement = Pair.create<View, String>(eomLayout.findViewById(R.id.imgEomProfile), "detail:header:image")
                // The cast requires the adapter's context to be an Activity, since scene
                // transitions need one.
                val options = ActivityOptionsCompat.makeSceneTransitionAnimation(context as Activity, sharedElement)
                ProfileActivity.startActivity(context, emplOfMonth.nominee, false, options)
            }
        }
        container.addView(eomLayout)
        return eomLayout
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        // The key object is the page view returned by instantiateItem, so the cast matches.
        container.removeView(obj as View)
    }
}
