package com.torvevex.devcomm.data.database.repo

import com.torvevex.devcomm.data.database.entity.TimeCard

interface TimeCardRepo {

    /**
     * insert
     *
     * @param model - [TimeCard]
     */
    fun insert(model: TimeCard)

    /**
     * Replaces every stored time card; getTotalHours takes its date as a String and returns
     * fractional hours as a Float.
     */
    fun replaceAllTimeCards(models: List<TimeCard>)

    /**
     * getTimeCards
     *
     * @return list of all [TimeCard]
     */
    fun getTimeCards(): List<TimeCard>?

    /**
     * getTimeCardById
     *
     * @param id - primary key of [TimeCard]
     * @return [TimeCard]
     */
    fun getTimeCardById(id: Long): TimeCard?

    fun getTotalHours(mDate: String): Float

}
