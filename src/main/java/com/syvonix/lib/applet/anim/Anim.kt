package com.syvonix.lib.applet.anim

import com.syvonix.lib.applet.R

/** The enter and exit animations of an applet's activities. */
class Anim(val enterAnim: Int, val exitAnim: Int) {

    /** The way back: the exit animation enters and the enter animation exits. */
    fun reverse() = Anim(exitAnim, enterAnim)
}

/** The host's choice (IAppletApiManager.setActivityTransitionAnim); slides in from the right until then. */
private var transitionAnim = Anim(R.anim.slide_in_right, R.anim.slide_out_right)

fun getActivityTransitionAnim(): Anim = transitionAnim

fun setActivityTransitionAnim(anim: Anim) {
    transitionAnim = anim
}
