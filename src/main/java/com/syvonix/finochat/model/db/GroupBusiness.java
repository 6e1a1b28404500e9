package com.syvonix.finochat.model.db;

import java.util.List;

/**
 * 通讯录聚合：服务端 getContactsAggregation 的返回，也用于本地读出的通讯录
 */
public class GroupBusiness {

    //自定义分组
    public List<GroupDynamic> CustomContacts;

    //好友
    public List<Friend> RCSContacts;

    //外部联系人
    public List<ExternalUser> ExternalContacts;
}
