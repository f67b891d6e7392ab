package com.torvevex.devcomm.data.database.repo

import com.torvevex.devcomm.data.database.entity.Album

interface AlbumRepo {

    /**
     * AlbumRepoImpl clears every album first, so models becomes the whole table.
     */
    fun replaceAll(models: List<Album>)

    fun getAll(): List<Album>

    /**
     * getAlbumMap
     *
     * get all albums and convert into map
     */
    fun getAlbumMap(): Map<Long, Album>

    /**
     * Same window as getAlbumsByDate for the current time.
     */
    fun getTodaysAlbums(): List<Album>

    /**
     * getAlbumsByDate
     *
     * @param date is a timestamp
     * @return list of album
     */
    fun getAlbumsByDate(date: Long): List<Album>


    fun clearAll()

}
