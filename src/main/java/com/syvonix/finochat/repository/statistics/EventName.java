/*
 * Defines the string event names for the statistics package as static constants. The Chinese
 * comments group them into the session, the message page with its search, shortcuts and chat room,
 * the work page, the discover page and the me page. Nothing is computed, because each name is a
 * literal string. The class has a private constructor and a single INSTANCE object, so callers
 * read the names through the class itself.
 */
package com.syvonix.finochat.repository.statistics;

import org.jetbrains.annotations.NotNull;

/**
 * Final with a private constructor, so there are no subclasses and no outside instances. The only
 * object is INSTANCE, and it holds no state because every other member is static.
 */
public final class EventName {
    // session
    public static final EventName INSTANCE = new EventName();
    /**
     * Each of these fields is a compile-time constant, since it is static, final and set from a
     * literal. Java copies such values into the code that uses them, so code built against an old
     * value keeps that value until it is rebuilt.
     */
    @NotNull
    public static final String PAGE_START = "page_start";
    /**
     * PAGE_START and PAGE_END differ only in their last word. So do ENTER_APP and LEAVE_APP, and
     * ENTER_FOREGROUND and LEAVE_FOREGROUND further down, which differ only in their first word.
     * Each of these is a separate literal, and nothing here ties the two halves of a pair
     * together.
     */
    @NotNull
    public static final String PAGE_END = "page_end";
    @NotNull
    public static final String LOGIN_ICON = "login_icon";
    @NotNull
    public static final String APP_ICON = "app_icon";
    @NotNull
    public static final String APP_LAUNCH = "app_launch";
    @NotNull
    public static final String LAUNCH_COUNT = "launch_count";
    /**
     * The three launch-time names all share the prefix launch_time_ and end in mean, min and max.
     * LAUNCH_COUNT sits beside them with its own value.
     */
    @NotNull
    public static final String LAUNCH_TIME_MEAN = "launch_time_mean";
    @NotNull
    public static final String LAUNCH_TIME_MIN = "launch_time_min";
    @NotNull
    public static final String LAUNCH_TIME_MAX = "launch_time_max";
    @NotNull
    public static final String API_COUNT = "api_count";
    @NotNull
    public static final String LOGIN_SUCCESS = "login_success";
    @NotNull
    public static final String LOGOUT = "logout";
    /**
     * Every other constant's value is its own name in lower case, for example PAGE_START is
     * page_start. This value and SHARE_FRIEND's are camel case and do not follow that rule, so
     * lowercasing a constant name gives its value for every constant except these two.
     */
    @NotNull
    public static final String SHARE_MOMENT = "shareToMoments";
    @NotNull
    public static final String SHARE_FRIEND = "shareToFriend";
    @NotNull
    public static final String ONLINE_DURATION = "online_duration";
    @NotNull
    public static final String MSG_COUNT = "msg_count";
    /**
     * This value differs from MSG_RECEIVE's msg_receive only by the leading h_. The two are
     * distinct strings.
     */
    @NotNull
    public static final String H_MSG_RECEIVE = "h_msg_receive";
    @NotNull
    public static final String ENTER_APP = "enter_app";
    @NotNull
    public static final String LEAVE_APP = "leave_app";
    @NotNull
    public static final String ENTER_FOREGROUND = "enter_foreground";
    @NotNull
    public static final String LEAVE_FOREGROUND = "leave_foreground";

    // 消息页
    @NotNull
    public static final String MSG_PAGE = "msg_page";
    /**
     * msg_search_icon sits in the message-page group. msg_search_page and the six per-category
     * search names in the next group also start with msg_search_.
     */
    @NotNull
    public static final String MSG_SEARCH_ICON = "msg_search_icon";
    /**
     * msg_shortcuts is also the start of the three shortcut names below. Each of those adds one
     * more underscore-joined word, such as msg_shortcuts_scan.
     */
    @NotNull
    public static final String MSG_SHORTCUTS = "msg_shortcuts";
    @NotNull
    public static final String MSG_NOTICE = "msg_notice";
    @NotNull
    public static final String MSG_SEND = "msg_send";
    @NotNull
    public static final String MSG_RECEIVE = "msg_receive";
    // 搜索页
    @NotNull
    public static final String MSG_SEARCH_PAGE = "msg_search_page";
    @NotNull
    public static final String MSG_SEARCH_MESSAGE = "msg_search_message";
    @NotNull
    public static final String MSG_SEARCH_CONTACTS = "msg_search_contacts";
    @NotNull
    public static final String MSG_SEARCH_CHANNEL = "msg_search_channel";
    @NotNull
    public static final String MSG_SEARCH_KNOWLEDGE = "msg_search_knowledge";
    @NotNull
    public static final String MSG_SEARCH_MINIPROGRAM = "msg_search_miniprogram";
    @NotNull
    public static final String MSG_SEARCH_NETDISK = "msg_search_netdisk";
    // 快捷方式
    @NotNull
    public static final String MSG_SHORTCUTS_CHANNAL = "msg_shortcuts_channal";
    @NotNull
    public static final String MSG_SHORTCUTS_GROUPCHAT = "msg_shortcuts_groupchat";
    @NotNull
    public static final String MSG_SHORTCUTS_SCAN = "msg_shortcuts_scan";
    // 通知助手
    @NotNull
    public static final String MSG_LIST_NOTICE_ASSISTANT = "msg_list_notice_assistant";
    /**
     * The notice-assistant names and the room-entry names below both start with msg_list_, as does
     * MSG_LIST_RETAILPROFILE.
     */
    @NotNull
    public static final String MSG_LIST_NOTICEDETAIL = "msg_list_noticedetail";
    // 企微进入会话
    @NotNull
    public static final String MSG_LIST_ENTERROOM = "msg_list_enterroom";
    @NotNull
    public static final String MSG_LIST_CHATDETAIL = "msg_list_chatdetail";
    // 零售档案
    @NotNull
    public static final String MSG_LIST_RETAILPROFILE = "msg_list_retailprofile";
    // 会话
    @NotNull
    public static final String MSG_ROOM_CAMERA = "msg_room_camera";
    /**
     * All room names start with msg_room_. MSG_ROOM_TRANSFER has two longer forms ending in
     * _advisory and _knowledge, so a prefix match on msg_room_transfer would take in all three
     * values.
     */
    @NotNull
    public static final String MSG_ROOM_PIC = "msg_room_pic";
    @NotNull
    public static final String MSG_ROOM_FILE = "msg_room_file";
    @NotNull
    public static final String MSG_ROOM_LOCATION = "msg_room_location";
    @NotNull
    public static final String MSG_ROOM_QUICKREPLAY = "msg_room_quickreplay";
    @NotNull
    public static final String MSG_ROOM_STOCK = "msg_room_stock";
    @NotNull
    public static final String MSG_ROOM_REQUIREESTIMATE = "msg_room_requireestimate";
    @NotNull
    public static final String MSG_ROOM_TRANSFER = "msg_room_transfer";
    @NotNull
    public static final String MSG_ROOM_TEXT = "msg_room_text";
    /**
     * msg_room_netdisk and msg_search_netdisk share their last word but are different strings, one
     * in the room group and one in the search group.
     */
    @NotNull
    public static final String MSG_ROOM_NETDISK = "msg_room_netdisk";
    @NotNull
    public static final String MSG_ROOM_TRANSFER_ADVISORY = "msg_room_transfer_advisory";
    @NotNull
    public static final String MSG_ROOM_TRANSFER_KNOWLEDGE = "msg_room_transfer_knowledge";

    // 工作台
    @NotNull
    public static final String WORK_PAGE = "work_page";
    /**
     * The work-page names all start with work_. WORK_FILEDISK and the netdisk names of the message
     * page are separate values.
     */
    @NotNull
    public static final String WORK_GUIDE = "work_guide";
    @NotNull
    public static final String WORK_FORWARD_ASSISTANT = "work_forward_assistant";
    @NotNull
    public static final String WORK_FILEDISK = "work_filedisk";
    // 线索管理
    @NotNull
    public static final String WORK_CLUE_FISSIONRADAR = "work_clue_fissionradar";
    @NotNull
    public static final String WORK_CLUE_OVERVIEW = "work_clue_overview";
    @NotNull
    public static final String WORK_CLUE_TRACKING = "work_clue_tracking";
    @NotNull
    public static final String WORK_CLUE_VISTORLIST = "work_clue_vistorlist";
    @NotNull
    public static final String WORK_CLUE_HISTORY = "work_clue_history";
    // 内容投放
    @NotNull
    public static final String WORK_CONTENT_DELIVERY = "work_content_delivery";
    // 待办事项
    @NotNull
    public static final String WORK_BACKLOG = "work_backlog";
    // 通知通告
    @NotNull
    public static final String WORK_KNOWLEDGE = "work_knowledge";
    @NotNull
    public static final String WORK_NOTIFY = "work_notify";
    // 订单
    @NotNull
    public static final String WORK_ORDER = "work_order";
    /**
     * Besides work_order itself, there are seven work_order_ values: advisory, guestbook,
     * knowledge, record, and the three rush_ forms of advisory, guestbook and knowledge.
     */
    @NotNull
    public static final String WORK_ORDER_ADVISORY = "work_order_advisory";
    @NotNull
    public static final String WORK_ORDER_GUESTBOOK = "work_order_guestbook";
    @NotNull
    public static final String WORK_ORDER_KNOWLEDGE = "work_order_knowledge";
    @NotNull
    public static final String WORK_ORDER_RECORD = "work_order_record";

    @NotNull
    public static final String WORK_ORDER_RUSH_ADVISORY = "work_order_rush_advisory";
    @NotNull
    public static final String WORK_ORDER_RUSH_GUESTBOOK = "work_order_rush_guestbook";
    @NotNull
    public static final String WORK_ORDER_RUSH_KNOWLEDGE = "work_order_rush_knowledge";
    // 海报名片
    @NotNull
    public static final String WORK_POSTER = "work_poster";
    /**
     * Every poster name extends work_poster. The two share names end in wechat and friends, the
     * same endings used by DISCOVER_FORWARD_, ME_STUDIO_QRCODE_ and ME_SHARE_.
     */
    @NotNull
    public static final String WORK_POSTER_LIST = "work_poster_list";
    @NotNull
    public static final String WORK_POSTER_EDIT = "work_poster_edit";
    @NotNull
    public static final String WORK_POSTER_SHARE_WECHAT = "work_poster_share_wechat";
    @NotNull
    public static final String WORK_POSTER_SHARE_FRIENDS = "work_poster_share_friends";
    @NotNull
    public static final String WORK_POSTER_CREATE = "work_poster_create";
    @NotNull
    public static final String WORK_POSTER_SAVE = "work_poster_save";

    // 工作台签到
    @NotNull
    public static final String WORK_SIGN = "work_sign";
    // 合同标签
    @NotNull
    public static final String WORK_CONTRACTS_LABAL = "work_contracts_labal";
    // 联系人
    @NotNull
    public static final String WORK_CONTACTS = "work_contacts";
    /**
     * The three contact names extend work_contacts with a word that starts with my.
     */
    @NotNull
    public static final String WORK_CONTACTS_MYCUSTOMER = "work_contacts_mycustomer";
    @NotNull
    public static final String WORK_CONTACTS_MYFRIENDS = "work_contacts_myfriends";
    @NotNull
    public static final String WORK_CONTACTS_MYGROUP = "work_contacts_mygroup";
    // 直播间
    @NotNull
    public static final String WORK_STUDIO_PRODUCT = "work_studio_product";
    @NotNull
    public static final String WORK_STUDIO_VIEW = "work_studio_view";
    @NotNull
    public static final String WORK_STUDIO_ACTIVITY = "work_studio_activity";

    //发现页
    @NotNull
    public static final String DISCOVER_PAGE = "discover_page";
    /**
     * All discover-page names start with discover_. The shortcut, clue and forward sub-groups each
     * add one more word.
     */
    @NotNull
    public static final String DISCOVER_SHORTCUT_ADD = "discover_shortcut_add";
    @NotNull
    public static final String DISCOVER_SHORTCUT_MORE = "discover_shortcut_more";
    @NotNull
    public static final String DISCOVER_CLUE = "discover_clue";
    @NotNull
    public static final String DISCOVER_CLUE_REFRESH = "discover_clue_refresh";
    @NotNull
    public static final String DISCOVER_FORWARD_MORE = "discover_forward_more";
    @NotNull
    public static final String DISCOVER_FORWARD_PIC = "discover_forward_pic";
    @NotNull
    public static final String DISCOVER_FORWARD_SLIDE = "discover_forward_slide";
    @NotNull
    public static final String DISCOVER_FORWARD_FULLTEXT = "discover_forward_fulltext";

    /**
     * These two forward names end in friends and wechat, matching the poster, studio QR code and
     * me-page share names.
     */
    @NotNull
    public static final String DISCOVER_FORWARD_FRIENDS = "discover_forward_friends";
    @NotNull
    public static final String DISCOVER_FORWARD_WECHAT = "discover_forward_wechat";
    @NotNull
    public static final String DISCOVER_INTENTION_NOTIFY = "discover_intention_notify";

    //me页
    @NotNull
    public static final String ME_PROFILE_QRCODE = "me_profile_qrcode";
    @NotNull
    public static final String ME_PROFILE_EDIT = "me_profile_edit";
    /**
     * Declared before ME_MYRECORD. Declaration order has no effect on any value, because each
     * constant is its own literal.
     */
    @NotNull
    public static final String ME_MYRECORD_DETAIL = "me_myrecord_detail";
    @NotNull
    public static final String ME_MYRECORD = "me_myrecord";
    @NotNull
    public static final String ME_WALLET = "me_wallet";
    @NotNull
    public static final String ME_WALLET_STAY = "me_wallet_stay";
    @NotNull
    public static final String ME_WALLET_POINTS = "me_wallet_points";
    @NotNull
    public static final String ME_POWER = "me_power";
    @NotNull
    public static final String ME_STUDIO_PROFILE = "me_studio_profile";

    @NotNull
    public static final String ME_STUDIO_QRCODE = "me_studio_qrcode";
    @NotNull
    public static final String ME_STUDIO_QRCODE_WECHAT = "me_studio_qrcode_wechat";
    @NotNull
    public static final String ME_STUDIO_QRCODE_FRIENDS = "me_studio_qrcode_friends";
    @NotNull
    public static final String ME_SETTING = "me_setting";
    @NotNull
    public static final String ME_SETTING_SUGGEST = "me_setting_suggest";
    @NotNull
    public static final String ME_SETTING_THEME = "me_setting_theme";
    @NotNull
    public static final String ME_SETTING_PASSWORD = "me_setting_password";

    /**
     * The me_studio_vc_ names are spread over three groups in this class. The last group is name
     * and group, after the share names. All twelve share that prefix.
     */
    @NotNull
    public static final String ME_STUDIO_VC_CERTIFICATE = "me_studio_vc_certificate";
    @NotNull
    public static final String ME_STUDIO_VC_EMPLOY = "me_studio_vc_employ";
    @NotNull
    public static final String ME_STUDIO_VC_JOB = "me_studio_vc_job";
    @NotNull
    public static final String ME_STUDIO_VC_PROFILE = "me_studio_vc_profile";
    @NotNull
    public static final String ME_STUDIO_VC_DEMEANOUR = "me_studio_vc_demeanour";
    @NotNull
    public static final String ME_STUDIO_VC_VOICE = "me_studio_vc_voice";

    @NotNull
    public static final String ME_STUDIO_VC_VIDEO = "me_studio_vc_video";
    @NotNull
    public static final String ME_STUDIO_VC_MOBILE = "me_studio_vc_mobile";
    @NotNull
    public static final String ME_STUDIO_VC_PHONE = "me_studio_vc_phone";
    @NotNull
    public static final String ME_STUDIO_VC_WECHAT = "me_studio_vc_wechat";
    @NotNull
    public static final String ME_SHARE_WECHAT = "me_share_wechat";
    @NotNull
    public static final String ME_SHARE_FRIENDS = "me_share_friends";


    @NotNull
    public static final String ME_STUDIO_VC_NAME = "me_studio_vc_name";
    @NotNull
    public static final String ME_STUDIO_VC_GROUP = "me_studio_vc_group";

    /**
     * Empty and private, so INSTANCE is the only object ever built from this class.
     */
    private EventName() {}
}
