/*
 * Posts notifications naming teammates who are on leave today. doWork looks up the user's own
 * contact and, if found, runs showLeaveReminder twice, once for full-day and once for half-day
 * leaves, so up to two notifications can appear. Each pass loads today's leave events for the
 * user's department, drops the user's own events and filters by leave type. It then resolves names
 * through the contact repository and builds the sentence with getLeaveString.
 */
package com.torvevex.devcomm.workmanager.workers

import android.content.Context
import android.text.TextUtils
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.torvevex.devcomm.data.database.RepositoryFactory
import com.torvevex.devcomm.data.database.entity.Contact
import com.torvevex.devcomm.data.preferences.ProfileHelper
import com.torvevex.devcomm.tools.NotificationManager

class LeaveReminderWorker(
    val context: Context,
    workerParams : WorkerParameters)
    : Worker(context, workerParams)
{
    override fun doWork(): Result {
        ProfileHelper.getMyContact(context)?.let {
            showLeaveReminder(it, true)
            showLeaveReminder(it, false)
        }

        return Result.success()
    }

    private fun showLeaveReminder(contact: Contact, isFullDay: Boolean) {
        val department = contact.department
        val eventRepo = RepositoryFactory.getDevTracerEventRepository(context)
        val contactRepo = RepositoryFactory.getContactRepository(context)

        var employeeNames = emptyList<String>()
        // The department must be non-null; the !! throws before the try block, so that exception
        // is not caught here and ends doWork.
        var events = eventRepo.getTodayLeavesByDepartment(department!!)

        try {
            events =  events.filter { it.employeeId != contact.id }

            // Leave type is compared case-insensitively; events whose type is null or neither
            // "full" nor "half" appear in neither pass.
            events = if (isFullDay) {
                events.filter {
                    it.leaveType?.lowercase() == "full"
                }
            } else {
                events.filter {
                    it.leaveType?.lowercase() == "half"
                }
            }

            val employeeIds = events.map { it.employeeId }
            val contacts = contactRepo.getContactByIds(employeeIds)
            // Names are sorted alphabetically before the message is built, so the first three
            // shown for large groups are the alphabetically first.
            employeeNames = contacts.map { it.fullName }.sorted()

            if (employeeNames.isNotEmpty()) {
                val msg = getLeaveString(employeeNames, isFullDay)
                val title = "Leave Reminder (Team $department)"

                NotificationManager(context).showLeaveReminderMessage(title, msg)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun getLeaveString(
        employees: List<String>,
        isFullDay: Boolean
    ): String {
        var names = ""
        when (employees.size) {
            1 -> {
                names = employees.first()
            }
            // For two or three names, the last comma becomes " and", e.g. [Ana, Bo, Cy] gives
            // "Ana, Bo and Cy".
            2, 3 -> {
                names = TextUtils.join(", ", employees)

                val idx = names.lastIndexOf(",")
                names = names.replaceRange(idx, idx + 1, " and")
            }
            else -> {
                // Four or more names: the first three are listed and the rest counted, e.g. five
                // names gives "Ana, Bo, Cy and 2 others".
                var employeeTempList = TextUtils.join(
                    ", ",
                    employees.subList(0, 3)
                )
                names = "$employeeTempList and ${employees.size - 3} others"
            }
        }

        val leaveText = if (isFullDay) {
            "on leave today."
        } else {
            "on half day leave today."
        }

        // The verb follows the count, e.g. "Ana is on leave today." versus "Ana and Bo are on half
        // day leave today."
        names = if (employees.size == 1) {
            names + " is $leaveText"
        } else {
            names + " are $leaveText"
        }

        return names
    }
}
