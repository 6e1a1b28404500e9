/*
 * Describes one applet activity instance (process id, task id, activity name and app id) as a
 * Parcelable value that crosses process boundaries, as in the binder's setAppInfo and
 * updateAppInfo calls. writeToParcel and the Parcel constructor must keep the same field order,
 * and CREATOR rebuilds instances on the receiving side. Equality and hashing use all four fields,
 * so entries with identical values compare equal. The creator also offers helpers that recognise
 * applet processes by name.
 */
package com.syvonix.lib.applet.ipc;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.syvonix.lib.applet.main.FinAppSplashActivity;
import com.syvonix.lib.applet.utils.ProcessUtils;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class FinAppProcess implements Parcelable {

    public static final FinAppProcessCreator CREATOR = new FinAppProcessCreator(null);

    private final int processId;
    private final int taskId;
    @NotNull private final String activityName;
    @NotNull private final String appId;

    public FinAppProcess(int processId, int taskId, @NotNull String activityName, @NotNull String appId) {
        this.processId = processId;
        this.taskId = taskId;
        this.activityName = activityName;
        this.appId = appId;
    }

    /**
     * Reads fields in the order writeToParcel wrote them: processId, taskId, activityName, appId;
     * if either string arrives null, construction fails with a NullPointerException.
     */
    public FinAppProcess(@NotNull Parcel parcel) {
        int processId = parcel.readInt();
        int taskId = parcel.readInt();
        String readString = parcel.readString();
        if (readString != null) {
            String readString2 = parcel.readString();
            if (readString2 != null) {
                this.processId = processId;
                this.taskId = taskId;
                this.activityName = readString;
                this.appId = readString2;
                return;
            }
            Intrinsics.throwNpe();
            throw null;
        }
        Intrinsics.throwNpe();
        throw null;
    }

    @NotNull
    public final String getActivityName() {
        return this.activityName;
    }

    @NotNull
    public final String getAppId() {
        return this.appId;
    }

    public final int getProcessId() {
        return this.processId;
    }

    public final int getTaskId() {
        return this.taskId;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so the contents flag is 0.
        return 0;
    }

    public final boolean isSplashActivity() {
        String activityName = this.activityName;
        String simpleName = FinAppSplashActivity.class.getSimpleName();
        // Case-sensitive substring match on the splash activity's simple name, so a fully
        // qualified name such as com.example.FinAppSplashActivity also matches.
        return StringsKt.contains((CharSequence) activityName, (CharSequence) simpleName, false);
    }

    public boolean equals(@Nullable Object obj) {
        if (this != obj) {
            if (obj instanceof FinAppProcess) {
                FinAppProcess finAppProcess = (FinAppProcess) obj;
                if (this.processId == finAppProcess.processId && this.taskId == finAppProcess.taskId && Intrinsics.areEqual(this.activityName, finAppProcess.activityName) && Intrinsics.areEqual(this.appId, finAppProcess.appId)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    public int hashCode() {
        // Combines fields with the multiplier 31; for processId 1 and taskId 2 the running value
        // is (1*31+2)*31 = 1023, then activityName's hash is added and multiplied by 31, and
        // appId's hash is added, with a null string counting as 0.
        int hashCode = ((Integer.hashCode(this.processId) * 31) + Integer.hashCode(this.taskId)) * 31;
        String activityName = this.activityName;
        int i = 0;
        int hashCode2 = (hashCode + (activityName != null ? activityName.hashCode() : 0)) * 31;
        String appId = this.appId;
        if (appId != null) {
            i = appId.hashCode();
        }
        return hashCode2 + i;
    }

    @NotNull
    public String toString() {
        return "FinAppProcess(processId=" + this.processId + ", taskId=" + this.taskId + ", activityName=" + this.activityName + ", appId=" + this.appId + ")";
    }

    public void writeToParcel(@NotNull Parcel parcel, int i) {
        parcel.writeInt(this.processId);
        parcel.writeInt(this.taskId);
        parcel.writeString(this.activityName);
        parcel.writeString(this.appId);
    }
    public static final class FinAppProcessCreator implements android.os.Parcelable.Creator<FinAppProcess> {

        private FinAppProcessCreator() {
        }

        /**
         * Constructor used to build CREATOR; the marker argument is ignored.
         */
        public FinAppProcessCreator(DefaultConstructorMarker marker) {
            this();
        }

        public final boolean isFinAppProcessContext(@NotNull Context context) {
            return isFinAppProcessName(ProcessUtils.getProcessName(context));
        }

        public final boolean isFinAppProcessName(@Nullable String processName) {
            // Case-sensitive substring check for the ":FinApp" marker, so a name like
            // com.host:FinApp1 matches, while null returns false.
            return processName != null && StringsKt.contains((CharSequence) processName, (CharSequence) ":FinApp", false);
        }

        public FinAppProcess createFromParcel(@NotNull Parcel parcel) {
            return new FinAppProcess(parcel);
        }

        public FinAppProcess[] newArray(int i) {
            // Allocates an array of null slots for the platform to fill.
            return new FinAppProcess[i];
        }
    }

}
