/*
 * getDatabase builds the database lazily with double-checked locking: the volatile INSTANCE is
 * read once without the lock and again inside it, so concurrent first callers build only one
 * database. The application context is passed to the builder, so the shared instance holds no
 * activity.
 */
package com.qualadex.android.assistant

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

/**
 * The Room database that holds the assistant chat history. One instance is shared by the whole
 * process.
 */
@Database(entities = [MessageData::class], version = 1, exportSchema = false)
abstract class AppDatabase : RoomDatabase() {

    abstract fun messageDao(): MessageDao

    companion object {
        @Volatile
        private var INSTANCE: AppDatabase? = null

        fun getDatabase(context: Context): AppDatabase {
            return INSTANCE ?: synchronized(this) {
                INSTANCE ?: Room.databaseBuilder(
                    context.applicationContext,
                    AppDatabase::class.java,
                    "assistant_database"
                ).build().also { INSTANCE = it }
            }
        }
    }
}
