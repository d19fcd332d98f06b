/*
 * Plain public-field holder for one home-list row, built from five strings; the adapter shows
 * book_name, and whoever handles the tap passes the other fields on.
 */
package com.soldavex.booksapp.models;

/**
 * One row of the home list. book_url is the download path of the book's PDF, url the chapter's web
 * (preview) address.
 */
public class BookModel {

    public String book_id;
    public String book_name;
    public String tag;
    public String book_url;
    public String url;

    public BookModel(String book_id, String book_name, String tag, String book_url, String url) {
        this.book_id = book_id;
        this.book_name = book_name;
        this.tag = tag;
        this.book_url = book_url;
        this.url = url;
    }
}
