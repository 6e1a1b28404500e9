/*
 * Bundles a shared data item, a net disk type and a shared disk group into one immutable value
 * that can cross process or intent boundaries as a Parcelable. writeToParcel writes the three
 * parts in a fixed order, and CREATOR reads them back in that same order through this class's
 * class loader. equals and hashCode both use all three parts, so two instances built from equal
 * parts behave as the same key in sets and maps.
 */
package com.syvonix.finochat.netdisk.shareddisk.upload;

import android.os.Parcel;
import android.os.Parcelable;

import com.syvonix.finochat.model.space.NetDiskType;
import com.syvonix.finochat.model.space.SharedDiskGroup;
import com.syvonix.finochat.repository.upload.SharedDataItem;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ExtSharedDataItem implements Parcelable {
	@NotNull
	private final SharedDataItem sharedDataItem;
	@NotNull
	private final NetDiskType netDiskType;
	@NotNull
	private final SharedDiskGroup group;

	@NotNull
	public final SharedDiskGroup getGroup() {
		return this.group;
	}

	@Override
	public void writeToParcel(@NotNull Parcel parcel, int flags) {
		Intrinsics.checkParameterIsNotNull(parcel, "parcel");
		// The write order (item, disk type, group) must match the read order in createFromParcel,
		// or each readParcelable result would be cast to the wrong type.
		parcel.writeParcelable(this.sharedDataItem, flags);
		parcel.writeParcelable(this.netDiskType, flags);
		parcel.writeParcelable(this.group, flags);
	}

	@Override
	public int describeContents() {
		// Zero reports that the parcel carries no file descriptors.
		return 0;
	}

	@NotNull
	public final NetDiskType getNetDiskType() {
		return this.netDiskType;
	}

	@NotNull
	public final SharedDataItem getSharedDataItem() {
		return this.sharedDataItem;
	}

	@Override
	public boolean equals(@Nullable Object object) {
		if (this != object) {
			if (object instanceof ExtSharedDataItem) {
				ExtSharedDataItem extSharedDataItem = (ExtSharedDataItem) object;
				// Intrinsics.areEqual is a null-tolerant equals, so instances are equal only when
				// all three parts are equal in turn.
				if (Intrinsics.areEqual(this.sharedDataItem, extSharedDataItem.sharedDataItem) && Intrinsics.areEqual(this.netDiskType, extSharedDataItem.netDiskType) && Intrinsics.areEqual(this.group, extSharedDataItem.group)) {
					return true;
				}
			}
			return false;
		} else {
			return true;
		}
	}

	@Override
	@NotNull
	public String toString() {
		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append("ExtSharedDataItem(sharedDataItem=");
		stringBuilder.append(this.sharedDataItem);
		stringBuilder.append(", netDiskType=");
		stringBuilder.append(this.netDiskType);
		stringBuilder.append(", group=");
		stringBuilder.append(this.group);
		stringBuilder.append(")");
		return stringBuilder.toString();
	}

	@Override
	public int hashCode() {
		SharedDataItem sharedDataItem = this.sharedDataItem;
		// The null branches below only guard the hash; the constructor already rejects null parts.
		int groupHash = 0;
		int itemHash;
		if (sharedDataItem != null) {
			itemHash = sharedDataItem.hashCode();
		} else {
			itemHash = 0;
		}

		NetDiskType netDiskType = this.netDiskType;
		int typeHash;
		if (netDiskType != null) {
			typeHash = netDiskType.hashCode();
		} else {
			typeHash = 0;
		}

		SharedDiskGroup sharedDiskGroup = this.group;
		if (sharedDiskGroup != null) {
			groupHash = sharedDiskGroup.hashCode();
		}

		// Standard 31-multiplier combination: with part hashes 1, 2 and 3 it gives (1*31+2)*31+3 =
		// 1026, so swapping parts changes the result.
		return (itemHash * 31 + typeHash) * 31 + groupHash;
	}

   public ExtSharedDataItem(@NotNull SharedDataItem sharedDataItem, @NotNull NetDiskType netDiskType, @NotNull SharedDiskGroup group) {
      // Each check throws at once on a null argument, so no instance ever holds a null part.
      Intrinsics.checkParameterIsNotNull(sharedDataItem, "sharedDataItem");
      Intrinsics.checkParameterIsNotNull(netDiskType, "netDiskType");
      Intrinsics.checkParameterIsNotNull(group, "group");
      this.sharedDataItem = sharedDataItem;
      this.netDiskType = netDiskType;
      this.group = group;
   }

	@NotNull
	public static final Creator<ExtSharedDataItem> CREATOR = new ExtSharedDataItemCreator();

	public static final class ExtSharedDataItemCreator implements Creator<ExtSharedDataItem> {
		@Override
		@NotNull
		public ExtSharedDataItem createFromParcel(@NotNull Parcel parcel) {
			Intrinsics.checkParameterIsNotNull(parcel, "in");
			// Each readParcelable uses this class's loader to resolve the nested types; if any
			// part reads back as null, the constructor's check throws instead of building a
			// partial item.
			return new ExtSharedDataItem((SharedDataItem)parcel.readParcelable(ExtSharedDataItem.class.getClassLoader()), (NetDiskType)parcel.readParcelable(ExtSharedDataItem.class.getClassLoader()), (SharedDiskGroup)parcel.readParcelable(ExtSharedDataItem.class.getClassLoader()));
		}

		@Override
		@NotNull
		public ExtSharedDataItem[] newArray(int size) {
			// The array's slots start as null; the platform fills them while unparcelling.
			return new ExtSharedDataItem[size];
		}
	}
}
