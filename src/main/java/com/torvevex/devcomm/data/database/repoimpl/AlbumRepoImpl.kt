package com.torvevex.devcomm.data.database.repoimpl

import android.content.Context
import com.torvevex.devcomm.data.database.AppDatabase
import com.torvevex.devcomm.data.database.dao.AlbumDao
import com.torvevex.devcomm.data.database.entity.Album
import com.torvevex.devcomm.data.database.repo.AlbumRepo
import com.torvevex.devcomm.utils.calendar.CalendarUtils
import java.util.Calendar

class AlbumRepoImpl(context: Context) : AlbumRepo {

    /**
     * Throws at construction if AppDatabase.getInstance returns null.
     */
    private val albumDao: AlbumDao = AppDatabase.getInstance(context)!!.albumDao()

    override fun replaceAll(models: List<Album>) {
        // Cleared first, so an empty models list leaves no albums.
        clearAll()
        albumDao.insertAll(models)
    }

    override fun getAll(): List<Album> {
        return albumDao.getAll()
    }

    /**
     * getAlbumMap
     *
     * get all albums and convert into map
     */
    override fun getAlbumMap(): Map<Long, Album> {
        val map = mutableMapOf<Long, Album>()
        getAll().forEach {
            // A repeated id keeps the last album with that id.
            map[it.id] = it
        }
        return map
    }

    override fun getTodaysAlbums(): List<Album> {
        return getAlbumsByDate(System.currentTimeMillis())
    }

    /**
     * getAlbumsByDate
     *
     * @param date is a timestamp
     * @return list of album
     */
    override fun getAlbumsByDate(date: Long): List<Album> {
        val docList = mutableListOf<Album>()

        val startCal = CalendarUtils.getDayCalendar(date)
        val endCal = CalendarUtils.getDayCalendar(date)
        endCal.add(Calendar.DAY_OF_MONTH, 1)
        // endCal is one day minus one second after startCal, so the window is inclusive on both
        // ends.
        endCal.add(Calendar.SECOND, -1)

        getAll().forEach { it ->

            val startDate = CalendarUtils.parse(it.startTime, CalendarUtils.yyyyMMddHHmmssFormat)
            val endDate = CalendarUtils.parse(it.endTime, CalendarUtils.yyyyMMddHHmmssFormat)

            val startEventCal = Calendar.getInstance()
            startEventCal.time = startDate
            // Start and end are moved into the queried year (or next to it for an album that runs
            // over the year end), so an album matches the same calendar days every year.
            startEventCal.set(Calendar.YEAR, startCal.get(Calendar.YEAR))

            val endEventCal = Calendar.getInstance()
            endEventCal.time = endDate
            endEventCal.set(Calendar.YEAR, startCal.get(Calendar.YEAR))
            // An album that runs over the year end keeps its end after its start.
            if (endEventCal.before(startEventCal)) {
                if (endEventCal.before(startCal)) {
                    endEventCal.add(Calendar.YEAR, 1)
                } else {
                    startEventCal.add(Calendar.YEAR, -1)
                }
            }

            val compareStartDate = startEventCal.compareTo(endCal)
            val compareEndDate = endEventCal.compareTo(startCal)
            // Overlap test: the album starts no later than the window end and ends no earlier than
            // the window start.
            if (compareStartDate <= 0 && compareEndDate >= 0) {
                docList.add(it)
            }
        }
        return docList
    }

    override fun clearAll() {
        albumDao.clearAll()
    }
}
