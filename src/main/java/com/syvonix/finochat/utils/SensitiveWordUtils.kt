package com.syvonix.finochat.utils

import com.syvonix.finochat.rest.ApiService
import com.syvonix.finochat.rest.RetrofitUtil
import io.reactivex.schedulers.Schedulers

/**
 * The sensitive words of the app's type: init fetches them once (swan/sensitive/types/{type}/words);
 * until they arrive no text counts as sensitive.
 */
object SensitiveWordUtils {

    @Volatile
    private var words: List<String> = emptyList()

    @JvmStatic
    fun init(appType: String) {
        RetrofitUtil.retrofit().create(ApiService::class.java).fetchSensitiveByType(appType)
                .subscribeOn(Schedulers.io())
                .subscribe({ words = it.words.orEmpty().filter { w -> w.isNotEmpty() } },
                        { Log.e("SensitiveWordUtils", "fetch sensitive words", it) })
    }

    @JvmStatic
    fun hasSensitiveWord(text: String): Boolean = words.any { text.contains(it) }

    /** Each occurrence of a sensitive word becomes the replacement. */
    @JvmStatic
    fun replaceSensitiveWord(text: String, replacement: String): String =
            words.fold(text) { t, w -> t.replace(w, replacement) }
}
