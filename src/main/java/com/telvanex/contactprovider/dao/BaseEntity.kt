package com.telvanex.contactprovider.dao

import androidx.room.ColumnInfo
import androidx.room.Entity
import com.google.gson.JsonObject
import com.google.gson.annotations.SerializedName

/**
 * The Gson key and the column name are both mValues.
 */
@Entity
data class BaseEntity(
    @SerializedName("mValues") @ColumnInfo(name = "mValues") var mValues: JsonObject? = null
)
