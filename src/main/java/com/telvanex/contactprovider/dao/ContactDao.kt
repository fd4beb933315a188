/*
 * Room data access for the contact table, with typed reads and writes of ContactInfo and Cursor
 * queries for callers that read raw rows.
 */
package com.telvanex.contactprovider.dao

import android.database.Cursor
import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update

@Dao
interface ContactDao {

    @Insert
    fun insert(contactInfo: ContactInfo): Long

    @Update
    fun update(contactInfo: ContactInfo): Int

    @Delete
    fun delete(info: ContactInfo): Int

    /**
     * Returns null when no row has that _id.
     */
    @Query("SELECT * FROM contact where _id = :id")
    fun queryById(id:Long): ContactInfo?

    @Query("SELECT * FROM contact where _id = :id")
    fun queryByIdForApp(id:Long): Cursor

    @Query("SELECT * FROM contact")
    fun query(): Cursor
}
