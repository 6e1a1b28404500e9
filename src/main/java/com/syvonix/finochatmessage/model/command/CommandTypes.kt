package com.syvonix.finochatmessage.model.command

/**
 * Command.operateType: a Message command goes out as the typed text; an Href command is re-sent
 * while its parameters are typed; any other is dispatched when the text is sent.
 */
enum class OperateType(val value: String) {
    Message("message"),
    Href("href")
}

/** DispatchCommandRsp.returnType: Input results are offered as choices, Keyboard ones are not. */
enum class ReturnType(val value: String) {
    Input("input"),
    Keyboard("keyboard")
}
