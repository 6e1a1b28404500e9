/*
 * Shows paged order records as rows of the integral list, each with its order type, a relative
 * creation time and a signed point value. DiffCallback lets the paged list tell whether a row is
 * the same record (same order id) and whether it changed (equal records). The caller must set
 * totalCount from outside to mark the last row, which shows the footer and hides the divider.
 * Tapping a row opens RecordDetailActivity with the record under the "order" extra.
 */
package com.syvonix.finocustomerservice.wallet;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.paging.PagedListAdapter;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.syvonix.finocustomerservice.R;
import com.syvonix.finocustomerservice.model.WorkOrder;
import com.syvonix.finocustomerservice.record.RecordDetailActivity;
import com.syvonix.utility.utils.ResourceKt;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.anko.internals.AnkoInternals;
import org.jetbrains.annotations.NotNull;

public final class WorkOrderAdapter extends PagedListAdapter<WorkOrder, WorkOrderAdapter.WorkOrderViewHolder> {

    /**
     * Holds no state, so one instance is shared by every adapter.
     */
    private static final DiffCallback DIFF_CALLBACK = new DiffCallback();
    /**
     * Set by the caller. At its default of 0, no position equals totalCount - 1, so no row shows
     * the footer.
     */
    private int totalCount;

    static {
        new Companion(null);
    }

    private static final class DiffCallback extends DiffUtil.ItemCallback<WorkOrder> {

        @Override
        public boolean areItemsTheSame(@NotNull WorkOrder oldItem, @NotNull WorkOrder newItem) {
            Intrinsics.checkParameterIsNotNull(oldItem, "oldItem");
            Intrinsics.checkParameterIsNotNull(newItem, "newItem");
            // Identity is the order id, so an updated record with the same id is rebound in place
            // rather than removed and re-added.
            return Intrinsics.areEqual(oldItem.getOrderId(), newItem.getOrderId());
        }

        @Override
        public boolean areContentsTheSame(@NotNull WorkOrder oldItem, @NotNull WorkOrder newItem) {
            Intrinsics.checkParameterIsNotNull(oldItem, "oldItem");
            Intrinsics.checkParameterIsNotNull(newItem, "newItem");
            // Content is compared with WorkOrder's own equals, so that method decides what counts
            // as a change.
            return Intrinsics.areEqual(oldItem, newItem);
        }
    }

    public final class WorkOrderViewHolder extends RecyclerView.ViewHolder {
        public WorkOrderViewHolder(@NotNull View itemView) {
            super(itemView);
            Intrinsics.checkParameterIsNotNull(itemView, "itemView");
        }

        @SuppressLint("SimpleDateFormat")
        private final String formatTime(long timeStamp) {
            // Whole calendar dates (year, month and day) are compared. For example, the 14th
            // against today's 15th of the same month takes the prefixed branch.
            Integer day = Integer.valueOf(new SimpleDateFormat("yyyyMMdd").format(Long.valueOf(timeStamp)));
            Intrinsics.checkExpressionValueIsNotNull(day, "Integer.valueOf(SimpleDa…t(\"d\").format(timeStamp))");
            int intDay = day.intValue();

            // Today's date in the same numeric form, so matching dates compare as equal integers.
            Integer today = Integer.valueOf(new SimpleDateFormat("yyyyMMdd").format(Long.valueOf(System.currentTimeMillis())));
            Intrinsics.checkExpressionValueIsNotNull(today, "Integer.valueOf(SimpleDa…tem.currentTimeMillis()))");
            int intToday = today.intValue();
            // Yesterday comes from the calendar rather than from today minus 1, so on the 1st of a
            // month it is the last day of the previous month.
            Calendar yesterdayCal = Calendar.getInstance();
            yesterdayCal.add(Calendar.DATE, -1);
            int intYesterday = Integer.valueOf(new SimpleDateFormat("yyyyMMdd").format(yesterdayCal.getTime())).intValue();

            // Uses 24-hour time in the default time zone, shared by the today and yesterday cases.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm", Locale.SIMPLIFIED_CHINESE);
            String hm = simpleDateFormat.format(timeStamp);

            // The leading space in the pattern is kept in the output for older records.
            SimpleDateFormat dateFormat = new SimpleDateFormat(" MM/dd HH:mm", Locale.SIMPLIFIED_CHINESE);
            String format = dateFormat.format(timeStamp);
            String returnTime = hm;
            // Today gives just the time, such as 09:05, and yesterday adds the literal prefix
            // shown. Any other date, including a future one, gives month/day and time.
            if (intDay == intToday) {
                Intrinsics.checkExpressionValueIsNotNull(hm, "hm");
            } else if (intDay == intYesterday) {
                returnTime = "昨日 " + hm;
            } else {
                Intrinsics.checkExpressionValueIsNotNull(format, "format");
                returnTime = format;
            }
            return returnTime;
        }

        public final void bind(@NotNull WorkOrder workOrder, int position) {
            Intrinsics.checkParameterIsNotNull(workOrder, "integralDetail");
            TextView textView = (TextView) this.itemView.findViewById(R.id.tv_order_type);
            Intrinsics.checkExpressionValueIsNotNull(textView, "itemView.tv_order_type");
            textView.setText(workOrder.getOrderTypeName());
            TextView textView2 = (TextView) this.itemView.findViewById(R.id.tv_time);
            Intrinsics.checkExpressionValueIsNotNull(textView2, "itemView.tv_time");
            textView2.setText(formatTime(workOrder.getCreateTime()));
            // A missing point shows "--" in black.
            Double point = workOrder.getPoint();
            if (point == null) {
                TextView textView3 = (TextView) this.itemView.findViewById(R.id.tv_integral);
                Intrinsics.checkExpressionValueIsNotNull(textView3, "itemView.tv_integral");
                textView3.setText("--");
                TextView textView4 = (TextView) this.itemView.findViewById(R.id.tv_integral);
                textView4.setTextColor(Color.parseColor("#000000"));
            } else {
                String pointText;
                // An exact zero shows "0"; other values keep Double's text form, so 12 shows as
                // 12.0.
                if (Intrinsics.areEqual(point, 0.0)) {
                    pointText = "0";
                } else {
                    pointText = String.valueOf(point.doubleValue());
                }
                // Only positive values get a "+", because negatives already carry their "-". For
                // example, 5.5 becomes "+5.5" and -3.0 stays "-3.0".
                if (point.doubleValue() > 0.0) {
                    pointText = "+" + pointText;
                }
                TextView textView4 = (TextView) this.itemView.findViewById(R.id.tv_integral);
                Intrinsics.checkExpressionValueIsNotNull(textView4, "itemView.tv_integral");
                textView4.setText(pointText);
                TextView textView5 = (TextView) this.itemView.findViewById(R.id.tv_integral);
                // Zero and positive values take the theme's TP_color_normal attribute; negatives
                // are black.
                textView5.setTextColor(point.doubleValue() >= 0.0 ? ResourceKt.attrColor(this.itemView.getContext(), R.attr.TP_color_normal) : Color.parseColor("#000000"));
            }
            LinearLayout linearLayout = (LinearLayout) this.itemView.findViewById(R.id.div_footer);
            Intrinsics.checkExpressionValueIsNotNull(linearLayout, "itemView.div_footer");
            // 0 is View.VISIBLE and 8 is View.GONE. With totalCount 45, only position 44 shows the
            // footer, and the next line hides its divider.
            linearLayout.setVisibility(position == WorkOrderAdapter.this.getTotalCount() - 1 ? 0 : 8);
            View view = this.itemView.findViewById(R.id.div_integral);
            Intrinsics.checkExpressionValueIsNotNull(view, "itemView.div_integral");
            view.setVisibility(position == WorkOrderAdapter.this.getTotalCount() - 1 ? 8 : 0);
            // A new listener is set on every bind, so a recycled view always opens the record it
            // currently shows.
            this.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    AnkoInternals.internalStartActivity(WorkOrderViewHolder.this.itemView.getContext(), RecordDetailActivity.class, new Pair[]{TuplesKt.to("order", workOrder)});
                }
            });
        }
    }

    public final int getTotalCount() {
        return this.totalCount;
    }

    public final void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    @Override
    public void onBindViewHolder(@NotNull WorkOrderViewHolder holder, int position) {
        Intrinsics.checkParameterIsNotNull(holder, "holder");
        // getItem returns null only for placeholders; a null here throws instead of binding an
        // empty row.
        WorkOrder workOrder = (WorkOrder) getItem(position);
        if (workOrder == null) {
            Intrinsics.throwNpe();
        }
        Intrinsics.checkExpressionValueIsNotNull(workOrder, "getItem(position)!!");
        holder.bind(workOrder, position);
    }

    @Override
    @NotNull
    public WorkOrderViewHolder onCreateViewHolder(@NotNull ViewGroup parent, int viewType) {
        Intrinsics.checkParameterIsNotNull(parent, "parent");
        // attachToRoot is false because RecyclerView adds the view itself; the parent is still
        // passed so its layout params are resolved.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_integral, parent, false);
        Intrinsics.checkExpressionValueIsNotNull(view, "LayoutInflater.from(pare…_integral, parent, false)");
        return new WorkOrderViewHolder(view);
    }

    public WorkOrderAdapter() {
        // Hands the shared DiffCallback to the paging adapter, which uses it to compute row
        // updates when a new paged list arrives.
        super(DIFF_CALLBACK);
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker $constructor_marker) {
            this();
        }
    }
}
