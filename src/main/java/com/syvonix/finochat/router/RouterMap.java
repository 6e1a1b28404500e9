/*
 * Collects the string constants that name navigation destinations, along with the argument keys
 * used with them, grouped by feature module through each path's leading segment, such as
 * /finoroom, /finowallet or /finonetdisk. Three kinds of value appear: route paths that begin with
 * a slash, bare argument keys with no slash, and dotted fully qualified class names. Nothing here
 * is computed. Every String and int field is a compile-time constant, so code that reads one gets
 * the literal copied in when it is compiled and must be rebuilt when a value changes. The class
 * keeps no state.
 */
package com.syvonix.finochat.router;

import org.jetbrains.annotations.NotNull;

/**
 * Declared final, and paired with the private constructor at the end, so nothing can extend it and
 * no other copy can be built; callers read the constants statically.
 */
public final class RouterMap {
    @NotNull
    public static final String MINE_MINE_FRAGMENT = "/finomine/fragment";
    @NotNull
    public static final String MINE_PERSON_DETAIL_ACTIVITY = "/finomine/personDetailActivity";
    @NotNull
    public static final String MINE_THEME_SETTING_ACTIVITY = "/finomine/themeSetting";
    @NotNull
    public static final String MINE_SETTING_ACTIVITY = "/finomine/settingActivity";
    @NotNull
    public static final String MINE_PERSON_QRCODE_ACTIVITY = "/finomine/qrCodeActivity";
    @NotNull
    public static final String MINE_DISPLAY_NAME_ACTIVITY = "/finomine/displayNameActivity";
    @NotNull
    public static final String MINE_CHANGE_PASSWORD_ACTIVITY = "/finomine/changePasswordActivity";
    /**
     * Holds a different path from the change-password route above, so the two settings screens
     * stay separate destinations even though both deal with passwords.
     */
    @NotNull
    public static final String MINE_CLOUD_PASSWORD_ACTIVITY = "/finomine/passwordActivity";


    /**
     * Route for the file reader; the keys that follow it, down to isSecretRoom, name the arguments
     * that go with it. String keys are compared case-sensitively, so sender and receiver must use
     * these exact values, e.g. "filePWD" and not "filePwd".
     */
    @NotNull
    public static final String COMMON_TBS_READER_FRAGMENT = "/common/tbsReaderFragment";
    @NotNull
    public static final String COMMON_TBS_READER_FRAGMENT_FILE_PWD = "filePWD";//加密文件密码参数
    @NotNull
    public static final String COMMON_TBS_READER_FRAGMENT_FILE_EXT = "fileExt";//文件扩展
    @NotNull
    public static final String COMMON_TBS_READER_FRAGMENT_FILENAME = "filename";//文件名称
    @NotNull
    public static final String COMMON_TBS_READER_FRAGMENT_PATH = "path";           //本地文件path
    @NotNull
    public static final String COMMON_TBS_READER_FRAGMENT_FILE_URL = "fileUrl"; //文档地址
    @NotNull
    public static final String COMMON_TBS_READER_FRAGMENT_FILE_SIZE = "fileSize"; //文件大小
    @NotNull
    public static final String COMMON_TBS_READER_FRAGMENT_MIME_TYPE = "mimeType";       // 文件类型
    /**
     * Unlike the camelCase keys around it, this value is upper case and matches the constant name
     * exactly, so a text search for either spelling finds its uses.
     */
    @NotNull
    public static final String COMMON_TBS_READER_FRAGMENT_OPEN_OUTSIDE = "OPEN_OUTSIDE";
    @NotNull
    public static final String COMMON_TBS_READER_FRAGMENT_ENCRYPTED_ROOM = "ENCRYPTED_ROOM";  //加密房间
    @NotNull
    public static final String COMMON_TBS_READER_FRAGMENT_IS_SECRETROOM_ROOM = "isSecretRoom";  //密聊房间

    /**
     * Room screen route; the four keys below go with it, and "roomId" is the same literal used by
     * several other room, netdisk, wallet and viewer keys in this class.
     */
    @NotNull
    public static final String ROOM_ROOM_ACTIVITY = "/finoroom/roomActivity";
    @NotNull
    public static final String ROOM_ROOM_ACTIVITY_ROOM_ID = "roomId";
    @NotNull
    public static final String ROOM_ROOM_ACTIVITY_EVENT_ID = "eventId";
    @NotNull
    public static final String ROOM_ROOM_ACTIVITY_CALL_ID = "callId";
    /**
     * The stored key is "pendingMessage", not "content"; a search by the key text has to use that
     * value.
     */
    @NotNull
    public static final String ROOM_ROOM_ACTIVITY_CONTENT = "pendingMessage";
    @NotNull
    public static final String ROOM_CHAT_SELECTOR_ACTIVITY = "/finoroom/chatSelectorActivity";
    @NotNull
    public static final String ROOM_CHAT_SELECTOR_FORWARD_ACTIVITY = "/finoroom/chatSelectorForwardActivity";
    /**
     * Sits among the room constants but its path is under /finocustomerservice, the same group as
     * the customer-service routes further down.
     */
    @NotNull
    public static final String CUSTOMERSERVICE_SERVICE = "/finocustomerservice/consultService";

    @NotNull
    public static final String ROOM_ROOM_MANAGER = "/finoroom/roomManager";

    //create Room Setting Page
    @NotNull
    public static final String ROOM_CREATE_ROOM_SETTING_ACTIVITY = "/finoroom/createRoomSettingActivity";
    /**
     * Keys for the create-room settings route above; "userId" and "roomId" here are the same
     * literals as other userId and roomId keys, so a value stored under one constant is read back
     * by any of the others.
     */
    @NotNull
    public static final String ROOM_CREATE_ROOM_SETTING_ACTIVITY_MEMBERS = "members";
    @NotNull
    public static final String ROOM_CREATE_ROOM_SETTING_ACTIVITY_USER_ID = "userId";
    @NotNull
    public static final String ROOM_CREATE_ROOM_SETTING_ACTIVITY_ROOM_ID = "roomId";
    @NotNull
    public static final String ROOM_CREATE_ROOM_SETTING_ACTIVITY_REUSE_DIRECT_ROOM = "reuseDirectRoom";
    /**
     * Its value is upper case with underscores, unlike the camelCase keys just above it, so it has
     * to be matched in that exact form.
     */
    @NotNull
    public static final String ROOM_CREATE_ROOM_FINISH_WHEN_ADD_REMOVE = "FINISH_WHEN_ADD_REMOVE";

    @NotNull
    public static final String CONVERSATION_CONVERSATION_FRAGMENT = "/finoconversation/conversationFragment";
    @NotNull
    public static final String CONVERSATION_CHANNEL_LIST_ACTIVITY = "/finoconversation/channelListActivity";
    @NotNull
    public static final String CONVERSATION_INVITED_CONVERSATIONS_FRAGMENT = "/finoconversation/invitedConversationsFragment";

    /**
     * Holds a fully qualified class name rather than a route path. It is an ordinary string, so
     * renaming or moving the class does not update it and the compiler cannot flag the mismatch.
     */
    @NotNull
    public static final String CONVERSATION_CONVERSATION_FRAGMENT_NAME = "com.syvonix.finochat.conversation.view.ConversationFragment";
    /**
     * ARG_ROOM_ID carries the same "roomId" literal as the per-route roomId keys, so any of them
     * can be used to read a value stored under another.
     */
    @NotNull
    public static final String ARG_ROOM_ID = "roomId";
    @NotNull
    public static final String ARG_ORDER_ID = "orderId";
    @NotNull
    public static final String ARG_CUSTOM_ID = "customId";

    //<editor-fold desc="contacts">
    @NotNull
    public static final String CONTACTS_CONTACTS_FRAGMENT = "/finocontacts/contactsFragment";
    @NotNull
    public static final String CONTACTS_FRIEND_INFO = "/finocontacts/friendInfo";

    @NotNull
    public static final String CONTACTS_BOT_INFO_ACTIVITY = "/finocontacts/botInfoActivity";

    @NotNull
    public static final String CONTACTS_FORWARD_ACTIVITY = "/finocontacts/forwardActivity";

    @NotNull
    public static final String CONTACTS_FRIEND_INFO_MANAGER = "/finocontacts/friendInfoManager";

    @NotNull
    public static final String CONTACTS_FRIEND_ADDING_ACTIVITY = "/finocontacts/friendAddingActivity";

    @NotNull
    public static final String CONTACTS_TAGS_TYPE_ACTIVITY = "/finocontacts/tagsTypesActivity";


    @NotNull
    public static final String CONTACTS_ORGANIZATION_ACTIVITY = "/finocontacts/OrganizationActivity";

    @NotNull
    public static final String CONTACTS_ADVISER_SPACE_ACTIVITY = "/finocontacts/adviserSpaceActivity";

    /**
     * These EXTRA_ keys for the organization route store values identical to their constant names
     * minus the prefix, e.g. CONTACTS_ORGANIZATION_ACTIVITY_EXTRA_TYPE is "EXTRA_TYPE".
     */
    @NotNull
    public static final String CONTACTS_ORGANIZATION_ACTIVITY_EXTRA_IS_STRANGER_SELECTABLE = "EXTRA_IS_STRANGER_SELECTABLE";

    @NotNull
    public static final String CONTACTS_ORGANIZATION_ACTIVITY_EXTRA_IS_ME_SELECTABLE = "EXTRA_IS_ME_SELECTABLE";

    @NotNull
    public static final String CONTACTS_ORGANIZATION_ACTIVITY_EXTRA_TYPE = "EXTRA_TYPE";

    @NotNull
    public static final String CONTACTS_ORGANIZATION_ACTIVITY_EXTRA_BOT_TYPE = "EXTRA_BOT_TYPE";


    @NotNull
    public static final String CONTACTS_ORGANIZATION_ACTIVITY_EXTRA_ID = "EXTRA_ID";

    @NotNull
    public static final String CONTACTS_ORGANIZATION_ACTIVITY_EXTRA_NAME = "EXTRA_NAME";

    /**
     * Same "userId" literal as the create-room and netdisk userId keys.
     */
    @NotNull
    public static final String CONTACTS_FRIEND_INFO_ACTIVITY_USER_ID = "userId";
    @NotNull
    public static final String CONTACTS_FRIEND_INFO_ACTIVITY_BOT_APP_ID = "botAppId";
    @NotNull
    public static final String CONTACTS_FRIEND_INFO_ACTIVITY_STATE = "state";
    /**
     * A route path placed among argument keys; the leading slash is what sets it apart from the
     * keys around it.
     */
    @NotNull
    public static final String CONTACTS_FRIEND_ADDING_CATEGORY = "/finocontacts/friendAddingCategory";
    /**
     * The "name" literal is shared with ROOM_LOCATION_ACTIVITY_NAME, so the two keys collide when
     * both are stored in the same argument set.
     */
    @NotNull
    public static final String CONTACTS_FRIEND_INFO_ACTIVITY_NAME = "name";

    @NotNull
    public static final String CONTACTS_FRIEND_INFO_ACTIVITY_PEOPLE_NAME_FIRST = "PEOPLE_NAME_FIRST";

    /**
     * The only path here with three segments; the middle "service" segment is part of the literal
     * and must be kept when matching it.
     */
    @NotNull
    public static final String CONTACTS_SERVICE_SELECTOR_SERVICE = "/finocontacts/service/selectorService";
    //</editor-fold>

    //<editor-fold desc="swan">
    @NotNull
    public static final String APPLET_APPLET_MANAGER = "/finoapplet/appletManager";
    /**
     * The applet routes all share the /finoapplet group; each value differs only in its last
     * segment.
     */
    @NotNull
    public static final String APPLET_APPLET_SERVICE = "/finoapplet/appletService";
    @NotNull
    public static final String APPLET_APPLET_WEB_APPS_ACTIVITY = "/finoapplet/webAppsActivity";
    @NotNull
    public static final String APPLET_USED_APPLETS_ACTIVITY = "/finoapplet/usedAppletsActivity";
    @NotNull
    public static final String APPLET_MY_APPLETS_ACTIVITY = "/finoapplet/myAppletsActivity";
    @NotNull
    public static final String APPLET_APPLET_WEB_APPS_SEARCH_ACTIVITY = "/finoapplet/webAppsSearchActivity";
    @NotNull
    public static final String APPLET_APPLETS_ACTIVITY = "/finoapplet/appletsActivity";
    @NotNull
    public static final String APPLET_APPLETS_SEARCH_ACTIVITY = "/finoapplet/appletsSearchActivity";
    //</editor-fold>

    @NotNull
    public static final String ABOUT_US_ACTIVITY = "/finoaboutus/aboutUsActivity";

    @NotNull
    public static final String WORK_WORK_FRAGMENT = "/finowork/workFragment";
    /**
     * The lower-case last segment "workapi" must be matched exactly, since comparison is
     * case-sensitive.
     */
    @NotNull
    public static final String WORK_API = "/finowork/workapi";

    @NotNull
    public static final String WORK_NOTICE_ACTIVITY = "/finowork/noticeActivity";
    @NotNull
    public static final String WORK_NOTICE_CREATE_ACTIVITY = "/finowork/noticeCreateActivity";
    @NotNull
    public static final String WORK_TASK_CREATE_ACTIVITY = "/finowork/taskCreateActivity";
    @NotNull
    public static final String WORK_TODO_ACTIVITY = "/finowork/todoActivity";
    @NotNull
    public static final String WORK_TODO_LIST_ACTIVITY = "/finowork/todoListActivity";
    @NotNull
    public static final String WORK_NOTICE_DETAIL_ACTIVITY = "/finowork/noticeDetailActivity";
    @NotNull
    public static final String WORK_TASK_DETAIL_ACTIVITY = "/finowork/taskDetailActivity";



    /**
     * The value ends in lower-case "spacedetail", and NETDISK_FILE_SPACE_ACTIVITY's
     * "/finonetdisk/space" is a prefix of it; only whole-string comparison keeps the two routes
     * apart.
     */
    @NotNull
    public static final String NETDISK_FILE_SPACE_DETAIL_ACTIVITY = "/finonetdisk/spacedetail";
    @NotNull
    public static final String NETDISK_FILE_SPACE_FRAGMENT = "/finonetdisk/fileSpaceFragment";
    /**
     * Fully qualified class names again; like the conversation one, they stay valid only while
     * those classes keep that package and name.
     */
    @NotNull
    public static final String NETDISK_FILE_SPACE_FRAGMENT_NAME = "com.syvonix.finochat.netdisk.FileSpaceFragment";
    @NotNull
    public static final String NETDISK_SELECT_FILE_SPACE_FRAGMENT_NAME = "com.syvonix.finochat.netdisk.SelectFileSpaceFragment";
    @NotNull
    public static final String NETDISK_PRIVATE_FILE_SPACE_FRAGMENT = "/finonetdisk/privateFileSpaceFragment";
    /**
     * Keys for the file-space fragment; "userId", "roomId" and "type" are plain literals reused
     * elsewhere in this class, while "isSelect" and "hasMenu" appear only here.
     */
    @NotNull
    public static final String NETDISK_FILE_SPACE_FRAGMENT_NAME_USER_ID = "userId";
    @NotNull
    public static final String NETDISK_FILE_SPACE_FRAGMENT_NAME_TYPE = "type";
    @NotNull
    public static final String NETDISK_FILE_SPACE_FRAGMENT_NAME_ROOM_ID = "roomId";
    @NotNull
    public static final String NETDISK_FILE_SPACE_FRAGMENT_IS_SELECT = "isSelect";
    @NotNull
    public static final String NETDISK_FILE_SPACE_FRAGMENT_HAS_MENU = "hasMenu";
    @NotNull
    public static final String NETDISK_TAB_FILE_SPACE_FRAGMENT = "/finonetdisk/tabFileSpaceFragment";
    @NotNull
    public static final String NETDISK_FILE_SPACE_ACTIVITY = "/finonetdisk/space";
    @NotNull
    public static final String NETDISK_SHARED_DISK_ACTIVITY = "/finonetdisk/sharedDisk";
    @NotNull
    public static final String NETDISK_SHARED_DISK_DETAIL_ACTIVITY = "/finonetdisk/sharedDiskDetail";
    /**
     * Placed among the netdisk keys but under /finopush, and the next one under /finchat; their
     * place in the file does not match their route group.
     */
    @NotNull
    public static final String PUSH_MANAGER = "/finopush/pushManager";
    @NotNull
    public static final String FINCHAT_JS_BRIDGE = "/finchat/jsBridge";
    @NotNull
    public static final String NETDISK_SHARED_DISK_ROOM_ID = "roomId";
    @NotNull
    public static final String NETDISK_SHARED_DISK_HAS_CUSTOMER = "hasCustomer";
    @NotNull
    public static final String NETDISK_SHARED_IS_PUBLISH_VIEW = "isPublishView";
    /**
     * The stored key is "EXTRA_NETDISK_ID", not "sharedDiskId"; senders and readers both go
     * through this constant or must use that text.
     */
    @NotNull
    public static final String NETDISK_SHARED_DISK_ID = "EXTRA_NETDISK_ID";
    @NotNull
    public static final String NETDISK_SHARED_DISK_PERMISSION= "sharedDiskPermission";
    @NotNull
    public static final String NETDISK_SPACE_FORWARD_ACTIVITY = "/finonetdisk/spaceForwardActivity";
    /**
     * "file" and "isGroup" are also the values of ROOM_SECURITY_VIEWER_ACTIVITY_FILE and
     * ROOM_SECURITY_VIEWER_ACTIVITY_IS_GROUP, so those keys are interchangeable with these.
     */
    @NotNull
    public static final String NETDISK_SPACE_FORWARD_ACTIVITY_FILE = "file";
    @NotNull
    public static final String NETDISK_SPACE_FORWARD_ACTIVITY_ISGROUP = "isGroup";
    @NotNull
    public static final String NETDISK_SPACE_SEND_SETTING_ACTIVITY = "/finonetdisk/spaceSendSettingActivity";
    @NotNull
    public static final String NETDISK_SPACE_SEND_SETTING_ACTIVITY_SHARED_DATA_ITEMS = "sharedDataItems";

    @NotNull
    public static final String NETDISK_API = "/finonetdisk/netdiskapi";

    /**
     * The /finchat managers below all share one group; each is a distinct path and must stay so
     * for a lookup by path to pick one.
     */
    @NotNull
    public static final String FINCHAT_NETWORK_MANAGER = "/finchat/networkManager";

    @NotNull
    public static final String FINCHAT_ROUTER_MANAGER = "/finchat/routerManager";

    @NotNull
    public static final String FINCHAT_NOTIFICATION_MANAGER = "/finchat/notificationManager";

    @NotNull
    public static final String FINCHAT_CHAT_ROOM_MANAGER = "/finchat/chatRoomManager";

    @NotNull
    public static final String FINCHAT_PLIGIN_MANAGER = "/finchat/pluginManager";

    @NotNull
    public static final String FINCHAT_SWAN_MANAGER = "/finchat/swanManager";

    @NotNull
    public static final String FINCHAT_BADGE_MANAGER = "/finchat/badgeManager";

    @NotNull
    public static final String FINCHAT_SESSION_MANAGER = "/finchat/sessionManager";

    @NotNull
    public static final String FINCHAT_WEBVIEW_MANAGER = "/finchat/webviewManager";

    @NotNull
    public static final String FINCHAT_CHAT_UI_MANAGER = "/finchat/chatUiManager";

    @NotNull
    public static final String FINCHAT_ACCOUNT_MANAGER = "/finchat/accountManager";

    @NotNull
    public static final String FINCHAT_THIRD_PRATY_PUSHER = "/finchat/thirdPartyPusher";

    @NotNull
    public static final String FINCHAT_THIRD_PRATY_SDK_MANAGER = "/finchat/thirdPartySdkManager";
    @NotNull
    public static final String SEARCH_SEARCH_ACTIVITY = "/finosearch/searchActivity";

    /**
     * Keys for the channel introduction route declared just below them, at
     * ROOM_CHANNEL_INTRODUCTION_ACTIVITY.
     */
    @NotNull
    public static final String ROOM_CHANNEL_INTRODUCTION_ACTIVITY_ROOM_ID = "roomId";
    @NotNull
    public static final String ROOM_CHANNEL_INTRODUCTION_ACTIVITY_ROOM_NAME = "roomName";
    @NotNull
    public static final String ROOM_CHANNEL_INTRODUCTION_ACTIVITY_ROOM_ALIAS_NAME = "roomAliasName";
    @NotNull
    public static final String ROOM_CHANNEL_INTRODUCTION_ACTIVITY_PRESET = "preset";
    @NotNull
    public static final String ROOM_CHANNEL_INTRODUCTION_ACTIVITY_TOPIC = "topic";
    @NotNull
    public static final String ROOM_CHANNEL_INTRODUCTION_ACTIVITY_INVITE_USER_ID = "inviteUserId";
    @NotNull
    public static final String ROOM_CHANNEL_INTRODUCTION_ACTIVITY_DOMAIN = "domain";
    @NotNull
    public static final String ROOM_CHANNEL_INTRODUCTION_ACTIVITY_FEDERATION = "federation";
    @NotNull
    public static final String ROOM_CHANNEL_INTRODUCTION_ACTIVITY_IS_QRCODE = "isQrCode";
    /**
     * Its group segment is mixed-case "finoChatMessage", while every other group here is lower
     * case; the case must be kept for an exact match.
     */
    @NotNull
    public static final String CREATE_CHANNEL_ACTIVITY = "/finoChatMessage/createChannelActivity";
    @NotNull
    public static final String ROOM_CHANNEL_INTRODUCTION_ACTIVITY = "/finoroom/channelIntroductionActivity";


    //wallet
    @NotNull
    public static final String WALLET_WALLET_SERVICE = "/finowallet/walletService";
    /**
     * Wallet routes, followed by the argument keys for the transfer and transfer-detail screens.
     */
    @NotNull
    public static final String WALLET_WALLET_ACTIVITY = "/finowallet/walletActivity";
    @NotNull
    public static final String WALLET_PAY_TRANSFER_ACTIVITY = "/finowallet/transferActivity";
    @NotNull
    public static final String WALLET_ACTIVATE_WALLET_ACTIVITY = "/finowallet/activateWalletActivity";
    @NotNull
    public static final String WALLET_CHECK_WALLET_ACTIVITY = "/finowallet/checkWalletActivity";
    /**
     * Keys for the transfer route; the "roomId" value is shared with the room and netdisk roomId
     * keys.
     */
    @NotNull
    public static final String WALLET_PAY_TRANSFER_ACTIVITY_TO_FCID = "toFcid";
    @NotNull
    public static final String WALLET_PAY_TRANSFER_ACTIVITY_TO_ADDRESS = "toAddress";
    @NotNull
    public static final String WALLET_PAY_TRANSFER_ACTIVITY_ROOM_ID = "roomId";
    @NotNull
    public static final String WALLET_PAY_TRANSFER_DETAIL_ACTIVITY = "/finowallet/transferDetailActivity";
    /**
     * The "mode" key takes an int; the two values defined near the end of the class are the ones
     * named for it, e.g. 0 for the finished-transfer mode and 1 for viewing details.
     */
    @NotNull
    public static final String WALLET_PAY_TRANSFER_DETAIL_ACTIVITY_MODE = "mode";
    @NotNull
    public static final String WALLET_PAY_TRANSFER_DETAIL_ACTIVITY_ROOM_ID = "roomId";
    /**
     * The remaining detail keys are plain camelCase literals; "amount", "time" and "symbol" appear
     * nowhere else here.
     */
    @NotNull
    public static final String WALLET_PAY_TRANSFER_DETAIL_ACTIVITY_SENDER_USER_ID = "senderUserId";
    @NotNull
    public static final String WALLET_PAY_TRANSFER_DETAIL_ACTIVITY_AMOUNT = "amount";
    @NotNull
    public static final String WALLET_PAY_TRANSFER_DETAIL_ACTIVITY_TIME = "time";
    @NotNull
    public static final String WALLET_PAY_TRANSFER_DETAIL_ACTIVITY_SYMBOL = "symbol";



    //video call
    @NotNull
    public static final String VIDEOCHAT_SINGLE_ACTIVITY = "/finovideochat/matrix";
    /**
     * The stored key is "matrixId", and the path is /finovideochat/matrix even though the constant
     * name says SINGLE.
     */
    @NotNull
    public static final String VIDEOCHAT_SINGLE_ACTIVITY_MATRIX_ID = "matrixId";
    /**
     * Same "callId" literal as ROOM_ROOM_ACTIVITY_CALL_ID, so a call id stored under one is found
     * under the other.
     */
    @NotNull
    public static final String VIDEOCHAT_SINGLE_ACTIVITY_CALL_ID = "callId";

    @NotNull
    public static final String VIDEOCHAT_GROUP_INCOMING_ACTIVITY = "/finovideochat/jitsiIncoming";
    /**
     * The group routes are "jitsi" and "jitsiIncoming"; the incoming path begins with the plain
     * one, so only a whole-string comparison keeps them distinct.
     */
    @NotNull
    public static final String VIDEOCHAT_GROUP_ACTIVITY = "/finovideochat/jitsi";
    @NotNull
    public static final String VIDEOCHAT_GROUP_ACTIVITY_WIDGET_ID = "widgetId";
    @NotNull
    public static final String VIDEOCHAT_GROUP_ACTIVITY_ENABLE_VIDEO = "enableVideo";

    /**
     * The group video chat keys above are the only ones here for widget ids and the video flag.
     */
    @NotNull
    public static final String VIDEOCHAT_CALL_MANAGER = "/finovideochat/callsManager";




    //enterprise
    @NotNull
    public static final String CUSTOMERSERVICE_EDIT_ACTIVITY = "/finocustomerservice/editorActivity";
    @NotNull
    public static final String CUSTOMERSERVICE_ORDER_ACTIVITY = "/finocustomerservice/orderActivity";
    @NotNull
    public static final String CUSTOMERSERVICE_ORDER_CONTAINER_FRAGMENT = "/finocustomerservice/orderContainerFragment";
    @NotNull
    public static final String CUSTOMERSERVICE_WORK_FRAGMENT = "/finocustomerservice/workFragment";
    @NotNull
    public static final String CUSTOMERSERVICE_CHAT_HISTORY_ACTIVITY = "/finocustomerservice/chatHistoryActivity";
    @NotNull
    public static final String CUSTOMERSERVICE_DISPATCH_ORDER_WAITING_ACTIVITY = "/finocustomerservice/dispatchOrderWaitingActivity";
    @NotNull
    public static final String CUSTOMERSERVICE_PERSONAL_DETAIL_ACTIVITY = "/finocustomerservice/personalDetailActivity";
    @NotNull
    public static final String CUSTOMERSERVICE_EMPLOYEE_FRAGMENT = "/finocustomerservice/employeeFragment";
    /**
     * An argument key placed among customer-service routes; it has no slash, unlike its
     * neighbours.
     */
    @NotNull
    public static final String CUSTOMERSERVICE_EXTRA_EMPLOYEE_ID = "employeeId";
    @NotNull
    public static final String CUSTOMERSERVICE_MY_RECORD_ACTIVITY = "/finocustomerservice/myRecordActivity";
    @NotNull
    public static final String CUSTOMERSERVICE_RETAIL_FRAGMENT = "/finocustomerservice/retailFragment";
    @NotNull
    public static final String CUSTOMERSERVICE_RESET_PASSWROD_ACTIVITY = "/finocustomerservice/resetPasswordActivity";
    /**
     * The stored path ends in "swanRegisterActivity", not "registerActivity"; matching has to use
     * that text.
     */
    @NotNull
    public static final String CUSTOMERSERVICE_REGISTER_ACTIVITY = "/finocustomerservice/swanRegisterActivity";
    @NotNull
    public static final String CUSTOMERSERVICE_CONSULTANT_DETAIL_ACTIVITY = "/finocustomerservice/consultantDetailActivity";
    /**
     * The path's last segment is "editorSelectActivity", which differs from the constant name's
     * wording.
     */
    @NotNull
    public static final String CUSTOMERSERVICE_EDITOR_SELECTOR_ACTIVITY = "/finocustomerservice/editorSelectActivity";
    @NotNull
    public static final String CUSTOMERSERVICE_POSTER_ACTIVITY = "/finocustomerservice/posterActivity";
    @NotNull
    public static final String CUSTOMERSERVICE_POSTER_SHARE_ACTIVITY = "/finocustomerservice/sharePosterActivity";
    @NotNull
    public static final String CUSTOMERSERVICE_LEAVE_MESSAGE_ACTIVITY = "/finocustomerservice/leaveMessageActivity";
    @NotNull
    public static final String CUSTOMERSERVICE_TURN_ORDER_ACTIVITY = "/finocustomerservice/turnOrderActivity";





    public static final int WALLET_PAY_TRANSFER_DETAIL_ACTIVITY_MODE_FINISH_TRANSFER = 0;
    public static final int WALLET_PAY_TRANSFER_DETAIL_ACTIVITY_MODE_VIEW_DETAIL = 1;

    /**
     * The two share routes live in separate groups, /share and /wechatshare, each with its own api
     * path.
     */
    @NotNull
    public static final String SHARE_SERVICE = "/share/shareapi";
    @NotNull
    public static final String WECHAT_SHARE_SERVICE = "/wechatshare/wechatshareapi";

    @NotNull
    public static final String ROOM_LOCATION_ACTIVITY = "/finoroom/locationActivity";

    /**
     * The stored path is "imageViewerActivity" even though the constant name also says VIDEO.
     */
    @NotNull
    public static final String ROOM_IMAGE_VIDEO_VIEWER_ACTIVITY = "/finoroom/imageViewerActivity";
    @NotNull
    public static final String ROOM_SECURITY_VIEWER_ACTIVITY = "/finoroom/securityViewerActivity";
    @NotNull
    public static final String ROOM_IMAGE_VIDEO_VIEWER_ACTIVITY_MEDIA_DATA = "mediaData";
    @NotNull
    public static final String ROOM_IMAGE_VIDEO_VIEWER_ACTIVITY_ROOM_ID = "roomId";
    @NotNull
    public static final String ROOM_IMAGE_VIDEO_VIEWER_ACTIVITY_EVENT_ID = "eventId";
    /**
     * The index key sits alongside the media data, room id and event id keys for the same viewer
     * route.
     */
    @NotNull
    public static final String ROOM_IMAGE_VIDEO_VIEWER_ACTIVITY_INDEX = "index";
    @NotNull
    public static final String ROOM_IMAGE_VIDEO_VIEWER_ACTIVITY_IS_WATER_MARK = "isWaterMark";
    @NotNull
    public static final String ROOM_IMAGE_VIDEO_VIEWER_ACTIVITY_HIDE_MORE = "hideMore";
    /**
     * The stored key is the short literal "extra", and it belongs to the security viewer route,
     * not the image viewer.
     */
    @NotNull
    public static final String ROOM_SECURITY_VIEWER_ACTIVITY_MEDIA_VIEWER_DATA = "extra";
    @NotNull
    public static final String ROOM_SECURITY_VIEWER_ACTIVITY_ROOM_ID = "roomId";
    @NotNull
    public static final String ROOM_SECURITY_VIEWER_ACTIVITY_FILE = "file";
    @NotNull
    public static final String ROOM_SECURITY_VIEWER_ACTIVITY_IS_GROUP = "isGroup";

    /**
     * Location keys; "name" here is the same literal as CONTACTS_FRIEND_INFO_ACTIVITY_NAME.
     */
    @NotNull
    public static final String ROOM_LOCATION_ACTIVITY_LATITUDE = "latitude";
    @NotNull
    public static final String ROOM_LOCATION_ACTIVITY_LONGITUDE = "longitude";
    @NotNull
    public static final String ROOM_LOCATION_ACTIVITY_ADDRESS = "address";
    @NotNull
    public static final String ROOM_LOCATION_ACTIVITY_NAME = "name";

    /**
     * Created when the class is first initialised. Every other member is static, so this object
     * carries no data; it only gives code that needs an object an instance to hold.
     */
    public static final RouterMap INSTANCE = new RouterMap();

    /**
     * Private, so INSTANCE is the only instance this class creates.
     */
    private RouterMap() {}
}
