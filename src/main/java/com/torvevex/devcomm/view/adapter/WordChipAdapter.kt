/*
 * Shows each word model as a tappable chip. A tap first logs an analytics event carrying the
 * chip's text. It then opens the word details screen with the whole model in a bundle. The list is
 * fixed at construction.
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
import com.torvevex.devcomm.firebase.analytics.FirebaseAnalyticsManager
import com.torvevex.devcomm.utils.view.ActivityFactory
import com.torvevex.devcomm.view.activity.WordDetailsActivity
import com.torvevex.devcomm.workmanager.AppWorkManager

class WordChipAdapter(private val context: Context, private val wordList: List<WordModel>) : RecyclerView.Adapter<WordChipViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): WordChipViewHolder {
        val view: View = LayoutInflater.from(context).inflate(R.layout.adapter_word_chips, parent, false)
        return WordChipViewHolder(view)
    }

    override fun getItemCount(): Int = wordList.size

    override fun onBindViewHolder(holder: WordChipViewHolder, position: Int) {
        val wordModel = wordList[position]
        holder.chipWord.text = wordModel.word
        holder.chipWord.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {

                val params = Bundle()
                // The chip text was set to the model's word when the row was bound, so the logged
                // value is that word.
                params.putString("word", holder.chipWord.text.toString())
                FirebaseAnalyticsManager(context).logEvent(
                        "action_word_chip_click", params
                )

                // Starting the screen needs an Activity context; any other context makes this cast
                // throw.
                ActivityFactory(context as Activity).startActivity(
                        WordDetailsActivity::class.java,
                        Bundle().apply {
                            putSerializable(AppWorkManager.BUNDLE_FOR_WORD_MODEL, wordModel)
                        })
            }
        })
    }
}
