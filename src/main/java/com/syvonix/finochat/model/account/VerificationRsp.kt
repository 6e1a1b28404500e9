package com.syvonix.finochat.model.account

/** The reply to an SMS code request; the callers read only the status code of the response. */
class VerificationRsp
