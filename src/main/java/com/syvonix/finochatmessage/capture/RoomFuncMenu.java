/*
 * Builds the function panel for a chat room: a vertical layout holding a paged grid of FuncItem
 * entries above a dot indicator. createView sets up the views, appends a rebuild closure to the
 * caller's onInvalidate list and runs it once. That closure picks buildTampMenu when the
 * configured business type is "TAMP" and buildDefaultMenu otherwise, then installs a fresh
 * FuncPagerAdapter. Both builders read the license feature set and the ServiceFactory options,
 * append items through their adder singleton in a fixed order, and end with plugin items. A click
 * first applies a friendship check in direct rooms, passes plugin items to the plugin manager,
 * then reports the item type to the caller.
 */
package com.syvonix.finochatmessage.capture;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import com.syvonix.finochat.components.view.ViewKt;
import com.syvonix.finochat.sdkcore.client.FinoChatSDKCoreClient;
import com.syvonix.finochat.sdkcore.client.IFinoLicenseService;
import com.syvonix.finochat.sdkcore.model.FinoFeature;
import com.syvonix.finochat.repository.matrix.CustRoomProperty;
import com.syvonix.finochat.repository.matrix.RoomExtKt;
import com.syvonix.finochat.repository.matrix.RoomSummaryUtils;
import com.syvonix.finochat.repository.matrix.RoomTopicKt;
import com.syvonix.finochat.sdk.FinoChatOption;
import com.syvonix.finochat.sdk.IPluginManager;
import com.syvonix.finochat.services.AppType;
import com.syvonix.finochat.services.ISessionManager;
import com.syvonix.finochat.services.ServiceFactory;
import com.syvonix.finochat.widget.FuncItem;
import com.syvonix.finochat.widget.FuncPagerAdapter;
import com.syvonix.finochat.widget.FuncType;
import com.syvonix.finochatmessage.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.anko.DimensionsKt;
import org.jetbrains.annotations.NotNull;
import org.gallarel.androidsdk.MXSession;
import org.gallarel.androidsdk.data.Room;

/**
 * Holds only static methods and no fields, so each call reads the current options and license
 * features afresh.
 */
public final class RoomFuncMenu {

    /**
     * Returns the root layout and mutates onInvalidate by appending one rebuild closure per call.
     * The caller may run that closure later to rebuild the menu after options or room state
     * change.
     */
    @NotNull
    public static final View createView(@NotNull final Context context, @NotNull final Room room, @NotNull List<Function0<Unit>> onInvalidate, @NotNull final Function1<? super FuncType, Unit> itemClickListener) {
        // Each of these throws on a null argument, so a null context, room, list or listener fails
        // before any view is built.
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(room, "room");
        Intrinsics.checkParameterIsNotNull(onInvalidate, "onInvalidate");
        Intrinsics.checkParameterIsNotNull(itemClickListener, "itemClickListener");
        LinearLayout verticalLayout = new LinearLayout(context);
        // dip converts density-independent pixels to device pixels with the context's display
        // density; at density 2.0 the 10 here becomes 20 px.
        ViewKt.setPadding(verticalLayout, DimensionsKt.dip(verticalLayout.getContext(), 10));
        verticalLayout.setOrientation(LinearLayout.VERTICAL);
        verticalLayout.setGravity(Gravity.CENTER_VERTICAL);
        // The panel fills its container.
        verticalLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Final so the rebuild closure can capture it. Each run of that closure swaps the adapter
        // while this pager instance stays the same.
        final ViewPager viewPager = new ViewPager(context);
        // The pager gets full width and a fixed 200dp height, for example 600 px at density 3.0.
        // That height does not change with the number of items.
        viewPager.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DimensionsKt.dip(viewPager.getContext(), 200)));
        // Also captured by the rebuild closure, which rebinds it to the pager after each adapter
        // swap.
        final com.viewpagerindicator.CirclePageIndicator pageIndicator = new com.viewpagerindicator.CirclePageIndicator(context);
        // The 10dp top margin separates this view from the pager above it.
        ViewGroup.MarginLayoutParams marginLayoutParams = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        marginLayoutParams.topMargin = DimensionsKt.dip(pageIndicator.getContext(), 10);
        pageIndicator.setLayoutParams(marginLayoutParams);
        // Centers the row of dots horizontally under the pager.
        pageIndicator.setCentered(true);
        // Sets a dot radius of 4dp, converted to pixels and passed as a float. The zero stroke
        // width below draws the dots with no outline.
        pageIndicator.setRadius((float) DimensionsKt.dip(pageIndicator.getContext(), 4));
        pageIndicator.setStrokeWidth(0.0f);
        // The fill color paints the current page's dot and the page color paints the others, so
        // the current page shows the darker dot.
        pageIndicator.setFillColor(Color.parseColor("#8b8b8b"));
        pageIndicator.setPageColor(Color.parseColor("#cdcdcd"));
        // The pager is added first so the indicator sits below it in the vertical layout.
        verticalLayout.addView(viewPager);
        verticalLayout.addView(pageIndicator);
        // Rebuilds the pager's items; registered so callers can refresh the menu later
        onInvalidate.add(() -> {
            // Options are read each time the closure runs rather than once at creation, so a later
            // run picks up changed configuration.
            ServiceFactory instance = ServiceFactory.getInstance();
            Intrinsics.checkExpressionValueIsNotNull(instance, "ServiceFactory.getInstance()");
            FinoChatOption options = instance.getOptions();
            Intrinsics.checkExpressionValueIsNotNull(options, "ServiceFactory.getInstance().options");
            // areEqual tolerates null. Only the exact string "TAMP" selects the TAMP builder; null
            // or any other value selects the default builder.
            List list = Intrinsics.areEqual(options.swan.businessType, "TAMP")
                    ? getTampMenuItems(context, room)
                    : getDefaultMenuItems(context, room);
            // Click handler given to the adapter. It returns Unit on every path, and the early
            // return after the toast stops both the plugin notification and itemClickListener.
            Function1<FuncItem, Unit> funcItemClickAction = funcItem -> {
                Intrinsics.checkParameterIsNotNull(funcItem, "funcItem");
                ServiceFactory instance1 = ServiceFactory.getInstance();
                Intrinsics.checkExpressionValueIsNotNull(instance1, "ServiceFactory.getInstance()");
                ISessionManager sessionManager = instance1.getSessionManager();
                Intrinsics.checkExpressionValueIsNotNull(sessionManager, "ServiceFactory.getInstance().sessionManager");
                // With no current session, the click ends in a null-pointer exception instead of a
                // toast.
                MXSession currentSession = sessionManager.getCurrentSession();
                if (currentSession == null) {
                    Intrinsics.throwNpe();
                }
                // The friendship check covers every item type, album and camera included: in a
                // direct room whose other member is not a friend, a click only shows the tip.
                // Directness here comes from the session's room summaries, while the plugin branch
                // below reads room.getState().is_direct.
                if (RoomSummaryUtils.isDirectRoom(currentSession.getDataHandler(), room.getRoomId())
                        && !RoomExtKt.isFriendsInDirectRoom(room)) {
                    Toast toast = Toast.makeText(context, R.string.fc_are_not_friends_can_not_send_message_tip, Toast.LENGTH_SHORT);
                    toast.show();
                    return Unit.INSTANCE;
                }
                // Plugin items are also announced to the plugin manager with room context. The
                // LinkedHashMap keeps insertion order: roomId first, then friendId, which is added
                // only for direct rooms.
                if (funcItem.getType() == FuncType.PLUGIN) {
                    Map map = new LinkedHashMap<>();
                    map.put("roomId", room.getRoomId());
                    if (room.getState().is_direct) {
                        map.put("friendId", RoomExtKt.getDirectUserId(room));
                    }
                    ServiceFactory instance2 = ServiceFactory.getInstance();
                    Intrinsics.checkExpressionValueIsNotNull(instance2, "ServiceFactory.getInstance()");
                    IPluginManager pluginManager = instance2.getPluginManager();
                    Intrinsics.checkExpressionValueIsNotNull(pluginManager, "ServiceFactory.getInstance().pluginManager");
                    IPluginManager.MenuSelectListener roomMenuSelectListener = pluginManager.getRoomMenuSelectListener();
                    // With no registered listener the notification is skipped, and the caller's
                    // listener still fires below.
                    if (roomMenuSelectListener != null) {
                        // The MenuItem carries the id, name and icon that the builders copied from
                        // the plugin's own entry, so the plugin can tell which of its entries was
                        // chosen.
                        roomMenuSelectListener.onMenuSelect(context,
                                new IPluginManager.MenuItem(funcItem.getId(), funcItem.getName(), funcItem.getIcon()), map);
                    }
                }
                // Runs for every item that passes the friendship check, plugin items included.
                // Only the type is passed, so every plugin entry reaches the caller as
                // FuncType.PLUGIN.
                itemClickListener.invoke(funcItem.getType());
                return Unit.INSTANCE;
            };
            // A new adapter replaces the previous one on every run. setViewPager follows it
            // because the indicator needs the pager to have an adapter when it is bound.
            viewPager.setAdapter(new FuncPagerAdapter(list, funcItemClickAction));
            pageIndicator.setViewPager(viewPager);
            return Unit.INSTANCE;
        });
        // Builds the first menu right away by invoking index 0. That is the closure just added
        // only when onInvalidate was empty on entry; otherwise the list's earlier first entry runs
        // instead.
        onInvalidate.get(0).invoke();
        return verticalLayout;
    }

    /**
     * Public entry to the default item list; the rebuild closure also calls it when the business
     * type is not "TAMP".
     */
    public static final List getDefaultMenuItems(Context context, Room room) {
        return buildDefaultMenu(context, room);
    }

    /**
     * Public entry to the TAMP item list, chosen by the rebuild closure when the business type
     * equals "TAMP".
     */
    public static final List getTampMenuItems(Context context, Room room) {
        return buildTampMenu(context, room);
    }

    /**
     * Appends items in a fixed order: staff dispatch items, virtual phone, album and camera, then
     * optional media, sharing, card, location, applet, task, call, file and stock items, and
     * finally plugin items. Most items need a roomMenu flag in options.appConfig, and several also
     * need a license feature. Album and camera are added unconditionally, so the result always
     * holds at least those two.
     */
    private static final List<FuncItem> buildDefaultMenu(Context context, Room room) {
        // This feature object is read once and gates video, net disk, location, stock and plugin
        // items below.
        IFinoLicenseService finoLicenseService = FinoChatSDKCoreClient.getInstance().finoLicenseService();
        Intrinsics.checkExpressionValueIsNotNull(finoLicenseService, "FinoChatSDKCoreClient.ge\u2026ce().finoLicenseService()");
        FinoFeature feature = finoLicenseService.getFeature();
        Intrinsics.checkExpressionValueIsNotNull(feature, "FinoChatSDKCoreClient.ge\u2026oLicenseService().feature");
        ArrayList list = new ArrayList();
        // The shared adder gives every non-plugin item id 0.
        final DefaultMenuItemAdder defaultMenuItemAdder = DefaultMenuItemAdder.INSTANCE;
        ServiceFactory instance = ServiceFactory.getInstance();
        Intrinsics.checkExpressionValueIsNotNull(instance, "ServiceFactory.getInstance()");
        FinoChatOption options = instance.getOptions();
        Intrinsics.checkExpressionValueIsNotNull(options, "ServiceFactory.getInstance().options");
        // Staff-only block, entered only when the app type equals STAFF's value and the room
        // topic's custService type is "dispatch". A room without custService yields null, which
        // never equals "dispatch".
        if (Intrinsics.areEqual(options.getAppType(), AppType.STAFF.getValue())) {
            CustRoomProperty custService = RoomTopicKt.getRoomTopicProperty(room).getCustService();
            if (Intrinsics.areEqual(custService != null ? custService.getType() : null, "dispatch")) {
                ServiceFactory instance2 = ServiceFactory.getInstance();
                Intrinsics.checkExpressionValueIsNotNull(instance2, "ServiceFactory.getInstance()");
                if (instance2.getOptions().appConfig.roomMenu.fund) {
                    String fundLabel = context.getString(R.string.fund);
                    Intrinsics.checkExpressionValueIsNotNull(fundLabel, "context.getString(R.string.fund)");
                    defaultMenuItemAdder.addItem(list, FuncType.FUND, R.drawable.sdk_chat_input_fund, fundLabel);
                }
                ServiceFactory instance3 = ServiceFactory.getInstance();
                Intrinsics.checkExpressionValueIsNotNull(instance3, "ServiceFactory.getInstance()");
                if (instance3.getOptions().appConfig.roomMenu.accountInvitation) {
                    String accountInvitationLabel = context.getString(R.string.account_invitation);
                    Intrinsics.checkExpressionValueIsNotNull(accountInvitationLabel, "context.getString(R.string.account_invitation)");
                    defaultMenuItemAdder.addItem(list, FuncType.ACCOUNT_INVITATION, R.drawable.sdk_chat_input_account, accountInvitationLabel);
                }
                ServiceFactory instance4 = ServiceFactory.getInstance();
                Intrinsics.checkExpressionValueIsNotNull(instance4, "ServiceFactory.getInstance()");
                if (instance4.getOptions().appConfig.roomMenu.reviewInvitation) {
                    String reviewInvitationLabel = context.getString(R.string.review_invitation);
                    Intrinsics.checkExpressionValueIsNotNull(reviewInvitationLabel, "context.getString(R.string.review_invitation)");
                    defaultMenuItemAdder.addItem(list, FuncType.REVIEW_INVITATION, R.drawable.sdk_chat_input_appraisal, reviewInvitationLabel);
                }
                // Request evaluate has no flag of its own, so every staff dispatch room gets it.
                String requestEvaluateLabel = context.getString(R.string.reques_evaluate);
                Intrinsics.checkExpressionValueIsNotNull(requestEvaluateLabel, "context.getString(R.string.reques_evaluate)");
                defaultMenuItemAdder.addItem(list, FuncType.REQUEST_EVALUATE, R.drawable.sdk_chat_input_evaluate, requestEvaluateLabel);
                // The topic property is read again here. Transfer order needs a non-empty order
                // id: null or "" adds nothing, while "A1" adds the item.
                CustRoomProperty custService2 = RoomTopicKt.getRoomTopicProperty(room).getCustService();
                if (custService2 != null) {
                    CharSequence orderId = custService2.getOrderId();
                    if (orderId != null && orderId.length() > 0) {
                        String transOrderLabel = context.getString(R.string.trans_order);
                        Intrinsics.checkExpressionValueIsNotNull(transOrderLabel, "context.getString(R.string.trans_order)");
                        defaultMenuItemAdder.addItem(list, FuncType.TRANS_ORDER, R.drawable.sdk_chat_input_delivery, transOrderLabel);
                    }
                }
                ServiceFactory instance5 = ServiceFactory.getInstance();
                Intrinsics.checkExpressionValueIsNotNull(instance5, "ServiceFactory.getInstance()");
                if (instance5.getOptions().appConfig.roomMenu.productRecommend) {
                    String productsRecommendLabel = context.getString(R.string.products_recommend);
                    Intrinsics.checkExpressionValueIsNotNull(productsRecommendLabel, "context.getString(R.string.products_recommend)");
                    defaultMenuItemAdder.addItem(list, FuncType.PRODUCTS_RECOMMEND, R.drawable.sdk_chat_input_product, productsRecommendLabel);
                }
                ServiceFactory instance6 = ServiceFactory.getInstance();
                Intrinsics.checkExpressionValueIsNotNull(instance6, "ServiceFactory.getInstance()");
                if (instance6.getOptions().appConfig.roomMenu.quickReply) {
                    String quickReplyLabel = context.getString(R.string.quick_reply);
                    Intrinsics.checkExpressionValueIsNotNull(quickReplyLabel, "context.getString(R.string.quick_reply)");
                    defaultMenuItemAdder.addItem(list, FuncType.QUICK_REPLY, R.drawable.sdk_chat_input_reply, quickReplyLabel);
                }
                ServiceFactory instance7 = ServiceFactory.getInstance();
                Intrinsics.checkExpressionValueIsNotNull(instance7, "ServiceFactory.getInstance()");
                if (instance7.getOptions().appConfig.roomMenu.recommendArticle) {
                    String feedRecommendLabel = context.getString(R.string.feed_recommend);
                    Intrinsics.checkExpressionValueIsNotNull(feedRecommendLabel, "context.getString(R.string.feed_recommend)");
                    defaultMenuItemAdder.addItem(list, FuncType.FEED_RECOMMEND, R.drawable.sdk_chat_input_tweet, feedRecommendLabel);
                }
                ServiceFactory instance8 = ServiceFactory.getInstance();
                Intrinsics.checkExpressionValueIsNotNull(instance8, "ServiceFactory.getInstance()");
                if (instance8.getOptions().appConfig.roomMenu.onlineStaff) {
                    String onlineAddStaffLabel = context.getString(R.string.online_add_staff);
                    Intrinsics.checkExpressionValueIsNotNull(onlineAddStaffLabel, "context.getString(R.string.online_add_staff)");
                    defaultMenuItemAdder.addItem(list, FuncType.ONLINE_ADD_STAFF, R.drawable.sdk_chat_input_addstaff, onlineAddStaffLabel);
                }
                ServiceFactory instance9 = ServiceFactory.getInstance();
                Intrinsics.checkExpressionValueIsNotNull(instance9, "ServiceFactory.getInstance()");
                if (instance9.getOptions().appConfig.roomMenu.inviteOpenAccount) {
                    String inviteLabel = context.getString(R.string.invite);
                    Intrinsics.checkExpressionValueIsNotNull(inviteLabel, "context.getString(R.string.invite)");
                    defaultMenuItemAdder.addItem(list, FuncType.INVITE, R.drawable.sdk_chat_input_invite, inviteLabel);
                }
            }
        }
        // Outside the staff block: virtual phone needs both its flag and a room for which
        // RoomExtKt.isServiceRoom holds.
        ServiceFactory instance10 = ServiceFactory.getInstance();
        Intrinsics.checkExpressionValueIsNotNull(instance10, "ServiceFactory.getInstance()");
        if (instance10.getOptions().appConfig.roomMenu.virtualPhone && RoomExtKt.isServiceRoom(room)) {
            String virtualPhoneLabel = context.getString(R.string.fc_virtual_phone);
            Intrinsics.checkExpressionValueIsNotNull(virtualPhoneLabel, "context.getString(R.string.fc_virtual_phone)");
            defaultMenuItemAdder.addItem(list, FuncType.VIRTUAL_PHONE, R.drawable.input_add_v_voicecalls, virtualPhoneLabel);
        }
        // Album and camera have no condition and are added for every room and app type.
        String albumLabel = context.getString(R.string.album);
        Intrinsics.checkExpressionValueIsNotNull(albumLabel, "context.getString(R.string.album)");
        defaultMenuItemAdder.addItem(list, FuncType.ALBUM, R.drawable.input_add_photo, albumLabel);
        String cameraLabel = context.getString(R.string.take_picture);
        Intrinsics.checkExpressionValueIsNotNull(cameraLabel, "context.getString(R.string.take_picture)");
        defaultMenuItemAdder.addItem(list, FuncType.CAMERA, R.drawable.input_add_camera, cameraLabel);
        ServiceFactory instance11 = ServiceFactory.getInstance();
        Intrinsics.checkExpressionValueIsNotNull(instance11, "ServiceFactory.getInstance()");
        // Leave message needs all three conditions: the flag, the RETAIL app type, and the topic's
        // swan bot type "smart". A retail app with a "smart" bot but the flag off gets no item.
        if (instance11.getOptions().appConfig.roomMenu.leaveMessage) {
            ServiceFactory instance12 = ServiceFactory.getInstance();
            Intrinsics.checkExpressionValueIsNotNull(instance12, "ServiceFactory.getInstance()");
            FinoChatOption options2 = instance12.getOptions();
            Intrinsics.checkExpressionValueIsNotNull(options2, "ServiceFactory.getInstance().options");
            if (Intrinsics.areEqual(options2.getAppType(), AppType.RETAIL.getValue())) {
                if (Intrinsics.areEqual(RoomTopicKt.getRoomTopicProperty(room).getSwanBotType(), "smart")) {
                    String leaveMsgLabel = context.getString(R.string.leave_message);
                    Intrinsics.checkExpressionValueIsNotNull(leaveMsgLabel, "context.getString(R.string.leave_message)");
                    defaultMenuItemAdder.addItem(list, FuncType.LEAVE_MSG, R.drawable.sdk_chat_input_message, leaveMsgLabel);
                }
            }
        }
        // Items like this need both the license feature and the roomMenu flag; either one false
        // skips the item.
        if (feature.isVideoMessage()) {
            ServiceFactory instance13 = ServiceFactory.getInstance();
            Intrinsics.checkExpressionValueIsNotNull(instance13, "ServiceFactory.getInstance()");
            if (instance13.getOptions().appConfig.roomMenu.cameraVideo) {
                String cameraVideoLabel = context.getString(R.string.take_video);
                Intrinsics.checkExpressionValueIsNotNull(cameraVideoLabel, "context.getString(R.string.take_video)");
                defaultMenuItemAdder.addItem(list, FuncType.CAMERA_VIDEO, R.drawable.sdk_expand_ic_video, cameraVideoLabel);
            }
        }
        if (feature.isNetDisk()) {
            ServiceFactory instance14 = ServiceFactory.getInstance();
            Intrinsics.checkExpressionValueIsNotNull(instance14, "ServiceFactory.getInstance()");
            if (instance14.getOptions().appConfig.roomMenu.netdisk) {
                String netDiskLabel = context.getString(R.string.security_disk);
                Intrinsics.checkExpressionValueIsNotNull(netDiskLabel, "context.getString(R.string.security_disk)");
                defaultMenuItemAdder.addItem(list, FuncType.NET_DISK, R.drawable.input_add_netdisc, netDiskLabel);
            }
        }
        // Share disk and business card depend only on their flags, not on any license feature.
        ServiceFactory instance15 = ServiceFactory.getInstance();
        Intrinsics.checkExpressionValueIsNotNull(instance15, "ServiceFactory.getInstance()");
        if (instance15.getOptions().appConfig.roomMenu.shareNetdisk) {
            String shareDiskLabel = context.getString(R.string.chat_share_disk);
            Intrinsics.checkExpressionValueIsNotNull(shareDiskLabel, "context.getString(R.string.chat_share_disk)");
            defaultMenuItemAdder.addItem(list, FuncType.SHARE_DISK, R.drawable.sdk_chat_input_share, shareDiskLabel);
        }
        ServiceFactory instance16 = ServiceFactory.getInstance();
        Intrinsics.checkExpressionValueIsNotNull(instance16, "ServiceFactory.getInstance()");
        if (instance16.getOptions().appConfig.roomMenu.businessCard) {
            String businessCardLabel = context.getString(R.string.business_card);
            Intrinsics.checkExpressionValueIsNotNull(businessCardLabel, "context.getString(R.string.business_card)");
            defaultMenuItemAdder.addItem(list, FuncType.BUSINESS_CARD, R.drawable.input_add_contactcard, businessCardLabel);
        }
        if (feature.isLocationMessage()) {
            ServiceFactory instance17 = ServiceFactory.getInstance();
            Intrinsics.checkExpressionValueIsNotNull(instance17, "ServiceFactory.getInstance()");
            if (instance17.getOptions().appConfig.roomMenu.location) {
                String locationLabel = context.getString(R.string.finosdkcommon_location);
                Intrinsics.checkExpressionValueIsNotNull(locationLabel, "context.getString(R.string.finosdkcommon_location)");
                defaultMenuItemAdder.addItem(list, FuncType.LOCATION, R.drawable.input_add_position, locationLabel);
            }
        }
        // The applet check uses a feature object fetched again from the license service, not the
        // one read at the start.
        IFinoLicenseService finoLicenseService2 = FinoChatSDKCoreClient.getInstance().finoLicenseService();
        Intrinsics.checkExpressionValueIsNotNull(finoLicenseService2, "FinoChatSDKCoreClient.ge\u2026ce().finoLicenseService()");
        FinoFeature feature2 = finoLicenseService2.getFeature();
        Intrinsics.checkExpressionValueIsNotNull(feature2, "FinoChatSDKCoreClient.ge\u2026oLicenseService().feature");
        if (feature2.isApplet()) {
            ServiceFactory instance18 = ServiceFactory.getInstance();
            Intrinsics.checkExpressionValueIsNotNull(instance18, "ServiceFactory.getInstance()");
            if (instance18.getOptions().appConfig.roomMenu.applet) {
                String appletLabel = context.getString(R.string.applet);
                Intrinsics.checkExpressionValueIsNotNull(appletLabel, "context.getString(R.string.applet)");
                defaultMenuItemAdder.addItem(list, FuncType.APPLET, R.drawable.input_add_applet, appletLabel);
            }
        }
        ServiceFactory instance19 = ServiceFactory.getInstance();
        Intrinsics.checkExpressionValueIsNotNull(instance19, "ServiceFactory.getInstance()");
        // Task reads appConfig.work rather than appConfig.roomMenu.
        if (instance19.getOptions().appConfig.work.task) {
            String taskLabel = context.getString(R.string.fc_create_task);
            Intrinsics.checkExpressionValueIsNotNull(taskLabel, "context.getString(R.string.fc_create_task)");
            defaultMenuItemAdder.addItem(list, FuncType.TASK, R.drawable.input_add_task, taskLabel);
        }
        ServiceFactory instance21 = ServiceFactory.getInstance();
        Intrinsics.checkExpressionValueIsNotNull(instance21, "ServiceFactory.getInstance()");
        // Voice and video call are added together or not at all. videoConference alone is enough
        // in any room, while videoChat needs a direct room: with videoConference false and
        // videoChat true, a direct room gets both items and a group room gets neither.
        if (instance21.getOptions().appConfig.chat.videoConference || (ServiceFactory.getInstance().getOptions().appConfig.chat.videoChat && room.getState().is_direct)) {
            String voiceCallLabel = context.getString(R.string.voice_call);
            Intrinsics.checkExpressionValueIsNotNull(voiceCallLabel, "getString(resId)");
            defaultMenuItemAdder.addItem(list, FuncType.VOICE_CALL, R.drawable.input_add_voicecalls, voiceCallLabel);
            String videoCallLabel = context.getString(R.string.video_call);
            Intrinsics.checkExpressionValueIsNotNull(videoCallLabel, "getString(resId)");
            defaultMenuItemAdder.addItem(list, FuncType.VIDEO_CALL, R.drawable.input_add_videocalls, videoCallLabel);
        }
        ServiceFactory instance22 = ServiceFactory.getInstance();
        Intrinsics.checkExpressionValueIsNotNull(instance22, "ServiceFactory.getInstance()");
        // File depends only on its roomMenu flag.
        if (instance22.getOptions().appConfig.roomMenu.file) {
            String fileLabel = context.getString(R.string.file);
            Intrinsics.checkExpressionValueIsNotNull(fileLabel, "context.getString(R.string.file)");
            defaultMenuItemAdder.addItem(list, FuncType.FILE, R.drawable.input_add_files, fileLabel);
        }
        if (feature.isKeyboardStockPlugin()) {
            ServiceFactory instance23 = ServiceFactory.getInstance();
            Intrinsics.checkExpressionValueIsNotNull(instance23, "ServiceFactory.getInstance()");
            if (instance23.getOptions().appConfig.roomMenu.stock) {
                String stockLabel = context.getString(R.string.stock);
                Intrinsics.checkExpressionValueIsNotNull(stockLabel, "context.getString(R.string.stock)");
                defaultMenuItemAdder.addItem(list, FuncType.STOCK, R.drawable.sdk_chat_input_market, stockLabel);
            }
        }
        // Plugin entries come last and carry the plugin's own icon, name and id instead of the
        // adder's 0 id. The condition drops only type 1 items in rooms that are not direct: in a
        // group room a type 1 item is skipped and a type 2 item kept, while a direct room keeps
        // every item. A null item list adds nothing.
        if (feature.isExtensionPlugins()) {
            ServiceFactory instance24 = ServiceFactory.getInstance();
            Intrinsics.checkExpressionValueIsNotNull(instance24, "ServiceFactory.getInstance()");
            Iterable roomMenuItems = instance24.getPluginManager().getRoomMenuItems();
            if (roomMenuItems != null) {
                for (IPluginManager.MenuItem it : (Iterable<IPluginManager.MenuItem>) roomMenuItems) {
                    if (!(!room.getState().is_direct && it.type == 1)) {
                        list.add(new FuncItem(FuncType.PLUGIN, it.iconRes, it.name, it.id));
                    }
                }
            }
        }
        // Each call builds and returns a new mutable list.
        return list;
    }

    /**
     * Uses the same scheme as buildDefaultMenu with a smaller item set. A labeled block holds two
     * alternatives: the staff dispatch set, which ends with a break that skips the shared set, and
     * a shared set of album, camera, video, net disk, share disk and file for every other room.
     * Plugin items are appended after either set.
     */
    private static final List<FuncItem> buildTampMenu(Context context, Room room) {
        IFinoLicenseService finoLicenseService = FinoChatSDKCoreClient.getInstance().finoLicenseService();
        Intrinsics.checkExpressionValueIsNotNull(finoLicenseService, "FinoChatSDKCoreClient.ge\u2026ce().finoLicenseService()");
        FinoFeature feature = finoLicenseService.getFeature();
        Intrinsics.checkExpressionValueIsNotNull(feature, "FinoChatSDKCoreClient.ge\u2026oLicenseService().feature");
        ArrayList list = new ArrayList();
        final TampMenuItemAdder tampMenuItemAdder = TampMenuItemAdder.INSTANCE;
        ServiceFactory instance = ServiceFactory.getInstance();
        Intrinsics.checkExpressionValueIsNotNull(instance, "ServiceFactory.getInstance()");
        FinoChatOption options = instance.getOptions();
        Intrinsics.checkExpressionValueIsNotNull(options, "ServiceFactory.getInstance().options");
        // Staff dispatch rooms get their own item set; all other rooms fall through to the defaults
        defaultItems:
        {
            // Same entry test as the default builder: the STAFF app type and a custService type of
            // "dispatch". A null custService compares as null and falls through to the shared set.
            if (Intrinsics.areEqual(options.getAppType(), AppType.STAFF.getValue())) {
                CustRoomProperty custService = RoomTopicKt.getRoomTopicProperty(room).getCustService();
                if (Intrinsics.areEqual(custService != null ? custService.getType() : null, "dispatch")) {
                    ServiceFactory instance2 = ServiceFactory.getInstance();
                    Intrinsics.checkExpressionValueIsNotNull(instance2, "ServiceFactory.getInstance()");
                    if (instance2.getOptions().appConfig.roomMenu.fund) {
                        String fundLabel = context.getString(R.string.fund);
                        Intrinsics.checkExpressionValueIsNotNull(fundLabel, "context.getString(R.string.fund)");
                        tampMenuItemAdder.addItem(list, FuncType.FUND, R.drawable.sdk_chat_input_fund, fundLabel);
                    }
                    ServiceFactory instance3 = ServiceFactory.getInstance();
                    Intrinsics.checkExpressionValueIsNotNull(instance3, "ServiceFactory.getInstance()");
                    if (instance3.getOptions().appConfig.roomMenu.accountInvitation) {
                        String accountInvitationLabel = context.getString(R.string.account_invitation);
                        Intrinsics.checkExpressionValueIsNotNull(accountInvitationLabel, "context.getString(R.string.account_invitation)");
                        tampMenuItemAdder.addItem(list, FuncType.ACCOUNT_INVITATION, R.drawable.sdk_chat_input_account, accountInvitationLabel);
                    }
                    ServiceFactory instance4 = ServiceFactory.getInstance();
                    Intrinsics.checkExpressionValueIsNotNull(instance4, "ServiceFactory.getInstance()");
                    if (instance4.getOptions().appConfig.roomMenu.reviewInvitation) {
                        String reviewInvitationLabel = context.getString(R.string.review_invitation);
                        Intrinsics.checkExpressionValueIsNotNull(reviewInvitationLabel, "context.getString(R.string.review_invitation)");
                        tampMenuItemAdder.addItem(list, FuncType.REVIEW_INVITATION, R.drawable.sdk_chat_input_appraisal, reviewInvitationLabel);
                    }
                    ServiceFactory instance5 = ServiceFactory.getInstance();
                    Intrinsics.checkExpressionValueIsNotNull(instance5, "ServiceFactory.getInstance()");
                    if (instance5.getOptions().appConfig.roomMenu.onlineStaff) {
                        String onlineAddStaffLabel = context.getString(R.string.online_add_staff);
                        Intrinsics.checkExpressionValueIsNotNull(onlineAddStaffLabel, "context.getString(R.string.online_add_staff)");
                        tampMenuItemAdder.addItem(list, FuncType.ONLINE_ADD_STAFF, R.drawable.sdk_chat_input_addstaff, onlineAddStaffLabel);
                    }
                    ServiceFactory instance6 = ServiceFactory.getInstance();
                    Intrinsics.checkExpressionValueIsNotNull(instance6, "ServiceFactory.getInstance()");
                    if (instance6.getOptions().appConfig.roomMenu.quickReply) {
                        String quickReplyLabel = context.getString(R.string.quick_reply);
                        Intrinsics.checkExpressionValueIsNotNull(quickReplyLabel, "context.getString(R.string.quick_reply)");
                        tampMenuItemAdder.addItem(list, FuncType.QUICK_REPLY, R.drawable.sdk_chat_input_reply, quickReplyLabel);
                    }
                    ServiceFactory instance7 = ServiceFactory.getInstance();
                    Intrinsics.checkExpressionValueIsNotNull(instance7, "ServiceFactory.getInstance()");
                    if (instance7.getOptions().appConfig.roomMenu.recommendArticle) {
                        String feedRecommendLabel = context.getString(R.string.feed_recommend);
                        Intrinsics.checkExpressionValueIsNotNull(feedRecommendLabel, "context.getString(R.string.feed_recommend)");
                        tampMenuItemAdder.addItem(list, FuncType.FEED_RECOMMEND, R.drawable.sdk_chat_input_tweet, feedRecommendLabel);
                    }
                    // Inside the staff set, album and camera come after the recommendation items
                    // and are unconditional here too.
                    String albumLabel = context.getString(R.string.album);
                    Intrinsics.checkExpressionValueIsNotNull(albumLabel, "context.getString(R.string.album)");
                    tampMenuItemAdder.addItem(list, FuncType.ALBUM, R.drawable.input_add_photo, albumLabel);
                    String cameraLabel = context.getString(R.string.take_picture);
                    Intrinsics.checkExpressionValueIsNotNull(cameraLabel, "context.getString(R.string.take_picture)");
                    tampMenuItemAdder.addItem(list, FuncType.CAMERA, R.drawable.input_add_camera, cameraLabel);
                    if (feature.isVideoMessage()) {
                        ServiceFactory instance8 = ServiceFactory.getInstance();
                        Intrinsics.checkExpressionValueIsNotNull(instance8, "ServiceFactory.getInstance()");
                        if (instance8.getOptions().appConfig.roomMenu.cameraVideo) {
                            String cameraVideoLabel = context.getString(R.string.take_video);
                            Intrinsics.checkExpressionValueIsNotNull(cameraVideoLabel, "context.getString(R.string.take_video)");
                            tampMenuItemAdder.addItem(list, FuncType.CAMERA_VIDEO, R.drawable.sdk_expand_ic_video, cameraVideoLabel);
                        }
                    }
                    // Same test as the default builder, written as a negation: only a non-null,
                    // non-empty order id adds transfer order.
                    CustRoomProperty custService2 = RoomTopicKt.getRoomTopicProperty(room).getCustService();
                    if (custService2 != null) {
                        CharSequence orderId = custService2.getOrderId();
                        if (!(orderId == null || orderId.length() <= 0)) {
                            String transOrderLabel = context.getString(R.string.trans_order);
                            Intrinsics.checkExpressionValueIsNotNull(transOrderLabel, "context.getString(R.string.trans_order)");
                            tampMenuItemAdder.addItem(list, FuncType.TRANS_ORDER, R.drawable.sdk_chat_input_delivery, transOrderLabel);
                        }
                    }
                    ServiceFactory instance9 = ServiceFactory.getInstance();
                    Intrinsics.checkExpressionValueIsNotNull(instance9, "ServiceFactory.getInstance()");
                    if (instance9.getOptions().appConfig.roomMenu.file) {
                        String fileLabel = context.getString(R.string.file);
                        Intrinsics.checkExpressionValueIsNotNull(fileLabel, "context.getString(R.string.file)");
                        tampMenuItemAdder.addItem(list, FuncType.FILE, R.drawable.input_add_files, fileLabel);
                    }
                    ServiceFactory instance10 = ServiceFactory.getInstance();
                    Intrinsics.checkExpressionValueIsNotNull(instance10, "ServiceFactory.getInstance()");
                    if (instance10.getOptions().appConfig.roomMenu.shareNetdisk) {
                        String shareDiskLabel = context.getString(R.string.chat_share_disk);
                        Intrinsics.checkExpressionValueIsNotNull(shareDiskLabel, "context.getString(R.string.chat_share_disk)");
                        tampMenuItemAdder.addItem(list, FuncType.SHARE_DISK, R.drawable.sdk_chat_input_share, shareDiskLabel);
                    }
                    // Every staff dispatch room gets request evaluate, placed near the end of this
                    // set.
                    String requestEvaluateLabel = context.getString(R.string.reques_evaluate);
                    Intrinsics.checkExpressionValueIsNotNull(requestEvaluateLabel, "context.getString(R.string.reques_evaluate)");
                    tampMenuItemAdder.addItem(list, FuncType.REQUEST_EVALUATE, R.drawable.sdk_chat_input_evaluate, requestEvaluateLabel);
                    if (feature.isNetDisk()) {
                        ServiceFactory instance11 = ServiceFactory.getInstance();
                        Intrinsics.checkExpressionValueIsNotNull(instance11, "ServiceFactory.getInstance()");
                        if (instance11.getOptions().appConfig.roomMenu.netdisk) {
                            String netDiskLabel = context.getString(R.string.security_disk);
                            Intrinsics.checkExpressionValueIsNotNull(netDiskLabel, "context.getString(R.string.security_disk)");
                            tampMenuItemAdder.addItem(list, FuncType.NET_DISK, R.drawable.input_add_netdisc, netDiskLabel);
                        }
                    }
                    // Leaves the labeled block. Without it the shared set would also run, listing
                    // album, camera and the other shared items twice.
                    break defaultItems;
                }
            }
            // Shared set for non-staff apps and non-dispatch rooms. With every flag and feature
            // off it yields just album and camera.
            String albumLabel = context.getString(R.string.album);
            Intrinsics.checkExpressionValueIsNotNull(albumLabel, "context.getString(R.string.album)");
            tampMenuItemAdder.addItem(list, FuncType.ALBUM, R.drawable.input_add_photo, albumLabel);
            String cameraLabel = context.getString(R.string.take_picture);
            Intrinsics.checkExpressionValueIsNotNull(cameraLabel, "context.getString(R.string.take_picture)");
            tampMenuItemAdder.addItem(list, FuncType.CAMERA, R.drawable.input_add_camera, cameraLabel);
            if (feature.isVideoMessage()) {
                ServiceFactory instance12 = ServiceFactory.getInstance();
                Intrinsics.checkExpressionValueIsNotNull(instance12, "ServiceFactory.getInstance()");
                if (instance12.getOptions().appConfig.roomMenu.cameraVideo) {
                    String cameraVideoLabel = context.getString(R.string.take_video);
                    Intrinsics.checkExpressionValueIsNotNull(cameraVideoLabel, "context.getString(R.string.take_video)");
                    tampMenuItemAdder.addItem(list, FuncType.CAMERA_VIDEO, R.drawable.sdk_expand_ic_video, cameraVideoLabel);
                }
            }
            if (feature.isNetDisk()) {
                ServiceFactory instance13 = ServiceFactory.getInstance();
                Intrinsics.checkExpressionValueIsNotNull(instance13, "ServiceFactory.getInstance()");
                if (instance13.getOptions().appConfig.roomMenu.netdisk) {
                    String netDiskLabel = context.getString(R.string.security_disk);
                    Intrinsics.checkExpressionValueIsNotNull(netDiskLabel, "context.getString(R.string.security_disk)");
                    tampMenuItemAdder.addItem(list, FuncType.NET_DISK, R.drawable.input_add_netdisc, netDiskLabel);
                }
            }
            ServiceFactory instance14 = ServiceFactory.getInstance();
            Intrinsics.checkExpressionValueIsNotNull(instance14, "ServiceFactory.getInstance()");
            if (instance14.getOptions().appConfig.roomMenu.shareNetdisk) {
                String shareDiskLabel = context.getString(R.string.chat_share_disk);
                Intrinsics.checkExpressionValueIsNotNull(shareDiskLabel, "context.getString(R.string.chat_share_disk)");
                tampMenuItemAdder.addItem(list, FuncType.SHARE_DISK, R.drawable.sdk_chat_input_share, shareDiskLabel);
            }
            ServiceFactory instance15 = ServiceFactory.getInstance();
            Intrinsics.checkExpressionValueIsNotNull(instance15, "ServiceFactory.getInstance()");
            if (instance15.getOptions().appConfig.roomMenu.file) {
                String fileLabel = context.getString(R.string.file);
                Intrinsics.checkExpressionValueIsNotNull(fileLabel, "context.getString(R.string.file)");
                tampMenuItemAdder.addItem(list, FuncType.FILE, R.drawable.input_add_files, fileLabel);
            }
        }
        // Plugin items use the same rule as the default builder: type 1 items are dropped in rooms
        // that are not direct, and a null list adds nothing.
        if (feature.isExtensionPlugins()) {
            ServiceFactory instance16 = ServiceFactory.getInstance();
            Intrinsics.checkExpressionValueIsNotNull(instance16, "ServiceFactory.getInstance()");
            Iterable roomMenuItems = instance16.getPluginManager().getRoomMenuItems();
            if (roomMenuItems != null) {
                for (IPluginManager.MenuItem it : (Iterable<IPluginManager.MenuItem>) roomMenuItems) {
                    if (!(!room.getState().is_direct && it.type == 1)) {
                        list.add(new FuncItem(FuncType.PLUGIN, it.iconRes, it.name, it.id));
                    }
                }
            }
        }
        // A new list on each call; it always holds album and camera, whichever branch ran.
        return list;
    }
}
