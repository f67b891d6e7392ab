/*
 * Binds a fixed list of word models to rows showing the capitalized word, its date, its meaning
 * and a clap count. Tapping a row opens word details, passing the model in a bundle. The adapter
 * has no way to replace its list.
 */
package com.torvevex.devcomm.view.adapter

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.torvevex.devcomm.R
import com.torvevex.devcomm.data.firestore.model.WordModel
import com.torvevex.devcomm.utils.view.ActivityFactory
import com.torvevex.devcomm.utils.view.setVisibility
import com.torvevex.devcomm.view.activity.WordDetailsActivity
import com.torvevex.devcomm.workmanager.AppWorkManager
import com.wajahatkarim3.clapfab.NumberUtil

class WordAdapter(val context: Context, val wordList: List<WordModel>) : RecyclerView.Adapter<WordViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): WordViewHolder {
        val view: View = LayoutInflater.from(context).inflate(R.layout.adapter_word, parent, false)
        return WordViewHolder(view)
    }

    override fun getItemCount(): Int = wordList.size

    override fun onBindViewHolder(holder: WordViewHolder, position: Int) {
        val wordModel = wordList[position]
        // `capitalize` upper-cases only the first character and leaves the rest unchanged.
        holder.tvWord.text = wordModel.word.capitalize()
        holder.tvWordDate.text = wordModel.mdate
        holder.tvWordMeaning.text = wordModel.meaning
        holder.tvClaps.text = NumberUtil.format(wordModel.claps)
        // The clap count row is hidden when the count is zero.
        holder.lytClapCount.setVisibility(wordModel.claps != 0)
        holder.itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // The context must be an Activity, or this cast throws when a row is tapped.
                ActivityFactory(context as Activity).startActivity(
                        WordDetailsActivity::class.java,
                        Bundle().apply {
                            // The details screen reads the model as a Serializable under this
                            // shared key.
                            putSerializable(AppWorkManager.BUNDLE_FOR_WORD_MODEL, wordModel)
                        })
            }
        })
    }

}
