package com.torvevex.devcomm.data.database.repoimpl

import android.content.Context
import com.torvevex.devcomm.data.database.AppDatabase
import com.torvevex.devcomm.data.database.entity.TimeCard
import com.torvevex.devcomm.data.database.repo.TimeCardRepo

/**
 * Passes TimeCard reads and writes straight to timeCardDao from AppDatabase; the bulk replace
 * clears the table first, and the hours total for a date comes from the DAO.
 */
class TimeCardRepoImpl(context: Context) : TimeCardRepo {

    val timeCardDao = AppDatabase.getInstance(context)!!.timeCardDao()

    override fun insert(model: TimeCard) {
        timeCardDao.insert(model)
    }

    override fun getTimeCardById(id: Long): TimeCard? {
        return timeCardDao.getTimeCardById(id)
    }

    override fun getTimeCards(): List<TimeCard> {
        return timeCardDao.getTimeCards()
    }

    override fun replaceAllTimeCards(models: List<TimeCard>) {
        // The clear runs first, so an empty models list leaves no time cards.
        timeCardDao.clearAll()
        timeCardDao.insertAll(models)
    }

    override fun getTotalHours(mDate: String): Float {
        // mDate goes to the DAO unchanged, with no wildcard added.
        return timeCardDao.getTotalHours(mDate)
    }
}
