package com.zenvelia.hummart.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.zenvelia.hummart.model.CategoryModel;
import com.zenvelia.hummart.model.DeepLinkData;
import com.zenvelia.hummart.model.LoginCredentialModel;
import com.zenvelia.hummart.model.Product;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.FileReader;
import java.util.List;
import java.util.Properties;

import retrofit2.Response;
import standin.server.ShopServer;

/** The server setting and the client's converters, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {

    private ShopServer server;
    private ApiInterface api;

    @Before
    public void startServer() {
        server = ShopServer.start(0);
        System.setProperty("hummart.server", server.url());
        api = ApiClient.getClient().create(ApiInterface.class);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private String adminToken() throws Exception {
        Properties settings = new Properties();
        try (FileReader reader = new FileReader("stubs/stand-ins.properties")) {
            settings.load(reader);
        }
        // The server answers a JSON string; the client hands over its value.
        return api.adminAuthorize(new LoginCredentialModel(settings.getProperty("admin.username"),
                settings.getProperty("admin.password"))).execute().body();
    }

    @Test
    public void wholeUrlsOfBothShopHostsGoToTheConfiguredServer() throws Exception {
        String token = adminToken();
        assertTrue(token, token.matches("[0-9a-f]+"));

        Response<List<CategoryModel>> categories = api.getAllCategories("https://shop.example/rest/V1/category/2/3", "Bearer " + token).execute();
        assertTrue(categories.raw().request().url().toString().startsWith(server.url() + "rest/V1/category/2/3"));
        assertFalse(categories.body().isEmpty());

        Response<Product> product = api.getProductDetail("https://store.example/rest/V1/products/FRT001?group_id=0", "Bearer " + token).execute();
        assertTrue(product.raw().request().url().toString().startsWith(server.url()));
        assertEquals("FRT001", product.body().getSku());
    }

    @Test
    public void primitiveAnswersArriveAsTheirValueAndScalarAnswersAsTheirText() throws Exception {
        assertEquals("true", api.sendCode("https://store.example/otplogin/customer/RegisterApp", "03001234567", 0).execute().body());
        assertNotNull(server.lastCode("03001234567"));

        String body = ApiClient.getScalarClient().create(ApiInterface.class)
                .getDataForDeepLink("https://shop.example/webengage?d=https://shop.example/summer-offers").execute().body();
        assertTrue(body, body.startsWith("{"));
        assertEquals("Summer Offers", new Gson().fromJson(body, DeepLinkData.class).getCmsTitle());
    }
}
