package com.syvonix.finochat.model.space

/** The favourite that a FileReq created. */
data class FileRsp(val netDiskID: String)
