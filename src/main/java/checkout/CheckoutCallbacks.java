package checkout;

import com.getcapacitor.JSObject;
import com.getcapacitor.PluginCall;
import com.razorpay.ExternalWalletListener;
import com.razorpay.PaymentData;
import com.razorpay.PaymentResultWithDataListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answers the Checkout plugin's saved call from the checkout screen's result: resolves with the
 * payment data, or rejects with the error JSON or the external wallet's name.
 */
public class CheckoutCallbacks implements PaymentResultWithDataListener, ExternalWalletListener {
    private final PluginCall call;

    public CheckoutCallbacks(PluginCall call) {
        this.call = call;
    }

    @Override
    public void onPaymentSuccess(String paymentId, PaymentData paymentData) {
        // The JS side receives {"response": <payment data>}.
        JSObject ret = new JSObject();
        ret.put("response", paymentData.getData());
        call.resolve(ret);
    }

    @Override
    public void onPaymentError(int code, String response, PaymentData paymentData) {
        // The "error" object's JSON is used as both message and code. Without one, the raw
        // response string is the message.
        try {
            JSONObject data = paymentData.getData();
            String error = data.getJSONObject("error").toString();
            call.reject(error, error, new JSObject());
        } catch (JSONException e) {
            call.reject(response);
        }
    }

    @Override
    public void onExternalWalletSelected(String walletName, PaymentData paymentData) {
        // Choosing an external wallet ends the call as a rejection that carries only the wallet's
        // name.
        call.reject(walletName);
    }
}
