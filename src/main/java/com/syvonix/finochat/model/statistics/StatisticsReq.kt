/*
 * Holds one statistics request: app, device, network and user context, plus stats and events.
 */
package com.syvonix.finochat.model.statistics

data class StatisticsReq(
    val app_info: AppInfo,
    val device_info: DeviceInfo,
    val network_info: NetworkInfo,
    val user_info: UserInfo,
    val stats: List<Stat>,
    val events: List<Event>
)
