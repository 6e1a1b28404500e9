package com.syvonix.lib.applet.api;

import android.content.Intent;

import com.syvonix.lib.applet.api.compat.Base64TempFileApi;
import com.syvonix.lib.applet.api.compat.FinstoreConfigApi;
import com.syvonix.lib.applet.api.compat.ShareAppMessageApi;
import com.syvonix.lib.applet.api.compat.WxUserInfoApi;
import com.syvonix.lib.applet.api.debug.SetEnableDebugApi;
import com.syvonix.lib.applet.api.device.MakePhoneCallApi;
import com.syvonix.lib.applet.api.device.ScreenApi;
import com.syvonix.lib.applet.api.device.SystemInfoApi;
import com.syvonix.lib.applet.api.device.VibrateApi;
import com.syvonix.lib.applet.api.file.FileApi;
import com.syvonix.lib.applet.api.image.ImageInfoApi;
import com.syvonix.lib.applet.api.image.ImageApi;
import com.syvonix.lib.applet.api.image.VideoApi;
import com.syvonix.lib.applet.api.navigation.MiniProgramApi;
import com.syvonix.lib.applet.api.image.VoiceApi;
import com.syvonix.lib.applet.api.location.LocationApi;
import com.syvonix.lib.applet.api.menu.MenuButtonApi;
import com.syvonix.lib.applet.api.misc.ApmMonitorApi;
import com.syvonix.lib.applet.api.misc.AuthorizeApi;
import com.syvonix.lib.applet.api.misc.NavigateApi;
import com.syvonix.lib.applet.api.navigation.HtmlParamsApi;
import com.syvonix.lib.applet.api.network.DownloadFileApi;
import com.syvonix.lib.applet.api.network.RequestApi;
import com.syvonix.lib.applet.api.network.UploadFileApi;
import com.syvonix.lib.applet.api.supervise.SuperviseApi;
import com.syvonix.lib.applet.api.ui.HideKeyboardApi;
import com.syvonix.lib.applet.api.ui.PageScrollApi;
import com.syvonix.lib.applet.api.ui.TabBarBadgeApi;
import com.syvonix.lib.applet.api.ui.UiDialogApi;
import com.syvonix.lib.applet.client.FinAppClient;
import com.syvonix.lib.applet.client.FinAppTrace;
import com.syvonix.lib.applet.interfaces.IApi;
import com.syvonix.lib.applet.interfaces.ICallback;
import com.syvonix.lib.applet.interfaces.IReporter;
import com.syvonix.lib.applet.main.FinAppHomeActivity;
import com.syvonix.lib.applet.model.Event;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The JS APIs of one applet screen: each built-in API under each name its apis() lists, then the
 * host's extension web APIs. A page's call (Event) runs on the API of its name and is answered to
 * the page's reporter; a name no API has is answered as failed.
 */
public class WebApisManager {

    private final FinAppHomeActivity activity;
    private final Map<String, IApi> apis = new LinkedHashMap<>();
    /** Each API's latest call, which an activity result it asked for answers. */
    private final Map<IApi, ICallback> pending = new LinkedHashMap<>();

    public WebApisManager(FinAppHomeActivity activity) {
        this.activity = activity;
        IApi[] builtIn = {
                new Base64TempFileApi(activity, activity), new FinstoreConfigApi(activity),
                new ShareAppMessageApi(activity, activity), new WxUserInfoApi(activity, activity),
                new SetEnableDebugApi(activity), new MakePhoneCallApi(activity), new ScreenApi(activity),
                new SystemInfoApi(activity), new VibrateApi(activity), new FileApi(activity, activity),
                new ImageInfoApi(activity, activity), new ImageApi(activity, activity), new VideoApi(activity, activity),
                new MiniProgramApi(activity, activity),
                new VoiceApi(activity), new LocationApi(activity), new MenuButtonApi(activity),
                new ApmMonitorApi(activity), new AuthorizeApi(activity), new NavigateApi(activity, activity),
                new HtmlParamsApi(activity),
                new DownloadFileApi(activity, activity), new RequestApi(activity), new UploadFileApi(activity, activity),
                new SuperviseApi(activity), new HideKeyboardApi(activity), new PageScrollApi(activity),
                new TabBarBadgeApi(activity), new UiDialogApi(activity)
        };
        for (IApi api : builtIn) {
            for (String name : api.apis()) {
                apis.put(name, api);
            }
        }
    }

    private IApi find(String name) {
        IApi api = apis.get(name);
        return api != null ? api : FinAppClient.INSTANCE.getExtensionWebApiManager().getRegisteredApis().get(name);
    }

    /** Runs a page's call of a JS API; its answer goes to the reporter's logEvent. */
    public void invokeWebApi(Event event, IReporter reporter) {
        IApi api = find(event.getName());
        FinAppTrace.d("WebApisManager", "invoke " + event.getName() + (api == null ? " (no such api)" : ""));
        if (api == null) {
            new WebApiInvoker.InvokeCallback(activity, event, reporter).onFail();
            return;
        }
        ICallback callback = new WebApiInvoker.InvokeCallback(activity, event, reporter);
        pending.put(api, callback);
        api.invoke(event.getName(), event.getParam(), callback);
    }

    /** An activity result goes to every API, each answering its own pending call. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (Map.Entry<IApi, ICallback> call : new LinkedHashMap<>(pending).entrySet()) {
            call.getKey().onActivityResult(requestCode, resultCode, data, call.getValue());
        }
    }

    public void onResume() {
        for (IApi api : new java.util.LinkedHashSet<>(apis.values())) {
            api.onResume();
        }
    }

    public void onPause() {
        for (IApi api : new java.util.LinkedHashSet<>(apis.values())) {
            api.onPause();
        }
    }

    public void onDestroy() {
        for (IApi api : new java.util.LinkedHashSet<>(apis.values())) {
            api.onDestroy();
        }
    }
}
