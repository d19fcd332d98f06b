/*
 * Room data access for the bookmarks table: add a bookmark, delete or test one by book id, and
 * list them all.
 */
package com.soldavex.booksapp.database;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;

import com.soldavex.booksapp.database.entity.User;

import java.util.List;

@Dao
public interface DaoClass {

    /**
     * Room's default conflict strategy aborts, so adding a bookID that is already stored throws.
     */
    @Insert
    void addUser(User user);

    @Query("DELETE FROM bookmarks WHERE bookID = :bookId")
    void deleteById(int bookId);

    @Query("SELECT * FROM bookmarks")
    List<User> getUsers();

    /** Whether a bookmark with this book id exists. */
    @Query("SELECT EXISTS(SELECT 1 FROM bookmarks WHERE bookID = :bookId)")
    boolean getUserById(int bookId);
}
