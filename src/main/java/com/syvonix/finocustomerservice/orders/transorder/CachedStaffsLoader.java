/*
 * Loads the staff list that TurnOrderViewModel.saveStaffs writes, and is the first source that
 * refreshOnlineStatus tries for staff, run lazily through Single.fromCallable. The file name is
 * built exactly as in saveStaffs, so the two must change together or cached lists stop being
 * found.
 */
package com.syvonix.finocustomerservice.orders.transorder;

import android.content.Context;

import com.syvonix.finochat.components.utils.gson.GsonKt;
import com.syvonix.finochat.services.ISessionManager;
import com.syvonix.finochat.services.ServiceFactory;
import com.syvonix.finochat.utils.FileUtils;
import com.syvonix.finocustomerservice.model.StaffOnline;

import java.io.File;
import java.util.List;
import java.util.concurrent.Callable;

import org.gallarel.androidsdk.MXSession;

import kotlin.collections.CollectionsKt;

// Reads the per-user staff cache file; an empty file gives an empty list
final class CachedStaffsLoader implements Callable {
    /**
     * Holds no state, so one shared instance serves every call.
     */
    public static final CachedStaffsLoader INSTANCE = new CachedStaffsLoader();

    @Override
    public final List<StaffOnline> call() {
        ServiceFactory factory = ServiceFactory.getInstance();
        ISessionManager sessionManager = factory.getSessionManager();
        Context appContext = sessionManager.getApplicationContext();
        File filesDir = appContext.getFilesDir();
        TurnOrderViewModel.Companion companion = TurnOrderViewModel.Companion;
        StringBuilder builder = (new StringBuilder()).append("turn_order_staffs_");
        factory = ServiceFactory.getInstance();
        sessionManager = factory.getSessionManager();
        MXSession session = sessionManager.getCurrentSession();
        String userId;
        if(session != null) {
            userId = session.getMyUserId();
        } else {
            userId = null;
        }

        // With no session or user id the name is the bare prefix, so all such calls share one
        // file.
        if(userId == null) {
            userId = "";
        }

        String fileName = builder.append(userId).toString();
        String data = FileUtils.getDataFromFile(new File(filesDir, fileName));
        boolean hasData;
        if(data.length() > 0) {
            hasData = true;
        } else {
            hasData = false;
        }

        // Gson takes the element type from StaffListTypeToken; a parse error surfaces as an error
        // of the Single.
        List<StaffOnline> staffs = hasData ? (List) GsonKt.getGson().fromJson(data, (new StaffListTypeToken()).getType()) : CollectionsKt.<StaffOnline>emptyList();
        return staffs;
    }
}
