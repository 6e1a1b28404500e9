/*
 * Groups the SDK's feature switches into one mutable object, with a nested section per area (chat,
 * contacts, search, watermark and so on). Each field carries its default value. Fields are public
 * and non-final so that config callbacks can change them in place: FinoChatClient.config hands its
 * options' appConfig to the callback, which flips the fields it cares about. Most fields are
 * booleans; a few are ints or display strings.
 */
package com.syvonix.finochat.sdk;

/**
 * Fields are left assignable on purpose, because callers overwrite them after construction.
 */
@SuppressWarnings("CanBeFinal")
public class AppConfig {

    /**
     * Every section is created eagerly, so code can write config.chat.copyMenu without checking
     * for null first.
     */
    public Channel channel = new Channel();
    public Chat chat = new Chat();
    public Contact contact = new Contact();
    public Conversation conversation = new Conversation();
    public Mine mine = new Mine();
    public RoomMenu roomMenu = new RoomMenu();
    public Search search = new Search();
    public Setting setting = new Setting();
    public Share share = new Share();
    public Swan swan = new Swan();
    public Watermark watermark = new Watermark();
    public Work work = new Work();

    /**
     * Channel switches all default to false, so none of them is active until a caller enables it.
     */
    public static class Channel {
        public boolean channelWechatQrCode = false;
        public boolean hideShareChannel = false;
        public boolean noneShareChannelWechatQrCode = false;
        public boolean onlySupportPrivateChannel = false;
    }

    /**
     * Every boolean in Chat defaults to true. The two int fields keep the numeric defaults shown
     * here.
     */
    public static class Chat {
        public boolean addKnowledgeMenu = true;
        public boolean audioToText = true;
        public int convUiHyperTextLines = 7;
        public boolean copyMenu = true;
        public boolean directChatAddNewMember = true;
        public boolean favorite = true;
        public boolean forward = true;
        public boolean groupTyping = true;
        public boolean memberAvatarClickEnable = true;
        public int msgHistoryDay = 0;
        public int msgRedactLimit = 180;
        public boolean multiSelectMenu = true;
        public boolean redactMenu = true;
        public boolean roomSetting = true;
        public boolean searchChatRecord = true;
        public boolean securityChat = true;
        public boolean videoChat = true;
        public boolean videoConference = true;
        public boolean complaint = true;
    }

    /**
     * All contact features default to true.
     */
    public static class Contact {
        public boolean autoAddFriend = true;
        public boolean deleteFriend = true;
        public boolean newChat = true;
        public boolean personInfoTag = true;
        public boolean tag = true;
        public boolean outsideContact = true;
    }

    /**
     * Defaults are true except hideSearchBar and consultEntrance, which start as false.
     */
    public static class Conversation {
        public boolean addFriendMenu = true;
        public boolean addMenu = true;
        public boolean creatGroupByTagMenu = true;
        public boolean createChannelMenu = true;
        public boolean groupChatMenu = true;
        public boolean hideInviteRoom = true;
        public boolean hideSearchBar = false;
        public boolean scanQrCodeMenu = true;
        public boolean consultEntrance = false;
    }

    /**
     * Only changePassword, deviceManagement, editNickname and personQrCode start enabled.
     */
    public static class Mine {
        public boolean aboutUs = false;
        public boolean changePassword = true;
        public boolean deviceManagement = true;
        public boolean editNickname = true;
        public boolean personQrCode = true;
        public boolean updateCheck = false;
    }

    /**
     * Room menu items are mixed. Applet, businessCard, cameraVideo, file, location, netdisk,
     * quickReply and stock start true; every other item starts false.
     */
    public static class RoomMenu {
        public boolean applet = true;
        public boolean businessCard = true;
        public boolean cameraVideo = true;
        public boolean file = true;
        public boolean inviteOpenAccount = false;
        public boolean leaveMessage = false;
        public boolean location = true;
        public boolean netdisk = true;
        public boolean productRecommend = false;
        public boolean quickReply = true;
        public boolean recommendArticle = false;
        public boolean stock = true;
        public boolean shareNetdisk = false;
        public boolean virtualPhone = false;
        public boolean fund = false;
        public boolean accountInvitation = false;
        public boolean reviewInvitation = false;
        public boolean onlineStaff = false;
    }

    /**
     * Every search scope defaults to true except searchShareNetdisk.
     */
    public static class Search {
        public boolean searchApplet = true;
        public boolean searchChannel = true;
        public boolean searchContact = true;
        public boolean searchKnowledge = true;
        public boolean searchMessage = true;
        public boolean searchNetdisk = true;
        public boolean searchTag = true;
        public boolean searchShareNetdisk = false;
    }

    /**
     * Mixes switches with an int interval and a securityName string, which starts empty.
     */
    public static class Setting {
        public boolean apm = true;
        public int apmUploadInterval = 86400;
        public boolean encryptPassword = true;
        public boolean feedback = true;
        public boolean isRecognizeInComingCall = true;
        public String securityName = "";
        public boolean urlPreview = true;
    }

    /**
     * Sharing to WeChat and Weibo starts enabled, while sharing to QQ and outside starts disabled.
     */
    public static class Share {
        public boolean shareToOutside = false;
        public boolean shareToQQ = false;
        public boolean shareToWechat = true;
        public boolean shareToWeibo = true;
    }

    /**
     * Three boolean switches default to true; consultHint starts as an empty string.
     */
    public static class Swan {
        public String consultHint = "";
        public boolean isWallet = true;
        public boolean swanShare = true;
        public boolean isRank = true;
    }

    /**
     * The watermark is on and changeable by default; companyName starts empty.
     */
    public static class Watermark {
        public String companyName = "";
        public boolean watermark = true;
        public boolean watermarkChangeable = true;
    }

    /**
     * All work features default to true; workCircleName carries the default display label.
     */
    public static class Work {
        public boolean notice = true;
        public boolean noticeShare = true;
        public boolean sendToAll = true;
        public boolean task = true;
        public boolean todo = true;
        public String workCircleName = "工作圈";
    }

}
