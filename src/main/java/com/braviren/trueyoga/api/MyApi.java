package com.braviren.trueyoga.api;

import com.braviren.trueyoga.models.response.PromotionResponse;

import retrofit2.http.GET;
import rx.Observable;

/**
 * Fitness site requests, relative to the base URL APIService gives Retrofit.
 */
public interface MyApi {

    /**
     * Both banners answer with the same PromotionResponse shape; Config holds the paths.
     */
    @GET(Config.API_MAIN_BANNER)
    Observable<PromotionResponse> getMainBannerHome();

    @GET(Config.API_SMALL_BANNER)
    Observable<PromotionResponse> getSmallBannerHome();
}
