/*
 * Holds one set of settings: six String values, three Integer values and thirty boolean switches.
 * A single constructor fills them all at once, and each can then be read or replaced through its
 * own getter and setter. Nothing here computes, validates or links fields, so any meaning or
 * consistency rule lives with the code that builds or reads the object. The class declares no
 * equals, hashCode or toString, so two instances holding the same values are unequal under equals
 * and print in the default Object form.
 */
package com.syvonix.finochat.sdkcore.model;

public class FinoFeature {
    /**
     * The String fields hold whatever the constructor receives, including null, and are never
     * trimmed or checked.
     */
    private String key_id;
    private String app_id;
    private String user_id;
    private String app_type;
    private String apigateway;
    /**
     * Booleans are primitives, so once the constructor has run a switch is either true or false,
     * with no unset state.
     */
    private boolean isHttpEmbedded;
    private boolean isAPMEmbedded;

    /**
     * The blank lines only group the switches visually; no code reads them as groups or makes one
     * switch depend on another.
     */
    private boolean isFederation;
    private boolean isConvoUI;
    private boolean isReadStatus;
    private boolean isOrganization;

    private boolean isE2EEncryption;
    private boolean isKnowledgeBase;
    private boolean isMessageSearch;
    private boolean isHistoryMessage;
    private boolean isFileSearch;

    private boolean isVoIP;
    private boolean isTheme;

    private boolean isVoiceMessage;
    private boolean isVideoMessage;
    private boolean isURLMessage;
    private boolean isRecommendMessage;
    private boolean isLocationMessage;

    private boolean isTakeScreen;
    private boolean isCustomSettings;

    private boolean isNetDisk;
    private boolean isSecretWall;
    private boolean isGroupOperation;
    private boolean isExtensionPlugins;
    private boolean isKeyboardQuotePlugin;
    private boolean isKeyboardStockPlugin;

    private boolean isApplet;
    private boolean isTagGroup;
    private boolean isWallet;
    /**
     * onLine, QPS and TPS are boxed Integer values, so unlike the switches they may be null;
     * assigning a null getter result to an int unboxes it and throws NullPointerException.
     */
    private Integer onLine;
    private Integer QPS;
    private Integer TPS;
    /**
     * isSwan is declared after the Integer fields, but the constructor takes it before isApplet,
     * isTagGroup and isWallet.
     */
    private boolean isSwan;
    /**
     * exp_ts is kept as a raw String; this class never parses or compares it.
     */
    private String exp_ts;


    /**
     * Callers pass all thirty-nine values by position, and most neighbouring parameters are
     * boolean, so two swapped switches still compile and silently store the wrong flags. The
     * parameter order is not the field order: after TPS come isSwan, isApplet, isTagGroup,
     * isWallet and then exp_ts. For example, a call meant to turn on only the wallet switch must
     * pass true as the thirty-eighth argument.
     */
    public FinoFeature(String key_id, String app_id, String user_id, String app_type, String apigateway,
                       boolean isHttpEmbedded, boolean isAPMEmbedded, boolean isFederation, boolean isConvoUI,
                       boolean isReadStatus, boolean isOrganization, boolean isE2EEncryption,
                       boolean isKnowledgeBase, boolean isMessageSearch, boolean isHistoryMessage,
                       boolean isFileSearch, boolean isVoIP, boolean isTheme, boolean isVoiceMessage,
                       boolean isVideoMessage, boolean isURLMessage, boolean isRecommendMessage,
                       boolean isLocationMessage, boolean isTakeScreen, boolean isCustomSettings,
                       boolean isNetDisk, boolean isSecretWall, boolean isGroupOperation,
                       boolean isExtensionPlugins, boolean isKeyboardQuotePlugin,
                       boolean isKeyboardStockPlugin, Integer onLine, Integer QPS, Integer TPS,
                       boolean isSwan, boolean isApplet, boolean isTagGroup, boolean isWallet,
                       String exp_ts) {
        this.key_id = key_id;
        this.app_id = app_id;
        this.user_id = user_id;
        this.app_type = app_type;
        this.apigateway = apigateway;
        this.isHttpEmbedded = isHttpEmbedded;
        this.isAPMEmbedded = isAPMEmbedded;
        this.isFederation = isFederation;
        this.isConvoUI = isConvoUI;
        this.isReadStatus = isReadStatus;
        this.isOrganization = isOrganization;
        this.isE2EEncryption = isE2EEncryption;
        this.isKnowledgeBase = isKnowledgeBase;
        this.isMessageSearch = isMessageSearch;
        this.isHistoryMessage = isHistoryMessage;
        this.isFileSearch = isFileSearch;
        this.isVoIP = isVoIP;
        this.isTheme = isTheme;
        this.isVoiceMessage = isVoiceMessage;
        this.isVideoMessage = isVideoMessage;
        this.isURLMessage = isURLMessage;
        this.isRecommendMessage = isRecommendMessage;
        this.isLocationMessage = isLocationMessage;
        this.isTakeScreen = isTakeScreen;
        this.isCustomSettings = isCustomSettings;
        this.isNetDisk = isNetDisk;
        this.isSecretWall = isSecretWall;
        this.isGroupOperation = isGroupOperation;
        this.isExtensionPlugins = isExtensionPlugins;
        this.isKeyboardQuotePlugin = isKeyboardQuotePlugin;
        this.isKeyboardStockPlugin = isKeyboardStockPlugin;
        // The assignments follow field order rather than parameter order, which is why isSwan is
        // assigned after TPS below; each parameter still lands in the field of the same name.
        this.isApplet = isApplet;
        this.isTagGroup = isTagGroup;
        this.isWallet = isWallet;
        this.onLine = onLine;
        this.QPS = QPS;
        this.TPS = TPS;
        this.isSwan = isSwan;
        this.exp_ts = exp_ts;
    }

    /**
     * The String and Integer getters return the stored reference directly; the accessors are
     * arranged roughly alphabetically rather than in declaration order.
     */
    public String getApigateway() {
        return apigateway;
    }

    public String getApp_id() {
        return app_id;
    }

    public String getApp_type() {
        return app_type;
    }

    public String getExp_ts() {
        return exp_ts;
    }

    public String getKey_id() {
        return key_id;
    }

    /**
     * Returns null when the object was built or set with null, so int n = getOnLine() would then
     * throw.
     */
    public Integer getOnLine() {
        return onLine;
    }

    public Integer getQPS() {
        return QPS;
    }

    public Integer getTPS() {
        return TPS;
    }

    public String getUser_id() {
        return user_id;
    }

    /**
     * Boolean getters reuse the field name as the method name, so the field isAPMEmbedded is read
     * through isAPMEmbedded().
     */
    public boolean isAPMEmbedded() {
        return isAPMEmbedded;
    }

    public boolean isApplet() {
        return isApplet;
    }

    public boolean isConvoUI() {
        return isConvoUI;
    }

    public boolean isCustomSettings() {
        return isCustomSettings;
    }

    public boolean isE2EEncryption() {
        return isE2EEncryption;
    }

    public boolean isExtensionPlugins() {
        return isExtensionPlugins;
    }

    public boolean isFederation() {
        return isFederation;
    }

    public boolean isFileSearch() {
        return isFileSearch;
    }

    public boolean isGroupOperation() {
        return isGroupOperation;
    }

    public boolean isHistoryMessage() {
        return isHistoryMessage;
    }

    public boolean isHttpEmbedded() {
        return isHttpEmbedded;
    }

    public boolean isKeyboardQuotePlugin() {
        return isKeyboardQuotePlugin;
    }

    public boolean isKeyboardStockPlugin() {
        return isKeyboardStockPlugin;
    }

    public boolean isKnowledgeBase() {
        return isKnowledgeBase;
    }

    public boolean isLocationMessage() {
        return isLocationMessage;
    }

    public boolean isMessageSearch() {
        return isMessageSearch;
    }

    public boolean isNetDisk() {
        return isNetDisk;
    }

    public boolean isOrganization() {
        return isOrganization;
    }

    public boolean isReadStatus() {
        return isReadStatus;
    }

    public boolean isRecommendMessage() {
        return isRecommendMessage;
    }

    public boolean isSecretWall() {
        return isSecretWall;
    }

    public boolean isSwan() {
        return isSwan;
    }

    public boolean isTagGroup() {
        return isTagGroup;
    }

    public boolean isTakeScreen() {
        return isTakeScreen;
    }

    public boolean isTheme() {
        return isTheme;
    }

    public boolean isURLMessage() {
        return isURLMessage;
    }

    public boolean isVideoMessage() {
        return isVideoMessage;
    }

    public boolean isVoIP() {
        return isVoIP;
    }

    public boolean isVoiceMessage() {
        return isVoiceMessage;
    }

    public boolean isWallet() {
        return isWallet;
    }

    /**
     * Setters drop the is prefix from the field name, so setAPMEmbedded writes isAPMEmbedded; no
     * setter checks its argument or changes another field.
     */
    public void setAPMEmbedded(boolean APMEmbedded) {
        isAPMEmbedded = APMEmbedded;
    }

    public void setApigateway(String apigateway) {
        this.apigateway = apigateway;
    }

    public void setApp_id(String app_id) {
        this.app_id = app_id;
    }

    public void setApp_type(String app_type) {
        this.app_type = app_type;
    }

    public void setApplet(boolean applet) {
        isApplet = applet;
    }

    public void setConvoUI(boolean convoUI) {
        isConvoUI = convoUI;
    }

    public void setCustomSettings(boolean customSettings) {
        isCustomSettings = customSettings;
    }

    public void setE2EEncryption(boolean e2EEncryption) {
        isE2EEncryption = e2EEncryption;
    }

    /**
     * Stores the string exactly as given, with no format enforced.
     */
    public void setExp_ts(String exp_ts) {
        this.exp_ts = exp_ts;
    }

    public void setExtensionPlugins(boolean extensionPlugins) {
        isExtensionPlugins = extensionPlugins;
    }

    public void setFederation(boolean federation) {
        isFederation = federation;
    }

    public void setFileSearch(boolean fileSearch) {
        isFileSearch = fileSearch;
    }

    public void setGroupOperation(boolean groupOperation) {
        isGroupOperation = groupOperation;
    }

    public void setHistoryMessage(boolean historyMessage) {
        isHistoryMessage = historyMessage;
    }

    public void setHttpEmbedded(boolean httpEmbedded) {
        isHttpEmbedded = httpEmbedded;
    }

    public void setKey_id(String key_id) {
        this.key_id = key_id;
    }

    public void setKeyboardQuotePlugin(boolean keyboardQuotePlugin) {
        isKeyboardQuotePlugin = keyboardQuotePlugin;
    }

    public void setKeyboardStockPlugin(boolean keyboardStockPlugin) {
        isKeyboardStockPlugin = keyboardStockPlugin;
    }

    public void setKnowledgeBase(boolean knowledgeBase) {
        isKnowledgeBase = knowledgeBase;
    }

    public void setLocationMessage(boolean locationMessage) {
        isLocationMessage = locationMessage;
    }

    public void setMessageSearch(boolean messageSearch) {
        isMessageSearch = messageSearch;
    }

    public void setNetDisk(boolean netDisk) {
        isNetDisk = netDisk;
    }

    /**
     * Accepts null, which callers of getOnLine must then handle.
     */
    public void setOnLine(Integer onLine) {
        this.onLine = onLine;
    }

    public void setOrganization(boolean organization) {
        isOrganization = organization;
    }

    /**
     * The same nullable Integer rule as setOnLine applies; there is no range check, so a negative
     * value such as -1 is kept as given.
     */
    public void setQPS(Integer QPS) {
        this.QPS = QPS;
    }

    public void setReadStatus(boolean readStatus) {
        isReadStatus = readStatus;
    }

    public void setRecommendMessage(boolean recommendMessage) {
        isRecommendMessage = recommendMessage;
    }

    public void setSecretWall(boolean secretWall) {
        isSecretWall = secretWall;
    }

    /**
     * Changing one switch after construction affects only this object; no other field or listener
     * is updated.
     */
    public void setSwan(boolean swan) {
        isSwan = swan;
    }

    public void setTPS(Integer TPS) {
        this.TPS = TPS;
    }

    public void setTagGroup(boolean tagGroup) {
        isTagGroup = tagGroup;
    }

    public void setTakeScreen(boolean takeScreen) {
        isTakeScreen = takeScreen;
    }

    public void setTheme(boolean theme) {
        isTheme = theme;
    }

    public void setURLMessage(boolean URLMessage) {
        isURLMessage = URLMessage;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public void setVideoMessage(boolean videoMessage) {
        isVideoMessage = videoMessage;
    }

    public void setVoIP(boolean voIP) {
        isVoIP = voIP;
    }

    public void setVoiceMessage(boolean voiceMessage) {
        isVoiceMessage = voiceMessage;
    }

    /**
     * Last setter; each of the thirty-nine fields has exactly one getter and one setter in this
     * class.
     */
    public void setWallet(boolean wallet) {
        isWallet = wallet;
    }
}
