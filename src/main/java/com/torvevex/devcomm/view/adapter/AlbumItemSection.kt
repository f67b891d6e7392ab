/*
 * Holds one year section: its header text and its albums.
 */
package com.torvevex.devcomm.view.adapter

import com.torvevex.devcomm.data.database.entity.Album

class AlbumItemSection {
    internal var header = ""
    internal var itemList : List<Album> = mutableListOf()
}
