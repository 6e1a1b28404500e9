/*
 * Exposes applet features to the chat app: collecting and uncollecting applets for the signed-in
 * user, listing, searching, installing and uninstalling them, and starting up the applet SDK.
 * Server calls return RxJava Singles or Completables, and the user id is read from the current
 * session on each call. A shared cache in AppletHelper holds the user's collected applets:
 * getMyApplets overwrites it, cancelAddToMyApplet prunes it, clearApplets empties it, and
 * isMyApplet answers only from it. init must run before initFinApplet, because initFinApplet hands
 * mContext to every module and plugin it registers.
 */
package com.syvonix.finoapplet.service.impl;

import android.app.Application;
import android.content.Context;
import android.view.ViewGroup;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.syvonix.finoapplet.api.AppletApi;
import com.syvonix.finoapplet.api.AppletUtils;
import com.syvonix.finoapplet.api.FinStoreApi;
import com.syvonix.finoapplet.api.FinStoreApiFactory;
import com.syvonix.finoapplet.finchat.FinChatModule;
import com.syvonix.finoapplet.finchat.ShareModule;
import com.syvonix.finoapplet.finoappletapi.Applet;
import com.syvonix.finoapplet.finoappletapi.AppletService;
import com.syvonix.finoapplet.model.InstallAppReq;
import com.syvonix.finoapplet.model.Resp;
import com.syvonix.finoapplet.model.UninstallAppReq;
import com.syvonix.finoapplet.ui.AppletHelper;
import com.syvonix.finochat.components.utils.ReactiveXKt;
import com.syvonix.finochat.services.ISessionManager;
import com.syvonix.finochat.services.ServiceFactory;
import com.syvonix.finoapplet.view.AppsDrawerView;
import com.syvonix.lib.applet.api.BaseApi;
import com.syvonix.lib.applet.client.FinAppClient;
import com.syvonix.lib.applet.client.FinAppConfig;
import com.syvonix.lib.applet.db.entity.FinApplet;
import com.syvonix.lib.applet.sdk.api.IAppletApiManager;
import com.syvonix.lib.applet.sdk.api.IExtensionApiManager;
import com.syvonix.lib.applet.sdk.api.IExtensionWebApiManager;
import com.syvonix.mop.plugins.apis.device.ClipboardPlugin;
import com.syvonix.mop.plugins.apis.device.ContactPlugin;
import com.syvonix.mop.plugins.apis.location.LocationPlugin;
import com.syvonix.mop.plugins.apis.media.AudioRecordPlugin;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import io.reactivex.Completable;
import io.reactivex.Single;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;

import org.jetbrains.annotations.NotNull;
import org.gallarel.androidsdk.MXSession;

@Route(path = "/finoapplet/appletService")
public final class AppletServiceImpl implements AppletService {

    static {
        new Defaults(null);
    }

    /**
     * Set by init and read only by initFinApplet. It stays null until init runs, and that null
     * would then be passed to every registered module and plugin.
     */
    private Context mContext;
    /**
     * Each manager is fetched from FinAppClient on the first getter call and cached afterwards. If
     * no getter is used earlier, that fetch happens after initFinApplet has called
     * FinAppClient.init.
     */
    private final Lazy appletApiManagerDelegate = LazyKt.lazy(AppletApiManagerSupplier.INSTANCE);
    private final Lazy extensionApiManagerDelegate = LazyKt.lazy(ExtensionApiManagerSupplier.INSTANCE);

    public static final class Defaults {
        private Defaults() {
        }

        public Defaults(DefaultConstructorMarker marker) {
            this();
        }
    }

    private final IAppletApiManager getAppletApiManager() {
        Lazy lazy = this.appletApiManagerDelegate;
        return (IAppletApiManager) lazy.getValue();
    }

    private final IExtensionApiManager getExtensionApiManager() {
        Lazy lazy = this.extensionApiManagerDelegate;
        return (IExtensionApiManager) lazy.getValue();
    }

    @Override
    @NotNull
    public Completable addToMyApplets(@NotNull String appletId) {
        AppletApi apiService = AppletUtils.getApiService();
        ServiceFactory instance = ServiceFactory.getInstance();
        ISessionManager sessionManager = instance.getSessionManager();
        // The session is dereferenced without a check, so this assumes a signed-in user.
        MXSession currentSession = sessionManager.getCurrentSession();
        String myUserId = currentSession.getMyUserId();
        // Collects the applet on the io scheduler, and doOnSuccess then starts a fresh
        // getMyApplets request so the cache picks up the new entry. The refresh is not awaited, so
        // the Completable can complete before the cache changes; toCompletable drops the response
        // body.
        Completable completable = apiService.collect(AppletUtils.createCollectReq(myUserId, appletId)).subscribeOn(Schedulers.io()).doOnSuccess(new Consumer<Resp<Object>>() {
            @Override
            public final void accept(Resp<Object> resp) {
                // Refresh the cached list of my applets, ignoring the result and any error
                AppletServiceImpl.this.getMyApplets().subscribe(CollectAppletsConsumer.INSTANCE, IgnoreErrorConsumer.INSTANCE);
            }
        }).toCompletable();
        return completable;
    }

    @Override
    @NotNull
    public Completable cancelAddToMyApplet(@NotNull String appId) {
        AppletApi apiService = AppletUtils.getApiService();
        ServiceFactory instance = ServiceFactory.getInstance();
        ISessionManager sessionManager = instance.getSessionManager();
        MXSession currentSession = sessionManager.getCurrentSession();
        String myUserId = currentSession.getMyUserId();
        // Only on a successful response, RemoveAppletConsumer removes every cached entry with this
        // app id locally instead of refetching the list.
        Completable completable = apiService.cancelCollect(AppletUtils.createCollectReq(myUserId, appId)).subscribeOn(Schedulers.io()).doOnSuccess(new RemoveAppletConsumer(appId)).toCompletable();
        return completable;
    }

    @Override
    public void clearApplets() {
        // The cache is emptied first, so isMyApplet answers false for every id; then the SDK is
        // told to clear its own applets.
        AppletHelper.setApplets(CollectionsKt.emptyList());
        getAppletApiManager().clearApplets();
    }

    @Override
    public void finishAllRunningApplets() {
        getAppletApiManager().finishAllRunningApplets();
    }

    @Override
    @NotNull
    public Single<List<Applet>> getAllApplets() {
        AppletApi apiService = AppletUtils.getApiService();
        ServiceFactory instance = ServiceFactory.getInstance();
        ISessionManager sessionManager = instance.getSessionManager();
        MXSession currentSession = sessionManager.getCurrentSession();
        String myUserId = currentSession.getMyUserId();
        // The response page is unwrapped to its list by AllAppletsMapper; the user id comes from
        // the session at call time.
        Single<List<Applet>> single = AppletApi.AppletApiDefaultImpls.getAllApplet(apiService, myUserId, 0, 0, 6, null).subscribeOn(Schedulers.io()).map(AllAppletsMapper.INSTANCE);
        return single;
    }

    @Override
    @NotNull
    public Single<List<Applet>> getMyApplets() {
        AppletApi apiService = AppletUtils.getApiService();
        ServiceFactory instance = ServiceFactory.getInstance();
        ISessionManager sessionManager = instance.getSessionManager();
        MXSession currentSession = sessionManager.getCurrentSession();
        String myUserId = currentSession.getMyUserId();
        // Every successful emission replaces the AppletHelper cache through MyAppletsCacheMapper,
        // even when the caller ignores the result; subscribeOn moves the subscription onto the io
        // scheduler.
        Single<List<Applet>> single = apiService.getSelfCollect(myUserId).map(MyAppletsCacheMapper.INSTANCE).subscribeOn(Schedulers.io());
        return single;
    }

    @Override
    @NotNull
    public List<Applet> getUsedApplets() {
        // Reads the SDK's record of used applets and converts each FinApplet to an Applet, keeping
        // its sequence and last-used time.
        Iterable usedApplets = getAppletApiManager().getUsedApplets();
        // Pre-sizes to the source size when it is a Collection, otherwise to 10.
        Collection applets = new ArrayList(CollectionsKt.collectionSizeOrDefault(usedApplets, 10));
        Iterator it = usedApplets.iterator();
        while (it.hasNext()) {
            FinApplet finApplet = (FinApplet) it.next();
            String id = finApplet.getId();
            String name = finApplet.getName();
            String icon = finApplet.getIcon();
            String type = finApplet.getType();
            String description = finApplet.getDescription();
            // A null description becomes an empty string; the other fields pass through unchanged,
            // nulls included.
            if (description == null) {
                description = "";
            }
            String version = finApplet.getVersion();
            applets.add(new Applet(id, name, icon, type, description, version, finApplet.getSequence(), finApplet.getTimeLastUsed()));
        }
        return (List) applets;
    }

    @Override
    public void inflateAppletDrawerView(@NotNull androidx.drawerlayout.widget.DrawerLayout drawerLayout, @NotNull ViewGroup drawerViewContainer) {
        Context context = drawerLayout.getContext();
        // The view is built with the DrawerLayout's own context rather than mContext and is
        // appended as the container's last child.
        drawerViewContainer.addView(new AppsDrawerView(context, drawerLayout));
    }

    @Override
    public void init(@NotNull Context context) {
        this.mContext = context;
    }

    @Override
    public void initFinApplet(@NotNull Application application, boolean debugMode, boolean glideWithJWT) {
        // The applet app key, secret, API URL and prefix come from the chat service options,
        // combined with the two caller flags.
        FinAppConfig build = new FinAppConfig.Builder().setAppKey(ServiceFactory.getInstance().getOptions().getAppletAppKey()).setAppSecret(ServiceFactory.getInstance().getOptions().getAppletAppSecret()).setApiUrl(ServiceFactory.getInstance().getOptions().getAppletApiURL()).setApiPrefix(ServiceFactory.getInstance().getOptions().getAppletApiPrefix()).setDebugMode(debugMode).setGlideWithJWT(glideWithJWT).build();
        // The callback ignores success, progress and error, so a failed SDK start-up is not
        // reported from here.
        FinAppClient.INSTANCE.init(application, build, new NoopFinCallback());
        // First use of the extension manager lazy, after FinAppClient.init has run.
        IExtensionApiManager extensionApiManager = getExtensionApiManager();
        extensionApiManager.registerApis(CollectionsKt.listOf(new BaseApi[]{new FinChatModule(mContext), new ShareModule(mContext)}));
        // This returns the same lazy instance as above, so no second manager is created.
        IExtensionApiManager clipboardApiManager = getExtensionApiManager();
        clipboardApiManager.registerApi(new ClipboardPlugin(mContext));
        clipboardApiManager.registerApis(CollectionsKt.listOf(new BaseApi[]{new LocationPlugin(mContext), new AudioRecordPlugin(mContext), new ContactPlugin(mContext)}));
        IExtensionWebApiManager extensionWebApiManager = FinAppClient.INSTANCE.getExtensionWebApiManager();
        // A separate ShareModule instance is registered again, this time with the web API manager.
        extensionWebApiManager.registerApi(new ShareModule(mContext));
        IAppletApiManager appletApiManager = getAppletApiManager();
        appletApiManager.setAppletHandler(new AppletHandlerImpl(mContext));
        // Runs last, once the SDK is set up, and stores the API service built by
        // AppletUtils.createApi, which the collect, list and search methods read back through
        // AppletUtils.getApiService.
        AppletUtils.setApiService(AppletUtils.createApi());
    }

    @Override
    @NotNull
    public Completable installApp(@NotNull String appId) {
        FinStoreApi createFinStoreApi = FinStoreApiFactory.createFinStoreApi();
        ServiceFactory instance = ServiceFactory.getInstance();
        ISessionManager sessionManager = instance.getSessionManager();
        MXSession currentSession = sessionManager.getCurrentSession();
        String myUserId = currentSession.getMyUserId();
        // A fresh store API is built per call and no scheduler is set, unlike the collect calls;
        // toCompletable discards the reply.
        Completable completable = createFinStoreApi.installApp(new InstallAppReq(appId, myUserId, null)).toCompletable();
        return completable;
    }

    @Override
    @NotNull
    public Single<Boolean> isMyApplet(@NotNull String appId) {
        // Answers from the cache alone, with no server call, so it stays false until getMyApplets
        // has filled the cache, and the Single emits at once. The loop stops at the first match;
        // for a cache holding applets with ids "a" and "x", isMyApplet("x") emits true.
        // Objects.equals treats two nulls as equal and does not throw on a null id.
        Iterator it = AppletHelper.getApplets().iterator();
        Object match;
        while (true) {
            if (!it.hasNext()) {
                match = null;
                break;
            }
            Object next = it.next();
            if (Objects.equals(((Applet) next).getAppId(), appId)) {
                match = next;
                break;
            }
        }
        return Single.just(Boolean.valueOf(match != null));
    }

    @Override
    public void removeUsedApplet(@NotNull String appId) {
        // Only the SDK's used-applet record changes; the collected-applet cache is untouched.
        getAppletApiManager().removeUsedApplet(appId);
    }

    @Override
    @NotNull
    public Single<List<Applet>> searchApplet(@NotNull String text) {
        // Searches by text alone, without the user id, and SearchAppletsMapper unwraps the page.
        Single<List<Applet>> single = ReactiveXKt.asyncIO(AppletApi.AppletApiDefaultImpls.searchApplet(AppletUtils.getApiService(), text, 0, 0, 6, null)).subscribeOn(Schedulers.io()).map(SearchAppletsMapper.INSTANCE);
        return single;
    }

    @Override
    @NotNull
    public Completable uninstallApp(@NotNull String appId) {
        FinStoreApi createFinStoreApi = FinStoreApiFactory.createFinStoreApi();
        ServiceFactory instance = ServiceFactory.getInstance();
        ISessionManager sessionManager = instance.getSessionManager();
        MXSession currentSession = sessionManager.getCurrentSession();
        String myUserId = currentSession.getMyUserId();
        // The store API's Completable is returned as is, with no scheduler or mapping added.
        return createFinStoreApi.uninstallApp(new UninstallAppReq(appId, myUserId));
    }
}
