/*
 * Room database with the single bookmarks entity; any change to User needs a higher version and a
 * migration.
 */
package com.soldavex.booksapp.database;

import androidx.room.Database;
import androidx.room.RoomDatabase;

import com.soldavex.booksapp.database.entity.User;

@Database(entities = {User.class}, version = 1, exportSchema = false)
public abstract class DatabaseClass extends RoomDatabase {

    public abstract DaoClass daoClass();
}
