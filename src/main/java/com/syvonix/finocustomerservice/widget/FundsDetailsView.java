/*
 * Panel that shows a retail account's funds summary, chosen by the account type read from
 * RetailAccountHelper at construction. Types device and phone get a click that opens login, a
 * login prompt and dashes in every figure; type trade gets a click that opens the funds account
 * screen, dashes as placeholders, then an asynchronous assets-total request whose first record
 * fills the account id, total assets and market value on the main thread, with errors sent to
 * ErrorLogger. Any other type, or null, leaves the inflated layout as it is and sets no click
 * listener. Child views are found through a per-instance cache.
 */
package com.syvonix.finocustomerservice.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syvonix.finochat.repository.account.RetailAccountHelper;
import com.syvonix.finocustomerservice.R;
import com.syvonix.finocustomerservice.api.CustomerServiceApi;
import com.syvonix.finocustomerservice.api.PosterApiKt;
import com.syvonix.finocustomerservice.model.AssetsTotal;
import com.syvonix.finocustomerservice.model.AssetsTotalResponse;

import java.util.HashMap;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import org.jetbrains.annotations.Nullable;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref.ObjectRef;

public final class FundsDetailsView extends RelativeLayout {

    /**
     * Maps a view id to the view found for it; filled lazily by findViewByIdCached.
     */
    private HashMap viewCache;

    public FundsDetailsView(@Nullable Context context, @Nullable AttributeSet attr) {
        super(context, attr);
        // Inflates into this layout, so every id looked up below is found among its own children.
        LayoutInflater.from(context).inflate(R.layout.layout_funds_details, this);
        String accountType = RetailAccountHelper.Companion.getAccountType();
        if (accountType != null) {
            // Switches on the string's hash, and each case confirms with equals; a matching hash
            // from a different string returns without setting anything.
            switch(accountType.hashCode()) {
                case -1335157162:
                    if (accountType.equals("device")) {
                        // break leaves the switch for the shared login-prompt block after it.
                        break;
                    }
                    return;
                case 106642798:
                    if (accountType.equals("phone")) {
                        break;
                    }
                    return;
                case 110621028:
                    if (!accountType.equals("trade")) {
                        return;
                    }

                    this.setOnClickListener((OnClickListener) (new AccountClickListener(context)));
                    TextView accountValueView = (TextView) this.findViewByIdCached(R.id.funds_details_account_value_tv);
                    Intrinsics.checkExpressionValueIsNotNull(accountValueView, "funds_details_account_value_tv");
                    accountValueView.setText((CharSequence)"- -");
                    TextView totalAssetsView = (TextView) this.findViewByIdCached(R.id.funds_details_totalAssets_value_tv);
                    Intrinsics.checkExpressionValueIsNotNull(totalAssetsView, "funds_details_totalAssets_value_tv");
                    totalAssetsView.setText((CharSequence)"- -");
                    TextView totalProfitView = (TextView) this.findViewByIdCached(R.id.funds_details_totalProfit_value_tv);
                    Intrinsics.checkExpressionValueIsNotNull(totalProfitView, "funds_details_totalProfit_value_tv");
                    totalProfitView.setText((CharSequence)"- -");
                    TextView totalMarketValueView = (TextView) this.findViewByIdCached(R.id.funds_details_totalMarketValue_value_tv);
                    Intrinsics.checkExpressionValueIsNotNull(totalMarketValueView, "funds_details_totalMarketValue_value_tv");
                    totalMarketValueView.setText((CharSequence)"- -");
                    TextView todayProfitView = (TextView) this.findViewByIdCached(R.id.funds_details_todayProfit_value_tv);
                    Intrinsics.checkExpressionValueIsNotNull(todayProfitView, "funds_details_todayProfit_value_tv");
                    todayProfitView.setText((CharSequence)"- -");
                    // The account id is kept in a holder that the response callback below reads,
                    // so the id shown matches the one requested.
                    final ObjectRef accountIdRef = new ObjectRef();
                    accountIdRef.element = (String) RetailAccountHelper.Companion.getAccountId();
                    CustomerServiceApi api = PosterApiKt.providePosterApi();
                    String accountId = (String) accountIdRef.element;
                    // A null account id throws a null-pointer exception here, before any request
                    // is made.
                    if (accountId == null) {
                        Intrinsics.throwNpe();
                        throw null;
                    }

                    // The request runs on the io scheduler and its result is delivered on the main
                    // thread, where the views may be changed; the second argument, 0, is passed as
                    // given.
                    api.getAssetsTotal(accountId, 0)
                            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe((Consumer) (new Consumer<AssetsTotalResponse>() {
                        public final void accept(AssetsTotalResponse response) {
                            // Only the first record is read; an empty list makes get(0) throw, and
                            // RxJava's lambda observer passes that to the error consumer.
                            final AssetsTotal assetsTotal = (AssetsTotal) response.getDatas().get(0);
                            TextView textView = (TextView) FundsDetailsView.this.findViewByIdCached(R.id.funds_details_account_value_tv);
                            Intrinsics.checkExpressionValueIsNotNull(textView, "funds_details_account_value_tv");
                            // The account id replaces its placeholder only once data arrives.
                            textView.setText((CharSequence)((String) accountIdRef.element));
                            textView = (TextView) FundsDetailsView.this.findViewByIdCached(R.id.funds_details_totalAssets_value_tv);
                            Intrinsics.checkExpressionValueIsNotNull(textView, "funds_details_totalAssets_value_tv");
                            textView.setText((CharSequence)assetsTotal.getAsset_balance());
                            textView = (TextView) FundsDetailsView.this.findViewByIdCached(R.id.funds_details_totalProfit_value_tv);
                            Intrinsics.checkExpressionValueIsNotNull(textView, "funds_details_totalProfit_value_tv");
                            // Total and daily profit have no field in the response, so they keep
                            // the dashes.
                            textView.setText((CharSequence)"- -");
                            textView = (TextView) FundsDetailsView.this.findViewByIdCached(R.id.funds_details_totalMarketValue_value_tv);
                            Intrinsics.checkExpressionValueIsNotNull(textView, "funds_details_totalMarketValue_value_tv");
                            textView.setText((CharSequence)assetsTotal.getMarket_value());
                            textView = (TextView) FundsDetailsView.this.findViewByIdCached(R.id.funds_details_todayProfit_value_tv);
                            Intrinsics.checkExpressionValueIsNotNull(textView, "funds_details_todayProfit_value_tv");
                            textView.setText((CharSequence)"- -");
                        }
                    }), (Consumer) ErrorLogger.INSTANCE);
                    return;
                default:
                    return;
            }



            // Reached by the device and phone types, whose break leaves the switch.
            this.setOnClickListener((OnClickListener) (new LoginClickListener(context)));
            TextView textView = (TextView) this.findViewByIdCached(R.id.funds_details_account_value_tv);
            Intrinsics.checkExpressionValueIsNotNull(textView, "funds_details_account_value_tv");
            textView.setText((CharSequence)"请登录");
            textView = (TextView) this.findViewByIdCached(R.id.funds_details_totalAssets_value_tv);
            Intrinsics.checkExpressionValueIsNotNull(textView, "funds_details_totalAssets_value_tv");
            textView.setText((CharSequence)"- -");
            textView = (TextView) this.findViewByIdCached(R.id.funds_details_totalProfit_value_tv);
            Intrinsics.checkExpressionValueIsNotNull(textView, "funds_details_totalProfit_value_tv");
            textView.setText((CharSequence)"- -");
            textView = (TextView) this.findViewByIdCached(R.id.funds_details_totalMarketValue_value_tv);
            Intrinsics.checkExpressionValueIsNotNull(textView, "funds_details_totalMarketValue_value_tv");
            textView.setText((CharSequence)"- -");
            textView = (TextView) this.findViewByIdCached(R.id.funds_details_todayProfit_value_tv);
            Intrinsics.checkExpressionValueIsNotNull(textView, "funds_details_todayProfit_value_tv");
            textView.setText((CharSequence)"- -");
        }

    }

    /**
     * Looks each id up once and caches the result; a null result is stored too, but since get then
     * returns null the lookup is repeated on each call.
     */
    public View findViewByIdCached(int id) {
        if(this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View view = (View)this.viewCache.get(id);
        if (view == null) {
            view = this.findViewById(id);
            this.viewCache.put(id, view);
        }

        return view;
    }
}
