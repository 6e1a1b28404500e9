/*
 * Backs an industry and company picker. loadIndustries fetches the industry catalogue and posts it
 * as a Resource into industries. search then filters that loaded list by keyword into
 * searchResults as (catalog, item) pairs, so it must only run after a successful load. saveCompany
 * sends the chosen catalog, name and address as a profile update and posts the outcome to company,
 * and emitDismiss posts true to dismissSignal. All requests share one CompositeDisposable, which
 * onCleared clears.
 */
package com.syvonix.finocustomerservice.mine.company.industry;

import androidx.lifecycle.MutableLiveData;

import com.syvonix.finochat.components.utils.ReactiveXKt;
import com.syvonix.finochat.model.CommonRsp;
import com.syvonix.finocustomerservice.api.CustomerServiceApi;
import com.syvonix.finocustomerservice.api.PosterApiKt;
import com.syvonix.finocustomerservice.model.Company;
import com.syvonix.finocustomerservice.model.Industry;
import com.syvonix.finocustomerservice.model.Profile;
import com.syvonix.finocustomerservice.model.Resource;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

import org.jetbrains.annotations.NotNull;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;
import kotlin.text.StringsKt;

public final class IndustryViewModel extends androidx.lifecycle.ViewModel {
    @org.jetbrains.annotations.NotNull()
    private final androidx.lifecycle.MutableLiveData<com.syvonix.finocustomerservice.model.Resource<java.util.List<com.syvonix.finocustomerservice.model.Industry>>> industries = new MutableLiveData<>();
    @org.jetbrains.annotations.NotNull()
    private final androidx.lifecycle.MutableLiveData<java.util.List<kotlin.Pair<java.lang.String, java.lang.String>>> searchResults = new MutableLiveData<>();
    @org.jetbrains.annotations.NotNull()
    private final androidx.lifecycle.MutableLiveData<com.syvonix.finocustomerservice.model.Resource<com.syvonix.finocustomerservice.model.Company>> company = new MutableLiveData<>();
    @org.jetbrains.annotations.NotNull()
    private final androidx.lifecycle.MutableLiveData<java.lang.Boolean> dismissSignal = new MutableLiveData<>();
    private final io.reactivex.disposables.CompositeDisposable disposables = new io.reactivex.disposables.CompositeDisposable();
    
    static {
        // Builds a Companion instance that holds no state and is not stored anywhere.
        new Companion(null);
    }
    
    public final void emitDismiss() {
        // postValue lets this be called from any thread. The value is delivered on the main
        // thread, and several quick posts may collapse into the last one.
        dismissSignal.postValue(Boolean.valueOf(true));
    }
    
    public final void search(@org.jetbrains.annotations.NotNull()
    java.lang.String keyWord) {
        Resource<List<Industry>> resource = industries.getValue();
        Iterable<Industry> data;
        if (resource != null) {
            data = (List<Industry>) resource.getData();
        } else {
            data = null;
        }
        // Precondition: search needs loaded data. Before loadIndustries succeeds, or after an
        // Error resource whose data is null, this throws NullPointerException.
        if (data == null) {
            throw new NullPointerException();
        }
        ArrayList<Pair<String, String>> list = new ArrayList<>();
        // An empty keyword skips matching, so an empty list is posted and any previous results are
        // cleared.
        if (keyWord.length() > 0) {
            for (Industry industry : data) {
                for (String item : industry.getItems()) {
                    // Case-sensitive substring test. For example, the keyword "bank" matches
                    // "Investment banking" but not "Banking".
                    if (StringsKt.contains(item, keyWord, false)) {
                        // One pair is added per matching item, so the same catalog can appear
                        // several times in the results.
                        list.add(new Pair<>(industry.getCatalog(), item));
                    }
                }
            }
        }
        searchResults.postValue(list);
    }
    
    public final void saveCompany(@org.jetbrains.annotations.NotNull()
    java.lang.String catalog, @org.jetbrains.annotations.NotNull()
    java.lang.String name, @org.jetbrains.annotations.Nullable()
    com.syvonix.finocustomerservice.model.Addr addr) {
        // Turns an error response into Resource.Error on company, carrying the response's error
        // text and no data.
        final class SaveErrorHandler extends Lambda implements Function1 {
            SaveErrorHandler() {
                super(1);
            }

            public final void handleError(@NotNull CommonRsp it) {
                getCompany().postValue(new Resource.Error(it.getError(), null));
            }

            @Override
            public Object invoke(Object o) {
                handleError((CommonRsp) o);
                return Unit.INSTANCE;
            }
        }
        // Only the company slot of the Profile is filled. Every other field is left null.
        Profile profile = new Profile(null, null, null, null, null, null, null, null, null,
                new Company(catalog, name, addr, ""), null);
        // The update runs through asyncIO and onError. Error responses are mapped by
        // SaveErrorHandler, and the terminal error consumer ignores whatever still arrives.
        disposables.add(ReactiveXKt.onError(ReactiveXKt.asyncIO(CustomerServiceApi.OrderApi.updateProfile(PosterApiKt.getOrderApi(),
                null, profile, 1, null)), new SaveErrorHandler()).subscribe(new Action() {
            @Override
            public final void run() {
                // Success carries a new Company built from the same arguments, because the
                // completion Action receives no value from the server.
                getCompany().postValue(new Resource.Success(new Company(catalog, name, addr, "")));
            }
        }, IgnoreErrorHandler.instance));
    }
    
    @org.jetbrains.annotations.NotNull()
    public final androidx.lifecycle.MutableLiveData<java.util.List<kotlin.Pair<java.lang.String, java.lang.String>>> getSearchResults() {
        return searchResults;
    }
    
    @org.jetbrains.annotations.NotNull()
    public final androidx.lifecycle.MutableLiveData<com.syvonix.finocustomerservice.model.Resource<com.syvonix.finocustomerservice.model.Company>> getCompany() {
        return company;
    }
    
    @org.jetbrains.annotations.NotNull()
    public final androidx.lifecycle.MutableLiveData<java.lang.Boolean> getDismissSignal() {
        return dismissSignal;
    }
    
    @org.jetbrains.annotations.NotNull()
    public final androidx.lifecycle.MutableLiveData<com.syvonix.finocustomerservice.model.Resource<java.util.List<com.syvonix.finocustomerservice.model.Industry>>> getIndustries() {
        return industries;
    }
    
    public final void loadIndustries() {
        final class IndustriesErrorHandler extends Lambda implements Function1 {
            IndustriesErrorHandler() {
                super(1);
            }

            public final void handleError(@NotNull CommonRsp it) {
                getIndustries().postValue(new Resource.Error(it.getError(), null));
            }

            @Override
            public Object invoke(Object o) {
                handleError((CommonRsp) o);
                return Unit.INSTANCE;
            }
        }
        // On success the list is wrapped in Resource.Success. Error responses become
        // Resource.Error through IndustriesErrorHandler, and any remaining throwable is only
        // logged by IndustryErrorLogger.
        Disposable disposable = ReactiveXKt.onError(ReactiveXKt.asyncIO(PosterApiKt.getOrderApi().listIndustries()), new IndustriesErrorHandler())
                .subscribe(new Consumer() {
            public final void accept(List<Industry> list) {
                MutableLiveData<Resource<List<Industry>>> liveData = getIndustries();
                // The list is wrapped as received. search later reads it back through getData.
                liveData.postValue(new Resource.Success(list));
            }

            @Override
            public void accept(Object o) {
                accept((List<Industry>) o);
            }
        }, IndustryErrorLogger.instance);
        disposables.add(disposable);
    }
    
    @java.lang.Override()
    protected void onCleared() {
        super.onCleared();
        // Unlike dispose, clear cancels pending requests but leaves the container usable.
        disposables.clear();
    }
    
    public IndustryViewModel() {
        super();
    }
    
    public static final class Companion {
        
        private Companion() {
            super();
        }
        
        public Companion(kotlin.jvm.internal.DefaultConstructorMarker marker) {
            this();
        }
    }
}
