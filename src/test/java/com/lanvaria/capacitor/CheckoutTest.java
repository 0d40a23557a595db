/*
 * Tests the page's Checkout.open call on MainActivity. The Page helper posts the call, the test
 * checks that the started checkout intent carries the options string unchanged, and
 * RazorpayCheckoutScreen answers that intent. The page's answer for the call id is then read back.
 * Without setPaid the call rejects with a cancelled reason; after setPaid it resolves with the
 * payment id.
 */
package com.lanvaria.capacitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.getcapacitor.JSObject;
import com.welnevio.app.MainActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import billing.RazorpayCheckoutScreen;
import host.Page;

/** Checkout.open from the page, answered by the billing stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CheckoutTest {
    private ActivityController<MainActivity> controller;

    @Before
    public void start() {
        Page.giveWebView();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
    }

    @After
    public void close() {
        // The checkout screen's paid state is reset after each test so one test's setPaid does not
        // reach the next.
        RazorpayCheckoutScreen.reset();
        controller.close();
    }

    private JSObject pay() throws Exception {
        MainActivity activity = controller.get();
        // The returned id identifies this call, and the answer is looked up by it at the end.
        String id = Page.post(activity, "Checkout", "open", "{\"key\":\"rzp_test_key\",\"amount\":50000}");
        // The page's work is settled first so the checkout activity has been started before the
        // test looks for it.
        Page.settle();
        Intent screen = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("{\"key\":\"rzp_test_key\",\"amount\":50000}", screen.getStringExtra("OPTIONS"));
        assertTrue(RazorpayCheckoutScreen.answer(activity, screen));
        return Page.answer(activity, id);
    }

    @Test
    public void rejectsWithTheErrorWhenUnpaid() throws Exception {
        JSObject answer = pay();
        assertFalse(answer.getBool("success"));
        // The error message is itself JSON text, so it is parsed again to read reason.
        JSONObject error = new JSONObject(answer.getJSObject("error").getString("message"));
        assertEquals("payment_cancelled", error.getString("reason"));
    }

    @Test
    public void resolvesWithThePaymentWhenPaid() throws Exception {
        RazorpayCheckoutScreen.setPaid("pay_123");
        JSObject answer = pay();
        assertTrue(answer.getBool("success"));
        assertEquals("pay_123", answer.getJSObject("data").getJSObject("response").getString("razorpay_payment_id"));
    }
}
