/*
 * Holds one worker's profile and lets Android pass it between components as a Parcelable.
 * writeToParcel flattens the fields into the parcel in a fixed order, and the Parcel constructor,
 * reached through CREATOR.createFromParcel, reads them back in that same order, so the two must
 * change together. Booleans travel as 1/0 ints, permission roles as a count then entries, and the
 * two optional nested objects behind a 1/0 presence flag.
 */
package com.syvonix.finocustomerservice.model

import android.os.Parcel
import android.os.Parcelable

data class Worker(
    val id: String,
    val account: String,
    val name: String,
    val avatar: String,
    /**
     * 业务号码
     */
    val practiceNum: String,
    /**
     * 工号, 物理号码
     */
    val employeeNo: String?,
    val showJob: Boolean,
    val showGroup: Boolean,
    val phone: String?,
    val email: String,
    val hotline: String,
    /**
     * employmentTime 入职时间
     */
    val employmentTime: String,
    val notice: Notice,
    val online: Boolean,
    val power: Boolean,
    val roles: List<String>,
    val roleNames: List<String>,
    val permissionRoles: List<PermissionRole>,
    val groups: List<String>,
    val department: String,
    val groupNumber: String?,
    val updateTime: Long,
    val state: Int,
    val swanMpQrcodeId: String,
    val fanPermission: Int,
    val contentDispatchPermission: Int,
    val zoneStatus: Int,
    val isExperience: Boolean,
    val everLogin: Boolean,
    val visitingCardDetail: VisitingCardDetail?,
    val company: Company?
) : Parcelable {
    /**
     * Each read here must match writeToParcel position by position; any nonzero int becomes true,
     * and for the last two objects a 0 flag yields null without reading any of their fields.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readInt() != 0,
        parcel.readInt() != 0,
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        Notice.CREATOR.createFromParcel(parcel),
        parcel.readInt() != 0,
        parcel.readInt() != 0,
        parcel.createStringArrayList(),
        parcel.createStringArrayList(),
        // count followed by the entries, written without per-item markers
        List(parcel.readInt()) { PermissionRole.CREATOR.createFromParcel(parcel) },
        parcel.createStringArrayList(),
        parcel.readString(),
        parcel.readString(),
        parcel.readLong(),
        parcel.readInt(),
        parcel.readString(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt()!=0,
        parcel.readInt()!=0,
        if (parcel.readInt() != 0) VisitingCardDetail.CREATOR.createFromParcel(parcel) else null,
        if (parcel.readInt() != 0) Company.CREATOR.createFromParcel(parcel) else null
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        with(parcel) {
            // The order of writes defines the layout; adding a field here without the same read in
            // the Parcel constructor shifts every later value.
            writeString(id)
            writeString(account)
            writeString(name)
            writeString(avatar)
            writeString(practiceNum)
            writeString(employeeNo)
            writeInt(if (showJob) 1 else 0)
            writeInt(if (showGroup) 1 else 0)
            writeString(phone)
            writeString(email)
            writeString(hotline)
            writeString(employmentTime)
            // notice is written with no presence flag, so the reader always expects Notice fields
            // at this point.
            notice.writeToParcel(parcel, 0)
            writeInt(if (online) 1 else 0)
            writeInt(if (power) 1 else 0)
            writeStringList(roles)
            writeStringList(roleNames)
            // With two roles this writes 2, then each role's fields back to back; an empty list
            // writes just 0, and the reader builds an empty list.
            writeInt(permissionRoles.size)
            permissionRoles.forEach { it.writeToParcel(parcel, 0) }
            writeStringList(groups)
            writeString(department)
            writeString(groupNumber)
            writeLong(updateTime)
            writeInt(state)
            writeString(swanMpQrcodeId)
            writeInt(fanPermission)
            writeInt(contentDispatchPermission)
            writeInt(zoneStatus)
            writeInt(if (isExperience) 1 else 0)
            writeInt(if (everLogin) 1 else 0)
            // For example, no card but a company writes 0 then 1 followed by the company's fields;
            // the reader gets null for the card and reads the company next.
            if (visitingCardDetail != null) {
                writeInt(1)
                visitingCardDetail.writeToParcel(parcel, 0)
            } else {
                writeInt(0)
            }
            if (company != null) {
                writeInt(1)
                company.writeToParcel(parcel, 0)
            } else {
                writeInt(0)
            }
        }
    }

    /**
     * Returns 0, reporting no special content such as file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android uses this named companion to rebuild Worker instances; newArray returns an all-null
     * array of the requested size.
     */
    companion object CREATOR : Parcelable.Creator<Worker> {
        override fun createFromParcel(parcel: Parcel): Worker {
            return Worker(parcel)
        }

        override fun newArray(size: Int): Array<Worker?> {
            return arrayOfNulls(size)
        }
    }

}
