/*
 * Drives a contact content provider from outside, through the application's ContentResolver,
 * checking table creation, insert, single and full queries, update, delete, a batch call on the
 * multi URI, change notifications and a helper that inserts contacts. Each test body runs inside
 * onWorker on a fresh single-thread executor and the test blocks until it finishes. The small
 * helpers build item URIs, insert rows and flatten a cursor into strings, so assertions compare
 * plain lists.
 */
package com.telvanex.contactprovider.provider

import android.content.ContentValues
import android.database.ContentObserver
import android.net.Uri
import com.google.gson.Gson
import com.telvanex.contactprovider.TestUtil
import com.telvanex.contactprovider.dao.ContactInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.Collections
import java.util.concurrent.Executors

/**
 * Acts as another app: reaches the provider through the context's ContentResolver only, on a
 * worker thread as binder calls arrive (Room refuses the main thread).
 */
@RunWith(RobolectricTestRunner::class)
class WatchContactProviderTest {
    private val resolver = RuntimeEnvironment.getApplication().contentResolver
    private val contact = Uri.parse("content://com.telvanex.WatchContactProvider/contact")
    private val multi = Uri.parse("content://com.telvanex.WatchContactProvider/contact_multi")

    /**
     * Builds a new executor per call and shuts it down in finally, so no worker thread outlives
     * the test even when block throws; get() rethrows such a failure wrapped in an
     * ExecutionException, which still fails the test.
     */
    private fun <T> onWorker(block: () -> T): T =
        Executors.newSingleThreadExecutor().run { try { submit(block).get() } finally { shutdown() } }

    private fun item(id: Long) = Uri.withAppendedPath(contact, id.toString())

    /**
     * phone defaults to null, so rows inserted without it read back with "-" in that position.
     */
    private fun insert(id: Long, name: String, phone: String? = null) = resolver.insert(contact,
        ContentValues().apply { put("_id", id); put("name", name); put("phoneNumber", phone) })

    /** Each row as "_id name phoneNumber". */
    private fun rows(uri: Uri = contact): List<String> = resolver.query(uri, null, null, null, null)!!.use { c ->
        List(c.count) { i ->
            c.moveToPosition(i)
            // Null columns print as "-", so a row inserted as insert(1, "Ann") reads "1 Ann -".
            listOf("_id", "name", "phoneNumber").joinToString(" ") { c.getString(c.getColumnIndexOrThrow(it)) ?: "-" }
        }
    }

    @Test
    fun start_buildsContactTableFromManifest() = onWorker {
        resolver.query(contact, null, null, null, null)!!.use { c ->
            assertEquals(0, c.count)
            // Compared as an ordered list, so the column order must match exactly, not just the
            // set of names.
            assertEquals(listOf("_id", "id", "userId", "name", "profile", "phoneNumber", "countryPN", "sim",
                "type", "rate", "unRead", "profilePath"), c.columnNames.toList())
        }
    }

    @Test
    fun insert_storesRowAndAnswersItsUri() = onWorker {
        assertEquals(item(41), insert(41, "Ines", "+33 6 12"))
        assertEquals(listOf("41 Ines +33 6 12"), rows())
    }

    @Test
    fun queryAll_listsEveryRowAndWatchesUri() = onWorker {
        insert(1, "Ann"); insert(2, "Bo")
        // The full listing must carry the collection URI as its notification URI for observers of
        // contact to hear later changes.
        resolver.query(contact, null, null, null, null)!!.use { assertEquals(contact, it.notificationUri) }
        assertEquals(listOf("1 Ann -", "2 Bo -"), rows())
    }

    @Test
    fun queryOne_givesThatRowAlone_andUnknownUriGivesNull() = onWorker {
        insert(1, "Ann"); insert(2, "Bo")
        assertEquals(listOf("2 Bo -"), rows(item(2)))
        assertNull(resolver.query(multi, null, null, null, null))
    }

    @Test
    fun update_mergesGivenFieldsAndKeepsTheOthers_andUnknownIdAnswersZero() = onWorker {
        insert(41, "Ines", "+33 6 12")
        // Only name is given, yet the phone survives, as the final rows check shows; an existing
        // id answers 1 and an unknown id answers 0.
        assertEquals(1, resolver.update(item(41), ContentValues().apply { put("name", "Inès") }, null, null))
        assertEquals(0, resolver.update(item(9), ContentValues().apply { put("name", "X") }, null, null))
        assertEquals(listOf("41 Inès +33 6 12"), rows())
    }

    @Test
    fun delete_removesThatRow_andUnknownIdAnswersZero() = onWorker {
        insert(1, "Ann"); insert(2, "Bo")
        assertEquals(1, resolver.delete(item(1), null, null))
        assertEquals(0, resolver.delete(item(9), null, null))
        assertEquals(listOf("2 Bo -"), rows())
    }

    @Test
    fun wrongUris_changeNothing() = onWorker {
        insert(1, "Ann")
        // Without an id segment, update and delete answer 0, and the insert on multi adds no row,
        // so only Ann remains.
        assertEquals(0, resolver.update(contact, ContentValues().apply { put("name", "X") }, null, null))
        assertEquals(0, resolver.delete(contact, null, null))
        resolver.insert(multi, ContentValues().apply { put("_id", 2L); put("name", "Bo") })
        assertEquals(listOf("1 Ann -"), rows())
    }

    @Test
    fun batch_appliesEachKeyAndAnswersKeyCount() = onWorker {
        insert(1, "Ann"); insert(2, "Bo")
        // Each key is a payload and its value names the action: insert and update keys are
        // ContactInfo JSON, while a delete key is the bare id.
        val batch = ContentValues().apply {
            put(Gson().toJson(ContactInfo(3, name = "Cy")), "insert")
            put(Gson().toJson(ContactInfo(1, name = "Anna")), "update")
            put("2", "delete")
        }
        // Three keys give 3, after which row 2 is gone, row 1 is renamed and row 3 is added.
        assertEquals(3, resolver.update(multi, batch, null, null))
        assertEquals(listOf("1 Anna -", "3 Cy -"), rows())
    }

    @Test
    fun observer_isToldOfEveryChange() = onWorker {
        val told = Collections.synchronizedList(mutableListOf<Uri?>())
        // notifyForDescendants is true so that the item URIs, not only contact itself, reach this
        // observer.
        resolver.registerContentObserver(contact, true, object : ContentObserver(null) {
            override fun onChange(selfChange: Boolean, uri: Uri?) { told.add(uri) }
        })
        insert(41, "Ines")
        resolver.update(item(41), ContentValues().apply { put("name", "Inès") }, null, null)
        resolver.delete(item(41), null, null)
        // Id 7 does not exist, yet the batch is still expected to notify the collection URI, the
        // fourth entry in the list.
        resolver.update(multi, ContentValues().apply { put("7", "delete") }, null, null)
        assertEquals(listOf(item(41), item(41), item(41), contact), told.toList())
    }

    @Test
    fun testUtil_insertsNewContactOnEveryCall() = onWorker {
        TestUtil().insertNewContactMessage(resolver)
        TestUtil().insertNewContactMessage(resolver)
        resolver.query(contact, null, null, null, null)!!.use { c ->
            val seen = List(c.count) { c.moveToPosition(it); List(3) { col -> c.getString(col) } }
            // Two calls must give two different _id values while id and userId are the same pair
            // both times.
            assertEquals(2, seen.map { it[0] }.distinct().size)
            assertEquals(List(2) { listOf(TestUtil.other, TestUtil.me) }, seen.map { it.drop(1) })
        }
    }
}
