/*
 * Shows the word-of-the-day entries linked to one contact as wrapped chips. newInstance stores the
 * contact id in the arguments. onCreateView reads the id back, finds the contact in the local
 * database and sets up the list's title, empty view and progress view. It then asks the Firestore
 * word controller for that contact's words. The asynchronous result either installs a
 * WordChipAdapter or leaves the list with no adapter, and in both cases the loading state is
 * switched off first.
 */
package com.torvevex.devcomm.view.fragment

import android.os.Bundle
import android.widget.RelativeLayout

import androidx.appcompat.widget.AppCompatTextView

import com.airbnb.lottie.LottieAnimationView
import com.torvevex.devcomm.R
import com.torvevex.devcomm.data.database.DatabaseHelper
import com.torvevex.devcomm.data.firestore.FirestoreFactory
import com.torvevex.devcomm.data.firestore.model.WordModel
import com.torvevex.devcomm.view.adapter.WordChipAdapter
import com.torvevex.devcomm.widget.recyclerview.MaterialRecyclerView
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task

class ProfileWordsFragment : CoreFragment() {

    override fun getLayoutRes(): Int = R.layout.content_profile_expertise

    override fun onCreateView() {
        // Without arguments the whole setup is skipped, so the fragment must be created through
        // newInstance.
        arguments?.let { bundle ->
            val id = bundle.getLong("id")
            // The !! throws if no contact exists for this id. The query below uses contact.id
            // rather than the raw argument.
            val contact = DatabaseHelper.getContact(mActivity, id)!!

            val layoutManager = FlexboxLayoutManager(context)

            rootView.findViewById<AppCompatTextView>(R.id.tvCardTitle)
                .text = getString(R.string.title_word_of_the_day)

            rootView.findViewById<MaterialRecyclerView>(R.id.rvExpertise)
                .layoutManager = layoutManager

            rootView.findViewById<MaterialRecyclerView>(R.id.rvExpertise)
                .setEmptyView(rootView.findViewById<RelativeLayout>(R.id.viewEmpty))

            rootView.findViewById<MaterialRecyclerView>(R.id.rvExpertise)
                .setProgressView(rootView.findViewById<LottieAnimationView>(R.id.progress_rv))

            rootView.findViewById<AppCompatTextView>(R.id.tvEmptyView)
                .text = getString(R.string.message_yet_to_add)

            // Loading stays on until the completion callback below turns it off.
            rootView.findViewById<MaterialRecyclerView>(R.id.rvExpertise).setLoading(true)

            FirestoreFactory.getWordOfTheDayController(mActivity)
                .getWordByUserId(contact.id)
                .addOnCompleteListener(object : OnCompleteListener<List<WordModel>> {
                    override fun onComplete(task: Task<List<WordModel>>) {
                        // The callback can arrive after the fragment has left its activity, and
                        // isAdded keeps rootView and mActivity from being touched in that case.
                        if (isAdded) {
                            rootView.findViewById<MaterialRecyclerView>(R.id.rvExpertise)
                                .setLoading(false)
                            // A failed task is handled like an empty result: both leave the
                            // adapter unset.
                            val words = if (task.isSuccessful) task.result else null
                            if (!words.isNullOrEmpty()) {
                                rootView.findViewById<MaterialRecyclerView>(R.id.rvExpertise)
                                    .adapter = WordChipAdapter(
                                    mActivity,
                                    words
                                )
                            }
                        }
                    }
                })
        }
    }

    companion object {
        fun newInstance(id: Long) = ProfileWordsFragment().apply {
            arguments = Bundle().apply {
                // This key must match the "id" that onCreateView reads. For example,
                // newInstance(42) makes onCreateView look up contact 42.
                putLong("id", id)
            }
        }
    }
}
