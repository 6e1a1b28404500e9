/*
 * Drives a file search screen in which the query is an ordered list of content items held in
 * controller: an optional file-type item at index 0, then tag items, then a trailing input item
 * that mirrors the text typed after them. inputText holds the whole text of the field.
 * initFromIntent must succeed before anything else is called, because it creates controller and
 * service. addTag, removeTagAt and selectFileType each edit the item list and the selected-tag
 * map, and each first calls updateInputTag to resync the input item. applyFileType turns the
 * chosen type into message type names and starts an asynchronous search, and publishResults sets
 * the loading, result, empty and hint state.
 */
package com.syvonix.finochat.netdisk.filesearch

import android.annotation.SuppressLint
import android.app.Application
import android.content.Context
import android.content.Intent
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import androidx.core.content.ContextCompat
import androidx.lifecycle.AndroidViewModel
import com.syvonix.finochat.model.space.SpaceFile
import com.syvonix.finochat.netdisk.R
import com.syvonix.finochat.netdisk.search.model.FileSearchState
import com.syvonix.finochat.netdisk.search.model.FileTypeFilter
import com.syvonix.finochat.netdisk.search.model.SearchContentItem
import com.syvonix.finochat.netdisk.search.SpaceFileSearcher
import com.syvonix.finochat.services.ServiceFactory
import com.syvonix.finochat.utils.Log

class FileSearchViewModel(context: Application) : AndroidViewModel(context) {

    @SuppressLint("StaticFieldLeak")
    private val appContext: Context = context.applicationContext

    /**
     * Set only by a successful initFromIntent; reading it earlier throws because it is lateinit.
     */
    lateinit var controller: FileSearchState

    lateinit var userId: String

    /**
     * Holds one of the type strings matched in selectFileType and applyFileType; "none" means no
     * type filter.
     */
    private var fileType: String = "none"
    /**
     * Sent with every search and never reassigned in this class.
     */
    private var visibility: String = "private"

    private var searchEnabled: Boolean = true
    /**
     * Full field text, including the text of the tag and file items, which getPendingInput strips
     * off.
     */
    var inputText = ""
    /**
     * Created together with controller in initFromIntent.
     */
    private lateinit var service: SpaceFileSearcher

    fun getSearchEnabled(): Boolean {
        return searchEnabled
    }

    fun clearFilters() {
        fileType = "none"
        controller.searchContentItems.value?.clear()
        controller.selectedTags.value?.clear()
        controller.selectedTags.postValue(controller.selectedTags.value)
    }

    fun removeTagAt(position: Int) {
        val contentItems = controller.searchContentItems.value
        if (contentItems.isNullOrEmpty()) {
            return
        }

        val item = findTagAt(position)
        if (item != null) {
            val isInputItem = item.isInput
            // Resyncs the input item before removal, so a hit on the input item itself leaves the
            // list unchanged apart from that sync.
            updateInputTag()
            if (!isInputItem) {
                contentItems.remove(item)
                controller.searchContentItems.postValue(controller.searchContentItems.value)
                // Tag items are mirrored in selectedTags, so the map entry is found by the item's
                // text.
                if (item.isTag) {
                    removeTagByValue(item.content)
                }
            }
        }
    }

    fun addTag(key: Int, tag: String) {
        updateInputTag()

        val selectedTags = controller.selectedTags.value
        // A key already present toggles the tag off and removes the first item equal to a new tag
        // item with that text.
        if (selectedTags?.get(key) != null) {
            selectedTags.remove(key)
            controller.searchContentItems.value?.remove(SearchContentItem("TYPE_TAG", tag))
        } else {
            selectedTags?.put(key, tag)
            val item = SearchContentItem("TYPE_TAG", tag)
            val contentItems = controller.searchContentItems.value
            if (contentItems != null) {
                // Example: items [file, tag, input] of size 3 get the new tag at index 2, which
                // keeps the input item last.
                if (contentItems.isEmpty() || !contentItems.last().isInput) {
                    contentItems.add(item)
                } else {
                    // Keep the typed input as the last item
                    contentItems.add((controller.searchContentItems.value?.size ?: 1) - 1, item)
                }
            }

        }
        controller.searchContentItems.postValue(controller.searchContentItems.value)
    }

    fun selectFileType(filterType: FileTypeFilter) {
        fileType = filterType.type

        updateInputTag()

        // Replaces any leading file item, so index 0 holds at most one file-type item.
        val set: (it: String) -> Unit = {
            val items = controller.searchContentItems.value
            if (items != null) {
                if (items.isNotEmpty() && items.first().isFile) {
                    items.removeAt(0)
                }
                items.add(0, SearchContentItem("TYPE_FILE", it))
            }
            controller.searchContentItems.postValue(controller.searchContentItems.value)
        }

        // An unrecognised type returns here after fileType is stored and the input is synced, so
        // no file item is shown.
        val tag = when (fileType) {
            "image_video" -> {
                appContext.getString(R.string.fc_image_and_video)
            }
            "location" -> {
                appContext.getString(R.string.finosdkcommon_location)
            }
            "url" -> {
                appContext.getString(R.string.message_type_url)
            }
            "file" -> {
                appContext.getString(R.string.file)
            }
            "text" -> {
                appContext.getString(R.string.fc_text)
            }
            "audio" -> {
                appContext.getString(R.string.message_type_audio)
            }
            else -> return
        }
        set.invoke(tag)
    }

    fun setSearchEnabled(enabled: Boolean) {
        searchEnabled = enabled
    }

    fun initFromIntent(intent: Intent?): Boolean {

        // Succeeds only for a non-empty user id from the extras that also has an existing session.
        fun checkParams(): Boolean {
            val extras = intent?.extras ?: return false

            userId = extras.getString("EXTRA_USER_ID") ?: ""
            if (TextUtils.isEmpty(userId)) {
                return false
            }

            val sessionManager = ServiceFactory.getInstance().sessionManager
            if (sessionManager.getSession(userId) != null) {
                return true
            }
            return false
        }

        fun init() {
            controller = FileSearchState()
            service = SpaceFileSearcher(appContext)
            loadRecentFiles()
        }

        // init runs only on success, so controller and service stay uninitialized when this
        // returns false.
        val check = checkParams()
        return if (check.not()) {
            false
        } else {
            init()
            true
        }
    }

    fun getTagKeys(): Set<Int> {
        // Copies the map keys into a new set; with no map the result is an empty set.
        return controller.selectedTags.value?.run {
            val set = hashSetOf<Int>()
            repeat(size()) {
                set.add(this.keyAt(it))
            }
            set
        } ?: hashSetOf()
    }

    fun getHistory(): List<String> {
        return service.privateTags
    }

    /**
     * Leaves the search home and marks loading before dispatch; a fileType not listed below starts
     * no search.
     */
    fun applyFileType() {
        controller.isInSearchHome.value = false
        controller.isLoading.value = true
        when (fileType) {
            "none" -> {
                searchNoType()
            }
            "image_video" -> {
                searchImagesAndVideos()
            }
            "text" -> {
                searchText()
            }
            "file" -> {
                searchDocuments()
            }
            "url" -> {
                searchUrl()
            }
            "audio" -> {
                searchAudio()
            }
            "location" -> {
                searchLocation()
            }
        }
    }

    private fun loadRecentFiles() {
        controller.fileTypeFilters.value?.addAll(service.fileTypes)
    }

    private fun searchImagesAndVideos() {
        val types = arrayListOf("m.image", "m.video")
        searchFiles(types)
    }

    private fun searchText() {
        val types = arrayListOf("m.text")
        searchFiles(types)
    }

    private fun searchDocuments() {
        val types = arrayListOf("m.file")
        searchFiles(types)
    }

    private fun searchAudio() {
        val types = arrayListOf("m.audio")
        searchFiles(types)
    }

    private fun searchLocation() {
        val types = arrayListOf("m.location")
        searchFiles(types)
    }

    private fun searchUrl() {
        val types = arrayListOf("m.url")
        searchFiles(types)
    }

    /**
     * With no tags and no typed text no request is sent; the screen goes back to the home state
     * with an empty list.
     */
    private fun searchNoType() {
        val selectedTags = getSelectedTags()
        val pendingInput = getPendingInput()
        if ((selectedTags == null || selectedTags.isEmpty())
                && (pendingInput == null || pendingInput.isEmpty())) {

            val spaceFiles = controller.spaceFiles.value
            spaceFiles?.clear()
            controller.spaceFiles.postValue(controller.spaceFiles.value)

            controller.isInSearchHome.value = true

            controller.isLoading.value = false
            controller.isEmpty.value = false
        } else {
            // A null type list places no type restriction on the search.
            searchFiles(null)
        }
    }

    private fun searchFiles(fileTypes: List<String>?) {
        val selectedTags = getSelectedTags()
        val input = getPendingInput()
        // Captures the type at request time so publishResults can detect a change made while the
        // search runs.
        val type = fileType

        service.searchFilesAsync(
                userId,
                visibility,
                fileTypes,
                selectedTags,
                input
        ).subscribe({
                    publishResults(type, input, it)
                }, {
                    // A failed search ends loading and shows the empty state
                    Log.e("FileSearchViewModel", "searchFiles failed: ${it.localizedMessage}")
                    publishResults(type, input, null)
                })
    }

    // Results are dropped when the file type or the typed input changed meanwhile
    private fun publishResults(type: String, input: String?, files: List<SpaceFile>?) {
        controller.isLoading.value = false
        // Loading is cleared even for results that are then discarded as stale.
        if (type != fileType || input != getPendingInput()) {
            return
        }
        if (files != null && files.isNotEmpty()) {
            controller.spaceFiles.value = ArrayList(files)
            controller.isEmpty.value = false
        } else {
            // With no input the plain no-result hint is used; otherwise the hint quotes the input.
            if (input == null || input.isEmpty()) {
                controller.emptyHint.value = appContext.getString(R.string.search_no_result)
            } else {
                // Example: a 15-character input is cut to its first 10 characters followed by the
                // ellipsis string.
                val length = 10
                val text = if (input.length > length) {
                    input.substring(0, length) + appContext.getString(R.string.ellipses)
                } else {
                    input
                }
                val hint = appContext.getString(R.string.find_no_relative_results, text)
                val s = SpannableStringBuilder(hint)
                s.setSpan(ForegroundColorSpan(ContextCompat.getColor(appContext, R.color.color_4285f4)), 5, text.length + 5 + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                controller.emptyHint.value = s
            }
            controller.isEmpty.value = true
        }
    }

    // Syncs the trailing input item with the text typed after the other items
    fun updateInputTag() {
        val input = getPendingInput()
        Log.d("FileSearchViewModel", "setFileType $input")
        if (input.isNullOrEmpty()) {
            if (isLastTagComplete()) {
                val items = controller.searchContentItems.value
                items?.remove(items.lastOrNull())
            }
        } else {
            if (isLastTagComplete()) {
                val items = controller.searchContentItems.value
                items?.lastOrNull()?.content = input
            } else {
                val item = SearchContentItem("TYPE_INPUT", input)
                val items = controller.searchContentItems.value
                items?.add(item)
            }

        }
    }

    /**
     * Walks the items while summing text lengths. Example: lengths 6 and 4 with position 7 give
     * sums 6, then 10, and 10 > 7 returns the second item; position 10 or more returns null.
     */
    private fun findTagAt(position: Int): SearchContentItem? {
        Log.e("FileSearchViewModel", "onSetSelection($position)")
        val contentItems = controller.searchContentItems.value
        if (contentItems.isNullOrEmpty()) {
            return null
        }

        var start = 0
        for (item in contentItems) {
            start += item.content.length
            if (start > position) {
                return item
            }
        }
        return null
    }

    /**
     * Matches the trimmed text against each value; if several match, the last key wins, and only a
     * match whose key is 0 or more is removed.
     */
    private fun removeTagByValue(value: String) {
        val selectedTags = controller.selectedTags.value
        if (selectedTags == null) {
            return
        }
        var keyToRemove = -1
        repeat(selectedTags.size()) {
            val key = selectedTags.keyAt(it)
            val tag = selectedTags.valueAt(it)
            if (value.trim() == tag) {
                keyToRemove = key
            }
        }
        if (keyToRemove > -1) {
            selectedTags.remove(keyToRemove)
            controller.selectedTags.postValue(controller.selectedTags.value)
        }
    }

    // Whether the last content item holds the typed input
    private fun isLastTagComplete(): Boolean {
        // An empty or null list counts as having no input item.
        val contentItems = controller.searchContentItems.value
        return if (contentItems.isNullOrEmpty()) {
            false
        } else {
            controller.searchContentItems.value?.lastOrNull()?.isInput ?: false
        }
    }

    // Text typed after the tag and file items, or null when there is none
    private fun getPendingInput(): String? {
        val contentItems = controller.searchContentItems.value

        fun getInput(): String? {
            if (contentItems == null) {
                return null
            }

            // With no items, all of the typed text is pending input.
            if (contentItems.isEmpty()) {
                return inputText
            }

            // Example: a 6-character file item and a 4-character tag with inputText "Photoswork
            // rep" give length 10, so the result is " rep".
            var length = 0
            for (item in contentItems) {
                if (!item.isInput) {
                    length += item.content.length
                }
            }
            // Caps the skip at the text length, so substring gets an index within range when the
            // items are longer than the text.
            length = length.coerceAtMost(inputText.length)

            return inputText.substring(length)
        }

        val input = getInput()
        // An empty result becomes null, so the comparisons in publishResults treat no text and
        // empty text alike.
        return if (input.isNullOrEmpty()) {
            null
        } else {
            input
        }
    }

    /**
     * Returns null rather than an empty list when nothing is selected; otherwise it returns the
     * tag texts in the map's index order.
     */
    private fun getSelectedTags(): ArrayList<String>? {
        val selectedTags = controller.selectedTags.value
        if (selectedTags == null || selectedTags.size() <= 0) {
            return null
        }
        val selected = ArrayList<String>()
        for (i in 0 until selectedTags.size()) {
            selectedTags.keyAt(i)
            selected.add(selectedTags.valueAt(i))
        }
        return selected
    }

    companion object

}
