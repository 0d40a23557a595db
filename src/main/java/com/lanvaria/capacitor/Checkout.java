package com.lanvaria.capacitor;

import android.content.Intent;
import android.os.BaseBundle;
import android.util.Log;

import androidx.activity.result.ActivityResult;

import checkout.CheckoutCallbacks;

import com.getcapacitor.JSObject;
import com.getcapacitor.NativePlugin;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.ActivityCallback;
import com.razorpay.d0_2;
import com.razorpay.g_2;
import com.razorpay.j_2;

import compat.CompatActivity;

@NativePlugin(requestCodes = { 62442 })
public class Checkout extends Plugin {
    @PluginMethod
    public void open(PluginCall call) {
        // Keep-alive holds the call open until handleOnActivityResult resolves it after the
        // checkout screen returns.
        call.setKeepAlive(true);
        try {
            JSObject options = call.getData();
            Intent intent = new Intent(this.getActivity(), com.razorpay.CheckoutActivity.class);
            intent.putExtra("OPTIONS", options.toString());
            intent.putExtra("FRAMEWORK", "capacitor");
            startActivityForResult(call, intent, "handleOnActivityResult");
        } catch (Exception e) {
            Log.d("Error", e.getLocalizedMessage());
        }
    }

    @ActivityCallback
    private void handleOnActivityResult(PluginCall savedCall, ActivityResult activityResult) {
        CompatActivity appCompatActivity = this.getActivity();
        int resultCode = activityResult.x;
        Intent data = activityResult.y;
        CheckoutCallbacks callbacks = new CheckoutCallbacks(savedCall);
        d0_2 response = j_2.z;

        String result = null;
        if (data != null) {
            BaseBundle bundle = data.getExtras();
            if (bundle != null) {
                result = bundle.getString("RESULT");
            }
        }

        // A missing or empty RESULT extra is replaced by a generated "Payment Error" payload so
        // later steps always get a string.
        if ((result == null) || (android.text.TextUtils.isEmpty(result))) {
            result = g_2.l().p();
            result = g_2.k("Payment Error", result);
        } else if (result.contains("cancelled") && (!result.contains("error"))) {
            result = g_2.l().p();
            result = g_2.r(result);
        }
        // This must run before the branches below, because they read j_2.z rather than the local
        // result.
        j_2.d(resultCode, result);
        j_2.a(appCompatActivity, result);
        d0_2 response2;
        // Result code 1 reports success, 4 rejects with the response's error text, and every other
        // code goes to onError.
        if (resultCode == 1) {
            try {
                response2 = j_2.z;
                String transactionId = response2.x;
                callbacks.onSuccess(response2);
            } catch (Exception e) {
                j_2.b(appCompatActivity, resultCode, "threw_error", e);
            }
        } else if (resultCode == 4) {
            try {
                response2 = j_2.z;
                String error = response2.z;
                savedCall.reject(error);
            } catch (Exception e) {
                j_2.b(appCompatActivity, resultCode, "threw_error", e);
            }
        } else {
            try {
                callbacks.onError(j_2.z);
            } catch (Exception e) {
                j_2.b(appCompatActivity, resultCode, "threw_error", e);
            }
        }
    }

}
