/*
 * Posts a system notice to a backend service when a room's topic marks its customer-service type
 * as dispatch. It reads the account level and signed flag from RetailAccountHelper, and works out
 * from the app type which room member is the customer and which is staff. It then sends these with
 * the room id as one request. The call runs on the IO scheduler and hands its result and any error
 * to consumers that take no action. It also exposes the sensitive-words switch from the SDK
 * options.
 */
package com.syvonix.finochatmessage.capture;

import com.syvonix.finochat.repository.account.RetailAccountHelper;
import com.syvonix.finochat.repository.matrix.CustRoomProperty;
import com.syvonix.finochat.repository.matrix.RoomTopicKt;
import com.syvonix.finochat.rest.RetrofitUtil;
import com.syvonix.finochat.sdk.FinoChatOption;
import com.syvonix.finochat.services.AppType;
import com.syvonix.finochat.services.ServiceFactory;
import com.syvonix.finochatmessage.api.FundSearchService;
import com.syvonix.finochatmessage.model.SendRoomSystemNoticeRequest;

import java.util.Objects;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import org.jetbrains.annotations.NotNull;
import org.gallarel.androidsdk.data.Room;
import org.gallarel.androidsdk.rest.model.RoomMember;

import kotlin.jvm.internal.Intrinsics;

public final class CustServiceNoticeSender {
    /**
     * Single shared instance; the private constructor allows no other.
     */
    public static final CustServiceNoticeSender instance = new CustServiceNoticeSender();

    private CustServiceNoticeSender() {
    }

    /**
     * Reads the sensitiveWords flag of the swan options held by ServiceFactory's FinoChatOption.
     */
    public final boolean isSensitiveWordsEnabled() {
        FinoChatOption options = ServiceFactory.getInstance().getOptions();
        Intrinsics.checkExpressionValueIsNotNull(options, "ServiceFactory.getInstance().options");
        return options.swan.sensitiveWords;
    }

    public final void sendDispatchNotice(@NotNull Room room) {
        Intrinsics.checkParameterIsNotNull(room, "room");
        CustRoomProperty custService = RoomTopicKt.getRoomTopicProperty(room).getCustService();
        // A missing custService property yields null, which never equals dispatch, so rooms
        // without it or with any other type send nothing.
        if (Objects.equals(custService != null ? custService.getType() : null, "dispatch")) {
            int customerLevel;
            // A missing account level becomes 0; otherwise the cast drops the fraction, so a level
            // of 2.7 becomes 2.
            if (RetailAccountHelper.Companion.getAccountLevel() != null) {
                Double accountLevel = RetailAccountHelper.Companion.getAccountLevel();
                if (accountLevel == null) {
                    Intrinsics.throwNpe();
                }

                customerLevel = (int) accountLevel.doubleValue();
            } else {
                customerLevel = 0;
            }

            boolean isSigned = RetailAccountHelper.Companion.isSigned();
            String myUserId = ServiceFactory.getInstance().getSessionManager().getCurrentSession().getMyUserId();
            String appType = ServiceFactory.getInstance().getOptions().getAppType();
            String staffUserId = null;
            String customerUserId = null;
            // Any app type other than retail or staff leaves both ids null, and the request is
            // still sent with them.
            if (Intrinsics.areEqual(appType, AppType.RETAIL.getValue())) {
                // In the retail app the current user is the customer
                for (RoomMember it : (Iterable<RoomMember>) room.getMembers()) {
                    Intrinsics.checkExpressionValueIsNotNull(it, "it");
                    if (Intrinsics.areEqual(it.getUserId(), myUserId)) {
                        customerUserId = it.getUserId();
                    } else {
                        // When there are several other members, the last one iterated is the one
                        // kept.
                        staffUserId = it.getUserId();
                    }
                }
            } else if (Intrinsics.areEqual(appType, AppType.STAFF.getValue())) {
                // In the staff app the current user is the staff member
                for (RoomMember it : (Iterable<RoomMember>) room.getMembers()) {
                    Intrinsics.checkExpressionValueIsNotNull(it, "it");
                    if (Intrinsics.areEqual(it.getUserId(), myUserId)) {
                        staffUserId = it.getUserId();
                    } else {
                        customerUserId = it.getUserId();
                    }
                }
            }

            String roomId = room.getRoomId();
            Intrinsics.checkExpressionValueIsNotNull(roomId, "room.roomId");
            // Arguments follow the constructor's order: the constant 1, level, signed flag, room
            // id, staff id, customer id.
            SendRoomSystemNoticeRequest requestData = new SendRoomSystemNoticeRequest(1, customerLevel, isSigned, roomId, staffUserId, customerUserId);
            // The request is subscribed on the IO scheduler and its outcome is delivered on the
            // Android main thread.
            RetrofitUtil.retrofit().create(FundSearchService.class).sendSystemNotice(requestData).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(NoticeSuccessConsumer.INSTANCE, NoticeErrorConsumer.INSTANCE);
        }

    }


}
