/*
 * An empty ARouter provider interface that declares no methods of its own.
 */
package com.syvonix.finochat.sdk;

import com.alibaba.android.arouter.facade.template.IProvider;

public interface IGroupManager extends IProvider {
}
