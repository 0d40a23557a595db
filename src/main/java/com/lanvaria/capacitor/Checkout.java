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

import androidx.appcompat.app.AppCompatActivity;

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
        AppCompatActivity appCompatActivity = this.getActivity();
        int resultCode = activityResult.getResultCode();
        Intent data = activityResult.getData();
        CheckoutCallbacks callbacks = new CheckoutCallbacks(savedCall);

        String result = null;
        if (data != null) {
            BaseBundle bundle = data.getExtras();
            if (bundle != null) {
                result = bundle.getString("RESULT");
            }
        }

        // A missing or empty RESULT extra is replaced by a generated "Payment Error" payload so
        // later steps always get a string.
        // The public handleActivityResult reads the RESULT extra itself and hands the payment data
        // to the callbacks: code 1 succeeds, 4 is an external wallet, any other code is an error.
        com.razorpay.Checkout.handleActivityResult(appCompatActivity, com.razorpay.Checkout.RZP_REQUEST_CODE,
                resultCode, data, callbacks, callbacks);
    }

}
