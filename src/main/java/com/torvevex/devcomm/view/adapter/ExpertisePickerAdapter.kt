/*
 * Shows expertise models as rows with a title and a spinner for one of four levels, and keeps a
 * separate list of the models the user has set. refresh replaces the shown rows, setCheckedItems
 * seeds the checked list, and getItems reads it back. Every spinner shares one ArrayAdapter over
 * the levels array, and each selection writes the position into the model's level and recolours
 * the spinner.
 */
package com.torvevex.devcomm.view.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Spinner
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.torvevex.devcomm.R
import com.torvevex.devcomm.data.network.entity.model.ExpertiseModel

class ExpertisePickerAdapter(val context: Context) : RecyclerView.Adapter<ExpertisePickerAdapter.ExpertisePickerViewHolder>() {
	private val checkedItems = ArrayList<ExpertiseModel>()
	private val items = ArrayList<ExpertiseModel>()
	private val finalItemList: List<ExpertiseModel> = ArrayList(items)
	/**
	 * The index in this array is the level stored in a model, so 0 is N/A and 3 is Experienced.
	 */
	private val levels = arrayOf("N/A", "Learning", "Novice", "Experienced")
	private val arrayAdapter = ArrayAdapter(
			context,
			android.R.layout.simple_spinner_item,
			levels)

	/**
	 * Copies into the adapter's own list, so later changes to the argument do not affect it.
	 */
	fun setCheckedItems(items: List<ExpertiseModel>) {
		this.checkedItems.clear()
		this.checkedItems.addAll(items)
	}

	/**
	 * Returns the live list rather than a copy, so any change the caller makes shows up here as
	 * well.
	 */
	fun getItems(): ArrayList<ExpertiseModel> {
		return checkedItems
	}

	override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ExpertisePickerViewHolder {
		val view = LayoutInflater
				.from(context)
				.inflate(R.layout.adapter_expertise, parent, false)
		return ExpertisePickerViewHolder(view)
	}

	override fun getItemCount(): Int {
		return items.size
	}

	override fun onBindViewHolder(holder: ExpertisePickerViewHolder, position: Int) {
		val item = items[position]
		holder.txtTitle.text = item.title
		holder.spinnerExpertiseLevel.tag = holder.adapterPosition
		// level holds the index as a string, and toInt turns it back into a position; text that is
		// not a number throws.
		holder.spinnerExpertiseLevel.setSelection(item.level.toInt())
		// The listener is set after setSelection on every bind, so a recycled holder's spinner
		// reports to the item it now shows rather than an earlier one.
		holder.spinnerExpertiseLevel.onItemSelectedListener = object :
				AdapterView.OnItemSelectedListener {
			override fun onNothingSelected(parent: AdapterView<*>?) {
			}

			override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
				// Any selection, including position 0, marks the item as checked, and contains
				// relies on the model's equals to avoid adding it twice. For example, picking
				// Novice stores "2" and uses the novice background.
				item.level = position.toString()
				if (!checkedItems.contains(item)) {
					checkedItems.add(item)
				}

				when (position) {
					1 -> holder.spinnerExpertiseLevel.setBackgroundResource(R.drawable.bg_spinner_learning)
					2 -> holder.spinnerExpertiseLevel.setBackgroundResource(R.drawable.bg_spinner_novice)
					3 -> holder.spinnerExpertiseLevel.setBackgroundResource(R.drawable.bg_spinner_exp)
					else -> holder.spinnerExpertiseLevel.setBackgroundResource(R.drawable.bg_spinner)
				}
			}
		}
	}

	fun refresh(list: Collection<ExpertiseModel>) {
		this.items.clear()
		this.items.addAll(list)
		this.notifyDataSetChanged()
	}

	inner class ExpertisePickerViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
		val txtTitle: TextView = itemView.findViewById(R.id.tvExpertiseTitle)
		val spinnerExpertiseLevel: Spinner = itemView.findViewById(R.id.spinnerExpertiseLevel)

		init {
			arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
			spinnerExpertiseLevel.adapter = arrayAdapter
		}
	}
}
