/*
 * Inserts a contact row with fixed userId and id values through the provider's contact table URI.
 */
package com.telvanex.contactprovider

import android.content.ContentResolver
import android.content.ContentValues
import com.telvanex.contactprovider.provider.WatchContactProvider

class TestUtil {
    companion object {
        const val me = "1a2b3c4d"
        const val other = "4e6f7g8h"

        internal var contactId = 1
    }
    fun insertNewContactMessage(contentResolver: ContentResolver) {
        val values = ContentValues().apply {
            // Post-increment, so the first insert gets _id 1, the next 2, and so on.
            put("_id", contactId++)
            put("userId", me)
            put("id", other)
        }
        contentResolver.insert(WatchContactProvider.CONTACT_TABLE_URI, values)
    }
}
