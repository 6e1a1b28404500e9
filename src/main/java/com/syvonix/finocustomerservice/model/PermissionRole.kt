/*
 * Holds eight integer permission values and makes them Parcelable. writeToParcel and
 * createFromParcel move the values as plain ints in declaration order, with no names or tags.
 */
package com.syvonix.finocustomerservice.model

import android.os.Parcel
import android.os.Parcelable

data class PermissionRole(
        val fanPermission: Int,
        val contentDispatchPermission: Int,
        val orderPermission: Int,
        val auditPermission: Int,
        val timelinePermission: Int,
        val compliancePermission: Int,
        val shareNetdiskPermission: Int,
        val createProductPermission: Int
) : Parcelable {

    /**
     * Returns 0 because no file descriptors are written.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Write order is the contract: createFromParcel reads by position, so adding, removing or
     * reordering a field here must be mirrored there, or values land in the wrong fields.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(fanPermission)
        parcel.writeInt(contentDispatchPermission)
        parcel.writeInt(orderPermission)
        parcel.writeInt(auditPermission)
        parcel.writeInt(timelinePermission)
        parcel.writeInt(compliancePermission)
        parcel.writeInt(shareNetdiskPermission)
        parcel.writeInt(createProductPermission)
    }

    companion object CREATOR : Parcelable.Creator<PermissionRole> {
        /**
         * Arguments follow constructor order, so the first int read becomes fanPermission and the
         * eighth becomes createProductPermission.
         */
        override fun createFromParcel(input: Parcel): PermissionRole {
            return PermissionRole(
                    input.readInt(),
                    input.readInt(),
                    input.readInt(),
                    input.readInt(),
                    input.readInt(),
                    input.readInt(),
                    input.readInt(),
                    input.readInt()
            )
        }

        override fun newArray(size: Int): Array<PermissionRole?> {
            return arrayOfNulls(size)
        }
    }
}
