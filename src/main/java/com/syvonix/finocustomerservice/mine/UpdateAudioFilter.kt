/*
 * RxJava predicate that passes only UpdateAudio instances, so a filter keeps those objects and
 * drops every other type.
 */
package com.syvonix.finocustomerservice.mine

import com.syvonix.finocustomerservice.model.UpdateAudio
import io.reactivex.functions.Predicate

object UpdateAudioFilter : Predicate<Any> {
    override fun test(o: Any): Boolean {
        return o is UpdateAudio
    }
}
