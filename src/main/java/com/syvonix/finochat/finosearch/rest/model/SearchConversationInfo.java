package com.syvonix.finochat.finosearch.rest.model;

/**
 * 对话
 */
public final class SearchConversationInfo {
}
