/*
 * Declares an ARouter-provided network monitor. It starts and stops monitoring, reports current
 * connectivity, and adds or removes listeners that receive a boolean connected flag on state
 * changes.
 */
package com.syvonix.finochat.sdk;

import com.alibaba.android.arouter.facade.template.IProvider;

public interface INetworkManager extends IProvider {

    /**
     * 启动网络状态监听
     */
    void start();

    /**
     * 停止网络状态监听
     */
    void stop();

    /**
     * 网络是否已连接
     */
    boolean isNetworkConnected();

    /**
     * 添加网络状态监听
     */
    void addNetworkEventListener(NetworkEventListener networkEventListener);

    /**
     * 移除网络状态监听
     */
    void removeNetworkEventListener(NetworkEventListener networkEventListener);

    interface NetworkEventListener {

        /**
         * 网络状态改变回调函数
         *
         * @param isConnected 网络是否已连接
         */
        void onNetworkConnectionUpdate(boolean isConnected);
    }
}
