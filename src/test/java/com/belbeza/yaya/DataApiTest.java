package com.belbeza.yaya;

import static org.junit.Assert.assertFalse;

import com.belbeza.yaya.dataapi.ApiCallback;
import com.belbeza.yaya.dataapi.ApiRequest;
import com.belbeza.yaya.dataapi.ApiUtil;

import org.junit.Test;

import java.util.concurrent.atomic.AtomicReference;

public class DataApiTest extends AppTestBase {

    @Test
    public void touristLoginAnswersAToken() {
        AtomicReference<String> token = new AtomicReference<>();
        ApiUtil.requestApi(ApiRequest.DEMO_LOGIN, null, new ApiCallback<String>() {
            @Override
            public void onSuccess(String data) {
                token.set(data);
            }
        });
        idleUntil(() -> token.get() != null);
        assertFalse(token.get().isEmpty());
    }
}
