package com.syvonix.finochat.model.db;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.syvonix.finochat.model.space.SecurityWall;

import java.util.List;

import org.greenrobot.greendao.converter.PropertyConverter;

/**
 * 本地保存的网盘文件，对应着表 "SPACE_FILE"；tags 与 securityWall 以 JSON 存储
 */
public class SpaceFile {

    //网盘文件ID，主键
    private String resourceID;

    //序号
    private long index;

    private String operator;

    //文件类型
    private String type;

    //消息内容
    private String content;

    //所有者
    private String owner;

    //来源
    private String from;

    //是否公开
    private Boolean isPublic;

    //是否可追踪
    private Boolean traceable;

    private Long timestamp;

    //所属空间，如 "private"
    private String spaceType;

    //当前用户ID
    private String userId;

    private String roomId;

    //标题
    private String title;

    //标题的拼音
    private String pinyin;

    //标题的拼音首字母
    private String initials;

    //标签
    private List<String> tags;

    //安全墙
    private SecurityWall securityWall;

    public SpaceFile() {
    }

    public SpaceFile(String resourceID, long index, String operator, String type, String content, String owner, String from, Boolean isPublic, Boolean traceable, Long timestamp, String spaceType, String userId, String roomId, String title, String pinyin, String initials, List<String> tags, SecurityWall securityWall) {
        this.resourceID = resourceID;
        this.index = index;
        this.operator = operator;
        this.type = type;
        this.content = content;
        this.owner = owner;
        this.from = from;
        this.isPublic = isPublic;
        this.traceable = traceable;
        this.timestamp = timestamp;
        this.spaceType = spaceType;
        this.userId = userId;
        this.roomId = roomId;
        this.title = title;
        this.pinyin = pinyin;
        this.initials = initials;
        this.tags = tags;
        this.securityWall = securityWall;
    }

    public String getResourceID() {
        return this.resourceID;
    }

    public void setResourceID(String resourceID) {
        this.resourceID = resourceID;
    }

    public long getIndex() {
        return this.index;
    }

    public void setIndex(long index) {
        this.index = index;
    }

    public String getOperator() {
        return this.operator;
    }

    public void setOperator(String operator) {
        this.operator = operator;
    }

    public String getType() {
        return this.type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getContent() {
        return this.content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getOwner() {
        return this.owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public String getFrom() {
        return this.from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public Boolean getIsPublic() {
        return this.isPublic;
    }

    public void setIsPublic(Boolean isPublic) {
        this.isPublic = isPublic;
    }

    public Boolean getTraceable() {
        return this.traceable;
    }

    public void setTraceable(Boolean traceable) {
        this.traceable = traceable;
    }

    public Long getTimestamp() {
        return this.timestamp;
    }

    public void setTimestamp(Long timestamp) {
        this.timestamp = timestamp;
    }

    public String getSpaceType() {
        return this.spaceType;
    }

    public void setSpaceType(String spaceType) {
        this.spaceType = spaceType;
    }

    public String getUserId() {
        return this.userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getRoomId() {
        return this.roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public String getTitle() {
        return this.title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPinyin() {
        return this.pinyin;
    }

    public void setPinyin(String pinyin) {
        this.pinyin = pinyin;
    }

    public String getInitials() {
        return this.initials;
    }

    public void setInitials(String initials) {
        this.initials = initials;
    }

    public List<String> getTags() {
        return this.tags;
    }

    public void setTags(List<String> tags) {
        this.tags = tags;
    }

    public SecurityWall getSecurityWall() {
        return this.securityWall;
    }

    public void setSecurityWall(SecurityWall securityWall) {
        this.securityWall = securityWall;
    }

    public static class TagsConverter implements PropertyConverter<List<String>, String> {
        private static final Gson GSON = new Gson();

        @Override
        public List<String> convertToEntityProperty(String databaseValue) {
            return databaseValue == null ? null : GSON.fromJson(databaseValue, new TypeToken<List<String>>() {}.getType());
        }

        @Override
        public String convertToDatabaseValue(List<String> entityProperty) {
            return entityProperty == null ? null : GSON.toJson(entityProperty);
        }
    }

    public static class SecurityWallConverter implements PropertyConverter<SecurityWall, String> {
        private static final Gson GSON = new Gson();

        @Override
        public SecurityWall convertToEntityProperty(String databaseValue) {
            return databaseValue == null ? null : GSON.fromJson(databaseValue, SecurityWall.class);
        }

        @Override
        public String convertToDatabaseValue(SecurityWall entityProperty) {
            return entityProperty == null ? null : GSON.toJson(entityProperty);
        }
    }
}
