/*
 * Carries out DRM key and provisioning requests for the player. Provisioning, and key requests
 * when wrapping is off, go straight to the delegate. When wrapping is on, a key request becomes a
 * JSON body whose "token" field is built from the app key, ids, pending token, an optional
 * integrity verdict and the raw request data. That body is posted over HTTPS to the base URL, then
 * to each fallback host in turn, and the base64 "license" field of the reply is returned. Any
 * failure is wrapped in a PlaybackIOException and then in a MediaDrmCallbackException by
 * createError.
 */
package app.player;

import android.content.res.Resources;
import android.net.Uri;
import android.util.Base64;

import app.event.IntegrityInfo;
import app.event.PlayIntegrityHelper;
import app.text.PlayerUtils;
import com.ralronia.aegis.R;

import androidx.media3.common.util.Assertions;
import androidx.media3.datasource.DataSpec;
import androidx.media3.exoplayer.drm.ExoMediaDrm;
import androidx.media3.exoplayer.drm.HttpMediaDrmCallback;
import androidx.media3.exoplayer.drm.KeysExpiredException;
import androidx.media3.exoplayer.drm.MediaDrmCallback;
import androidx.media3.exoplayer.drm.MediaDrmCallbackException;

import config.IntegrityConfig;
import app.net.ErrorOverrides;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

import org.json.JSONException;
import org.json.JSONObject;

import player.core.ErrorMessage;
import app.input.ViewListener;

public final class LicenseFetcher implements MediaDrmCallback {
    /**
     * Its integrityKey decides whether a verdict is requested for each wrapped key request.
     */
    public final IntegrityConfig licenseRequest;

    public final Resources resources;
    public final String baseUrl;
    /**
     * When false, key requests are handed to the delegate unchanged; when true, the constructors
     * require a non-empty baseUrl.
     */
    public final boolean wrapped;
    public final ViewListener listener;
    public final String tag;
    public final String appKey;
    /**
     * When true, every key request fails with KeysExpiredException before any network work;
     * provisioning requests are not affected.
     */
    public final boolean disabled;
    /**
     * Raw list read by index and cast to String; each entry replaces the host of baseUrl. It must
     * not be null, and an empty list means only baseUrl is tried.
     */
    public final ArrayList fallbackUrls;
    public final String customerId;
    public final String contentId;
    public final String sessionId;
    public final MediaDrmCallback delegate;
    public final String sessionProvider;
    /**
     * The only field that is not final; its value at the time of each wrapped key request goes
     * into the token.
     */
    public String pendingToken = null;

    /**
     * Constructs a LicenseFetcher that is never disabled and has no session id, pending token or tag.
     * <p>
     * Throws {@link IllegalArgumentException} if wrapping is enabled but baseUrl is null or empty.
     */
    public LicenseFetcher(Resources resources, String appKey, boolean wrapped, String customerId, String contentId,
                          IntegrityConfig licenseRequest, String baseUrl, ArrayList fallbackUrls,
                          HttpMediaDrmCallback delegate, ViewListener listener,
                          String sessionProvider) {

        // Checked before any field is set, so a wrapped fetcher without a base URL is never built.
        if (wrapped && PlayerUtils.isNullOrEmpty(baseUrl)) {
            throw new IllegalArgumentException("invalid wrapped params");
        }

        this.resources = resources;
        this.appKey = appKey;
        this.disabled = false;
        this.baseUrl = baseUrl;
        this.fallbackUrls = fallbackUrls;
        this.wrapped = wrapped;
        this.customerId = customerId;
        this.contentId = contentId;
        this.sessionId = null;
        this.licenseRequest = licenseRequest;
        this.delegate = delegate;
        this.listener = listener;
        this.tag = null;
        this.sessionProvider = sessionProvider;
    }

    /**
     * Constructs a LicenseFetcher with every setting given.
     * <p>
     * Throws {@link IllegalArgumentException} if wrapping is enabled but baseUrl is null or empty.
     */
    public LicenseFetcher(Resources resources, String appKey, boolean disabled, boolean wrapped, String customerId, String contentId, String sessionId,
                          IntegrityConfig licenseRequest,
                          String baseUrl, ArrayList fallbackUrls, HttpMediaDrmCallback delegate, ViewListener listener, String pendingToken, String tag,
                          String sessionProvider) {

        if (wrapped && PlayerUtils.isNullOrEmpty(baseUrl)) {
            throw new IllegalArgumentException("invalid wrapped params");
        }
        this.resources = resources;
        this.appKey = appKey;
        this.disabled = disabled;
        this.baseUrl = baseUrl;
        this.fallbackUrls = fallbackUrls;
        this.wrapped = wrapped;
        this.customerId = customerId;
        this.contentId = contentId;
        this.sessionId = sessionId;
        this.licenseRequest = licenseRequest;
        this.delegate = delegate;
        this.listener = listener;
        this.pendingToken = pendingToken;
        this.tag = tag;
        this.sessionProvider = sessionProvider;
    }

    @Override
    public final byte[] executeKeyRequest(UUID uuid, ExoMediaDrm.KeyRequest request) throws MediaDrmCallbackException {
        // Fails at once, without calling the delegate or the network.
        if (disabled) {
            throw createError(new KeysExpiredException());
        }

        try {
            if (!wrapped) {
                return delegate.executeKeyRequest(uuid, request);
            }

            JSONObject jsonRequest = new JSONObject();
            PlayIntegrityHelper integrityHelper;
            IntegrityInfo verdict;
            // A null or empty integrity key skips the verdict request, and null is passed to the
            // token builder instead.
            if (licenseRequest.integrityKey != null && !licenseRequest.integrityKey.isEmpty()) {
                integrityHelper = new PlayIntegrityHelper(licenseRequest);
                verdict = integrityHelper.requestVerdict();
            } else {
                verdict = null;
            }

            jsonRequest.put("token", PlayerUtils.buildLicenseRequest(
                    appKey,
                    customerId,
                    contentId,
                    sessionId,
                    pendingToken,
                    verdict,
                    request.getData(),
                    sessionProvider
            ));

            String jsonString = jsonRequest.toString();
            // Shadows the field with the decoded id, which is used only in the listener report.
            String contentId = PlayerUtils.decodeVideoId(this.contentId);

            // The duration covers every attempt, including failed hosts before a fallback
            // succeeded.
            long startTime = System.currentTimeMillis();
            String response = fetchLicenseWithFallback(jsonString);
            long duration = System.currentTimeMillis() - startTime;

            if (listener != null) {
                listener.onLicenseResponse(contentId, tag, response, duration);
            }

            // The reply must be a JSON object with a string "license" field; otherwise the
            // JSONException becomes a PlaybackIOException with code 2.
            JSONObject jsonResponse = new JSONObject(response);
            return Base64.decode(jsonResponse.getString("license"), Base64.NO_WRAP);

        } catch (PlaybackIOException e) {
            // Caught before the general handler, so a PlaybackIOException from the request keeps
            // its own details instead of being wrapped again.
            throw createError(e);
        } catch (IOException | JSONException | CertificateException | NoSuchAlgorithmException |
                 KeyStoreException | KeyManagementException e) {
            // A TLS handshake failure uses the one-argument constructor; every other failure is
            // tagged with code 2.
            Exception exception = e instanceof SSLHandshakeException
                    ? new PlaybackIOException(e)
                    : new PlaybackIOException(2, e);
            throw createError(exception);
        }
    }

    @Override
    public final byte[] executeProvisionRequest(UUID uuid, ExoMediaDrm.ProvisionRequest request) throws MediaDrmCallbackException {
        try {
            return delegate.executeProvisionRequest(uuid, request);
        } catch (MediaDrmCallbackException e) {
            // Keeps the delegate's data spec, redirect URI, headers and byte count, and only swaps
            // the cause for one tagged with code 1.
            PlaybackIOException wrappedException = new PlaybackIOException(1, e);
            throw new MediaDrmCallbackException(e.dataSpec, e.uriAfterRedirects, e.responseHeaders, e.bytesLoaded, wrappedException);
        } catch (Exception e) {
            // Any other failure gets a synthetic error with an empty URI.
            throw createError(new PlaybackIOException(1, e));
        }
    }

    /**
     * Builds a MediaDrmCallbackException with an empty URI, no request or response headers and
     * zero bytes loaded, carrying only the given cause.
     */
    public static MediaDrmCallbackException createError(Exception cause) {
        Map headers = Collections.emptyMap();
        Uri uri = Uri.EMPTY;
        Assertions.checkStateNotNull(uri, "The uri must be set.");
        return new MediaDrmCallbackException(new DataSpec.Builder().setUri(uri).setHttpRequestHeaders(headers).build(), uri, new HashMap(), 0L, cause);
    }

    // Tries the base URL first, then the base URL moved to each fallback host in turn.
    public final String fetchLicenseWithFallback(String request) throws IOException, KeyManagementException, KeyStoreException, NoSuchAlgorithmException, CertificateException {
        // Sets the attempt count to one more than the fallbacks: with two fallbacks, i=0 uses
        // baseUrl, i=1 the first fallback and i=2 the second.
        int fallbackCount = fallbackUrls.size();

        for (int i = 0; i <= fallbackCount; i++) {
            String url = baseUrl;

            try {
                if (i != 0) {
                    // The URL is reset to baseUrl on each pass, so each fallback host replaces the
                    // base host rather than the previous fallback.
                    url = PlayerUtils.replaceUrlHost(url, (String) fallbackUrls.get(i - 1));
                }
                return postLicenseRequest(url, request);
            } catch (IOException | CertificateException | NoSuchAlgorithmException |
                     KeyManagementException | KeyStoreException e) {

                // A PlaybackIOException whose rendererIndex is not -1 is rethrown at once, so no
                // further hosts are tried.
                if (e instanceof PlaybackIOException && ((PlaybackIOException) e).rendererIndex != -1) {
                    throw e;
                }

                // On the last attempt, the failure from that host is what the caller sees.
                if (i >= fallbackCount) {
                    throw e;
                }
            }
        }
        throw createError(new Exception());
    }

    public final String postLicenseRequest(String url, String request) throws IOException, KeyManagementException, KeyStoreException,
            NoSuchAlgorithmException, CertificateException {

        // Trusts only the certificates of the keystore bundled as a raw resource.
        KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
        // Trust comes from the keystore packaged as a raw resource, not from the system
        // certificate store.
        keyStore.load(this.resources.openRawResource(R.raw.license_truststore), "KEYSTORE_PASSWORD".toCharArray());

        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(keyStore);
        SSLContext sslContext = SSLContext.getInstance("TLS");
        TrustManager[] trustManagers = tmf.getTrustManagers();
        // No key managers are given, so no client certificate is offered; only server trust is
        // customised.
        sslContext.init(null, trustManagers, new SecureRandom());

        URL requestUrl = new URL(url);
        // A host outside the expected licence domain fails with an IOException, which the fallback
        // loop treats like any other failed host.
        if (requestUrl.getHost() != null && !requestUrl.getHost().endsWith(".license-server.example")) {
            throw new IOException("Invalid key request");
        }

        // welnevio.license (e.g. "https://127.0.0.1:8443") sends the request to that server instead
        // of the licence host, e.g. to a stand-in licence server on this machine
        String licenseServer = System.getProperty("welnevio.license");
        if (licenseServer != null) {
            requestUrl = new URL(licenseServer + requestUrl.getFile());
        }
        // The cast requires an https URL; a plain http URL would make this line fail.
        HttpsURLConnection connection = (HttpsURLConnection) requestUrl.openConnection();
        connection.setDoOutput(true);
        connection.setRequestMethod("POST");
        connection.setRequestProperty("Content-Type", "application/json");
        connection.setRequestProperty("vdo-sdk", "Aegis/1.28.10");
        // Set before the output stream is opened, because that is when the connection and TLS
        // handshake start.
        connection.setSSLSocketFactory(sslContext.getSocketFactory());

        // The body is written as UTF-8; getOutputStream already opens the connection, so the later
        // connect call has no further effect.
        OutputStreamWriter outputStreamWriter = new OutputStreamWriter(connection.getOutputStream(), "UTF-8");
        outputStreamWriter.write(request);
        outputStreamWriter.flush();
        outputStreamWriter.close();
        connection.connect();

        int responseCode = connection.getResponseCode();
        StringBuilder responseBuilder = new StringBuilder();
        // Any 2xx status reads the normal stream, and every other status reads the error stream.
        InputStream inputStream = String.valueOf(connection.getResponseCode()).startsWith("2")
                ? new BufferedInputStream(connection.getInputStream())
                : new BufferedInputStream(connection.getErrorStream());

        // Lines are joined without separators and decoded with the platform default charset.
        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
        String line;
        while ((line = reader.readLine()) != null) {
            responseBuilder.append(line);
        }

        inputStream.close();
        String response = responseBuilder.toString();

        // Only 200 counts as success; another 2xx status such as 204 still ends in the error
        // below.
        if (responseCode == 200) {
            return response;
        }

        int internalCode = -1;
        Exception jsonException = null;
        String errorMessage = null;

        // Only a 403 body is parsed for details; other statuses keep code -1 and a null message.
        if (responseCode == 403) {
            try {
                JSONObject jsonResponse = new JSONObject(response);
                if (jsonResponse.has("code")) {
                    // Stays -1 when the body has no "code" field.
                    internalCode = jsonResponse.getInt("code");
                }
                if (jsonResponse.has("message")) {
                    errorMessage = jsonResponse.getString("message");
                }

                // A configured message for the error code replaces the server's message.
                ErrorOverrides overrides;
                // Reads the shared override instance under the class lock.
                synchronized (ErrorOverrides.class) {
                    overrides = ErrorOverrides.instance;
                }
                HashMap errorMessages = new HashMap<>();
                if (overrides != null) {
                    // Copied into a local map so the lookup below works on a snapshot.
                    errorMessages.putAll(overrides.messages);
                }
                // The int is boxed to Integer for the lookup, so an override map keyed by 7
                // replaces the message of a body with code 7.
                if (errorMessages.containsKey(internalCode)) {
                    ErrorMessage customError = (ErrorMessage) errorMessages.get(internalCode);
                    errorMessage = customError.message;
                }
            } catch (JSONException | NullPointerException e) {
                // A malformed body, or a null override entry, is kept as the cause instead of
                // being thrown.
                jsonException = e;
            }
        }

        // Reached for every non-200 status, and carries code 2, the server code, the message, the
        // HTTP status and any parse error.
        throw new PlaybackIOException(2, internalCode, errorMessage, responseCode, jsonException);
    }
}
