package com.syvonix.finochat.finocontacts.contact.tags.ordinary.model;

/*
 * <功能描述> 刷新标签管理页面
 */

public final class RefreshTagsManagerViews {
}
