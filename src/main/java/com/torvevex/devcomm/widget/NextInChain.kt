/*
 * Shows up to three contacts from a remote next-in-chain list, either as round avatar images or as
 * chips, and opens a profile when one is tapped. init inflates the layout, picks images or chips
 * from the first styleable attribute, wires click listeners and calls reset. reset checks a remote
 * config flag, fetches the id list, stores it for getContacts, looks up the first three ids in the
 * local contact repository and hands them to setContacts, which fills slots through setChipAvatar.
 * Each filled view stores its contact id as its tag, and onClick reads that tag to open the
 * profile.
 */
package com.torvevex.devcomm.widget

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.torvevex.devcomm.R
import com.torvevex.devcomm.data.database.RepositoryFactory
import com.torvevex.devcomm.data.database.entity.Contact
import com.torvevex.devcomm.data.database.repo.ContactRepo
import com.torvevex.devcomm.data.firestore.FirestoreFactory
import com.torvevex.devcomm.data.preferences.ProfileHelper
import com.torvevex.devcomm.firebase.config.RemoteConfig
import com.torvevex.devcomm.listener.ResultListener
import com.torvevex.devcomm.utils.view.setVisibility
import com.torvevex.devcomm.view.activity.ProfileActivity
import com.google.android.material.chip.Chip
import com.orhanobut.logger.Logger

class NextInChain @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr), View.OnClickListener {

    var mRootView: View? = null
    /**
     * onClick casts this to Activity, so taps only work when the view was built with an Activity
     * context.
     */
    var mContext: Context = context
    /**
     * Null until the first fetch result arrives; getContacts returns it as is.
     */
    private var currentChainList: List<Long>? = null

    init {
        init(attrs)
    }

    fun init(attrs: AttributeSet?) {
        mRootView = View.inflate(context, R.layout.widget_next_in_chain, null)

        attrs?.also {
            with(context.obtainStyledAttributes(it, R.styleable.NextInChain)) {
                // Index 0 is the showImages flag; with null attrs neither container's visibility
                // is changed here.
                val showImages = getBoolean(0, false)
                recycle()

                if (showImages) {
                    mRootView?.findViewById<LinearLayout>(R.id.llImageContacts)
                        ?.setVisibility(true)
                    mRootView?.findViewById<LinearLayout>(R.id.llChipContacts)?.setVisibility(false)
                } else {
                    mRootView?.findViewById<LinearLayout>(R.id.llImageContacts)
                        ?.setVisibility(false)
                    mRootView?.findViewById<LinearLayout>(R.id.llChipContacts)?.setVisibility(true)
                }
            }
        }

        mRootView?.findViewById<AppCompatImageView>(R.id.imgContact0)?.setOnClickListener(this)
        mRootView?.findViewById<AppCompatImageView>(R.id.imgContact1)?.setOnClickListener(this)
        // All six views share this listener; which profile opens depends only on the tag set in
        // setChipAvatar.
        mRootView?.findViewById<AppCompatImageView>(R.id.imgContact2)?.setOnClickListener(this)

        mRootView?.findViewById<Chip>(R.id.chipNextContact0)?.setOnClickListener(this)
        mRootView?.findViewById<Chip>(R.id.chipNextContact1)?.setOnClickListener(this)
        mRootView?.findViewById<Chip>(R.id.chipNextContact2)?.setOnClickListener(this)

        addView(mRootView)

        // Runs during construction, so a fetch starts as soon as the view is built.
        reset()
    }

    private fun setContacts(contacts: List<Contact?>) {
        // Only sizes 3 and 2 change the views; smaller lists leave every slot as it was. With two
        // contacts they fill slots 1 and 2 and slot 0 is hidden, so the pair appears in the last
        // two positions.
        when (contacts.size) {
            3 -> {
                //Show all three
                mRootView?.findViewById<Chip>(R.id.chipNextContact0)?.setVisibility(true)
                setChipAvatar(
                    contacts[0],
                    mRootView?.findViewById(R.id.imgContact0),
                    mRootView?.findViewById(R.id.chipNextContact0)
                )
                setChipAvatar(
                    contacts[1],
                    mRootView?.findViewById(R.id.imgContact1),
                    mRootView?.findViewById(R.id.chipNextContact1)
                )
                setChipAvatar(
                    contacts[2],
                    mRootView?.findViewById(R.id.imgContact2),
                    mRootView?.findViewById(R.id.chipNextContact2)
                )
            }
            2 -> {
                //Hide the first chip as not required
                mRootView?.findViewById<Chip>(R.id.chipNextContact0)?.setVisibility(false)
                mRootView?.findViewById<AppCompatImageView>(R.id.imgContact0)?.setVisibility(false)
                setChipAvatar(
                    contacts[0],
                    mRootView?.findViewById(R.id.imgContact1),
                    mRootView?.findViewById(R.id.chipNextContact1)
                )
                setChipAvatar(
                    contacts[1],
                    mRootView?.findViewById(R.id.imgContact2),
                    mRootView?.findViewById(R.id.chipNextContact2)
                )
            }
        }
    }

    fun getContacts(): List<Long>? {
        return currentChainList
    }

    private fun setChipAvatar(contact: Contact?, imageView: AppCompatImageView?, chipView: Chip?) {
        // The signed-in user's id is compared with each contact so the user's own slot reads
        // label_you instead of a name.
        val userId: Long = ProfileHelper.getUserId(mContext)

        // A null contact or missing chip leaves the slot untouched, image included, so it keeps
        // what it showed before.
        if (contact != null && chipView != null) {
            chipView.setText(if (contact.id == userId) mContext.getString(R.string.label_you) else contact.fullName)
            chipView.tag = contact.id

            // Both views carry the id as a Long, which is the type onClick checks for.
            imageView?.tag = contact.id

            try {
                mContext.let {
                    // The image is loaded as a bitmap cropped to a circle; once ready, the same
                    // drawable becomes the chip icon and the image view's picture.
                    Glide.with(it)
                        .asBitmap()
                        .apply(RequestOptions.circleCropTransform())
                        .load(contact.image)
                        .into(object : SimpleTarget<Bitmap>() {
                            override fun onResourceReady(
                                resource: Bitmap,
                                transition: Transition<in Bitmap>?
                            ) {
                                val drawable = BitmapDrawable(resources, resource)

                                chipView.chipIcon = drawable
                                imageView?.setImageDrawable(drawable)
                            }
                        })
                }
            } catch (e: IllegalArgumentException) {
                e.printStackTrace()
            }
        }
    }

    override fun onClick(view: View?) {
        // Views without a Long tag, such as slots never filled, do nothing when tapped.
        if (view != null && view.tag is Long) {
            ProfileActivity.startActivity((mContext as Activity), view.tag as Long)
        }
    }

    fun reset() {
        // With the remote flag off, the widget is hidden and no fetch is made.
        if (RemoteConfig(mContext).isNextInChainEnabled) {
            with(FirestoreFactory.getWordOfTheDayController(mContext)) {
                getNextInChain(object : ResultListener<List<Long>> {
                    override fun onResult(result: List<Long>) {
                        Logger.d("Current Next In Chain: $result")

                        // Kept as the full list before any lookup, so getContacts returns every
                        // id, not only the three shown.
                        currentChainList = result.toMutableList()

                        try {
                            if (result.isNotEmpty()) {
                                val contactRepository: ContactRepo =
                                    RepositoryFactory.getContactRepository(mContext)

                                // Reads at most the first three ids.
                                val cachedContactList = result.take(3).map {
                                    contactRepository.getContactById(it)
                                }

                                setContacts(cachedContactList)
                            }

                            // Shown only for a non-empty list; an empty result hides the whole
                            // widget.
                            mRootView?.setVisibility(result.isNotEmpty())
                        } catch (e: IndexOutOfBoundsException) {
                            e.printStackTrace()
                        }
                    }
                })
            }
        } else {
            mRootView?.setVisibility(false)
        }
    }
}
