/*
 * Drives the security-wall settings screen for a shared file: switches for the wall, traceable
 * monitoring, forwarding and saving, plus a password, an expiry time and a read range. The host
 * configures it through the chained setters before the activity is created. onActivityCreated then
 * either locks the UI to the file's existing wall or wires confirmation dialogs for turning one
 * on. buildSecurityWall later reads the switches back into a SecurityWall. Read-range changes
 * arrive over RxBus into readRangeSync, and every view lookup goes through a per-view cache that
 * onDestroyView clears.
 */
package com.syvonix.finochat.netdisk.securityWall;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.syvonix.finochat.components.utils.ReactiveXKt;
import com.syvonix.finochat.model.space.EnableTraceRes;
import com.syvonix.finochat.model.space.ReadRangeSync;
import com.syvonix.finochat.model.space.SecurityWall;
import com.syvonix.finochat.model.space.SpaceFile;
import com.syvonix.finochat.modules.base.BaseFragment;
import com.syvonix.finochat.netdisk.R;
import com.syvonix.finochat.netdisk.ReadRangeActivity;
import com.syvonix.finochat.netdisk.api2.NetdiskApi;
import com.syvonix.finochat.netdisk.api2.NetdiskServices;
import com.syvonix.finochat.netdisk.intro.IntroDialogs;
import com.syvonix.finochat.repository.eventbus.RxBus;
import com.syvonix.finochat.utils.SecurityWallReplace;
import com.syvonix.finochat.utils.Utils;
import com.syvonix.utility.utils.ContextKt;
import com.syvonix.utility.utils.ResourceKt;
import com.syvonix.utility.views.ClearableEditText;
import com.kyleduo.switchbutton.SwitchButton;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import com.bigkoo.pickerview.TimePickerView;
import com.jakewharton.rxbinding2.view.RxView;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import kotlin.jvm.internal.Intrinsics;

public final class SecureConfigFragment extends BaseFragment {

    static {
        // Instantiates the empty Companion when the class loads; nothing else follows from it.
        new Companion();
    }

    /**
     * Set once a random password has been put into the field, so later taps on the field keep that
     * password instead of generating a new one.
     */
    private boolean passwordGenerated;
    /**
     * Current read range, seeded from the file's existing wall or replaced by setReadRangeSync;
     * passed into buildSecurityWall and to ReadRangeActivity.
     */
    private ReadRangeSync readRangeSync;
    /**
     * File being configured; it must be set before onActivityCreated, which reads its wall and
     * netdisk id.
     */
    private SpaceFile spaceFile;
    /**
     * Chosen expiry; null means none, which buildSecurityWall encodes as a deadline of 0.
     */
    private Date expireDate;
    /**
     * Decides whether the traceable switch is unlocked again when the wall is switched off.
     */
    private boolean traceableEditable;
    /**
     * When true, onActivityCreated shows the operation-monitor rows and queries trace status; it
     * is read only there.
     */
    private boolean monitorEnabled;

    /**
     * Rejects times already past: a date even one millisecond before now shows a toast and leaves
     * expireDate unchanged; any other date becomes the new expiry.
     */
    private final TimePickerView.OnTimeSelectListener timeSelectListener = (date, v) -> {
        if (date.getTime() < System.currentTimeMillis()) {
            Toast.makeText(requireActivity(), "请勿选择过去的时间点", Toast.LENGTH_SHORT)
                    .show();
        } else {
            setExpireDate(date);
        }
    };

    /**
     * Stores the expiry, with null clearing it, and refreshes the label at once so the field and
     * the text never disagree.
     */
    @SuppressLint("SimpleDateFormat")
    private void setExpireDate(Date date) {
        expireDate = date;
        updateExpireText();
    }

    /**
     * Opens a date-time picker whose earliest selectable moment is one minute from now and whose
     * upper bound is open; a confirmed pick goes through timeSelectListener.
     */
    private void showExpireTimePicker() {
        Calendar selectedDate = Calendar.getInstance();
        selectedDate.setTimeInMillis(selectedDate.getTimeInMillis() + 60 * 1000);

        TimePickerView.Builder builder = new TimePickerView.Builder(getContext(), timeSelectListener);

        builder.setRangDate(selectedDate, null);
        // The cancel button is relabelled here and rewired below to clear the expiry instead of
        // only closing.
        builder.setCancelText("重置");
        Context context = getContext();
        // Throws NullPointerException when the fragment has no context, since the colours below
        // need one.
        if (context == null) {
            Intrinsics.throwNpe();
            throw null;
        }
        builder.setSubmitColor(ResourceKt.attrColor(context, R.attr.TP_color_normal));
        builder.setCancelColor(ResourceKt.attrColor(context, R.attr.TP_color_normal));

        TimePickerView picker = builder
                .build();

        // Replaces the picker's own cancel handling: clears the expiry to null, then closes the
        // picker.
        picker.findViewById(R.id.btnCancel)
                .setOnClickListener(v -> {
                    setExpireDate(null);
                    picker.dismiss();
                });

        // Opens on now plus one minute, the same instant as the range start, so the initial
        // selection is already valid.
        Calendar startDate = Calendar.getInstance();
        startDate.setTimeInMillis(startDate.getTimeInMillis() + 60 * 1000);

        picker.setDate(startDate);

        picker.show();
    }

    /**
     * Shows the expiry as yyyy-MM-dd HH:mm in dark text, e.g. a time of 14:05 ends in 14:05, or
     * the unset label in grey when expireDate is null; the colour is skipped if the view has no
     * context.
     */
    private void updateExpireText() {
        TextView expireTime = (TextView) _$_findCachedViewById(R.id.expireTime);

        if (expireDate == null) {
            expireTime.setText("未设置");
            Context context = expireTime.getContext();
            if (context == null) {
                return;
            }
            expireTime.setTextColor(androidx.core.content.ContextCompat.getColor(context, com.syvonix.finochat.sdkcommon.R.color.color_9b9b9b));
        } else {
            expireTime.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(expireDate));
            Context context = expireTime.getContext();
            if (context == null) {
                return;
            }
            expireTime.setTextColor(androidx.core.content.ContextCompat.getColor(context, com.syvonix.finochat.sdkcommon.R.color.color_000000));
        }
    }

    /**
     * When checked, forces traceable on without firing its listener, locks it, reveals the
     * visibility options and turns favorite and forward on; when unchecked, hides those options
     * and unlocks traceable only if traceableEditable is set.
     */
    private void updateTraceableUi(boolean checked) {
        if (checked) {
            ((SwitchButton) _$_findCachedViewById(R.id.btnTraceable)).setCheckedImmediatelyNoEvent(true);
            ((SwitchButton) _$_findCachedViewById(R.id.btnTraceable)).setEnabled(false);

            ((LinearLayout) _$_findCachedViewById(R.id.visibleGroup)).setVisibility(View.VISIBLE);
            ((SwitchButton) _$_findCachedViewById(R.id.btnFavorite)).setCheckedImmediately(true);
            ((SwitchButton) _$_findCachedViewById(R.id.btnForward)).setCheckedImmediately(true);
        } else {
            ((LinearLayout) _$_findCachedViewById(R.id.visibleGroup)).setVisibility(View.GONE);
            // The traceable switch is only re-enabled when it may be edited
            if (traceableEditable)
                ((SwitchButton) _$_findCachedViewById(R.id.btnTraceable)).setEnabled(true);
        }
    }

    /**
     * True gives the set label in dark text and false the unset label in grey; the colour is
     * skipped if the view has no context.
     */
    private void updateReadRangeText(boolean hasReadRange) {
        TextView readRangeText = (TextView) _$_findCachedViewById(R.id.readRangeText);
        if (hasReadRange) {
            readRangeText.setText("已设置");
            Context context = readRangeText.getContext();
            if (context == null) {
                return;
            }
            readRangeText.setTextColor(androidx.core.content.ContextCompat.getColor(context, com.syvonix.finochat.sdkcommon.R.color.color_000000));
        } else {
            readRangeText.setText("未设置");
            Context context = readRangeText.getContext();
            if (context == null) {
                return;
            }
            readRangeText.setTextColor(androidx.core.content.ContextCompat.getColor(context, com.syvonix.finochat.sdkcommon.R.color.color_9b9b9b));
        }
    }

    /**
     * Maps a view id to the View found under the current root, so repeated lookups skip
     * findViewById.
     */
    private HashMap _$_findViewCache;

    /**
     * Called from onDestroyView so a recreated view tree never gets views from the destroyed one.
     */
    public void _$_clearFindViewByIdCache() {
        HashMap hashMap = this._$_findViewCache;
        if (hashMap != null) {
            hashMap.clear();
        }
    }

    /**
     * Returns null without caching while the fragment has no view; callers here cast and
     * dereference the result directly, so they must run while the view exists. A null findViewById
     * result is stored but reads back as a miss, so it is looked up again next time.
     */
    public View _$_findCachedViewById(int viewId) {
        if (this._$_findViewCache == null) {
            this._$_findViewCache = new HashMap();
        }
        View view = (View) this._$_findViewCache.get(viewId);
        if (view == null) {
            View rootView = getView();
            if (rootView == null) {
                return null;
            }
            view = rootView.findViewById(viewId);
            this._$_findViewCache.put(viewId, view);
        }
        return view;
    }

    /**
     * Returns null when the wall switch is off. Otherwise each prohibit flag is the inverse of its
     * switch (forward switch on gives prohibitForward false), screenshots are never prohibited,
     * the password is the field text and the deadline is expireDate in epoch milliseconds, or 0
     * when unset.
     */
    @Nullable
    public final SecurityWall buildSecurityWall() {
        if (((SwitchButton) _$_findCachedViewById(R.id.btnSecureWall)).isChecked()) {
            boolean prohibitForward = !((SwitchButton) _$_findCachedViewById(R.id.btnForward)).isChecked();
            boolean prohibitScreenshot = false;
            boolean prohibitSave = !((SwitchButton) _$_findCachedViewById(R.id.btnFavorite)).isChecked();
            String password = String.valueOf(((ClearableEditText) _$_findCachedViewById(R.id.etPassword)).getText());
            long deadline = (expireDate != null) ? expireDate.getTime() : 0L;

            return new SecurityWall(prohibitForward, prohibitScreenshot, prohibitSave, password, deadline,
                    this.readRangeSync);
        }

        return null;
    }

    /**
     * Chained setter; the file is read only in onActivityCreated, so setting it later does not
     * change the initial UI.
     */
    @NotNull
    public final SecureConfigFragment setSpaceFile(@NotNull SpaceFile spaceFile) {
        Intrinsics.checkParameterIsNotNull(spaceFile, "spaceFile");
        this.spaceFile = spaceFile;
        return this;
    }

    /**
     * Chained setter; updateTraceableUi reads it each time the wall is switched off.
     */
    @NotNull
    public final SecureConfigFragment setTraceableEditable(boolean traceableEditable) {
        this.traceableEditable = traceableEditable;
        return this;
    }

    /*
     * 设置开关
     * */

    @NotNull
    public final SecureConfigFragment setMonitorEnabled(boolean monitorEnabled) {
        // Read only in onActivityCreated, so it must be set before the fragment's activity is
        // created.
        this.monitorEnabled = monitorEnabled;
        return this;
    }

    /**
     * Runs for every ReadRangeSync posted on RxBus. The label counts as set only for a non-null,
     * non-empty user list; a null list and an empty list both give false.
     */
    public final void setReadRangeSync(@NotNull ReadRangeSync bus) {
        Intrinsics.checkParameterIsNotNull(bus, "bus");
        readRangeSync = bus;
        Collection userList = bus.getUserList();
        updateReadRangeText(Intrinsics.areEqual(userList != null ? Boolean.valueOf(!userList.isEmpty()) : null, Boolean.TRUE));
    }

    /**
     * Sets the wall switch without firing its listener, so no confirmation dialog appears; the
     * traceable UI is updated directly instead.
     */
    public final void setSecurityWallEnabled(boolean enabled) {
        updateTraceableUi(enabled);
        ((SwitchButton) _$_findCachedViewById(R.id.btnSecureWall)).setCheckedImmediatelyNoEvent(enabled);
    }

    /**
     * Reads the live switch state, so the view must exist when this is called.
     */
    public final boolean isTraceableChecked() {
        return ((SwitchButton) _$_findCachedViewById(R.id.btnTraceable)).isChecked();
    }

    @SuppressLint("CheckResult")
    @Override
    public void onActivityCreated(@Nullable Bundle bundle) {
        super.onActivityCreated(bundle);
        // Listens for read-range updates posted elsewhere, keeping only ReadRangeSync events;
        // bindToLifecycle ends the subscription with the fragment.
        com.trello.rxlifecycle2.kotlin.RxlifecycleKt.bindToLifecycle(RxBus.INSTANCE.asObservable()
                .filter(ReadRangeSyncFilter.INSTANCE)
                .cast(ReadRangeSync.class), this)
                .subscribe(it -> setReadRangeSync((ReadRangeSync) it));

        ((SwitchButton) _$_findCachedViewById(R.id.btnSecureWall)).setEnabled(false);
        // The wall switch was just disabled; only the no-wall branch below enables it again.
        SpaceFile spaceFile = this.spaceFile;

        // A file that already has a wall is shown read-only: the wall switch stays on and cannot
        // be turned off.
        if ((spaceFile != null ? spaceFile.getSecurityWall() : null) != null) {
            SecurityWall securityWall = spaceFile != null ? spaceFile.getSecurityWall() : null;
            if (securityWall == null) {
                Intrinsics.throwNpe();
                throw null;
            }
            SpaceFile spaceFile2 = this.spaceFile;
            // The existing wall's range replaces any value that reached setReadRangeSync earlier.
            this.readRangeSync =
                    spaceFile2 != null && (spaceFile2.getSecurityWall() != null) ? spaceFile2.getSecurityWall().getReadableRange() : null;

            SwitchButton completeSecureWallSwitch = (SwitchButton) _$_findCachedViewById(R.id.btnSecureWall);
            completeSecureWallSwitch.setCheckedImmediately(true);
            completeSecureWallSwitch.setEnabled(false);
            // Runs before the favorite and forward settings below, which overwrite the switches it
            // turns on.
            updateTraceableUi(true);
            ReadRangeSync rangeSync = this.readRangeSync;
            Collection userList = rangeSync != null ? rangeSync.getUserList() : null;
            updateReadRangeText(Intrinsics.areEqual(userList != null ? Boolean.valueOf(!userList.isEmpty()) : null, Boolean.TRUE));
            // Shows the unset label first; setExpireDate below renders it again if a deadline
            // exists.
            updateExpireText();
            ((ClearableEditText) _$_findCachedViewById(R.id.etPassword)).setText(securityWall.getPassword());
            SecurityWall securityWall2 = this.spaceFile != null ? this.spaceFile.getSecurityWall() : null;
            if (securityWall2 != null) {
                long deadline = securityWall2.getDeadline();

                // Deadlines of 1000 or less count as unset, so the 0 that buildSecurityWall writes
                // for no expiry leaves the label unset.
                if (deadline > 1000L) {
                    setExpireDate(new Date(deadline));
                }
            }
            if (!securityWall.isFavoriteable()) {
                ((SwitchButton) _$_findCachedViewById(R.id.btnFavorite)).setCheckedImmediately(true);
            } else {
                ((SwitchButton) _$_findCachedViewById(R.id.btnFavorite)).setCheckedImmediately(false);
            }

            if (!securityWall.isForwardable()) {
                ((SwitchButton) _$_findCachedViewById(R.id.btnForward)).setCheckedImmediately(true);
            } else {
                ((SwitchButton) _$_findCachedViewById(R.id.btnForward)).setCheckedImmediately(false);
            }
        } else {
            // No wall yet: the switch becomes editable, and turning it on needs confirmation.
            SwitchButton completeSecureWallSwitch = (SwitchButton) _$_findCachedViewById(R.id.btnSecureWall);
            completeSecureWallSwitch.setEnabled(true);
            completeSecureWallSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public final void onCheckedChanged(CompoundButton compoundButton, boolean ebChecked) {
                    // Turning on asks for confirmation. The dialog cannot be dismissed without a
                    // button, so either the positive button applies the wall UI or cancel unchecks
                    // the switch again without re-entering this listener.
                    if (ebChecked) {
                        Context firstContext = SecureConfigFragment.this.getContext();
                        if (firstContext == null) {
                            Intrinsics.throwNpe();
                            throw null;
                        }
                        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(firstContext);

                        builder.setTitle(SecurityWallReplace.INSTANCE.replace("确认开启保密墙?"));
                        builder.setMessage(SecurityWallReplace.INSTANCE.replace("保密墙开启后将无法关闭"));
                        builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
                            @Override
                            public final void onClick(DialogInterface dialogInterface, int which) {
                                updateTraceableUi(true);
                            }
                        });
                        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public final void onClick(DialogInterface dialogInterface, int which) {
                                ((SwitchButton) _$_findCachedViewById(R.id.btnSecureWall))
                                        .setCheckedImmediatelyNoEvent(false);
                            }
                        });
                        builder.setCancelable(false);
                        builder.create().show();
                    } else {
                        // Switching off hides the options and unlocks traceable when
                        // traceableEditable allows it.
                        updateTraceableUi(false);
                    }
                }
            });
        }

        // The monitor rows and their dividers are shown or hidden together.
        if (monitorEnabled) {
            ((LinearLayout) _$_findCachedViewById(R.id.llMonitor)).setVisibility(View.VISIBLE);
            ((LinearLayout) _$_findCachedViewById(R.id.whatIsMonitor)).setVisibility(View.VISIBLE);
            _$_findCachedViewById(R.id.monitorDivider).setVisibility(View.VISIBLE);
            _$_findCachedViewById(R.id.whatIsMonitorDivider).setVisibility(View.VISIBLE);

            final String netdiskId = spaceFile != null ? spaceFile.getNetdiskID() : null;
            // Without a netdisk id there is no status to fetch, so traceable starts unchecked and
            // editable.
            if (netdiskId == null || netdiskId.length() == 0) {
                ((SwitchButton) _$_findCachedViewById(R.id.btnTraceable)).setCheckedImmediatelyNoEvent(false);
                ((SwitchButton) _$_findCachedViewById(R.id.btnTraceable)).setEnabled(true);
            } else {
                NetdiskApi netDiskApi = NetdiskServices.createNetdiskApi();
                String requestNetdiskId = (spaceFile != null && spaceFile.getNetdiskID() != null) ? spaceFile.getNetdiskID() : "";
                // Fetches trace status off the main thread; an already traceable file gets the
                // switch checked and locked, otherwise unchecked and editable. Failures are only
                // logged, so the switch keeps its current state.
                ReactiveXKt.bindToLifecycleSafely(ReactiveXKt.asyncIO(netDiskApi.getTraceStatus(requestNetdiskId)), this)
                        .subscribe(new Consumer<EnableTraceRes>() {
                            @Override
                            public final void accept(EnableTraceRes it) {
                                ((SwitchButton) _$_findCachedViewById(R.id.btnTraceable))
                                        .setCheckedImmediatelyNoEvent(it.getTraceable());
                                ((SwitchButton) _$_findCachedViewById(R.id.btnTraceable))
                                        .setEnabled(!it.getTraceable());
                            }
                        }, LogErrorConsumer.INSTANCE);
            }

            ((SwitchButton) _$_findCachedViewById(R.id.btnTraceable))
                    .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public final void onCheckedChanged(CompoundButton compoundButton, boolean ob) {
                    // Turning traceable off also turns the wall off; unlike the NoEvent variant,
                    // this notifies the wall switch's listener, which then runs
                    // updateTraceableUi(false) when one is attached.
                    if (!ob) ((SwitchButton) _$_findCachedViewById(R.id.btnSecureWall)).setCheckedImmediately(false);

                    // Turning on asks for confirmation; the positive button keeps it on, while
                    // cancel unchecks it without re-entering this listener.
                    if (ob) {
                        Context firstContext = SecureConfigFragment.this.getContext();
                        if (firstContext == null) {
                            Intrinsics.throwNpe();
                            throw null;
                        }
                        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(firstContext);

                        builder.setTitle("确认开启操作监控?");
                        builder.setMessage("操作监控开启后将无法关闭");
                        builder.setPositiveButton("是", NoOpClickListener.INSTANCE);
                        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public final void onClick(DialogInterface dialogInterface, int which) {
                                ((SwitchButton) _$_findCachedViewById(R.id.btnTraceable))
                                        .setCheckedImmediatelyNoEvent(false);
                            }
                        });
                        builder.setCancelable(false);
                        builder.create().show();
                    }
                }
            });

            // The info icon opens the operation-monitor introduction.
            RxView.clicks((ImageView) _$_findCachedViewById(R.id.ivWhatIsOperateMonitor))
                    .compose(bindToLifecycle())
                    .subscribe(new Consumer<Object>() {
                        @Override
                        public final void accept(Object click) {
                            Context firstContext = SecureConfigFragment.this.getContext();
                            if (firstContext == null) {
                                Intrinsics.throwNpe();
                                throw null;
                            }
                            Intrinsics.checkExpressionValueIsNotNull(firstContext, "context!!");
                            IntroDialogs.showOperationMonitorIntro(firstContext);
                        }
                    });
        } else {
            ((LinearLayout) _$_findCachedViewById(R.id.llMonitor)).setVisibility(View.GONE);
            ((LinearLayout) _$_findCachedViewById(R.id.whatIsMonitor)).setVisibility(View.GONE);
            _$_findCachedViewById(R.id.monitorDivider).setVisibility(View.GONE);
            _$_findCachedViewById(R.id.whatIsMonitorDivider).setVisibility(View.GONE);
        }

        // Tapping the password row copies the password, at most once per two seconds, and only
        // when it is exactly six characters long; a five-character entry, for example, is not
        // copied.
        RxView.clicks((LinearLayout) _$_findCachedViewById(R.id.passwordItem))
                .compose(bindToLifecycle())
                .throttleFirst(2, TimeUnit.SECONDS)
                .subscribe(new Consumer<Object>() {
                    @Override
                    public final void accept(Object click) {
                        String password = String.valueOf(((ClearableEditText) _$_findCachedViewById(R.id.etPassword)).getText());
                        if (password.length() == 6) {
                            Context firstContext = SecureConfigFragment.this.getContext();
                            if (firstContext == null) {
                                Intrinsics.throwNpe();
                                throw null;
                            }
                            Intrinsics.checkExpressionValueIsNotNull(firstContext, "context!!");
                            ContextKt.copyToClipboard(firstContext, password);
                        }
                    }
                });

        ((ClearableEditText) _$_findCachedViewById(R.id.etPassword)).requestFocus();
        ((ClearableEditText) _$_findCachedViewById(R.id.etPassword)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                // Fills in a random password on the first tap only. The flag is set after the
                // text, so if generation fails, and IgnoreErrorConsumer drops the error, a later
                // tap tries again.
                if (!passwordGenerated) {
                    Observable.just(Utils.getRandomChar(6))
                            .compose(bindToLifecycle())
                            .subscribeOn(Schedulers.computation())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Consumer<String>() {
                                @Override
                                public final void accept(String password) {
                                    ((ClearableEditText) _$_findCachedViewById(R.id.etPassword)).setText(password);
                                    passwordGenerated = true;
                                }
                            }, IgnoreErrorConsumer.INSTANCE);
                }
            }
        });
        // The title passes through SecurityWallReplace.replace, like the wall dialog texts.
        TextView tvSecurityWallTitle = (TextView) _$_findCachedViewById(R.id.tvSecurityWallTitle);
        Intrinsics.checkExpressionValueIsNotNull(tvSecurityWallTitle, "tvSecurityWallTitle");
        tvSecurityWallTitle.setText(SecurityWallReplace.INSTANCE.replace("保密墙"));

        // The info icon opens the security-wall introduction.
        RxView.clicks((ImageView) _$_findCachedViewById(R.id.ivWhatIsSecurityWall))
                .compose(bindToLifecycle())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public final void accept(Object click) {
                        Context firstContext = SecureConfigFragment.this.getContext();
                        if (firstContext == null) {
                            Intrinsics.throwNpe();
                            throw null;
                        }
                        Intrinsics.checkExpressionValueIsNotNull(firstContext, "context!!");
                        IntroDialogs.showSecurityWallIntro(firstContext);
                    }
                });

        // The expiry row opens the time picker, at most once per two seconds.
        RxView.clicks((RelativeLayout) _$_findCachedViewById(R.id.btnFileExpiring))
                .compose(bindToLifecycle())
                .throttleFirst(2L, TimeUnit.SECONDS)
                .subscribe(new Consumer<Object>() {
                    @Override
                    public final void accept(Object click) {
                        showExpireTimePicker();
                    }
                });

        // Opens ReadRangeActivity with the current user list, or an empty list when there is none,
        // plus the whole sync object when one exists.
        RxView.clicks((LinearLayout) _$_findCachedViewById(R.id.readRange))
                .compose(bindToLifecycle())
                .throttleFirst(2L, TimeUnit.SECONDS)
                .subscribe(new Consumer<Object>() {
                    @Override
                    public final void accept(Object click) {
                        Intent intent = new Intent(SecureConfigFragment.this.getActivity(), ReadRangeActivity.class);
                        ReadRangeSync sync = SecureConfigFragment.this.readRangeSync;
                        ArrayList<String> selectedUsers = sync != null ? sync.getUserList() : null;

                        if (selectedUsers == null) {
                            selectedUsers = new ArrayList<>();
                        }
                        intent.putStringArrayListExtra("ARG_SELECTED_LIST", selectedUsers);
                        ReadRangeSync readRangeSync = SecureConfigFragment.this.readRangeSync;
                        if (readRangeSync != null) {
                            intent.putExtra("ARG_SYNC", readRangeSync);
                        }

                        // Android returns the result to this fragment under request code 0x1234.
                        SecureConfigFragment.this.startActivityForResult(intent, 0x1234);
                    }
                });
    }

    @Override
    @Nullable
    public View onCreateView(@NotNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container.
        Intrinsics.checkParameterIsNotNull(inflater, "inflater");
        return inflater.inflate(R.layout.fc_fragment_secure_config, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops cached views once the view tree is gone.
        _$_clearFindViewByIdCache();
    }

    /**
     * Empty holder with a private constructor; this class uses it only in its static initializer.
     */
    public static final class Companion {
        private Companion() {
        }
    }
}
