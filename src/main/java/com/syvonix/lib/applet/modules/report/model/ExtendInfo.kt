package com.syvonix.lib.applet.modules.report.model

/** The extension part of a common report record. */
class ExtendInfo
