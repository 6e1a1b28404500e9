/*
 * Shows a swipeable pager of poster templates that PosterViewModel loads for the poster type given
 * in the intent. The user can share the visible poster bitmap to WeChat, save it to the gallery,
 * or open MakePosterActivity to edit it. Intent extras are read lazily. When the observed template
 * result arrives, it fills the inner adapter, the adapter is attached to the pager, and the pager
 * jumps to the starting index. The adapter builds each page fragment from the same extras plus
 * that page's template, and it tracks the primary fragment, whose posterBitmap the share and save
 * handlers read. currentIndex follows the selected page and picks the template that is reported in
 * statistics events and handed to the editor.
 */
package com.syvonix.finocustomerservice.poster

import com.alibaba.android.arouter.facade.annotation.Route
import android.Manifest
import android.content.Intent
import android.graphics.Bitmap
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.lifecycle.ViewModelProviders
import androidx.viewpager.widget.ViewPager

import com.alibaba.android.arouter.launcher.ARouter
import com.syvonix.finochat.components.content.checkPermissions
import com.syvonix.finochat.modules.base.BaseActivity
import com.syvonix.finochat.repository.statistics.StatisticsManager
import com.syvonix.finochat.services.ServiceFactory
import com.syvonix.finochat.share.api.WechatShareApi
import com.syvonix.finochat.utils.FileUtils
import com.syvonix.finocustomerservice.R
import com.syvonix.finocustomerservice.model.ActivityDetail
import com.syvonix.finocustomerservice.model.Product
import com.syvonix.finocustomerservice.model.Template
import com.syvonix.finocustomerservice.model.TemplateTypeId
import com.syvonix.finocustomerservice.poster.viewmodel.PosterViewModel

import kotlinx.android.synthetic.main.activity_share_poster.*
import org.jetbrains.anko.startActivity

@Route(path = "/finocustomerservice/sharePosterActivity")
class SharePosterActivity : BaseActivity() {
    companion object {}

    override fun slideBackDisable() = true

    /**
     * Starting page, applied once templates arrive and used for the first previous/next
     * visibility; defaults to 0.
     */
    private val index by lazy { intent.getIntExtra("EXTRA_POSTER_INDEX", 0) }
    /**
     * Read by contentId, the editor and the fragments only when the poster or template type id is
     * PRODUCT; the same holds for activityDetail with ACTIVITY.
     */
    private val product by lazy { intent.getParcelableExtra<Product>("EXTRA_PRODUCT") }
    private val activityDetail by lazy { intent.getParcelableExtra<ActivityDetail>("EXTRA_ACTIVITY") }
    private val code by lazy { intent.getStringExtra("EXTRA_CODE") }
    private val reason by lazy { intent.getStringExtra("EXTRA_REASON") }
    private val word by lazy { intent.getStringExtra("EXTRA_WORD") }
    private val name by lazy { intent.getStringExtra("EXTRA_NAME") }
    private val role by lazy { intent.getStringExtra("EXTRA_ROLE") }
    private val company by lazy { intent.getStringExtra("EXTRA_COMPANY") }
    private val department by lazy { intent.getStringExtra("EXTRA_DEPARTMENT") }
    private val url by lazy { intent.getStringExtra("EXTRA_URL") }
    private val shareId by lazy { intent.getStringExtra("EXTRA_SHARE_ID") }
    private val phone by lazy { intent.getStringExtra("EXTRA_PHONE") }
    /**
     * Unlike the other keys this one has no EXTRA_ prefix; it defaults to true and is forwarded
     * unchanged to every page fragment.
     */
    private val showGroup by lazy { intent.getBooleanExtra("showGroup", true) }
    /**
     * Defaults to true; when false the edit row is hidden and share events report share_view_name
     * as EXCLUSIVE instead of an empty string.
     */
    private val isEditable by lazy { intent.getBooleanExtra("EXTRA_IS_EDITABLE", true) }
    /**
     * Chooses which templates the view model pages through and which id contentId reports;
     * defaults to 0 when absent.
     */
    private val outerPosterTypeId by lazy { intent.getIntExtra("EXTRA_POSTER_TYPE_ID", 0) }
    private val outerPosterTypeName by lazy { intent.getStringExtra("EXTRA_POSTER_TYPE_NAME") }
    /**
     * Recomputed on every access; for example a PRODUCT type yields product.id, while festival or
     * any other type yields an empty string.
     */
    private val contentId
        get() = when (outerPosterTypeId) {
            TemplateTypeId.PRODUCT.value -> product.id
            TemplateTypeId.ACTIVITY.value -> activityDetail.id
            else -> ""
        }

    /**
     * Mirrors the pager's selected page through onPageSelected; the arrows and the share, edit and
     * save handlers all index templates with it.
     */
    private var currentIndex = 0
    /**
     * setPage runs only once, on first access, and that first access is the loadTemplates call
     * below, so the page type is set before loading.
     */
    private val viewModel by lazy {
        ViewModelProviders.of(this).get(PosterViewModel::class.java).apply {
            setPage(outerPosterTypeId)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_share_poster)
        initToolBar(tb_share_poster)

        ll_edit.visibility = if (isEditable) View.VISIBLE else View.GONE

        // The adapter starts empty and is attached to the pager only when templates arrive.
        val pagerAdapter = PosterPagerAdapter(supportFragmentManager)

        vp_poster.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
                currentIndex = position
                // Hides next on the last page and previous on the first; with 3 templates,
                // position 2 hides next and leaves previous visible.
                fl_next.visibility = if (position != pagerAdapter.templates.size - 1) View.VISIBLE else View.GONE
                fl_previous.visibility = if (position != 0) View.VISIBLE else View.GONE
            }
        })

        // Uses only the requested index because no templates exist yet; next keeps its layout
        // visibility until the list loads.
        fl_previous.visibility = if (index != 0) View.VISIBLE else View.GONE

        viewModel.loadTemplates()
        // Each emission replaces the list, which notifies the adapter, re-attaches it and resets
        // the pager to index. Both arrows are hidden when there are 0 or 1 templates; for example,
        // size 1 with index 0 hides both.
        observe(viewModel.templates) {
            pagerAdapter.templates = it.content
            vp_poster.adapter = pagerAdapter
            vp_poster.currentItem = index
            fl_previous.visibility = if (it.content.size > 1 && index != 0) View.VISIBLE else View.GONE
            fl_next.visibility = if (it.content.size > 1 && index != it.content.size - 1) View.VISIBLE else View.GONE
        }


        fl_previous.setOnClickListener {
            // Bounds checks keep the pager within 0..count-1 even if an arrow is tapped while it
            // should be hidden.
            if (currentIndex > 0) {
                vp_poster.currentItem = currentIndex - 1
            }
        }

        fl_next.setOnClickListener {
            if (currentIndex < pagerAdapter.count - 1) {
                vp_poster.currentItem = currentIndex + 1
            }
        }

        iv_wechat_friends.setOnClickListener {
            // Nothing happens until the pager has set a primary fragment and that fragment has a
            // bitmap. The last argument is 0 here and 1 in the timeline handler.
            pagerAdapter.currentFragment?.posterBitmap?.let {
                val wechatShareApi = ARouter.getInstance().navigation(WechatShareApi::class.java)
                wechatShareApi?.shareImageToWeChat(this, it, 0)


                // The modulo wraps currentIndex into the list's range before the template is read
                // for the events.
                val template = pagerAdapter.templates[currentIndex % pagerAdapter.templates.size]

                // Two events are sent: a generic share event with type MESSAGE, and a
                // poster-specific event carrying the template id, the type name and the template
                // title, or an empty string when the title is null.
                StatisticsManager.onEvent("click", "shareToFriend", *StatisticsManager.appParams, "share_id" to shareId,
                    "fcid" to ServiceFactory.getInstance().sessionManager.currentSession!!.myUserId, "from" to "POSTER", "type" to "MESSAGE", "resource_id" to template.templateId
                , "content_id" to contentId, "share_view_name" to if (isEditable) "" else "EXCLUSIVE")

                StatisticsManager.onEvent("click", "work_poster_share_friends", "id" to template.templateId, "title" to outerPosterTypeName, "content" to (template.title ?: ""))
            }
        }

        iv_wechat_timeline.setOnClickListener {
            pagerAdapter.currentFragment?.posterBitmap?.let {
                ARouter.getInstance().navigation(WechatShareApi::class.java)
                    .shareImageToWeChat(this, it, 1)

                val template = pagerAdapter.templates[currentIndex % pagerAdapter.templates.size]
                // Same reporting as the friends handler, except the generic event uses type QRCODE
                // and the poster event has its own name.
                StatisticsManager.onEvent("click", "shareToMoments", *StatisticsManager.appParams, "share_id" to shareId,
                    "fcid" to ServiceFactory.getInstance().sessionManager.currentSession!!.myUserId, "from" to "POSTER", "type" to "QRCODE", "resource_id" to template.templateId
                    , "content_id" to contentId, "share_view_name" to if (isEditable) "" else "EXCLUSIVE")

                StatisticsManager.onEvent("click", "work_poster_share_wechat", "id" to template.templateId, "title" to outerPosterTypeName, "content" to (template.title ?: ""))
            }
        }

        iv_edit.setOnClickListener {
            // Returns early because an empty list would make the modulo below divide by zero and
            // throw ArithmeticException.
            if (pagerAdapter.templates.isEmpty()) return@setOnClickListener

            val template = pagerAdapter.templates[currentIndex % pagerAdapter.templates.size]

            // Product templates carry the product and activity templates carry the activity
            // detail. Festival and every other type get the word extra instead; each branch passes
            // the current index and type name.
            when {
                template.posterTypeId == TemplateTypeId.PRODUCT.value -> startActivity<MakePosterActivity>(
                    "EXTRA_TEMPLATE" to template,
                    "EXTRA_PRODUCT" to product,
                    "EXTRA_REASON" to reason,
                    "EXTRA_POSTER_INDEX" to currentIndex,
                    "EXTRA_POSTER_TYPE_NAME" to outerPosterTypeName
                )
                template.posterTypeId == TemplateTypeId.ACTIVITY.value -> startActivity<MakePosterActivity>(
                    "EXTRA_TEMPLATE" to template,
                    "EXTRA_ACTIVITY" to activityDetail,
                    "EXTRA_REASON" to reason,
                    "EXTRA_POSTER_INDEX" to currentIndex,
                    "EXTRA_POSTER_TYPE_NAME" to outerPosterTypeName
                )
                template.posterTypeId == TemplateTypeId.FESTIVAL.value -> startActivity<MakePosterActivity>(
                    "EXTRA_TEMPLATE" to template,
                    "EXTRA_POSTER_INDEX" to currentIndex,
                    "EXTRA_POSTER_TYPE_NAME" to outerPosterTypeName,
                    "EXTRA_WORD" to word
                )
                else -> startActivity<MakePosterActivity>(
                    "EXTRA_TEMPLATE" to template,
                    "EXTRA_POSTER_INDEX" to currentIndex,
                    "EXTRA_POSTER_TYPE_NAME" to outerPosterTypeName,
                    "EXTRA_WORD" to word
                )
            }
            // finish only schedules closing the screen, so the edit event below is still recorded.
            finish()

            StatisticsManager.onEvent("click", "work_poster_edit", "id" to template.templateId, "title" to outerPosterTypeName, "content" to (template.title ?: ""))
        }

        iv_save_to_album.setOnClickListener {
            // The save work is the action passed to checkPermissions for write-storage access.
            checkPermissions(arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), {
                pagerAdapter.currentFragment?.posterBitmap?.let {
                    // A new image file is created, then the bitmap is compressed into it as JPEG.
                    val imageFile = FileUtils.createImageInDICM()
                    FileUtils.saveBitmap(imageFile, it, Bitmap.CompressFormat.JPEG)

                    // Tell the media scanner about the new file so that it is
                    // immediately available to the user.
                    MediaScannerConnection.scanFile(this, arrayOf(imageFile.absolutePath), null, ScanCompletedListener)

                    sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE).apply {
                        data = Uri.parse("file://${imageFile.absolutePath}")
                    })

                    Toast.makeText(this, "保存成功", Toast.LENGTH_SHORT).show()
                }

                // This is recorded whenever permission is granted and templates exist, even if no
                // bitmap was available to save.
                if (pagerAdapter.templates.isEmpty()) return@checkPermissions
                val template = pagerAdapter.templates[currentIndex % pagerAdapter.templates.size]
                StatisticsManager.onEvent("done", "work_poster_save", "id" to template.templateId, "title" to outerPosterTypeName, "content" to (template.title ?: ""))
            })
        }
    }

    /**
     * Inner so each page can read the activity's lazily parsed extras.
     */
    inner class PosterPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {

        /**
         * Set only by setPrimaryItem, so it stays null until the pager has picked a primary page.
         */
        var currentFragment: SharePosterFragment? = null
            private set
        /**
         * The setter notifies the adapter so that a new count reaches the pager.
         */
        var templates: List<Template> = listOf()
            set(value) {
                field = value
                notifyDataSetChanged()
            }

        override fun getCount() = templates.size

        /**
         * Every page receives the same contact and text extras plus the template at its position.
         * FragmentPagerAdapter calls this only when no fragment already exists for that position.
         */
        override fun getItem(position: Int): Fragment {
            val fragment = SharePosterFragment()
            val bundle = Bundle()
            bundle.putString("EXTRA_NAME", name)
            bundle.putString("EXTRA_ROLE", role)
            bundle.putString("EXTRA_COMPANY", company)
            bundle.putString("EXTRA_DEPARTMENT", department)
            bundle.putString("EXTRA_URL", url)
            bundle.putString("EXTRA_REASON", reason)
            bundle.putString("EXTRA_WORD", word)
            bundle.putString("EXTRA_CODE", code)
            bundle.putString("EXTRA_PHONE", phone)
            bundle.putBoolean("showGroup", showGroup)
            if (templates.isNotEmpty()) {
                val template = templates[position % templates.size]
                bundle.putParcelable("EXTRA_TEMPLATE", template)
                // The product or the activity parcelable is added only when the template's type
                // matches; other types get neither.
                if (template.posterTypeId == TemplateTypeId.PRODUCT.value) {
                    bundle.putParcelable("EXTRA_PRODUCT", product)
                } else if (template.posterTypeId == TemplateTypeId.ACTIVITY.value) {
                    bundle.putParcelable("EXTRA_ACTIVITY", activityDetail)
                }
            }
            fragment.arguments = bundle
            return fragment
        }

        override fun setPrimaryItem(container: ViewGroup, position: Int, obj: Any) {
            // The cast holds because getItem only ever creates SharePosterFragment instances;
            // recording the fragment before delegating is what makes its bitmap available to the
            // handlers.
            currentFragment = obj as SharePosterFragment
            super.setPrimaryItem(container, position, obj)
        }
    }
}
