package com.torvevex.devcomm.testing

import android.app.Activity
import android.content.Intent
import androidx.recyclerview.widget.RecyclerView
import com.torvevex.devcomm.R
import com.torvevex.devcomm.tools.ShortcutManager
import com.torvevex.devcomm.view.activity.MainActivity
import com.torvevex.devcomm.view.activity.MeetingActivity
import com.torvevex.devcomm.view.fragment.MeetingAgendaFragment

/** The user's way to the meetings, where several tests begin: the launcher's meetings shortcut. */
fun openMeetings(): MeetingActivity = AppRunner.launch(MainActivity::class.java,
    Intent(AppRunner.context, MainActivity::class.java).setAction(ShortcutManager.ACTION_SHOW_MEETINGS)) as MeetingActivity

/** The agenda tab of the meetings screen. */
val MeetingActivity.agenda: MeetingAgendaFragment
    get() = supportFragmentManager.fragments.first { it is MeetingAgendaFragment } as MeetingAgendaFragment

/** Taps the agenda row that shows [agenda]; returns the screen it opens. */
fun MeetingActivity.tapAgenda(agenda: String): Activity {
    val list = this.agenda.requireView().findViewById<RecyclerView>(R.id.rv_basic)
    (0 until list.adapter!!.itemCount).map { list.findViewHolderForAdapterPosition(it)!!.itemView }
        .first { agenda in AppRunner.visibleTexts(it) }.performClick()
    return AppRunner.follow(this)
}
