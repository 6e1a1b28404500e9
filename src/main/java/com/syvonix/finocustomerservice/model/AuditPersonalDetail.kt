/*
 * Holds a profile record whose visiting-card data sits in flat fields, and turns it into a
 * PersonalDetail in which those eight card fields are grouped into one VisitingCardDetail.
 */
package com.syvonix.finocustomerservice.model

/**
 * Only the visiting-card fields and the boolean flags are non-null, so the card object built in
 * toPersonalDetail never takes a null from this class; introduction is the one mutable property.
 */
data class AuditPersonalDetail(
        val name: String?,
        val avatar: String?,
        val roles: List<String>?,
        val practiceNum: String?,
        val qualifications: List<String>?,
        val employmentTime: Int?,
        val employeeNo: String?,
        val showJob: Boolean, // 是否显示工作岗位
        val showGroup: Boolean, // 是否显示所在的团体
        var introduction: String?,
        val orderSum: Int?, // 服务订单量
        val retailSum: Int?, // 零售量
        val attentionNum: Int?, // 已关注用户数量
        val satisficing: Double?, // 满意度
        val department: String?,
        val hotline: String?,
        val phone: String?,
        val wechat: String?,
        val zoneStatus: Int?,
        val company: Company?,
        val isExperience: Boolean, // 是否是体验版本登录
        val everLogin: Boolean, // 是否登陆过

        val likedUser: Int,//点赞人数
        val viewUser: Int,//浏览人数
        val voiceIntroduction: VoiceIntroduction,
        val videoIntroduction: VideoIntroduction,
        val videoThumbnail: String,
        val photoIntroduction: String,
        val certificate: List<Cert>,
        val template: String

) {
    /**
     * Arguments are positional, so their order must match the PersonalDetail and
     * VisitingCardDetail constructors, with the card placed between zoneStatus and company.
     * Changes made to introduction before this call are carried into the result.
     */
    fun toPersonalDetail(): PersonalDetail = PersonalDetail(
            name,
            avatar,
            roles,
            practiceNum,
            qualifications,
            employmentTime,
            employeeNo,
            showJob,
            showGroup,
            introduction,
            orderSum,
            retailSum,
            attentionNum,
            satisficing,
            department,
            hotline,
            phone,
            wechat,
            zoneStatus,
            VisitingCardDetail(likedUser, viewUser, voiceIntroduction, videoIntroduction, videoThumbnail, photoIntroduction, certificate, template),
            company,
            isExperience,
            everLogin
    )

}
