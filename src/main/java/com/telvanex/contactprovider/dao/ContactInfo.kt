/*
 * Defines one contact row in the Room table contact, keyed by _id. Each field uses the same name
 * as its column name and as its Gson key, so JSON and table rows map field for field. merge lets a
 * partial record overwrite only the fields it sets.
 */
package com.telvanex.contactprovider.dao

import androidx.room.ColumnInfo
import androidx.room.Entity
import com.google.gson.annotations.SerializedName

@Entity(
    tableName = "contact",
    primaryKeys = ["_id"]
)
data class ContactInfo(
    @SerializedName("_id") @ColumnInfo(name = "_id") var _id: Long,
    @SerializedName("id") @ColumnInfo(name = "id") var id: String? = null,
    @SerializedName("userId") @ColumnInfo(name = "userId") var userId: String? = null,
    @SerializedName("name") @ColumnInfo(name = "name") var name: String? = null,
    @SerializedName("profile") @ColumnInfo(name = "profile") var profile: String? = null,
    @SerializedName("phoneNumber") @ColumnInfo(name = "phoneNumber") var phoneNumber: String? = null,
    @SerializedName("countryPN") @ColumnInfo(name = "countryPN") var countryPN: String? = null,
    @SerializedName("sim") @ColumnInfo(name = "sim") var sim: String? = null,
    @SerializedName("type") @ColumnInfo(name = "type") var type: String? = null,
    @SerializedName("rate") @ColumnInfo(name = "rate") var rate: String? = null,
    @SerializedName("unRead") @ColumnInfo(name = "unRead") var unRead: String? = null,
    @SerializedName("profilePath") @ColumnInfo(name = "profilePath") var profilePath: String? = null
) {
    // Takes over every non-null field of other; _id is left unchanged.
    fun merge(other: ContactInfo) {
        // For example, if other has only name = "A" set, just name changes, since a null in other
        // never clears a stored value.
        id = other.id ?: id
        userId = other.userId ?: userId
        name = other.name ?: name
        profile = other.profile ?: profile
        phoneNumber = other.phoneNumber ?: phoneNumber
        countryPN = other.countryPN ?: countryPN
        sim = other.sim ?: sim
        type = other.type ?: type
        rate = other.rate ?: rate
        unRead = other.unRead ?: unRead
        profilePath = other.profilePath ?: profilePath
    }
}
