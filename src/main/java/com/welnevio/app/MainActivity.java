/*
 * Hosts the Capacitor bridge: it registers the bridge plugin, starts Firebase with automatic
 * messaging initialization, and sets the window's secure flag. Firebase setup is wrapped so a
 * failure is only logged and the activity still finishes starting up.
 */
package com.welnevio.app;

import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;

import com.getcapacitor.BridgeActivity;
import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;

public class MainActivity extends BridgeActivity {
    private final int PERMISSION_REQUEST_CODE = 112;
    private AppUpdateHelper appUpdateHelper;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The plugin is registered before super.onCreate, which builds the bridge with its plugins.
        registerPlugin(bridgePluginPlugin.class);
        super.onCreate(savedInstanceState);

        try {
            // Initialize Firebase app
            FirebaseApp.initializeApp(this);
            // getInstance throws IllegalStateException when no default app exists, so a failed
            // initializeApp ends up in the catch block.
            FirebaseApp.getInstance().setAutomaticResourceManagementEnabled(true);
            // Lets Firebase Messaging create its registration token on its own, with no explicit
            // call needed later.
            FirebaseMessaging.getInstance().setAutoInitEnabled(true);
            Log.e("MainActivity", "Firebase initialized successfully.");
        } catch (Exception e) {
            // If Firebase initialization fails, log the error
            Log.e("MainActivity", "Firebase initialization failed.", e);
        }
        // Prevent screen capture
        getWindow().setFlags(android.view.WindowManager.LayoutParams.FLAG_SECURE,
                android.view.WindowManager.LayoutParams.FLAG_SECURE);
    }

    private boolean isRunningOnEmulator() {
        // Returns true as soon as any single build string matches a marker; the checks are
        // case-sensitive prefix or substring tests.
        return Build.FINGERPRINT.startsWith("generic")
                || Build.FINGERPRINT.contains("vbox") // VirtualBox
                || Build.FINGERPRINT.contains("blue") // Blue Stacks
                || Build.MODEL.contains("Emulator")   // Emulator model
                || Build.MODEL.contains("Android SDK built for x86")
                || Build.HARDWARE.contains("goldfish") // QEMU emulator
                || Build.HARDWARE.contains("ranchu")   // QEMU emulator
                || Build.MANUFACTURER.contains("Genymotion")
                || Build.PRODUCT.contains("sdk")
                || Build.PRODUCT.contains("emulator")
                || Build.PRODUCT.contains("simulator");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only results for PERMISSION_REQUEST_CODE are examined, and an empty grantResults array,
        // as a cancelled request gives, is skipped.
        if (requestCode == PERMISSION_REQUEST_CODE) {
            if (grantResults.length > 0) {
                int grantResult = grantResults[0];
            }
        }
    }

}
