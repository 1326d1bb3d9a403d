package com.raldeno.android.api;

import static org.junit.Assert.assertEquals;

import com.raldeno.android.models.BasicBodyRequest;
import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/** The raldeno.endpoint setting sends the services' calls to the server it names. */
@RunWith(RobolectricTestRunner.class)
public class ServiceEndpointTest {

    @After
    public void clearEndpoint() {
        System.clearProperty("raldeno.endpoint");
    }

    @Test
    public void favouriteToggleReachesTheConfiguredServer() throws Exception {
        final BlockingQueue<String> received = new LinkedBlockingQueue<>();
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            received.add(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath() + " " + body);
            byte[] answer = "{}".getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        server.start();
        try {
            InetSocketAddress address = server.getAddress();
            System.setProperty("raldeno.endpoint",
                    "http://" + address.getHostString() + ":" + address.getPort() + "/api/1.3.4");
            BasicBodyRequest body = new BasicBodyRequest();
            body.setToken("token-7");
            ServiceBuilder.getWinsService(null).toggleWinFavoriteState(7, body, new Callback<Object>() {
                @Override
                public void success(Object o, Response response) {
                }

                @Override
                public void failure(RetrofitError error) {
                }
            });
            assertEquals("POST /api/1.3.4/wins/7/favorite.json {\"token\":\"token-7\"}",
                    received.poll(10, TimeUnit.SECONDS));
        } finally {
            server.stop(0);
        }
    }
}
