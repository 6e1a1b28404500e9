/*
 * Declares Retrofit endpoints for the adviser zone: product search and paging, product and poster
 * types, poster templates and activities, each returning an RxJava Single. ProductTypesDefaults
 * fills in a missing adviserId from the current session's user before calling productTypes. Paths
 * with a leading slash resolve from the host root, while the others are appended to the Retrofit
 * base URL.
 */
package com.syvonix.finocustomerservice.api;

import com.syvonix.finochat.services.ISessionManager;
import com.syvonix.finochat.services.ServiceFactory;
import com.syvonix.finocustomerservice.model.Activities;
import com.syvonix.finocustomerservice.model.Product;
import com.syvonix.finocustomerservice.model.ProductSearchReq;
import com.syvonix.finocustomerservice.model.ProductType;
import com.syvonix.finocustomerservice.model.Products;
import com.syvonix.finocustomerservice.model.TemplateType;
import com.syvonix.finocustomerservice.model.Templates;

import java.util.List;

import io.reactivex.Single;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.gallarel.androidsdk.MXSession;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface AdviserZoneApi {

    /**
     * The request object is sent as the POST body, and the decoded response is a plain list of
     * products rather than a paged wrapper.
     */
    @POST("/api/v2/adviserZone/product/list/manage/_search")
    @NotNull
    Single<List<Product>> searchProducts(@Body @NotNull ProductSearchReq param);

    /**
     * A null type leaves the type query parameter out; page and size are always sent.
     */
    @GET("/api/v2/adviserZone/product")
    @NotNull
    Single<Products> getProducts(@Nullable @Query("type") String type, @Query("page") int page, @Query("size") int size);

    /**
     * When adviserId is null, Retrofit omits the query parameter.
     */
    @GET("adviserZone/product/types")
    @NotNull
    Single<List<ProductType>> productTypes(@Query("adviserId") @Nullable String adviserId);

    final class ProductTypesDefaults {
        // Default-argument bridge: when bit 0 of mask is set, the current user's id is used as adviserId
        public static Single<List<ProductType>> productTypes$default(AdviserZoneApi api, String adviserId, int mask, Object handler) {
            // A non-null handler means a super call, which this bridge refuses.
            if (handler != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: productTypes");
            }
            // With bit 0 clear the caller's adviserId is passed on unchanged; with it set the
            // caller's value is ignored.
            if ((mask & 1) != 0) {
                ISessionManager sessionManager = ServiceFactory.getInstance().getSessionManager();
                MXSession session = sessionManager.getCurrentSession();
                // With no current session, adviserId becomes null and the request goes out without
                // it.
                if (session != null) {
                    adviserId = session.getMyUserId();
                } else {
                    adviserId = null;
                }
            }
            return api.productTypes(adviserId);
        }
    }

    // 海报类型
    @GET("adviserZone/poster/types")
    @NotNull
    Single<List<TemplateType>> getPosterTypes();

    // 获取海报模版
    @GET("adviserZone/poster/templates")
    @NotNull
    Single<Templates> getPosterTemplates(@Query("posterTypeId") int posterTypeId, @Query("page") int page, @Query("size") int size);

    // 获取活动
    @GET("adviserZone/activity")
    @NotNull
    Single<Activities> getActivities(@Query("page") int page, @Query("size") int size, @Query("expire") int expire);

}
