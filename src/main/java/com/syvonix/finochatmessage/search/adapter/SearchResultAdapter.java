/*
 * Lists search-result events in a RecyclerView and stamps each event with a date-group label, so
 * the first result of each period can show a header. setResults replaces the results and clears
 * the set of labels already used. appendResults adds a page after the current items and labels
 * only periods not seen yet. Creating and binding rows is delegated to ResultHolderFactory, which
 * picks the row layout from the one view-type string given to setResults. Labels come from
 * DateLabels, which compares an event's timestamp with the current time.
 */
package com.syvonix.finochatmessage.search.adapter;

import android.content.Context;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.syvonix.finochatmessage.search.adapter.holder.BaseResultViewHolder;
import com.syvonix.finochatmessage.search.adapter.holder.ResultHolderFactory;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.gallarel.androidsdk.rest.model.Event;

public final class SearchResultAdapter extends RecyclerView.Adapter<BaseResultViewHolder> {

    /**
     * Shared instance through which formatDateLabel is called.
     */
    public static final DateLabels Companion = new DateLabels(null);
    /**
     * Year, week and month formatters, all using Locale.CHINA, whose calendar rules decide how the
     * ww pattern numbers weeks.
     */
    private static final SimpleDateFormat yearFormat;
    private static final SimpleDateFormat weekFormat;
    private static final SimpleDateFormat monthFormat;
    @NotNull
    private final Context context;
    private ArrayList<Event> results;
    private ResultHolderFactory holderFactory;
    /**
     * Labels already given to some event. It persists across appendResults calls, so a period that
     * began on an earlier page gets no second header.
     */
    private final HashSet<String> headerKeys;
    /**
     * One type string applies to every row. It is empty until setResults runs, and empty maps to
     * view type 0.
     */
    private String viewType;

    public SearchResultAdapter(@NotNull Context context) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        this.context = context;
        this.results = new ArrayList();
        this.holderFactory = new ResultHolderFactory(this.context);
        this.headerKeys = new HashSet();
        this.viewType = "";
    }

    // Only the first event of each period gets that period's header label.
    private final void assignDateHeaders(List<? extends Event> events) {
        // Only the incoming batch is walked. Labels are written into the Event objects themselves.
        // For example, events from this week, earlier this month and this week again get 本周, 这个月
        // and no new value; the third keeps whatever header it already had.
        if ((events != null)) {
            Iterator iterator = events.iterator();

            while (iterator.hasNext()) {
                Event it = (Event) iterator.next();

                String header = Companion.formatDateLabel(it.originServerTs);
                if (!this.headerKeys.contains(header)) {
                    it.header = header;
                    this.headerKeys.add(header);
                }
            }
        }
    }

    @Override
    public void onBindViewHolder(@NotNull BaseResultViewHolder holder, int position) {
        Intrinsics.checkParameterIsNotNull(holder, "holder");
        ResultHolderFactory factory = this.holderFactory;
        Object result = this.results.get(position);

        Intrinsics.checkExpressionValueIsNotNull(result, "results[position]");
        factory.bindHolder(holder, (Event) result);
    }

    public final void appendResults(@Nullable List<? extends Event> results) {
        if (results == null) {
            return;
        }

        // The inserted range starts at the old size. With 20 items plus 10 new ones, positions 20
        // to 29 are announced.
        int preCount = this.results.size();
        this.results.addAll(results);
        this.assignDateHeaders(results);
        this.notifyItemRangeInserted(preCount, results.size());
    }

    public final void setResults(@Nullable List<? extends Event> results, @NotNull String viewType) {
        Intrinsics.checkParameterIsNotNull(viewType, "viewType");
        this.results.clear();
        // Clearing the labels together with the results lets the first event of each period in the
        // new list get its header again.
        this.headerKeys.clear();
        if (results != null) {
            // A null list empties the adapter but keeps the previous view type.
            this.viewType = viewType;
            this.results.addAll(results);
            this.assignDateHeaders(results);
        }

        this.notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return this.results.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so an id follows its slot, not its event.
        return (long) position;
    }

    @Override
    public int getItemViewType(int position) {
        // The position is ignored. Every row gets the type derived from the current view-type
        // string.
        return this.holderFactory.getViewTypeFor(this.viewType);
    }

    @Override
    @NotNull
    public BaseResultViewHolder onCreateViewHolder(@NotNull ViewGroup parent, int viewType) {
        Intrinsics.checkParameterIsNotNull(parent, "parent");
        return this.holderFactory.createViewHolder(parent, viewType);
    }

    static {
        yearFormat = new SimpleDateFormat("yyyy", Locale.CHINA);
        weekFormat = new SimpleDateFormat("ww", Locale.CHINA);
        monthFormat = new SimpleDateFormat("MM", Locale.CHINA);
    }

    public static final class DateLabels {
        private DateLabels() {
        }


        // Labels a timestamp as this week, this month, or its year and month.
        private String formatDateLabel(long timestamp) {
            // Year, week and month of now and of the event are each formatted with the shared
            // formatters and parsed to ints for comparison. An event from month 3 of an earlier
            // year falls past both checks and yields that year followed by 年3月.
            Date dateNow = new Date(System.currentTimeMillis());
            String dateNowStrYear = SearchResultAdapter.yearFormat.format(dateNow);
            Intrinsics.checkExpressionValueIsNotNull(dateNowStrYear, "sdfYear.format(dateNow)");
            int dateNowYear = Integer.parseInt(dateNowStrYear);
            String dateNowStrWeak = SearchResultAdapter.weekFormat.format(dateNow);
            Intrinsics.checkExpressionValueIsNotNull(dateNowStrWeak, "sdfWeak.format(dateNow)");
            int dateNowWeak = Integer.parseInt(dateNowStrWeak);
            String dateNowStrMonth = SearchResultAdapter.monthFormat.format(dateNow);
            Intrinsics.checkExpressionValueIsNotNull(dateNowStrMonth, "sdfMonth.format(dateNow)");
            int dateNowMonth = Integer.parseInt(dateNowStrMonth);
            Date dateOld = new Date(timestamp);
            String dateOldStrYear = SearchResultAdapter.yearFormat.format(dateOld);
            Intrinsics.checkExpressionValueIsNotNull(dateOldStrYear, "sdfYear.format(dateOld)");
            int dateOldYear = Integer.parseInt(dateOldStrYear);
            String dateOldStrWeak = SearchResultAdapter.weekFormat.format(dateOld);
            Intrinsics.checkExpressionValueIsNotNull(dateOldStrWeak, "sdfWeak.format(dateOld)");
            int dateOldWeak = Integer.parseInt(dateOldStrWeak);
            String dateOldStrMonth = SearchResultAdapter.monthFormat.format(dateOld);
            Intrinsics.checkExpressionValueIsNotNull(dateOldStrMonth, "sdfMonth.format(dateOld)");
            int dateOldMonth = Integer.parseInt(dateOldStrMonth);
            // Week is checked before month, so an event in the current week is labelled 本周 even
            // though it is also in the current month. A week can span two calendar years and week
            // numbers repeat only about a year apart, so the week check uses a span of a few days
            // instead of the year. Month numbers repeat every year, hence the year comparison.
            if (dateNowWeak == dateOldWeak && Math.abs(dateNow.getTime() - timestamp) < 8L * 24 * 60 * 60 * 1000) {
                return "本周";
            } else {
                return dateNowMonth == dateOldMonth && dateNowYear == dateOldYear ? "这个月" : dateOldYear + "年" + dateOldMonth + "月";
            }
        }

        public DateLabels(DefaultConstructorMarker constructorMarker) {
            this();
        }
    }


}
