/*
 * Shows each expertise as a chip whose background color is chosen by its level. Tapping a chip
 * logs an analytics event and opens a web search for the expertise title.
 */
package com.torvevex.devcomm.view.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.torvevex.customtabs.chrome.ChromeIntent
import com.torvevex.devcomm.R
import com.torvevex.devcomm.data.network.entity.model.ExpertiseModel
import com.torvevex.devcomm.firebase.analytics.FirebaseAnalyticsManager
import java.net.URLEncoder

class ExpertiseAdapter(val context: Context, val items: List<ExpertiseModel>) : RecyclerView.Adapter<ExpertiseViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ExpertiseViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.adapter_contact_expertise, parent, false)
        return ExpertiseViewHolder(view)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: ExpertiseViewHolder, position: Int) {
        val mExpertise = items[position]
        holder.chipExpertise.text = mExpertise.title
        // Levels 1, 2 and 3 map to the learning, novice and experienced colors, and any other
        // value falls back to the not-applicable color.
        when (mExpertise.level.toInt()) {
            3 -> {
                holder.chipExpertise.chipBackgroundColor = context.resources.getColorStateList(R.color.spinner_skill_exp)
            }
            1 -> {
                holder.chipExpertise.chipBackgroundColor = context.resources.getColorStateList(R.color.spinner_skill_learning)
            }
            2 -> {
                holder.chipExpertise.chipBackgroundColor = context.resources.getColorStateList(R.color.spinner_skill_novice)
            }
            else -> {
                holder.chipExpertise.chipBackgroundColor = context.resources.getColorStateList(R.color.spinner_skill_na)
            }
        }
        holder.chipExpertise.setOnClickListener {
            // Form encoding turns spaces into "+" and "+" into "%2B", so "C++" becomes "C%2B%2B",
            // which is safe in a query string.
            val keyword: String = URLEncoder.encode(mExpertise.title, "UTF-8")
            // The analytics event records the encoded keyword, not the raw title.
            FirebaseAnalyticsManager(context).logEvent("action_expertise_click", mapOf("expertise" to keyword))
            val searchUrl = "https://www.google.com/search?q=" + keyword
            ChromeIntent.Builder(context).launchUrl(searchUrl)
        }
    }
}
