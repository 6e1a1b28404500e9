/*
 * Pairs an upload file with a map of string extras; it is the element type of the list that
 * ShareFileUploadService.getUploadTasks returns. Both parts must be non-null and cannot be
 * replaced, but getExtra returns the map object itself, so its entries can still change.
 */
package com.syvonix.finochat.netdisk.shareddisk.upload;

import com.syvonix.finochat.model.space.UploadFile;

import java.util.HashMap;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

public final class UploadFileExtra {
	@NotNull
	private final UploadFile file;
	@NotNull
	private final HashMap<String, String> extra;

	@NotNull
	public final HashMap<String, String> getExtra() {
		return this.extra;
	}

	@NotNull
	public final UploadFile getFile() {
		return this.file;
	}

   public UploadFileExtra(@NotNull UploadFile uploadFile, @NotNull HashMap<String, String> hashMap) {
      Intrinsics.checkParameterIsNotNull(uploadFile, "file");
      Intrinsics.checkParameterIsNotNull(hashMap, "extra");
      this.file = uploadFile;
      this.extra = hashMap;
   }
}
