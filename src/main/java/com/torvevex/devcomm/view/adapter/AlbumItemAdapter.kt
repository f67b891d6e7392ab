/*
 * Shows one section's albums as cards with a title and cover image. Tapping a card opens
 * AlbumDetailActivity with the album and its cover as extras, and animates the cover as a shared
 * element. Each bind stores the position in the row's view tag. The click listener is set once per
 * holder and reads that tag to find the album, so it still picks the right album after the holder
 * is recycled.
 */
package com.torvevex.devcomm.view.adapter

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.app.ActivityOptionsCompat
import androidx.core.util.Pair
import androidx.recyclerview.widget.RecyclerView
import com.torvevex.devcomm.R
import com.torvevex.devcomm.data.database.entity.Album
import com.torvevex.devcomm.tools.setImageResource
import com.torvevex.devcomm.view.activity.AlbumDetailActivity
import org.zakariya.stickyheaders.SectioningAdapter

class AlbumItemAdapter(val context: Context, val items: List<Album>) :
    RecyclerView.Adapter<AlbumItemAdapter.AlbumItemViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AlbumItemViewHolder {
        return AlbumItemViewHolder(
            LayoutInflater.from(context).inflate(R.layout.adapter_album,
                parent, false))
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: AlbumItemViewHolder, position: Int) {
        val item = items.get(position)
        // The click listener reads this tag, so it must be refreshed on every bind or a recycled
        // row would open the album it showed before.
        holder.rootView.tag = position
        holder.tvAlbumName.text = item.title
        holder.imgAlbum.setImageResource(item.albumCover)
    }

    /**
     * Inner, so the listener can reach the adapter's items and context.
     */
    inner class AlbumItemViewHolder(itemView: View): SectioningAdapter.ItemViewHolder(itemView) {

        val rootView = itemView
        val tvAlbumName = itemView.findViewById<AppCompatTextView>(R.id.tvAlbumName)
        val imgAlbum = itemView.findViewById<AppCompatImageView>(R.id.imgAlbum)

        init {
            itemView.setOnClickListener {
                val position = it.tag as Int
                val item = items.get(position)
                val bundle = Bundle()
                bundle.putSerializable(AlbumDetailActivity.EXTRA_ALBUM_MODEL, item)
                bundle.putSerializable(AlbumDetailActivity.EXTRA_ALBUM_IMAGE,
                    item.albumCover)
                // context is cast to Activity below, so this adapter must be built with an
                // Activity context or a click throws ClassCastException.
                val intent = Intent(context, AlbumDetailActivity::class.java)
                intent.putExtras(bundle)
                // Shared element transition of the cover image into the detail screen
                val options = ActivityOptionsCompat.makeSceneTransitionAnimation(context as Activity,
                    Pair.create(imgAlbum, "album:header:image"))
                context.startActivity(intent, options.toBundle())
            }
        }
    }
}
