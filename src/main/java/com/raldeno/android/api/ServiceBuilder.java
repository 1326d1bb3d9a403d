/*
 * Builds Retrofit RestAdapter proxies for each API interface. Each factory serializes the given
 * metadata with Gson and resolves the base URL through endpoint(). Each factory also uses an
 * OkHttp client and, except for the two wins factories given null metadata, installs an
 * interceptor that adds the JSON as the raldeno_metadata header. The factories differ in which
 * interface they create and in log level: the WithoutLog variants force NONE, getKpiService forces
 * FULL, and the rest take getLogLevel. Nothing is cached, so every call builds a new adapter and
 * proxy.
 */
package com.raldeno.android.api;

import com.google.gson.Gson;
import com.raldeno.android.models.MetaDataRaldeno;

import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.client.OkClient;

/**
 * Responsible to create a API Service instance
 *
 */

public class ServiceBuilder {

    /**
     * Header name for the JSON metadata added by getRequestInterceptor.
     */
    public static final String HEADER_METADATA = "raldeno_metadata";
    /**
     * Header name that the service interfaces bind to their retry parameter. The value comes from
     * each caller per request, not from this class.
     */
    public static final String HEADER_RETRY = "raldeno_retry";


    /**
     * Serializes the metadata once. The interceptor captures the resulting string and sends it
     * unchanged with every request made through the returned service.
     */
    public static UserService getUserService(MetaDataRaldeno metaDataRaldeno) {
        String metaData = new Gson().toJson(metaDataRaldeno);

        RestAdapter restAdapter = new RestAdapter.Builder()
                .setEndpoint(endpoint(UserService.USER_ENDPOINT))
                .setClient(new OkClient())
                .setRequestInterceptor(getRequestInterceptor(metaData))
                .setLogLevel(getLogLevel())
                .build();
        return restAdapter.create(UserService.class);
    }

    public static CountriesService getCountryService(MetaDataRaldeno metaDataRaldeno) {

        String metaData = new Gson().toJson(metaDataRaldeno);

        RestAdapter restAdapter = new RestAdapter.Builder()
                .setEndpoint(endpoint(CountriesService.COUNTRY_ENDPOINT))
                .setClient(new OkClient())
                .setRequestInterceptor(getRequestInterceptor(metaData))
                .setLogLevel(getLogLevel())
                .build();
        return restAdapter.create(CountriesService.class);
    }

    public static TutorialService getTutorialsService(MetaDataRaldeno metaDataRaldeno) {

        String metaData = new Gson().toJson(metaDataRaldeno);

        RestAdapter restAdapter = new RestAdapter.Builder()
                .setEndpoint(endpoint(TutorialService.TUTORIAL_ENDPOINT))
                .setClient(new OkClient())
                .setRequestInterceptor(getRequestInterceptor(metaData))
                .setLogLevel(getLogLevel())
                .build();
        return restAdapter.create(TutorialService.class);
    }

    /**
     * Same as getUserService but with logging forced off.
     */
    public static UserService getUserServiceWithoutLog(MetaDataRaldeno metaDataRaldeno) {
        String metaData = new Gson().toJson(metaDataRaldeno);

        RestAdapter restAdapter = new RestAdapter.Builder()
                .setEndpoint(endpoint(UserService.USER_ENDPOINT))
                .setClient(new OkClient())
                .setRequestInterceptor(getRequestInterceptor(metaData))
                .setLogLevel(RestAdapter.LogLevel.NONE)
                .build();
        return restAdapter.create(UserService.class);
    }

    /**
     * The only factory with FULL logging, so every KPI request and response is logged with headers
     * and bodies.
     */
    public static KpiService getKpiService(MetaDataRaldeno metaDataRaldeno) {
        String metaData = new Gson().toJson(metaDataRaldeno);

        RestAdapter restAdapter = new RestAdapter.Builder()
                .setEndpoint(endpoint(KpiService.KPI_ENDPOINT))
                .setClient(new OkClient())
                .setRequestInterceptor(getRequestInterceptor(metaData))
                .setLogLevel(RestAdapter.LogLevel.FULL)
                .build();
        return restAdapter.create(KpiService.class);
    }

    /**
     * The only factories with a null check are this one and its WithoutLog variant. When metadata
     * is null, the adapter is built with no interceptor, so requests carry no raldeno_metadata
     * header.
     */
    public static WinsService getWinsService(MetaDataRaldeno metaDataRaldeno) {
        RestAdapter restAdapter;
        if (metaDataRaldeno != null) {
            String metaData = new Gson().toJson(metaDataRaldeno);

            restAdapter = new RestAdapter.Builder()
                    .setEndpoint(endpoint(WinsService.WINS_ENDPOINT))
                    .setRequestInterceptor(getRequestInterceptor(metaData))
                    .setClient(new OkClient())
                    .setLogLevel(getLogLevel())
                    .build();
        } else {
            restAdapter = new RestAdapter.Builder()
                    .setEndpoint(endpoint(WinsService.WINS_ENDPOINT))
                    .setClient(new OkClient())
                    .setLogLevel(getLogLevel())
                    .build();
        }
        return restAdapter.create(WinsService.class);
    }

    /**
     * Same null handling as getWinsService, with logging forced off.
     */
    public static WinsService getWinsServiceWithoutLog(MetaDataRaldeno metaDataRaldeno) {
        RestAdapter restAdapter;
        if (metaDataRaldeno != null) {
            String metaData = new Gson().toJson(metaDataRaldeno);

            restAdapter = new RestAdapter.Builder()
                    .setEndpoint(endpoint(WinsService.WINS_ENDPOINT))
                    .setRequestInterceptor(getRequestInterceptor(metaData))
                    .setClient(new OkClient())
                    .setLogLevel(RestAdapter.LogLevel.NONE)
                    .build();
        } else {
            restAdapter = new RestAdapter.Builder()
                    .setEndpoint(endpoint(WinsService.WINS_ENDPOINT))
                    .setClient(new OkClient())
                    .setLogLevel(RestAdapter.LogLevel.NONE)
                    .build();
        }
        return restAdapter.create(WinsService.class);
    }

    /**
     * The tickets and winners factories set the interceptor before the client. Builder call order
     * does not change the built adapter.
     */
    public static TicketService getTicketService(MetaDataRaldeno metaDataRaldeno) {
        String metaData = new Gson().toJson(metaDataRaldeno);

        RestAdapter restAdapter = new RestAdapter.Builder()
                .setEndpoint(endpoint(TicketService.TICKET_ENDPOINT))
                .setRequestInterceptor(getRequestInterceptor(metaData))
                .setClient(new OkClient())
                .setLogLevel(getLogLevel())
                .build();
        return restAdapter.create(TicketService.class);
    }

    public static WinnersService getWinnersService(MetaDataRaldeno metaDataRaldeno) {
        String metaData = new Gson().toJson(metaDataRaldeno);

        RestAdapter restAdapter = new RestAdapter.Builder()
                .setEndpoint(endpoint(WinnersService.WINNERS_ENDPOINT))
                .setRequestInterceptor(getRequestInterceptor(metaData))
                .setClient(new OkClient())
                .setLogLevel(getLogLevel())
                .build();
        return restAdapter.create(WinnersService.class);
    }

    /**
     * Generate a RequestInterceptor that's add headers to each request
     *
     * @param value - The metadata header value.
     * @return - request interceptor
     */
    private static RequestInterceptor getRequestInterceptor(final String value) {
        // The header value is fixed when the interceptor is created. Later changes to the metadata
        // object are not seen by services that were already built.
        RequestInterceptor requestInterceptor = new RequestInterceptor() {
            @Override
            public void intercept(RequestFacade request) {
                request.addHeader(HEADER_METADATA, value);
            }
        };

        return requestInterceptor;
    }

    /**
     * The base URL of every service: the system property raldeno.endpoint when set, else the given one.
     */
    private static String endpoint(String given) {
        // Every factory passes its interface's constant through here, so one system property
        // redirects all services at once. The property is read at each build, so services built
        // earlier keep the URL they got.
        return System.getProperty("raldeno.endpoint", given);
    }

    private static RestAdapter.LogLevel getLogLevel() {
        return "https://api.service.example/api".equals("http://api.service.example/api") ? RestAdapter.LogLevel.FULL : RestAdapter.LogLevel.NONE;
    }
}
