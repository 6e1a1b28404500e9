/*
 * Keeps a local greenDAO table of stocks and serves it to search. fetchStock emits the stored
 * list, or, when the table is empty, the server's list after reconciling the table with it.
 * searchStocks queries the table by code, pinyin prefix or name, and increaseHitCount raises the
 * count that searchStocks sorts by, so stocks with more recorded hits rank first. All three share
 * one DAO taken from the app-wide DAO session.
 */
package com.syvonix.finochat.repository.stock;

import com.syvonix.finochat.components.text.CharacterParser;
import com.syvonix.finochat.components.text.StringExtKt;
import com.syvonix.finochat.model.db.Stock;
import com.syvonix.finochat.model.db.StockDao;
import com.syvonix.finochat.repository.DbService;
import com.syvonix.finochat.rest.ApiService;
import com.syvonix.finochat.rest.RetrofitUtil;
import com.syvonix.finochat.utils.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;

import org.greenrobot.greendao.query.QueryBuilder;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class StockService {

    @NotNull
    public static final String LOG_TAG = "StockService";

    public static final Companion Companion = new Companion();

    @NotNull
    private final StockDao stockDao;

    public StockService() {
        StockDao stockDao = DbService.INSTANCE.getDaoSession().getStockDao();
        this.stockDao = stockDao;
    }

    @NotNull
    public final Observable<List<Stock>> fetchStock() {
        // The database list is emitted first. The filter and firstElement below take the first
        // non-empty list and dispose the chain, so when the table already holds stocks the remote
        // request is not subscribed and the table is not refreshed.
        Observable<List<Stock>> cache = Observable.fromCallable(new Callable<List<Stock>>() {
            @Override
            public final List<Stock> call() {
                List all = StockService.this.getStockDao().loadAll();
                Log.Companion.d("StockService", "load from db " + all.size());
                return all;
            }
        }).concatWith(RetrofitUtil.retrofit().create(ApiService.class).stocks().onErrorReturnItem(Collections.emptyList()).filter(new Predicate<List<? extends Stock>>() {
            @Override
            public final boolean test(@NotNull List<? extends Stock> list) {
                return !list.isEmpty();
            }
        }).doOnNext(new Consumer<List<? extends Stock>>() {
            @Override
            public final void accept(List<? extends Stock> list) {
                Log.Companion.d("StockService", "load from remote " + list.size());
                for (Stock stock : list) {
                    // The pinyin prefix is set before saving so the PinyinPrefix clause in
                    // searchStocks can match these rows.
                    stock.setPinyinPrefix(CharacterParser.getInstance().getSpellingPrefix(stock.getName()));
                }
                ArrayList remoteCodes = new ArrayList(list.size());
                Iterator it = list.iterator();
                while (it.hasNext()) {
                    remoteCodes.add(((Stock) it.next()).getCode());
                }
                // Local stocks that are no longer returned by the server
                ArrayList staleStocks = new ArrayList();
                Iterator storedIterator = StockService.this.getStockDao().loadAll().iterator();
                while (true) {
                    if (!storedIterator.hasNext()) {
                        break;
                    }
                    Stock stock = (Stock) storedIterator.next();
                    if (!remoteCodes.contains(stock.getCode())) {
                        staleStocks.add(stock);
                    }
                }
                ArrayList staleCodes = new ArrayList(staleStocks.size());
                Iterator staleIterator = staleStocks.iterator();
                while (staleIterator.hasNext()) {
                    Stock stock = (Stock) staleIterator.next();
                    staleCodes.add(stock.getCode());
                }
                // Codes are passed as primary keys, the same key load(code) uses, so each local
                // row whose code the server no longer returns is removed.
                StockService.this.getStockDao().deleteByKeyInTx(staleCodes);
                // Insert-or-replace rewrites whole rows, so every column of an existing stock, hit
                // count included, takes the value carried by the remote object.
                StockService.this.getStockDao().insertOrReplaceInTx((Iterable<Stock>) list);
            }
        })).filter(new Predicate<List<Stock>>() {
            @Override
            public final boolean test(@NotNull List<Stock> list) {
                return !list.isEmpty();
            }
        }).firstElement().toObservable().observeOn(Schedulers.computation()).subscribeOn(Schedulers.io());
        return cache;
    }

    @NotNull
    public final StockDao getStockDao() {
        return this.stockDao;
    }

    public final void increaseHitCount(@NotNull final String code) {
        // The read and the save run in one transaction. A code with no stored row changes nothing,
        // and a null count is treated as 0, so it becomes 1.
        this.stockDao.getSession().callInTxNoException(new Callable<Stock>() {
            @Override
            @Nullable
            public final Stock call() {
                Stock stock = StockService.this.getStockDao().load(code);
                if (stock != null) {
                    Integer hitCount = stock.getHitCount();
                    stock.setHitCount(hitCount != null ? 1 + hitCount.intValue() : 1);
                    StockService.this.getStockDao().save(stock);
                } else {
                    stock = null;
                }
                return stock;
            }
        });
    }

    @NotNull
    public final List<Stock> searchStocks(@NotNull String input) {
        if (input.length() == 0) {
            return Collections.emptyList();
        }
        QueryBuilder queryBuilder = this.stockDao.queryBuilder();
        // The first character of the input is always dropped; for example "x600" searches for
        // "600".
        String substring = input.substring(1);
        // An all-digit remainder matches anywhere in the code; any other non-empty remainder
        // matches anywhere in the pinyin prefix or the name.
        if (StringExtKt.isNumeric(substring)) {
            queryBuilder.where(StockDao.Properties.Code.like("%" + substring + "%"));
        } else if (substring.length() > 0) {
            queryBuilder.whereOr(StockDao.Properties.PinyinPrefix.like("%" + substring + "%"), StockDao.Properties.Name.like("%" + substring + "%"));
        }
        // At most four rows come back, highest hit count first.
        return queryBuilder.orderDesc(StockDao.Properties.HitCount).limit(4).list();
    }

    public static final class Companion {
        private Companion() {
        }
    }
}
