/*
 * STAND-IN for Razorpay's checkout screen (com.razorpay.CheckoutActivity), i.e. billing, which is not
 * rebuilt here. When the Checkout plugin starts that screen, the host runs this one instead (answer())
 * and hands its result back to the caller, as the system would. It answers UNPAID (the payment was
 * cancelled), in the form the real screen returns: result code Checkout.PAYMENT_CANCELED with a
 * RESULT extra holding the error JSON. Only a test's own call to setPaid() makes it answer paid
 * (result code 1 with {"razorpay_payment_id": ...}); the start command never calls it.
 */
package billing;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;

import com.razorpay.Checkout;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import static org.robolectric.Shadows.shadowOf;

public class RazorpayCheckoutScreen extends Activity {
    /** The screen the app asks for. */
    public static final String REAL_SCREEN = "com.razorpay.CheckoutActivity";
    /** Razorpay's result code for a completed payment. */
    public static final int PAYMENT_SUCCESS = 1;

    private static volatile String paidPaymentId;

    /** For tests only: the next checkouts answer paid with this payment id. */
    public static void setPaid(String paymentId) {
        paidPaymentId = paymentId;
    }

    /** Back to the default answer: unpaid. */
    public static void reset() {
        paidPaymentId = null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Finishes at once without reading the request's options or showing a payment form, unlike
        // Razorpay's screen, which takes the order from them and waits for the customer.
        Intent result = new Intent();
        try {
            String paymentId = paidPaymentId;
            if (paymentId != null) {
                JSONObject paid = new JSONObject();
                paid.put("razorpay_payment_id", paymentId);
                result.putExtra("RESULT", paid.toString());
                setResult(PAYMENT_SUCCESS, result);
            } else {
                JSONObject error = new JSONObject();
                error.put("code", "BAD_REQUEST_ERROR");
                error.put("description", "Payment cancelled: billing is a stand-in here");
                error.put("source", "customer");
                error.put("step", "payment_authentication");
                error.put("reason", "payment_cancelled");
                error.put("metadata", new JSONObject());
                JSONObject unpaid = new JSONObject();
                unpaid.put("error", error);
                result.putExtra("RESULT", unpaid.toString());
                setResult(Checkout.PAYMENT_CANCELED, result);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        finish();
    }

    /**
     * If the request is for Razorpay's checkout screen: runs this stand-in with it and delivers its
     * result to the caller (the activity that started it for a result). Returns false for any other
     * request.
     */
    public static boolean answer(Activity caller, Intent request) {
        ComponentName target = request.getComponent();
        if (target == null || !REAL_SCREEN.equals(target.getClassName())) {
            return false;
        }
        Intent screenIntent = new Intent(request).setClass(caller, RazorpayCheckoutScreen.class);
        ActivityController<RazorpayCheckoutScreen> screen =
                Robolectric.buildActivity(RazorpayCheckoutScreen.class, screenIntent).setup();
        ShadowActivity shadow = shadowOf(screen.get());
        shadowOf(caller).receiveResult(request, shadow.getResultCode(), shadow.getResultIntent());
        screen.pause().stop().destroy();
        return true;
    }
}
