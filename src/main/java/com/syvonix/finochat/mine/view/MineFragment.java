package com.syvonix.finochat.mine.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.syvonix.finochat.mine.R;
import com.syvonix.finochat.modules.base.BaseFragment;
import com.syvonix.finochat.repository.image.loader.ImageLoaders;
import com.syvonix.finochat.router.RouterMap;
import com.syvonix.finochat.services.ServiceFactory;

import org.gallarel.androidsdk.MXSession;

/**
 * The home's "me" tab: the user's avatar and name (opening the profile), the QR code where the
 * app config shows it, and the settings.
 */
@Route(path = RouterMap.MINE_MINE_FRAGMENT)
public class MineFragment extends BaseFragment {

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.fc_fragment_mine, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.mine_profile).setOnClickListener(v -> open(RouterMap.MINE_PERSON_DETAIL_ACTIVITY));
        View qrcode = view.findViewById(R.id.mine_qrcode);
        qrcode.setVisibility(ServiceFactory.getInstance().getOptions().appConfig.mine.personQrCode ? View.VISIBLE : View.GONE);
        qrcode.setOnClickListener(v -> open(RouterMap.MINE_PERSON_QRCODE_ACTIVITY));
        view.findViewById(R.id.mine_setting).setOnClickListener(v -> open(RouterMap.MINE_SETTING_ACTIVITY));
    }

    /** Shown again on each return, so a changed name or avatar appears. */
    @Override
    public void onResume() {
        super.onResume();
        View view = getView();
        MXSession session = ServiceFactory.getInstance().getSessionManager().getCurrentSession();
        if (view == null || session == null) return;
        String name = session.getMyUser() != null ? session.getMyUser().displayname : null;
        ((TextView) view.findViewById(R.id.mine_name)).setText(name != null ? name : session.getMyUserId());
        ImageView avatar = view.findViewById(R.id.mine_avatar);
        ImageLoaders.userAvatarLoader().loadByUserId(avatar.getContext(), session.getMyUserId(), avatar);
    }

    private void open(String path) {
        ARouter.getInstance().build(path).navigation(requireContext());
    }
}
