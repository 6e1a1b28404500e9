/*
 * Hosts one fragment inside a screen with a toolbar, choosing it by fragment class name or, when
 * no class name is given, by a router path. The static start helpers put the name or path, an
 * optional title and an optional argument bundle into the launching Intent. onCreate reads these
 * back, sets the title and adds the fragment under a tag equal to the name or path. Subclasses can
 * override initFragment or onCreateFragment to change how the fragment is placed or built.
 */
package com.syvonix.finochat.modules.common

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.core.app.ActivityCompat
import androidx.fragment.app.Fragment
import com.syvonix.finochat.modules.base.BaseActivity
import com.syvonix.finochat.sdkcommon.R
import kotlinx.android.synthetic.main.fc_activity_fragment_container.*

open class FragmentContainerActivity : BaseActivity() {
    // These extra keys link the start helpers to the getters and to onCreate, so a renamed key
    // must change on both sides.
    companion object {
        const val EXTRA_FRAGMENT_NAME = "fragment"
        const val EXTRA_FRAGMENT_ROUTER = "fragmentRouter"
        const val EXTRA_TITLE = "title"
        const val EXTRA_ARGS = "args"

        @JvmStatic
        fun start(
            context: Context,
            fragment: String,
            title: String? = null,
            args: Bundle? = null
        ) {
            context.startActivity(
                Intent(context, FragmentContainerActivity::class.java)
                    .putExtra(EXTRA_FRAGMENT_NAME, fragment)
                    .putExtra(EXTRA_TITLE, title)
                    .putExtra(EXTRA_ARGS, args)
            )
        }

        /**
         * The context is cast to Activity so the result can come back to it, so an application or
         * service context throws ClassCastException here.
         */
        @JvmStatic
        fun startForResult(
            context: Context,
            fragment: String,
            title: String? = null,
            args: Bundle? = null,
            requestCode: Int
        ) {
            ActivityCompat.startActivityForResult(
                context as Activity,
                Intent(context, FragmentContainerActivity::class.java)
                    .putExtra(EXTRA_FRAGMENT_NAME, fragment)
                    .putExtra(EXTRA_TITLE, title)
                    .putExtra(EXTRA_ARGS, args),
                requestCode,
                null
            )
        }

        @JvmStatic
        fun startRoute(
            context: Context,
            fragmentRouter: String,
            title: String? = null,
            args: Bundle? = null
        ) {
            // FLAG_ACTIVITY_NEW_TASK lets this route-based launch start from a context that is not
            // an Activity.
            context.startActivity(
                Intent(context, FragmentContainerActivity::class.java)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    .putExtra(EXTRA_FRAGMENT_ROUTER, fragmentRouter)
                    .putExtra(EXTRA_TITLE, title)
                    .putExtra(EXTRA_ARGS, args)
            )
        }
    }

    // Both getters read the Intent on each access, and wherever they are combined with the elvis
    // operator the class name wins over the route.
    protected val fragment: String? get() = intent.getStringExtra(EXTRA_FRAGMENT_NAME)
    protected val fragmentRoute: String? get() = intent.getStringExtra(EXTRA_FRAGMENT_ROUTER)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fc_activity_fragment_container)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        val title = intent.getStringExtra(EXTRA_TITLE)
        if (title != null) {
            setTitle(title)
        }

        // After a configuration change the fragment manager restores the earlier fragment under
        // the same tag, so this lookup keeps a second copy from being added on top of it.
        if (supportFragmentManager.findFragmentByTag(fragment ?: fragmentRoute) == null) {
            initFragment(savedInstanceState)
        }
    }

    open fun initFragment(savedInstanceState: Bundle?) {
        supportFragmentManager
            .beginTransaction()
            .add(R.id.fragmentContainer,
                onCreateFragment(savedInstanceState, intent.getBundleExtra(EXTRA_ARGS)),
                fragment ?: fragmentRoute)
            .commit()
    }

    open fun onCreateFragment(savedInstanceState: Bundle?, args: Bundle?): Fragment {
        val fragmentName = fragment
        if (fragmentName != null) {
            // Instantiating with args sets them as the fragment's arguments before it is attached.
            val fragment = Fragment.instantiate(this, fragmentName, args)
            if (fragment != null) {
                return fragment
            }
        }

        // No fragment class name given: resolve the fragment through the router path
        val postcard = com.alibaba.android.arouter.launcher.ARouter.getInstance().build(fragmentRoute)
        postcard.with(args)
        // The result is cast to Fragment without a check, so the route path must resolve to a
        // fragment.
        return postcard.navigation() as Fragment
    }
}
