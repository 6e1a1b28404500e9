/*
 * A tag with its list of users and a numeric type, which can travel as JSON through the Gson field
 * names, through Java serialization, or in an Android Parcel. writeToParcel and CREATOR must stay
 * in the same order: tag string, a presence flag for the user list, then its count and each
 * TagUser, and finally the type. Two results count as equal when tag and type match, whatever
 * users they hold. getLetter works out the tag's first-letter spelling when first asked and caches
 * it in a transient field.
 */
package com.syvonix.finochat.model.tags

import android.annotation.SuppressLint
import android.os.Parcel
import android.os.Parcelable
import com.syvonix.finochat.components.text.CharacterParser
import com.google.gson.annotations.SerializedName
import java.io.Serializable

@SuppressLint("ParcelCreator")
class TagResult(
    @SerializedName("tag")
    val tag: String?,
    @SerializedName("result")
    val result: ArrayList<TagUser>?,
    @SerializedName("type")
    val type: Int
) : Parcelable, Serializable {

    companion object {
        const val TAG_RESULT_TYPE_CUST = 1
        const val TAG_RESULT_TYPE_SYS = 2
        @JvmField
        val CREATOR: Parcelable.Creator<TagResult> = object : Parcelable.Creator<TagResult> {
            override fun createFromParcel(parcel: Parcel): TagResult {
                val tag = parcel.readString()
                // A leading flag of 0 marks a null result list
                val result = if (parcel.readInt() != 0) {
                    // The count follows the presence flag, and the loop reads exactly that many
                    // TagUsers, so each one must have been written by TagUser.writeToParcel in the
                    // same order.
                    var size = parcel.readInt()
                    val list = ArrayList<TagUser>(size)
                    while (size != 0) {
                        list.add(TagUser.CREATOR.createFromParcel(parcel) as TagUser)
                        size--
                    }
                    list
                } else {
                    null
                }
                // The type is read last because writeToParcel writes it after the list.
                return TagResult(tag, result, parcel.readInt())
            }

            override fun newArray(size: Int): Array<TagResult?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Transient fields are skipped by Java serialization and by Gson, so after deserialization
     * this can be null; getLetter treats null the same as blank.
     */
    @Transient
    private var firstLetter: String? = ""

    override fun describeContents(): Int = 0

    /**
     * The result list is left out, so hashCode must also use only tag and type.
     */
    override fun equals(other: Any?): Boolean {
        return other is TagResult && this.tag == other.tag && this.type == other.type
    }

    override fun hashCode(): Int {
        return if (tag != null) {
            // For example, a null tag with type 2 hashes to 62.
            tag.hashCode() + this.type.hashCode() * 31
        } else {
            this.type.hashCode() * 31
        }
    }

    override fun writeToParcel(parcel: Parcel, i: Int) {
        parcel.writeString(tag)
        if (result != null) {
            parcel.writeInt(1)
            parcel.writeInt(result.size)
            for (user in result) {
                user.writeToParcel(parcel, 0)
            }
        } else {
            parcel.writeInt(0)
        }
        parcel.writeInt(type)
    }

    fun getLetter(): String  //获取tagName首字母
    {
        // The value is computed again whenever it is blank, so a tag that spells to an empty
        // string repeats the work on every call; a null tag is passed as an empty string.
        if (this.firstLetter.isNullOrBlank()) {
            firstLetter = CharacterParser.getInstance().getSpelling(this.tag?.toLowerCase() ?: "").toUpperCase()
        }
        return this.firstLetter ?: ""
    }

}
