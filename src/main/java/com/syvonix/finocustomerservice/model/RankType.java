/*
 * Each rank type carries a lowercase string value that differs from the constant name; for
 * example, ADVISORY maps to advisory. getValue returns that string.
 */
package com.syvonix.finocustomerservice.model;

import org.jetbrains.annotations.NotNull;

/**
 * 客服排行榜的排序项
 */
public enum RankType {
    /**
     * 互动
     */
    INTERACTIVE("interactive"),

    /**
     * 转发
     */
    FORWARD("forward"),

    /**
     * 咨询量
     */
    ADVISORY("advisory");

    @NotNull
    private final String value;

    RankType(String value) {
        this.value = value;
    }

    @NotNull
    public final String getValue() {
        return this.value;
    }
}
