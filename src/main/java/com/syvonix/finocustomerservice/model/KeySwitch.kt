package com.syvonix.finocustomerservice.model

/**
 * key开关说明
 *
 */
data class KeySwitch(
    val isContentDispatch: Boolean /*内容分发*/,
    val isStudio: Boolean /*素材管理*/,
    val isStudioTemplate: Boolean /*素材模版*/,
    val isViewpointManager: Boolean /*观点管理*/,
    val isActivityManager: Boolean/*活动管理*/,
    val isProductManager: Boolean/*产品管理*/,
    val isViewHistory: Boolean/*浏览历史*/,
    val isVisitorList: Boolean/*访客列表*/,
    val isShareTrace: Boolean/*分享追踪*/,
    val isFissionRadar: Boolean/*裂变雷达*/,
    val isMarketPoster: Boolean/*营销海报*/,
    val isFan : Boolean/*粉丝*/,
    val isKnowledgeBase: Boolean/*知识库*/,
    val isWorkCircle: Boolean/*工作圈*/,
    val isDataOverview: Boolean/*数据概览*/,
    val isMyClue: Boolean/*我的线索*/,
    val isExclusivePoster: Boolean/*专属海报*/,
    val isVirtualTeam: Boolean/*虚拟团队*/,
    val isForwardAssist: Boolean/*转发助手*/,
    val isShareDisk: Boolean/*共享网盘*/,
    val isNetdisk: Boolean/*我的网盘*/,
    val isInviteOpenAccount: Boolean/*邀请开户*/,
    val isInviteBuy: Boolean,
    val isInviteEvaluate: Boolean/*邀请评测*/,
    val isProposalPlan: Boolean/*成交方案*/,
    val isOnlineStaffs: Boolean/*在线员工*/,
    val isKunLunSect: Boolean/*昆仑宗*/,
    val isReceiptPolicy: Boolean,
    val isInTransitPolicy: Boolean /*运输险*/)
