/*
 * Shows one staff member's card from view_staff_card: the avatar loaded by userId, a CardView grid
 * taken from the staff's visiting card, and an evaluate button. userId must be set before
 * setStaff, because setStaffInternal reads it at once. onEvaluateClick and userId are read again
 * when a click happens, so both must be set by then. findCachedView stores view lookups by id.
 */
package com.syvonix.finocustomerservice.card;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvonix.finochat.repository.image.loader.ImageLoaders;
import com.syvonix.finocustomerservice.R;
import com.syvonix.finocustomerservice.mine.ConsultantDetailActivity;
import com.syvonix.finocustomerservice.model.StaffDetail;

import java.util.HashMap;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class StaffCardView extends FrameLayout {
    @Nullable
    private StaffDetail staff;
    /**
     * Read only inside setStaffInternal, so setting it after setStaff leaves the button's state
     * unchanged until the next setStaff.
     */
    @Nullable
    private Boolean orderClosed;
    /**
     * Acts as a late-initialised property: getUserId throws while it is unset.
     */
    @NotNull
    public String userId;
    @NotNull
    public Function0<Unit> onEvaluateClick;
    /**
     * Maps view ids to views already looked up; it is created lazily on first use.
     */
    private HashMap _$_findViewCache;

    @Nullable
    public final StaffDetail getStaff() {
        return this.staff;
    }

    public final void setOrderClosed(@Nullable Boolean value) {
        this.orderClosed = value;
    }

    @NotNull
    public final String getUserId() {
        String id = this.userId;
        // Throws an UninitializedPropertyAccessException when userId was never assigned.
        if (id == null) {
            Intrinsics.throwUninitializedPropertyAccessException("userId");
        }

        return id;
    }

    public final void setUserId(@NotNull String userId) {
        Intrinsics.checkParameterIsNotNull(userId, "<set-?>");
        this.userId = userId;
    }

    @SuppressLint({"SetTextI18n"})
    private final void setStaffInternal(StaffDetail staff) {
        ImageView avatarView = (ImageView)this.findCachedView(R.id.avatar);
        Intrinsics.checkExpressionValueIsNotNull(avatarView, "avatar");
        // Throws when userId is unset, before any child view is updated.
        String id = this.userId;
        if (id == null) {
            Intrinsics.throwUninitializedPropertyAccessException("userId");
        }

        // The avatar comes from userId alone, not from the staff object.
        ImageLoaders.userAvatarLoader().loadByUserId(avatarView.getContext(), id, avatarView);
        CardView cardView = (CardView)this.findCachedView(R.id.card);
        List visitingCard;
        // A null staff gives the grid null data, which clears it.
        if (staff != null) {
            visitingCard = staff.getVisitingCard();
        } else {
            visitingCard = null;
        }

        cardView.setData(visitingCard);
        TextView evaluateView = (TextView)this.findCachedView(R.id.evaluate);
        Intrinsics.checkExpressionValueIsNotNull(evaluateView, "evaluate");
        boolean closed;
        // A null orderClosed counts as open, so the button stays enabled.
        if (this.orderClosed != null) {
            closed = this.orderClosed.booleanValue();
        } else {
            closed = false;
        }

        evaluateView.setEnabled(!closed);
        ((TextView)this.findCachedView(R.id.evaluate)).setOnClickListener(new OnClickListener() {
            public final void onClick(View it) {
                // The callback is fetched at click time, so it can be assigned after setStaff; if
                // it is still unset, the click throws.
                StaffCardView.this.getOnEvaluateClick().invoke();
            }
        });
        this.setOnClickListener(new OnClickListener() {
            public final void onClick(View it) {
                ConsultantDetailActivity.Companion companion = ConsultantDetailActivity.Companion;
                Context context = StaffCardView.this.getContext();
                Intrinsics.checkExpressionValueIsNotNull(context, "context");
                // userId is read at click time, so a later setUserId changes which consultant
                // opens.
                companion.start(context, StaffCardView.this.getUserId());
            }
        });
    }

    public final void setStaff(@Nullable StaffDetail value) {
        this.staff = value;
        this.setStaffInternal(value);
    }

    @NotNull
    public final Function0<Unit> getOnEvaluateClick() {
        Function0<Unit> callback = this.onEvaluateClick;
        if (callback == null) {
            Intrinsics.throwUninitializedPropertyAccessException("onEvaluateClick");
        }

        return callback;
    }

    public final void setOnEvaluateClick(@NotNull Function0<Unit> onEvaluateClick) {
        Intrinsics.checkParameterIsNotNull(onEvaluateClick, "<set-?>");
        this.onEvaluateClick = onEvaluateClick;
    }

    public StaffCardView(@NotNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflates the layout straight into this frame, which gives findCachedView its targets.
        inflate(context, R.layout.view_staff_card, this);
    }

    // Default-argument constructor: mask bits choose which trailing arguments take their defaults
    public StaffCardView(Context context, AttributeSet attrs, int defStyleAttr, int mask, DefaultConstructorMarker marker) {
        // Bit 2 of the mask replaces attrs with null, and bit 4 replaces defStyleAttr with 0.
        this(context, (mask & 2) != 0 ? null : attrs, (mask & 4) != 0 ? 0 : defStyleAttr);
    }

    public View findCachedView(int id) {
        if (this._$_findViewCache == null) {
            this._$_findViewCache = new HashMap();
        }

        View view = (View)this._$_findViewCache.get(id);
        // A null lookup is stored as null, so it misses the cache and is looked up again on the
        // next call.
        if (view == null) {
            view = this.findViewById(id);
            this._$_findViewCache.put(id, view);
        }

        return view;
    }
}
