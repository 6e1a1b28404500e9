/*
 * Poster template categories with integer codes from -1 to 3. ALL uses -1, and PRODUCT starts the
 * concrete categories at 0.
 */
package com.syvonix.finocustomerservice.model;

public enum TemplateTypeId {
    /**
     * 全部
     */
    ALL(-1),
    /**
     * 商品海报
     */
    PRODUCT(0),
    /**
     * 活动海报
     */
    ACTIVITY(1),
    /**
     * 节日海报
     */
    FESTIVAL(2),
    /**
     * 其他
     */
    OTHER(3);

    private final int value;

    TemplateTypeId(int value) {
        this.value = value;
    }

    public final int getValue() {
        return value;
    }
}
