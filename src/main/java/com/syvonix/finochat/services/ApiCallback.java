package com.syvonix.finochat.services;

import com.syvonix.finochat.model.CommonRsp;

/**
 * Result of an asynchronous call: success carries the typed value, and error carries a CommonRsp.
 */
public interface ApiCallback<T> {

    void success(T t);

    void error(CommonRsp rsp);
}
