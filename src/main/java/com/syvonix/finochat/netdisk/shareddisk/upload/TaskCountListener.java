/*
 * Callback that receives the new ongoing upload task count each time UploadTaskCounter's count is
 * assigned.
 */
package com.syvonix.finochat.netdisk.shareddisk.upload;

public interface TaskCountListener {
    void onCountChanged(int count);
}
