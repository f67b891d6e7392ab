/*
 * Shows each department from the contact repository as a checkable chip and tracks which ones are
 * picked. Toggling a chip adds or removes its name in mSelectedList, shows a toast, calls the add
 * or remove listener, and then redraws all chips. Binding colors each chip green or grey from that
 * list.
 */
package com.torvevex.devcomm.view.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.Toast

import androidx.recyclerview.widget.RecyclerView

import com.torvevex.devcomm.R
import com.torvevex.devcomm.data.database.RepositoryFactory
import com.torvevex.devcomm.listener.ResultListener
import com.torvevex.devcomm.utils.view.getColorRes

class DepartmentChipAdapter(val context: Context): RecyclerView.Adapter<DepartmentChipViewHolder>() {
    /**
     * Selected department names in the order they were picked. The contains check on toggle keeps
     * duplicates out.
     */
    val mSelectedList = ArrayList<String>()
    var mDepartmentAddListener: ResultListener<String>? = null
    var mDepartmentRemoveListener: ResultListener<String>? = null
    /**
     * Fetched once, synchronously, when the adapter is built; departments added to the repository
     * later are not shown.
     */
    val mDepartmentList: List<String> = RepositoryFactory.getContactRepository(context).getAllDepartments()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DepartmentChipViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.adapter_contact_chips, parent, false)
        return DepartmentChipViewHolder(view)
    }

    override fun getItemCount(): Int {
        return this.mDepartmentList.size
    }

    override fun onBindViewHolder(holder: DepartmentChipViewHolder, position: Int) {
        val department = mDepartmentList[position]
        holder.chipName.tag = department
        holder.chipName.isCloseIconVisible = false
        holder.chipName.isCheckable = true
        holder.chipName.text = department

        // Cleared before isChecked is set, so restoring a recycled chip's state does not fire the
        // old listener and toggle a selection.
        holder.chipName.setOnCheckedChangeListener(null)
        if(!mSelectedList.contains(department)) {
            holder.chipName.isChecked = false
            holder.chipName.setTextColor(context.getColorRes(R.color.grey_900))
            holder.chipName.setChipBackgroundColorResource(R.color.grey_chip_200)
        }
        else {
            holder.chipName.isChecked = true
            holder.chipName.setTextColor(context.getColorRes(R.color.grey_100))
            holder.chipName.setChipBackgroundColorResource(R.color.green_500)
        }

        holder.chipName.setOnCheckedChangeListener(object: CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(p0: CompoundButton?, p1: Boolean) {
                val selectedDepartment = p0?.tag as String
                // Membership in mSelectedList, not the p1 checked flag, decides add or remove, so
                // the list stays the single source of the selection.
                if(mSelectedList.contains(selectedDepartment)) {
                    mSelectedList.remove(selectedDepartment)
                    Toast.makeText(context, "$selectedDepartment department selection removed", Toast.LENGTH_SHORT).show()
                    mDepartmentRemoveListener?.onResult(selectedDepartment)
                }
                else {
                    mSelectedList.add(selectedDepartment)
                    Toast.makeText(context, "$selectedDepartment department selected", Toast.LENGTH_SHORT).show()
                    mDepartmentAddListener?.onResult(selectedDepartment)
                }

                // Rebinds every chip so its color follows the updated selection.
                notifyDataSetChanged()
            }

        })
    }
}
