/*
 * Binds an investment portfolio card message. onBind parses the event content into an
 * InvestmentCollectionMessage and, when it carries info, fills in the total income, up to three
 * tag views and the summary figures. With no event or no info, every text is emptied and all tags
 * are hidden, so a recycled holder shows nothing stale. The bubble is drawn white with a light
 * grey stroke whoever sent the row.
 */
package com.syvonix.finochatmessage.chat.adapter.holders;

import android.view.View;
import android.widget.TextView;

import com.syvonix.finochatmessage.R;

import org.jetbrains.annotations.NotNull;
import org.gallarel.androidsdk.adapters.MessageRow;
import org.gallarel.androidsdk.rest.model.Event;
import org.gallarel.androidsdk.rest.model.message.InvestmentCollectionInfo;
import org.gallarel.androidsdk.rest.model.message.InvestmentCollectionMessage;
import org.gallarel.androidsdk.util.JsonUtils;
import org.gallarel.androidsdk.util.Log;

import kotlin.text.StringsKt;

public final class InvestmentCollectionViewHolder extends CommonInfoViewHolder {
    private final TextView portfolioName;
    private final TextView winRateNumber;
    private final TextView maxRetracementNumber;
    private final TextView incomeNumber;
    private final TextView monthIncomeNumber;
    private final TextView firstTag;
    private final TextView secondTag;
    private final TextView thirdTag;
    private final TextView totalIncomeSymbol;
    private final TextView totalIncomeNumber;

    public InvestmentCollectionViewHolder(@NotNull View itemView) {
        super(itemView);
        totalIncomeNumber = itemView.findViewById(R.id.totalIncomeNumber);
        totalIncomeSymbol = itemView.findViewById(R.id.totalIncomeSymbol);
        portfolioName = itemView.findViewById(R.id.portfolioName);
        firstTag = itemView.findViewById(R.id.tag0);
        secondTag = itemView.findViewById(R.id.tag1);
        thirdTag = itemView.findViewById(R.id.tag2);
        winRateNumber = itemView.findViewById(R.id.winRateNumber);
        maxRetracementNumber = itemView.findViewById(R.id.maxRetracementNumber);
        incomeNumber = itemView.findViewById(R.id.incomeNumber);
        monthIncomeNumber = itemView.findViewById(R.id.monthIncomeNumber);
    }

    @Override
    protected void initMsgBubbleColor(@NotNull MessageRow row) {
        // Fixed colours, set on every bind whatever the sender.
        setBubbleColor(0xFFFFFFFF);
        setBubbleStrokeColor(0xFFCFCFCF);
    }

    @Override
    public void onBind(@NotNull MessageRow row) {
        super.onBind(row);
        Event event = row.getEvent();
        InvestmentCollectionMessage data = null;
        if (event != null) {
            data = JsonUtils.toInvestmentCollection(
                    event.getContent());
        }

        // With no event or no info, the views are cleared so a previous bind does not show.
        if (data != null && data.info != null) {
            InvestmentCollectionInfo info = data.info;
            bindTotalIncome(info);
            bindTags(info);
            bindSummary(info);
        } else {
            totalIncomeNumber.setText("");
            portfolioName.setText("");
            winRateNumber.setText("");
            maxRetracementNumber.setText("");
            incomeNumber.setText("");
            monthIncomeNumber.setText("");
            firstTag.setVisibility(View.GONE);
            secondTag.setVisibility(View.GONE);
            thirdTag.setVisibility(View.GONE);
        }
    }

    private void bindTags(InvestmentCollectionInfo info) {
        if (info.characteristic == null || info.characteristic.isEmpty()) {
            firstTag.setVisibility(View.GONE);
            secondTag.setVisibility(View.GONE);
            thirdTag.setVisibility(View.GONE);
        } else {
            int count;
            count = info.characteristic.size();
            // A count of 1 shows the first tag and hides the second, and 2 shows two; both then
            // hide the third tag after the switch. A count of three or more shows only the first
            // three and returns early so the third stays visible, e.g. five tags show items 0 to
            // 2.
            switch (count) {
                case 1:
                    firstTag.setText(info.characteristic.get(0));
                    firstTag.setVisibility(View.VISIBLE);
                    secondTag.setVisibility(View.GONE);
                    break;
                case 2:
                    firstTag.setText(info.characteristic.get(0));
                    firstTag.setVisibility(View.VISIBLE);
                    secondTag.setText(info.characteristic.get(1));
                    secondTag.setVisibility(View.VISIBLE);
                    break;
                default:
                    firstTag.setText(info.characteristic.get(0));
                    firstTag.setVisibility(View.VISIBLE);
                    secondTag.setText(info.characteristic.get(1));
                    secondTag.setVisibility(View.VISIBLE);
                    thirdTag.setText(info.characteristic.get(2));
                    thirdTag.setVisibility(View.VISIBLE);
                    return;
            }

            thirdTag.setVisibility(View.GONE);
        }
    }

    private void bindTotalIncome(InvestmentCollectionInfo info) {
        double income;
        String totalIncome = info.totalIncome;
        try {
            // One trailing percent sign is stripped before parsing, e.g. "12.5%" shows 12.5 in red
            // and "-3%" shows -3.0 in green, since the number is reprinted from the parsed double.
            String incomeStr = StringsKt.endsWith(totalIncome, "%", false)
                    ? StringsKt.substringBeforeLast(totalIncome, "%", totalIncome) : totalIncome;
            income = Double.parseDouble(incomeStr);
            totalIncomeNumber.setText(String.valueOf(income));
            // Zero counts as a gain and takes the red colour; the symbol view always gets the same
            // colour as the number.
            if (income >= 0) {
                totalIncomeNumber.setTextColor(0xFFC60F00);
                totalIncomeSymbol.setTextColor(0xFFC60F00);
            } else if (income < 0) {
                totalIncomeNumber.setTextColor(0xFF07AA31);
                totalIncomeSymbol.setTextColor(0xFF07AA31);
            }
        } catch (Exception e) {
            // A failure, such as text that is not a number, is logged and a fixed placeholder is
            // shown with number and symbol in dark grey.
            Log.e("InvestmentCollectionViewHolder", e.getLocalizedMessage());
            totalIncomeNumber.setText("+0.0?");
            totalIncomeNumber.setTextColor(0xFF333333);
            totalIncomeSymbol.setTextColor(0xFF333333);
        }
    }

    /**
     * Copies the summary strings exactly as given, with no parsing or formatting, so any units or
     * signs must already be in the message.
     */
    public final void bindSummary(@NotNull InvestmentCollectionInfo info) {
        portfolioName.setText(info.portfolioName);
        winRateNumber.setText(info.winRate);
        maxRetracementNumber.setText(info.maxRetracement);
        incomeNumber.setText(info.income);
        monthIncomeNumber.setText(info.monthIncome);
    }
}
