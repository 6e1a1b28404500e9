package com.syvonix.finochat.model.space

/** What the operation monitor records a user doing with a file; desc and color show it in the record list. */
enum class Operation(val desc: String, val color: String) {
    VIEW("查看", "#3D7DE8"),
    VIEWDONE("查看完毕", "#2E9E5B"),
    DOWNLOAD("下载", "#E8893D"),
    SCREENSHOT("截屏", "#D93F3F"),
    FORWARD("转发", "#8A4FD8"),
    FAVORITE("收藏", "#C7A400")
}
