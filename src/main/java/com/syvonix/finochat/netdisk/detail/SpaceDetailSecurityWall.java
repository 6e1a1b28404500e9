/*
 * Lets the owner of a private network disk file configure its security wall. Launcher.start puts
 * the SpaceFile and a group flag into the intent, and the file is read lazily from there. onCreate
 * sets up the toolbar and, for an eligible file, adds a SecureConfigFragment. Tapping the complete
 * menu item runs saveSecurityWall, which reads the wall from that fragment, checks the password
 * length and sends it with the file's owner through the netdisk API. SetSucceededAction handles
 * success; a failure toast handles errors.
 */
package com.syvonix.finochat.netdisk.detail;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;

import com.syvonix.finochat.components.utils.ReactiveXKt;
import com.syvonix.finochat.model.space.SecurityWall;
import com.syvonix.finochat.model.space.SecurityWallBody;
import com.syvonix.finochat.model.space.SpaceFile;
import com.syvonix.finochat.modules.base.BaseActivity;
import com.syvonix.finochat.netdisk.R;
import com.syvonix.finochat.netdisk.api2.NetdiskServices;
import com.syvonix.finochat.netdisk.securityWall.SecureConfigFragment;
import com.syvonix.finochat.services.ISessionManager;
import com.syvonix.finochat.services.ServiceFactory;
import com.syvonix.finochat.utils.SecurityWallReplace;

import java.util.HashMap;

import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.gallarel.androidsdk.MXSession;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

public final class SpaceDetailSecurityWall extends BaseActivity {

    /**
     * This is the single static entry point for starting the screen, created in the static
     * initializer.
     */
    public static final Launcher launcher;

    public static final class Launcher {
        public final void start(
            @NotNull Context context,
            @NotNull SpaceFile spaceFile,
            boolean isGroup
        ) {
            // The activity reads both extras back: the file through the lazy delegate and the flag
            // in onCreate.
            Intent intent = new Intent(context, SpaceDetailSecurityWall.class)
                .putExtra("ARG_SPACE_FILE", spaceFile)
                .putExtra("ARG_SPACE_IS_GROUP", isGroup);
            context.startActivity(intent);
        }

        private Launcher() {
        }

        public Launcher(DefaultConstructorMarker marker) {
            this();
        }
    }

    /**
     * Reads ARG_SPACE_FILE on first access and returns that same object afterwards.
     */
    private final Lazy file$delegate = LazyKt.lazy(new Function0<SpaceFile>() {
        public final SpaceFile invoke() {
            return (SpaceFile) SpaceDetailSecurityWall.this.getIntent()
                .getParcelableExtra("ARG_SPACE_FILE");
        }
    });
    private HashMap _$_findViewCache;
    /**
     * This field is set only when onCreate adds the fragment itself. After the activity is
     * recreated it is null, and the fragment is found by tag instead.
     */
    private SecureConfigFragment securityWallFragment;

    private final SpaceFile getFile() {
        Lazy fileDelegate = this.file$delegate;
        KProperty property = $$delegatedProperties[0];
        return (SpaceFile)fileDelegate.getValue();
    }

    /**
     * Gives SetSucceededAction access to the private getFile.
     */
    public static final SpaceFile access$getFile(SpaceDetailSecurityWall activity) {
        return activity.getFile();
    }

    private final void saveSecurityWall() {
        SecureConfigFragment fragment = this.securityWallFragment;
        if (fragment == null) {
            // This class-name tag lookup finds a fragment that the fragment manager restored after
            // the activity was recreated.
            fragment = (SecureConfigFragment) this.getSupportFragmentManager().findFragmentByTag(SecureConfigFragment.class.getName());
        }
        if (fragment == null) {
            // With no fragment the file was not eligible in onCreate, so completing does nothing.
            return;
        }

        SecurityWall wall = fragment.buildSecurityWall();
        String password = wall == null ? null : wall.getPassword();
        // An empty or null password passes; any other password must be exactly 6 characters. For
        // example, "12345" shows the toast and sends nothing, while "" or "123456" goes on to the
        // request. A null wall also counts as having no password.
        if (!(password == null || password.length() == 0) && wall.getPassword().length() != 6) {
            Toast toast = Toast.makeText((Context)this, (CharSequence)"请输入6位访问密码", Toast.LENGTH_SHORT);
            toast.show();
            Intrinsics.checkExpressionValueIsNotNull(toast, "Toast\n        .makeText(…         show()\n        }");
        } else {
            String netdiskId = this.getFile().getNetdiskID();
            String owner = this.getFile().getOwner();
            // The wall and owner are sent for the file's netdisk ID. Success goes to
            // SetSucceededAction, which posts the refresh event and finishes. An error only shows
            // a failure toast and leaves the screen open.
            Object disposable = ReactiveXKt.asyncIO(NetdiskServices.createNetdiskApi().setSecurityWall(netdiskId, new SecurityWallBody(wall, owner))).subscribe((Action)(new SetSucceededAction(wall, this)), new Consumer<Throwable>() {
                public final void accept(Throwable error) {
                    Toast toast = Toast.makeText((Context)SpaceDetailSecurityWall.this, R.string.fc_set_failed, Toast.LENGTH_SHORT);
                    toast.show();
                    Intrinsics.checkExpressionValueIsNotNull(toast, "Toast\n        .makeText(…         show()\n        }");
                }
            });
            Intrinsics.checkExpressionValueIsNotNull(disposable, "netDiskApi.putSecurityWa….string.fc_set_failed) })");
        }

    }

    /**
     * Empties the cache so later lookups go back to findViewById.
     */
    public void _$_clearFindViewByIdCache() {
        if (this._$_findViewCache != null) {
            this._$_findViewCache.clear();
        }

    }

    /**
     * Caches views by id in a HashMap created on first use. A null result is stored too, but it is
     * looked up again on the next call because a null entry counts as a miss.
     */
    public View _$_findCachedViewById(int id) {
        if (this._$_findViewCache == null) {
            this._$_findViewCache = new HashMap();
        }

        View cachedView = (View)this._$_findViewCache.get(id);
        View view = cachedView;
        if (cachedView == null) {
            view = this.findViewById(id);
            this._$_findViewCache.put(id, view);
        }

        return view;
    }

    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.fc_activity_space_detail_security_wall);
        View toolbar = this._$_findCachedViewById(R.id.toolbar);
        Intrinsics.checkExpressionValueIsNotNull(toolbar, "toolbar");
        this.initToolBar((Toolbar)toolbar, SecurityWallReplace.INSTANCE.replace("保密墙"));
        // Public files never get the configuration fragment, so the screen stays empty and
        // completing does nothing.
        if (!this.getFile().getPublic()) {
            String owner = this.getFile().getOwner();
            ServiceFactory serviceFactory = ServiceFactory.getInstance();
            Intrinsics.checkExpressionValueIsNotNull(serviceFactory, "ServiceFactory.getInstance()");
            ISessionManager sessionManager = serviceFactory.getSessionManager();
            Intrinsics.checkExpressionValueIsNotNull(sessionManager, "ServiceFactory.getInstance().sessionManager");
            MXSession session = sessionManager.getCurrentSession();
            // A missing current session throws NullPointerException here.
            if (session == null) {
                Intrinsics.throwNpe();
            }

            // The fragment is added only when all of these hold: the current user owns the file,
            // its type is none of m.text, m.url, m.audio or m.location, it was not opened from a
            // group, and no fragment with this tag exists yet. The last check stops a second copy
            // after recreation.
            if (Intrinsics.areEqual(owner, session.getMyUserId()) && !Intrinsics.areEqual(this.getFile().getType(), "m.text") && !Intrinsics.areEqual(this.getFile().getType(), "m.url") && !Intrinsics.areEqual(this.getFile().getType(), "m.audio") && !Intrinsics.areEqual(this.getFile().getType(), "m.location") && !this.getIntent().getBooleanExtra("ARG_SPACE_IS_GROUP", false) && this.getSupportFragmentManager().findFragmentByTag(SecureConfigFragment.class.getName()) == null) {
                SecureConfigFragment fragment = new SecureConfigFragment();
                SpaceFile file = this.getFile();
                Intrinsics.checkExpressionValueIsNotNull(file, "file");
                // setSpaceFile's return value is kept as the fragment that saveSecurityWall reads
                // from.
                this.securityWallFragment = fragment.setSpaceFile(file);
                FragmentTransaction transaction = this.getSupportFragmentManager().beginTransaction();
                transaction.add(R.id.fragmentContainer, this.securityWallFragment, SecureConfigFragment.class.getName());
                transaction.commit();
            }
        }

    }

    public boolean onCreateOptionsMenu(@Nullable Menu menu) {
        // Adds the complete item, which triggers saveSecurityWall.
        this.getMenuInflater().inflate(R.menu.menu_complete, menu);
        return super.onCreateOptionsMenu(menu);
    }

    public boolean onOptionsItemSelected(@NotNull MenuItem item) {
        Intrinsics.checkParameterIsNotNull(item, "item");
        int itemId = item.getItemId();
        // The fixed constant id calls onBackPressed and the complete id saves; other ids do
        // nothing. True is returned in every case.
        if (itemId != 16908332) {
            if (itemId == R.id.complete) {
                this.saveSecurityWall();
            }
        } else {
            this.onBackPressed();
        }

        return true;
    }

    static final KProperty[] $$delegatedProperties;

    static {
        // Index 0 holds the reflection reference for the lazily delegated file property, which
        // getFile reads.
        KProperty[] properties = new KProperty[1];
        PropertyReference1Impl fileProperty = new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(SpaceDetailSecurityWall.class), "file", "getFile()Lcom/syvonix/finochat/model/space/SpaceFile;");
        Reflection.property1(fileProperty);
        properties[0] = fileProperty;
        $$delegatedProperties = properties;
        // Launcher's public constructor takes a marker argument, passed here as null.
        launcher = new Launcher(null);
    }
}
