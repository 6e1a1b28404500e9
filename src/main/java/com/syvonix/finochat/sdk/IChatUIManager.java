/*
 * Declares ARouter-provided UI entry points for the host app. These are fragments for the main
 * tabs and a web page, plus launchers for chats, search, group and channel creation, friend adding
 * and QR scanning. handleQrCodeScanResult takes the same requestCode, resultCode and Intent that
 * Activity.onActivityResult receives, so a host can forward that callback to it.
 */
package com.syvonix.finochat.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.alibaba.android.arouter.facade.template.IProvider;

import androidx.drawerlayout.widget.DrawerLayout;

public interface IChatUIManager extends IBaseUIManager, IProvider {

    /**
     * Interface constants are implicitly public static final, so callers and implementations share
     * one value.
     */
    int REQUEST_CODE_SCAN_QR_CODE = 1245;

    String SCAN_RESULT = "SCAN_RESULT";

    /**
     * 获取消息对话列表Fragment
     */
    Fragment conversationFragment();

    /**
     * 获取联系人列表Fragment
     */
    Fragment contactFragment();

    /**
     * 获取我的列表Fragment
     */
    Fragment mineFragment();

    /**
     * 获取发现列表Fragment
     */
    Fragment discoverFragment();

    Fragment workFragment();

    /**
     * 开启会话
     *
     * @param context          context
     * @param roomId           会话id
     */

    void startRoomChat(Context context, String roomId);

    void startRoomChatOnSessionInit(Context context, String roomId);

    void startAdviserZone(Context context, String userId);

    /**
     * 开启企业空间文件界面
     *
     * @param packageName app包名
     */
    void startPrivateNetDisk(Context context, String packageName);

    /**
     * 跳转并自动创建群聊
     */
    void createGroupChat(Activity activity);

    /**
     * 跳转并自动创建频道
     */
    void createChannel(Activity activity);

    /**
     * 扫描并添加好友
     *
     * @param activity Activity
     */
    void addFriend(Activity activity);

    /**
     * 开启全局搜索界面
     */
    void startSearch(Activity activity);


    /**
     * 创建首页消息列表右上角弹出窗
     */
    void createHomeChatPopupWindow(Activity activity, int rightOffset);

    /**
     * 二维码扫描
     */
    void scanQrCode(Activity activity, boolean isHomeStyle);


    /**
     * 处理二维码扫描结果
     */
    void handleQrCodeScanResult(Context context, int requestCode, int resultCode, Intent data);



    void locateToNextChatWithUnreadMessages(Fragment fragment);

    /**
     * Builds a fragment showing the given url.
     */
    Fragment webViewFragment(String url);

    void notifyConversationDataChanged(Fragment fragment);

    void inflateAppsDrawerView(DrawerLayout rootView, ViewGroup drawerView);
}
