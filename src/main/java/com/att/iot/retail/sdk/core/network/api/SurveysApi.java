/*
 * Retrofit declaration for submitting a survey as a POST body. The path lacks a leading slash, so
 * it is appended to the base URL's path.
 */
package com.att.iot.retail.sdk.core.network.api;

import com.att.iot.retail.sdk.core.network.request.submitsurvey.SubmitSurveyRequest;
import com.att.iot.retail.sdk.core.network.response.submitsurvey.SubmitSurveyResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * API class used for SurveysApi operations
 */
public interface SurveysApi {
    Companion COMPANION = Companion.INSTANCE;

    /**
     * The uri is passed through unescaped because encoded is true.
     */
    @POST("Thingworx/Things/Surveys-1/Services/SubmitSurvey/data")
    Call<SubmitSurveyResponse> submitSurvey(@Body SubmitSurveyRequest submitSurveyRequest, @Query(value = "uri", encoded = true) String uri);

    final class Companion {
        /**
         * The private constructor leaves INSTANCE as the only Companion.
         */
        private Companion() {
        }

        static final Companion INSTANCE = new Companion();
        private static final String BASE_SURVEYS_URL = "Thingworx/Things/Surveys-1/Services";
    }
}
