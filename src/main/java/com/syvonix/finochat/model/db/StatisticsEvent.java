package com.syvonix.finochat.model.db;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import com.syvonix.finochat.model.statistics.Event;
import com.syvonix.finochat.model.statistics.Stat;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.greenrobot.greendao.converter.PropertyConverter;

/**
 * 待上报的统计事件，对应着表 "STATISTICS_EVENT"；params 以 JSON 存储
 */
public class StatisticsEvent {

    //事件ID，主键
    private String event_id;

    private String event_type;

    private String event_name;

    private Long timestamp;

    private String referrer;

    private Map<String, Object> params;

    public StatisticsEvent() {
    }

    public StatisticsEvent(String event_id, String event_type, String event_name, Long timestamp,
                           String referrer, Map<String, Object> params) {
        this.event_id = event_id;
        this.event_type = event_type;
        this.event_name = event_name;
        this.timestamp = timestamp;
        this.referrer = referrer;
        this.params = params;
    }

    public String getEvent_id() {
        return this.event_id;
    }

    public void setEvent_id(String event_id) {
        this.event_id = event_id;
    }

    public String getEvent_type() {
        return this.event_type;
    }

    public void setEvent_type(String event_type) {
        this.event_type = event_type;
    }

    public String getEvent_name() {
        return this.event_name;
    }

    public void setEvent_name(String event_name) {
        this.event_name = event_name;
    }

    public Long getTimestamp() {
        return this.timestamp;
    }

    public void setTimestamp(Long timestamp) {
        this.timestamp = timestamp;
    }

    public String getReferrer() {
        return this.referrer;
    }

    public void setReferrer(String referrer) {
        this.referrer = referrer;
    }

    public Map<String, Object> getParams() {
        return this.params;
    }

    public void setParams(Map<String, Object> params) {
        this.params = params;
    }

    /** A daily counter row as the report sends it: its day (yyyy-MM-dd) and counts. */
    public Stat toStat() {
        String day = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(timestamp));
        return new Stat(event_type, event_name, day, params);
    }

    /** A single event row as the report sends it. */
    public Event toEvent() {
        return new Event(event_id, event_type, event_name, timestamp, referrer, params);
    }

    /**
     * params 与 JSON 文本互转；读回的数字为 Double
     */
    public static class ParamsConverter implements PropertyConverter<Map<String, Object>, String> {
        private static final Gson GSON = new Gson();

        @Override
        public Map<String, Object> convertToEntityProperty(String databaseValue) {
            if (databaseValue == null) {
                return new HashMap<>();
            }
            return GSON.fromJson(databaseValue, new TypeToken<HashMap<String, Object>>() {}.getType());
        }

        @Override
        public String convertToDatabaseValue(Map<String, Object> entityProperty) {
            return entityProperty == null ? null : GSON.toJson(entityProperty);
        }
    }
}
