package com.syvonix.lib.applet.rest.model

/** The signed part every runtime request carries: time (seconds), a random uuid and the signature. */
open class BaseReq {
    var timestamp: Long = 0
    var uuid: String = ""
    var sign: String = ""
}

/** The extension part of a request. */
class Exp

class CommonReportExp

class PrivateReportExp
