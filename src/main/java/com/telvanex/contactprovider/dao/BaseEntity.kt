package com.telvanex.contactprovider.dao

import androidx.room.ColumnInfo
import androidx.room.Entity
import com.google.gson.JsonObject
import com.google.gson.annotations.SerializedName

/**
 * The column name is mValues; Gson reads the key mValues, or mMap, where ContentValues keeps its
 * values from Android 9 on.
 */
@Entity
data class BaseEntity(
    @SerializedName(value = "mValues", alternate = ["mMap"]) @ColumnInfo(name = "mValues") var mValues: JsonObject? = null
)
