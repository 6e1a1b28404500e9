/*
 * Four conversion states: none, converting, success and failure.
 */
package com.syvonix.finochat.utils;

public enum ConvertStatus {
    NONE,
    CONVERTING,
    SUCCESS,
    FAILURE
}
