/*
 * Shows a person's rated skills in a wrapping list, fetched from the contact service by the id
 * given to newInstance. onCreateView configures the recycler view, its empty and progress views,
 * and the edit button right away. The network result arrives later through ResponseManager's
 * success listener, which drops zero-level entries and then fills the last-updated label, the
 * legend and the adapter. The edit button appears only on the user's own profile and opens
 * UpdateExpertiseActivity.
 */
package com.torvevex.devcomm.view.fragment

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout

import androidx.appcompat.widget.AppCompatTextView

import com.airbnb.lottie.LottieAnimationView
import com.torvevex.devcomm.R
import com.torvevex.devcomm.data.network.entity.entity.ExpertiseEntity
import com.torvevex.devcomm.data.network.entity.model.ExpertiseModel
import com.torvevex.devcomm.data.preferences.ProfileHelper
import com.torvevex.devcomm.data.retrofit.manager.ResponseManager
import com.torvevex.devcomm.data.retrofit.manager.RetrofitClient
import com.torvevex.devcomm.view.activity.UpdateExpertiseActivity
import com.torvevex.devcomm.view.adapter.ExpertiseAdapter
import com.torvevex.devcomm.widget.recyclerview.MaterialRecyclerView
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.material.button.MaterialButton

import retrofit2.Call

class ProfileExpertiseFragment : CoreFragment() {

    companion object {
        fun newInstance(id: Long): ProfileExpertiseFragment {
            val fragment = ProfileExpertiseFragment()
            val args = Bundle()
            args.putLong("id", id)
            fragment.arguments = args
            return fragment
        }
    }

    override fun getLayoutRes(): Int {
        return R.layout.content_profile_expertise
    }

    override fun onCreateView() {
        if (arguments == null) return
        rootView.findViewById<AppCompatTextView>(R.id.tvCardTitle)
            .apply { text = getString(R.string.label_specialties_expertise) }
        // FlexboxLayoutManager lets the items flow and wrap across rows instead of forming a
        // single column.
        val layoutManager = FlexboxLayoutManager(context)
        rootView.findViewById<MaterialRecyclerView>(R.id.rvExpertise).layoutManager =
            layoutManager
        rootView.findViewById<MaterialRecyclerView>(R.id.rvExpertise)
            .setEmptyView(rootView.findViewById<RelativeLayout>(R.id.viewEmpty))
        rootView.findViewById<MaterialRecyclerView>(R.id.rvExpertise)
            .setProgressView(rootView.findViewById<LottieAnimationView>(R.id.progress_rv))
        rootView.findViewById<MaterialRecyclerView>(R.id.rvExpertise).setLoading(false)
        val id = requireArguments().getLong("id")
        // Only the owner of the profile may edit it; everyone else has the button removed from the
        // layout with GONE.
        if (ProfileHelper.isSelf(mActivity, id)) {
            rootView.findViewById<MaterialButton>(R.id.btnEditExpertise).setVisibility(View.VISIBLE)
            rootView.findViewById<MaterialButton>(R.id.btnEditExpertise)
                .setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        mActivityFactory.startActivity(UpdateExpertiseActivity::class.java)
                    }
                })
        } else {
            rootView.findViewById<MaterialButton>(R.id.btnEditExpertise).setVisibility(View.GONE)
        }

        // Call Service
        val expertiseCall: Call<ExpertiseEntity> =
            RetrofitClient.getContactService().getExpertise(id.toString())
        // The id goes to the service as a string. Only a success result is handled in this
        // listener.
        ResponseManager(mActivity).handleCall(expertiseCall)
            .addOnSuccessListener(object : OnSuccessListener<ExpertiseEntity> {
                override fun onSuccess(t: ExpertiseEntity) {
                    // The response can arrive after the fragment is detached. Returning here
                    // avoids touching rootView and requireContext, which would throw on a detached
                    // fragment.
                    if (!isAdded) return
                    // Entries whose level converts to 0 are discarded, so levels 0, 2 and 3 leave
                    // two items to show.
                    val expertise: List<ExpertiseModel> =
                        t.expertise.filter { it.level.toInt() != 0 }
                    if (expertise.isNotEmpty()) {
                        rootView.findViewById<AppCompatTextView>(R.id.tvLastUpdated).apply {
                            setVisibility(View.VISIBLE)
                            // The date is the updatedOn of the first kept entry, inserted as is
                            // without formatting.
                            text = "Last updated on ${expertise[0].updatedOn}"
                        }
                    } else {
                        rootView.findViewById<AppCompatTextView>(R.id.tvLastUpdated)
                            .apply { setVisibility(View.GONE) }
                    }
                    run {
                        // When nothing remains, no adapter is attached and the legend's visibility
                        // is left as the layout set it.
                        if (expertise.isNotEmpty()) {
                            rootView.findViewById<LinearLayout>(R.id.ll_legends)
                                .setVisibility(View.VISIBLE)
                            rootView.findViewById<MaterialRecyclerView>(R.id.rvExpertise).setAdapter(
                                ExpertiseAdapter(
                                    requireContext(),
                                    expertise
                                )
                            )
                        }
                    }
                }
            })
    }
}
