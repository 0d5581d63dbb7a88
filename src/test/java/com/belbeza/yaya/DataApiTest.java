/*
 * Checks that the demo login request, sent through the test base's call helper, answers a
 * non-empty string.
 */
package com.belbeza.yaya;

import static org.junit.Assert.assertFalse;

import com.belbeza.yaya.dataapi.ApiRequest;

import org.junit.Test;

public class DataApiTest extends AppTestBase {

    @Test
    public void touristLoginAnswersAToken() {
        assertFalse(call(ApiRequest.DEMO_LOGIN).isEmpty());
    }
}
