/*
 * Holds poster screen state as LiveData fields that the UI observes. Each load method builds an
 * API request, runs it through asyncIO and posts the response into its matching field with
 * postValue, which works from any thread. The paged loads share one loading flag, which only their
 * first batch drives. They also forward each CommonRsp handed to their onError callback into the
 * private result field. The static $default helpers fill in arguments a caller left out, chosen by
 * bits of a mask. Each request's failures go to its own singleton error handler.
 */
package com.syvonix.finocustomerservice.poster.viewmodel;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.MutableLiveData;

import com.syvonix.finochat.components.utils.ReactiveXKt;
import com.syvonix.finochat.model.CommonRsp;
import com.syvonix.finocustomerservice.api.AdviserZoneApi;
import com.syvonix.finocustomerservice.api.AdviserZoneApiKt;
import com.syvonix.finocustomerservice.model.Activities;
import com.syvonix.finocustomerservice.model.Product;
import com.syvonix.finocustomerservice.model.ProductSearchReq;
import com.syvonix.finocustomerservice.model.ProductType;
import com.syvonix.finocustomerservice.model.Products;
import com.syvonix.finocustomerservice.model.TemplateType;
import com.syvonix.finocustomerservice.model.Templates;

import java.util.List;

import io.reactivex.functions.Consumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class PosterViewModel extends ViewModel {
   @NotNull
   private final MutableLiveData<Boolean> loading;
   /**
    * Receives the CommonRsp passed to each onError callback. It is private and has no getter, so
    * only this class writes it.
    */
   private final MutableLiveData<CommonRsp> result;
   @NotNull
   private final MutableLiveData<Templates> templates;
   @NotNull
   private final MutableLiveData<Products> products;
   @NotNull
   private final MutableLiveData<List<Product>> searchResults;
   @NotNull
   private final MutableLiveData<Activities> activities;
   /**
    * Set through setPage and read only by loadTemplates, which sends it as the first argument of
    * getPosterTemplates. The product loads take their own page parameter instead.
    */
   private int page;
   @NotNull
   private final MutableLiveData<List<TemplateType>> templateTypes;
   @NotNull
   private final MutableLiveData<List<ProductType>> productTypes;

   static {
      new PosterViewModel.Companion((DefaultConstructorMarker)null);
   }

   @NotNull
   public final MutableLiveData<Activities> getActivities() {
      return this.activities;
   }

   /** The Kotlin callers' default-argument forms. */
   public final void loadTemplates() {
      // Mask 3 sets bits 1 and 2, so both arguments take their defaults and this becomes
      // loadTemplates(0, 100).
      loadTemplates$default(this, 0, 0, 3, null);
   }

   public final void loadActivities() {
      // Mask 7 covers all three bits, giving loadActivities(0, 100, 0).
      loadActivities$default(this, 0, 0, 0, 7, null);
   }

   public final void loadProducts(@Nullable String typeId) {
      // Mask 6 sets bits 2 and 4, so typeId is kept, page becomes 0 and size becomes 20.
      loadProducts$default(this, typeId, 0, 0, 6, null);
   }

   public final void loadProducts(@Nullable String typeId, int page) {
      // Mask 4 defaults only size, so loadProducts(id, 2) ends as loadProducts(id, 2, 20).
      loadProducts$default(this, typeId, page, 0, 4, null);
   }

   /**
    * Takes effect only on later loadTemplates calls, because the page is read when each request is
    * built.
    */
   public final void setPage(int page) {
      this.page = page;
   }

   /**
    * Each set mask bit marks an omitted argument: bit 1 resets start and bit 2 resets size. The
    * marker argument is ignored.
    */
   public static void loadTemplates$default(PosterViewModel viewModel, int start, int size, int mask, Object marker) {
      if ((mask & 1) != 0) {
         start = 0;
      }

      if ((mask & 2) != 0) {
         size = 100;
      }

      viewModel.loadTemplates(start, size);
   }

   /**
    * Requests size templates beginning at offset start for the current page field, and posts the
    * Templates response to templates.
    */
   public final void loadTemplates(final int start, final int size) {
      Function1 onError = new Function1<CommonRsp, Unit>() {
         public final Unit invoke(@NotNull CommonRsp it) {
            Intrinsics.checkParameterIsNotNull(it, "it");
            PosterViewModel.this.result.postValue(it);
            return Unit.INSTANCE;
         }
      };
      Function1 onLoading = new Function1<Boolean, Unit>() {
         public final Unit invoke(Boolean it) {
            // Only the batch with start 0 toggles the shared loading flag. Batches fetched later
            // with a larger start leave the indicator as it is.
            if (start == 0) {
               PosterViewModel.this.getLoading().postValue(Boolean.valueOf(it));
            }

            return Unit.INSTANCE;
         }
      };
      // On success the response goes to templates. A failure reaching subscribe is logged by
      // TemplatesErrorHandler with its message only.
      Intrinsics.checkExpressionValueIsNotNull(ReactiveXKt.onLoading(ReactiveXKt.onError(ReactiveXKt.asyncIO(AdviserZoneApiKt.provideAdviserZoneApi().getPosterTemplates(this.page, start, size)), onError), onLoading).subscribe((Consumer)(new Consumer<Templates>() {
         @Override
         public final void accept(Templates it) {
            PosterViewModel.this.getTemplates().postValue(it);
         }
      }), (Consumer)TemplatesErrorHandler.INSTANCE), "posterApi.templates(post…G, it.localizedMessage) }");
   }

   /**
    * Bits 1, 2 and 4 default start to 0, size to 100 and status to 0.
    */
   public static void loadActivities$default(PosterViewModel viewModel, int start, int size, int status, int mask, Object marker) {
      if ((mask & 1) != 0) {
         start = 0;
      }

      if ((mask & 2) != 0) {
         size = 100;
      }

      if ((mask & 4) != 0) {
         status = 0;
      }

      viewModel.loadActivities(start, size, status);
   }

   /**
    * Loads activities filtered by status and posts them to activities. Unlike loadTemplates, the
    * page field is not sent.
    */
   public final void loadActivities(final int start, final int size, int status) {
      Function1 onError = new Function1<CommonRsp, Unit>() {
         public final Unit invoke(@NotNull CommonRsp it) {
            Intrinsics.checkParameterIsNotNull(it, "it");
            PosterViewModel.this.result.postValue(it);
            return Unit.INSTANCE;
         }
      };
      Function1 onLoading = new Function1<Boolean, Unit>() {
         public final Unit invoke(Boolean it) {
            // Same first-batch rule as templates: only a call with start 0 changes the loading
            // flag.
            if (start == 0) {
               PosterViewModel.this.getLoading().postValue(Boolean.valueOf(it));
            }

            return Unit.INSTANCE;
         }
      };
      Intrinsics.checkExpressionValueIsNotNull(ReactiveXKt.onLoading(ReactiveXKt.onError(ReactiveXKt.asyncIO(AdviserZoneApiKt.provideAdviserZoneApi().getActivities(start, size, status)), onError), onLoading).subscribe((Consumer)(new Consumer<Activities>() {
         @Override
         public final void accept(Activities it) {
            PosterViewModel.this.getActivities().postValue(it);
         }
      }), (Consumer)ActivitiesErrorHandler.INSTANCE), "posterApi.activities(pag…G, it.localizedMessage) }");
   }

   /**
    * Wraps the keyword in a ProductSearchReq. No loading flag or onError hook is attached, so
    * search responses never reach result or loading, and failures are only logged.
    */
   public final void searchProducts(@NotNull String keyword) {
      Intrinsics.checkParameterIsNotNull(keyword, "keyword");
      Intrinsics.checkExpressionValueIsNotNull(ReactiveXKt.asyncIO(AdviserZoneApiKt.provideAdviserZoneApi().searchProducts(new ProductSearchReq(keyword))).subscribe((Consumer)(new Consumer<List<Product>>() {
         @Override
         public final void accept(List<Product> it) {
            PosterViewModel.this.getSearchResults().postValue(it);
         }
      }), (Consumer)SearchErrorHandler.INSTANCE), "posterApi.searchProduct(…G, it.localizedMessage) }");
   }

   /**
    * Bits 1, 2 and 4 default typeId to null, page to 0 and size to 20. A null typeId is passed to
    * getProducts unchanged.
    */
   public static void loadProducts$default(PosterViewModel viewModel, String typeId, int page, int size, int mask, Object marker) {
      if ((mask & 1) != 0) {
         typeId = null;
      }

      if ((mask & 2) != 0) {
         page = 0;
      }

      if ((mask & 4) != 0) {
         size = 20;
      }

      viewModel.loadProducts(typeId, page, size);
   }

   public final void loadProducts(@Nullable String typeId, final int page, final int size) {
      Function1 onError = new Function1<CommonRsp, Unit>() {
         public final Unit invoke(@NotNull CommonRsp it) {
            Intrinsics.checkParameterIsNotNull(it, "it");
            PosterViewModel.this.result.postValue(it);
            return Unit.INSTANCE;
         }
      };
      Function1 onLoading = new Function1<Boolean, Unit>() {
         public final Unit invoke(Boolean it) {
            // Here the page index, not an item offset, decides whether the loading flag is shown.
            // Page 0 shows it and any later page does not.
            if (page == 0) {
               PosterViewModel.this.getLoading().postValue(Boolean.valueOf(it));
            }

            return Unit.INSTANCE;
         }
      };
      // ProductsErrorHandler logs the whole throwable here, unlike the message-only handlers used
      // by the other loads.
      Intrinsics.checkExpressionValueIsNotNull(ReactiveXKt.onLoading(ReactiveXKt.onError(ReactiveXKt.asyncIO(AdviserZoneApiKt.provideAdviserZoneApi().getProducts(typeId, page, size)), onError), onLoading).subscribe((Consumer)(new Consumer<Products>() {
         @Override
         public final void accept(Products it) {
            PosterViewModel.this.getProducts().postValue(it);
         }
      }), (Consumer)ProductsErrorHandler.INSTANCE), "posterApi.products(type,\u2026.e(TAG, \"products\", it) }");
   }

   @NotNull
   public final MutableLiveData<Boolean> getLoading() {
      return this.loading;
   }

   @NotNull
   public final MutableLiveData<List<ProductType>> getProductTypes() {
      return this.productTypes;
   }

   @NotNull
   public final MutableLiveData<Products> getProducts() {
      return this.products;
   }

   @NotNull
   public final MutableLiveData<List<Product>> getSearchResults() {
      return this.searchResults;
   }

   @NotNull
   public final MutableLiveData<Templates> getTemplates() {
      return this.templates;
   }

   @NotNull
   public final MutableLiveData<List<TemplateType>> getTemplateTypes() {
      return this.templateTypes;
   }

   public final void loadProductTypes() {
      // There is no loading flag or onError hook here, and ProductTypesErrorHandler ignores
      // failures. A failed load therefore leaves productTypes unchanged with no trace.
      Intrinsics.checkExpressionValueIsNotNull(ReactiveXKt.asyncIO(AdviserZoneApi.ProductTypesDefaults.productTypes$default(AdviserZoneApiKt.provideAdviserZoneApi(), (String)null, 1, (Object)null)).subscribe((Consumer)(new Consumer<List<ProductType>>() {
         @Override
         public final void accept(List<ProductType> it) {
            PosterViewModel.this.getProductTypes().postValue(it);
         }
      }), (Consumer)ProductTypesErrorHandler.INSTANCE), "posterApi.productTypes()…it)\n                }) {}");
   }

   /**
    * Fetches poster template types. Error responses go to result as in the paged loads, but the
    * loading flag is never touched.
    */
   public final void loadTemplateTypes() {
      Function1 onError = new Function1<CommonRsp, Unit>() {
         public final Unit invoke(@NotNull CommonRsp it) {
            Intrinsics.checkParameterIsNotNull(it, "it");
            PosterViewModel.this.result.postValue(it);
            return Unit.INSTANCE;
         }
      };
      Intrinsics.checkExpressionValueIsNotNull(ReactiveXKt.onError(ReactiveXKt.asyncIO(AdviserZoneApiKt.provideAdviserZoneApi().getPosterTypes()), onError)
            .subscribe((Consumer)(new Consumer<List<TemplateType>>() {
               @Override
               public final void accept(List<TemplateType> it) {
                  PosterViewModel.this.getTemplateTypes().postValue(it);
               }
            }), (Consumer)TemplateTypesErrorHandler.INSTANCE), "posterApi.templateTypes(…G, it.localizedMessage) }");
   }

   /**
    * Every LiveData starts with no value, so observers get nothing until the matching load
    * succeeds.
    */
   public PosterViewModel() {
      this.loading = new MutableLiveData();
      this.result = new MutableLiveData();
      this.templates = new MutableLiveData();
      this.products = new MutableLiveData();
      this.searchResults = new MutableLiveData();
      this.activities = new MutableLiveData();
      this.templateTypes = new MutableLiveData();
      this.productTypes = new MutableLiveData();
   }

   /**
    * Holds no state. Its only instance is created in the class's static initializer.
    */
   public static final class Companion {
      private Companion() {
      }

      public Companion(DefaultConstructorMarker constructorMarker) {
         this();
      }
   }
}
