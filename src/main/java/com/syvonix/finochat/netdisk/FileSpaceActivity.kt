package com.syvonix.finochat.netdisk

import android.os.Bundle
import androidx.fragment.app.Fragment
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.syvonix.finochat.model.space.SpaceType
import com.syvonix.finochat.modules.common.FragmentContainerActivity

/**
 * The net disk screen (route /finonetdisk/space): the user's own files, in the private space
 * fragment that the chat UI manager's startPrivateNetDisk opens as well.
 */
@Route(path = "/finonetdisk/space")
class FileSpaceActivity : FragmentContainerActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        intent.putExtra(EXTRA_FRAGMENT_ROUTER, "/finonetdisk/privateFileSpaceFragment")
        if (!intent.hasExtra(EXTRA_TITLE)) intent.putExtra(EXTRA_TITLE, getString(R.string.fc_my_files))
        super.onCreate(savedInstanceState)
    }

    override fun onCreateFragment(savedInstanceState: Bundle?, args: Bundle?): Fragment {
        return ARouter.getInstance().build("/finonetdisk/privateFileSpaceFragment")
            .with(args ?: FileSpaceFragment.args(SpaceType.Private))
            .navigation() as Fragment
    }
}
