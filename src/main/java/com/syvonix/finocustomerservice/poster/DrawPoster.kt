package com.syvonix.finocustomerservice.poster

import android.content.Context
import android.graphics.Bitmap
import com.syvonix.finochat.sdk.SimpleCallBack
import com.syvonix.finocustomerservice.model.ImageVideoTemplate
import com.syvonix.finocustomerservice.model.PlainTemplate
import com.syvonix.finocustomerservice.model.PosterTemplate
import com.syvonix.finocustomerservice.poster2.drawPlainTweet
import com.syvonix.finocustomerservice.poster2.drawRichTweet
import com.syvonix.finocustomerservice.poster2.drawTweetPoster

// The discover feed's poster drawing, one form per template: each hands on to its renderer.

fun drawPoster(context: Context, template: PlainTemplate, callback: SimpleCallBack<Bitmap>) =
    drawPlainTweet(context, template, callback)

fun drawPoster(context: Context, template: ImageVideoTemplate, callback: SimpleCallBack<Bitmap>) =
    drawRichTweet(context, template, callback)

fun drawPoster(context: Context, template: PosterTemplate, share: Boolean, callback: SimpleCallBack<Bitmap>) =
    drawTweetPoster(context, template, share, callback)
