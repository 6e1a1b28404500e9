/*
 * Carries one work order's fields between Android components by flattening them into a Parcel and
 * rebuilding them from it. writeToParcel writes every field in declaration order, and
 * Creator.createFromParcel reads them back in that same order, so the two lists must change
 * together. Each nullable Int, Long, Double or Retail field is preceded by an Int flag: 1 when
 * present and 0 when null. Nullable strings rely on Parcel's own null handling instead. The status
 * property maps the raw orderStatus code onto OrderStatus.
 */
package com.syvonix.finocustomerservice.model

import android.os.Parcel
import android.os.Parcelable

/**
 * note is the only var, so it can be reassigned after construction, and data class equals,
 * hashCode and copy cover every constructor property.
 */
data class WorkOrder(
    val roomId: String?,
    val orderId: String,
    val orderStatus: Int?,
    val orderStatusName: String?,
    val orderGroup: Int?,
    val orderGroupName: String?,
    val orderTypeId: Int,
    val orderTypeName: String,
    val createTime: Long,
    val closeTime: Long?,
    val expireTime: Long,
    val retail: Retail?,
    val score: Int?,
    var note: String?,
    val question: String?,
    val answer: String?,
    val retailId: String?,
    val staffId: String?,
    val url: String?,
    val email: String?,
    val phone: String?,
    val knowledgeId: String?,
    val creator: String?,
    val creatorName: String?,
    val practiceNum: String?,
    val city: String?,
    val channelName: String?,
    val point: Double?,
    val questionType: String?,
    val howToReply: String?,
    val topic: String?
) : Parcelable {

    companion object {
        const val CHANNEL_ETC = "ETC"

        @JvmField
        val CREATOR: Parcelable.Creator<WorkOrder> = Creator()
    }

    class Creator : Parcelable.Creator<WorkOrder> {
        override fun createFromParcel(source: Parcel): WorkOrder {
            // Reads must mirror writeToParcel exactly. A flag of 0 skips the value read, so a null
            // closeTime consumes only its four-byte flag and the next read is expireTime. orderId
            // and orderTypeName use !!, so a null string at either position throws.
            return WorkOrder(
                roomId = source.readString(),
                orderId = source.readString()!!,
                orderStatus = if (source.readInt() != 0) source.readInt() else null,
                orderStatusName = source.readString(),
                orderGroup = if (source.readInt() != 0) source.readInt() else null,
                orderGroupName = source.readString(),
                orderTypeId = source.readInt(),
                orderTypeName = source.readString()!!,
                createTime = source.readLong(),
                closeTime = if (source.readInt() != 0) source.readLong() else null,
                expireTime = source.readLong(),
                retail = if (source.readInt() != 0) Retail.CREATOR.createFromParcel(source) as Retail else null,
                score = if (source.readInt() != 0) source.readInt() else null,
                note = source.readString(),
                question = source.readString(),
                answer = source.readString(),
                retailId = source.readString(),
                staffId = source.readString(),
                url = source.readString(),
                email = source.readString(),
                phone = source.readString(),
                knowledgeId = source.readString(),
                creator = source.readString(),
                creatorName = source.readString(),
                practiceNum = source.readString(),
                city = source.readString(),
                channelName = source.readString(),
                point = if (source.readInt() != 0) source.readDouble() else null,
                questionType = source.readString(),
                howToReply = source.readString(),
                topic = source.readString()
            )
        }

        /**
         * Returns an all-null array of the requested size for Parcel to fill.
         */
        override fun newArray(size: Int): Array<WorkOrder?> {
            return arrayOfNulls(size)
        }
    }

    // The OrderStatus whose value equals orderStatus, NONE when absent or unmatched
    val status: OrderStatus
        get() {
            // Scans every enum entry on each access and returns the first whose value matches;
            // nothing is cached.
            for (status in OrderStatus.values()) {
                if (orderStatus != null && status.value == orderStatus) return status
            }
            return OrderStatus.NONE
        }

    /**
     * 0 means no file descriptors are written into the parcel.
     */
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(roomId)
        parcel.writeString(orderId)

        // Writes flag 1 then the value, or only flag 0, to match the conditional read in
        // createFromParcel. The same pattern repeats for orderGroup, closeTime, retail, score and
        // point.
        if (orderStatus != null) {
            parcel.writeInt(1)
            parcel.writeInt(orderStatus)
        } else parcel.writeInt(0)

        parcel.writeString(orderStatusName)
        if (orderGroup != null) {
            parcel.writeInt(1)
            parcel.writeInt(orderGroup)
        } else parcel.writeInt(0)

        parcel.writeString(orderGroupName)
        parcel.writeInt(orderTypeId)
        parcel.writeString(orderTypeName)
        parcel.writeLong(createTime)

        if (closeTime != null) {
            parcel.writeInt(1)
            parcel.writeLong(closeTime)
        } else parcel.writeInt(0)

        parcel.writeLong(expireTime)

        if (retail != null) {
            parcel.writeInt(1)
            // Retail writes its own fields inline here, and createFromParcel hands the same parcel
            // to Retail.CREATOR at this position, so Retail's write and read order must also
            // agree.
            retail.writeToParcel(parcel, 0)
        } else parcel.writeInt(0)

        if (score != null) {
            parcel.writeInt(1)
            parcel.writeInt(score)
        } else parcel.writeInt(0)

        parcel.writeString(note)
        parcel.writeString(question)
        parcel.writeString(answer)
        parcel.writeString(retailId)
        parcel.writeString(staffId)
        parcel.writeString(url)
        parcel.writeString(email)
        parcel.writeString(phone)
        parcel.writeString(knowledgeId)
        parcel.writeString(creator)
        parcel.writeString(creatorName)
        parcel.writeString(practiceNum)
        parcel.writeString(city)
        parcel.writeString(channelName)

        if (point != null) {
            parcel.writeInt(1)
            parcel.writeDouble(point)
        } else parcel.writeInt(0)

        parcel.writeString(questionType)
        parcel.writeString(howToReply)
        parcel.writeString(topic)
    }
}
