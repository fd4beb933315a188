/*
 * Exposes a Room contact database to other apps as a content provider under one authority.
 * onCreate builds the database, and each query, insert, delete or update first checks that it
 * exists. Each call then routes the Uri through a matcher to the contact-table path, a single-row
 * path ending in a numeric id, or a batch path. Incoming ContentValues become ContactInfo objects
 * by serializing them with Gson and parsing the result back. Writes that match a route call
 * notifyChange on the resolver, and query cursors are registered on the requested Uri.
 */
package com.telvanex.contactprovider.provider

import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.content.UriMatcher
import android.database.Cursor
import android.net.Uri
import androidx.room.Room
import com.google.gson.Gson
import com.telvanex.contactprovider.dao.BaseEntity
import com.telvanex.contactprovider.dao.ContactDatabase
import com.telvanex.contactprovider.dao.ContactInfo

class WatchContactProvider : ContentProvider() {
    companion object {
        private const val AUTHORITIES = "com.telvanex.WatchContactProvider"
        private const val CONTENT_URI = "content://$AUTHORITIES"

        // sUriMatcher
        const val CONTACT_DIR = 0x00
        const val CONTACT_ITEM = 0x01
        const val CONTACT_MULTI = 0x02
        const val TABLE_NAME_CONTACT = "contact"
        const val TABLE_NAME_CONTACT_MULTI = "contact_multi"

        val CONTACT_TABLE_URI = Uri.parse("$CONTENT_URI/$TABLE_NAME_CONTACT")
    }

    private var db: ContactDatabase? = null

    /**
     * The "#" wildcard matches one numeric segment, so "contact/5" gives CONTACT_ITEM while
     * "contact" gives CONTACT_DIR. An unmatched Uri yields NO_MATCH, which every method here
     * treats as a no-op returning null or 0.
     */
    private val sUriMatcher by lazy {
        UriMatcher(UriMatcher.NO_MATCH).apply {
            addURI(AUTHORITIES, TABLE_NAME_CONTACT, CONTACT_DIR)
            addURI(AUTHORITIES, "$TABLE_NAME_CONTACT/#", CONTACT_ITEM)
            addURI(AUTHORITIES, TABLE_NAME_CONTACT_MULTI, CONTACT_MULTI)
        }
    }

    /**
     * Returns false when no Context is attached, which leaves db null so every later call returns
     * null or 0. The table name constant doubles as the database name.
     */
    override fun onCreate(): Boolean {
        context?.let {
            db = Room.databaseBuilder(
                it,
                ContactDatabase::class.java, TABLE_NAME_CONTACT
            ).build()
        } ?: return false
        return true
    }

    override fun query(
        uri: Uri,
        projection: Array<out String>?,
        selection: String?,
        selectionArgs: Array<out String>?,
        sortOrder: String?
    ): Cursor? {
        // Stays null when the database is missing or the Uri matches no readable route, including
        // the batch path.
        var result: Cursor? = null
        db?.let {
            val contactDao = it.contactDao()
            result = when (sUriMatcher.match(uri)) {
                CONTACT_DIR -> {
                    contactDao.query()
                }
                CONTACT_ITEM -> {
                    // parseId reads the last path segment, so "contact/42" queries id 42.
                    val id = ContentUris.parseId(uri)
                    contactDao.queryByIdForApp(id)
                }
                else -> {
                    null
                }
            }
            // Registering the cursor on the request Uri lets the notifyChange calls made by the
            // write methods mark its content as changed.
            result?.let { cursor ->
                cursor.setNotificationUri(context!!.contentResolver, uri)
            }
        }
        return result
    }

    override fun getType(uri: Uri): String? {
        return null
    }

    override fun insert(uri: Uri, contentValues: ContentValues?): Uri? {
        var insertUri: Uri? = null
        var insertId = -1L
        db?.let {
            val contactDao = it.contactDao()
            // The ContentValues are serialized by Gson and re-read as BaseEntity. Only its mValues
            // part is then parsed as ContactInfo, so the caller's keys must line up with the
            // fields Gson maps on ContactInfo.
            val valuesToJson = Gson().toJson(contentValues)
            val values = Gson().fromJson(valuesToJson, BaseEntity::class.java).mValues
            // Only the table Uri accepts inserts; any other route returns null before anything is
            // written or notified.
            when (sUriMatcher.match(uri)) {
                CONTACT_DIR -> {
                    val contactInfo = Gson().fromJson(values, ContactInfo::class.java)
                    insertId = contactDao.insert(contactInfo)
                }
                else -> return null
            }
            // The DAO's returned id is appended to the request Uri, e.g. "contact" plus 7 gives
            // "contact/7", which is both returned and notified.
            val appendedUri = ContentUris.withAppendedId(uri, insertId)
            insertUri = appendedUri
            context!!.contentResolver.notifyChange(appendedUri, null)
        }
        return insertUri
    }

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int {
        var delCount = 0
        db?.let {
            when (sUriMatcher.match(uri)) {
                CONTACT_ITEM -> {
                    val contactDao = it.contactDao()
                    val id = ContentUris.parseId(uri)
                    // A missing row ends the call with 0 and sends no notification.
                    val contactInfo = contactDao.queryById(id) ?: return 0
                    delCount = contactDao.delete(contactInfo)
                    context!!.contentResolver.notifyChange(
                        ContentUris.withAppendedId(
                            CONTACT_TABLE_URI, id
                        ), null
                    )
                }
            }
        }
        return delCount
    }

    override fun update(
        uri: Uri,
        contentValues: ContentValues?,
        selection: String?,
        selectionArgs: Array<out String>?
    ): Int {
        var upCount = 0
        db?.let {
            when (sUriMatcher.match(uri)) {
                CONTACT_ITEM -> {
                    val contactDao = it.contactDao()

                    val valuesToJson = Gson().toJson(contentValues)
                    val values = Gson().fromJson(valuesToJson, BaseEntity::class.java).mValues
                    val contactInfo = Gson().fromJson(values, ContactInfo::class.java)

                    val id = ContentUris.parseId(uri)
                    // The stored row is loaded first and the incoming fields are merged into it,
                    // so the update writes the merged object rather than the raw input.
                    val contactUp = contactDao.queryById(id) ?: return 0
                    contactUp.merge(contactInfo)
                    upCount = contactDao.update(contactUp)
                    context!!.contentResolver.notifyChange(ContentUris.withAppendedId(CONTACT_TABLE_URI, id), null)
                }
                CONTACT_MULTI -> {
                    // 批量更新、插入和删除
                    val contactDao = it.contactDao()
                    // Each key is the payload and its value names the operation. For insert and
                    // update, the key is ContactInfo JSON; for delete, it is the numeric id, e.g.
                    // key "12" with value "delete" deletes id 12. Unknown values are skipped.
                    val keyList = contentValues!!.keySet().toList()
                    keyList.indices.forEach { i ->
                        when (contentValues.getAsString(keyList[i])) {
                            // 处理insert
                            "insert" -> {
                                val insert = Gson().fromJson(keyList[i], ContactInfo::class.java)
                                contactDao.insert(insert)
                            }
                            // 处理update
                            "update" -> {
                                val update = Gson().fromJson(keyList[i], ContactInfo::class.java)
                                contactDao.update(update)
                            }
                            // 处理delete
                            "delete" -> {
                                val delId = keyList[i].toLong()
                                // Deletion passes a ContactInfo built from the id alone.
                                contactDao.delete(ContactInfo(delId))
                            }
                            else -> {}
                        }
                    }
                    // One table-wide notification is sent after all batch operations rather than
                    // one per row.
                    context!!.contentResolver.notifyChange(CONTACT_TABLE_URI, null)
                    // The result counts keys, including skipped ones, not rows actually changed.
                    upCount = keyList.size
                }
            }
        }
        return upCount
    }
}
