/*
 * Room entity for the bookmarks table, one row per book; each field is public and also has a
 * setter that assigns it.
 */
package com.soldavex.booksapp.database.entity;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * A bookmarked volume.
 */
@Entity(tableName = "bookmarks")
public class User {

    @PrimaryKey
    public int bookID;
    public String name;
    public String tag;
    public String url;

    public void setBookID(int bookID) {
        this.bookID = bookID;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
