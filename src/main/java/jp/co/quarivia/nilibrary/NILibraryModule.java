/*
 * Supplies the library's shared objects: an NIAuth configured from the auth Bundle, an
 * OkHttpClient set up from that NIAuth, an NITelecom and an OrmaDatabase. The client gets a read
 * timeout when NIAuth has one. When a client certificate alias is set and its private key is
 * found, it also gets a TLS context whose trust manager defers server checks to the platform
 * default. Every provides method except provideOkHttpClient is @Singleton.
 */
package jp.co.quarivia.nilibrary;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.security.KeyChain;
import android.security.KeyChainException;

import dagger.Provides;

import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import javax.inject.Singleton;
import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import jp.co.quarivia.nilibrary.auth.MyKeyManager;
import jp.co.quarivia.nilibrary.auth.NIAuth;
import jp.co.quarivia.nilibrary.database.OrmaDatabase;
import jp.co.quarivia.nilibrary.telecom.NITelecom;

import okhttp3.OkHttpClient;
import okhttp3.Protocol;

@dagger.Module
public class NILibraryModule {
    /**
     * Only provideNIAuth reads this, so a null Bundle fails there on first use rather than at
     * construction.
     */
    private final Bundle authData;
    private final Application context;

    public NILibraryModule(Application applicationParam, Bundle bundleParam) {
        this.context = applicationParam;
        this.authData = bundleParam;
    }

    @Provides
    @Singleton
    public NIAuth provideNIAuth() {
        NIAuth nia = new NIAuth(this.context);
        nia.setFeature(this.authData.getString("feature"));
        nia.setRegisterCommand(this.authData.getString("registerCommand"));
        nia.setUsualCommand(this.authData.getString("usualCommand"));
        // Missing keys fall back to the defaults given here, which are version 3 and empty
        // strings; the feature and command keys have no default and yield null when absent.
        nia.setVersionQR(this.authData.getInt("versionQR", 3));
        nia.setIndependentPrefName(this.authData.getString("independentPrefName", ""));
        nia.setTimeoutSeconds(this.authData.getString("timeoutSeconds", ""));
        return nia;
    }

    @Provides
    public OkHttpClient provideOkHttpClient(NIAuth auth) {
        SSLContext sslContext;
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // An empty or null timeout keeps OkHttp's default read timeout; "30" sets 30 seconds, and
        // a non-numeric value throws NumberFormatException out of this method.
        if (auth.getTimeoutSeconds() != null && !auth.getTimeoutSeconds().equals("")) {
            builder.readTimeout(Integer.valueOf(auth.getTimeoutSeconds()).intValue(), TimeUnit.SECONDS);
        }
        String alias = auth.getClientCertAlias();
        if (alias != null && !"".equals(alias)) {
            final X509TrustManager myTrustManager = createTrustManager(auth, alias);
            MyKeyManager myKeyManager = new MyKeyManager();
            // The value setContext returns is the only key manager handed to the SSL context.
            KeyManager[] keyManagers = {myKeyManager.setContext(auth.getContext(), alias, null)};
            try {
                PrivateKey privateKey = myKeyManager.getPrivateKey(alias);
                // A TLS context is made only when a private key exists for the alias; otherwise
                // the trust manager is built but never installed.
                if (privateKey != null) {
                    sslContext = SSLContext.getInstance("TLS");
                } else {
                    sslContext = null;
                }
                if (sslContext != null) {
                    sslContext.init(keyManagers, new TrustManager[]{myTrustManager}, null);
                    builder.sslSocketFactory(sslContext.getSocketFactory(), myTrustManager);
                }
            } catch (KeyManagementException | NoSuchAlgorithmException e) {
                // On failure the trace is printed and the client is built without the custom
                // socket factory.
                e.printStackTrace();
            }
        }
        // Limits the client to HTTP/1.1, so HTTP/2 is never negotiated.
        builder.protocols(Arrays.asList(Protocol.HTTP_1_1));
        return builder.build();
    }

    /**
     * Builds the trust manager installed alongside the client key; ctx and alias are captured for
     * getAcceptedIssuers.
     */
    private X509TrustManager createTrustManager(NIAuth auth, final String alias) {
        final Context ctx = auth.getContext();
        return new X509TrustManager() {
            @Override
            public void checkClientTrusted(X509Certificate[] chain, String authType) {
                // Client chains are checked only for being present and non-empty.
                if (chain == null || chain.length == 0) {
                    throw new IllegalArgumentException();
                }
            }

            @Override
            public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                if (chain == null || chain.length == 0) {
                    throw new IllegalArgumentException();
                }
                // Verify the server chain against the platform's trusted CAs
                try {
                    TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                    factory.init((KeyStore) null);
                    // Delegates to the first X509TrustManager the default factory returns, which
                    // throws CertificateException for an untrusted chain; a normal return means
                    // the chain passed.
                    for (TrustManager trustManager : factory.getTrustManagers()) {
                        if (trustManager instanceof X509TrustManager) {
                            ((X509TrustManager) trustManager).checkServerTrusted(chain, authType);
                            return;
                        }
                    }
                } catch (NoSuchAlgorithmException | KeyStoreException e) {
                    throw new CertificateException(e);
                }
                // Reached only when the default factory offers no X509TrustManager.
                throw new CertificateException("No default X509TrustManager");
            }

            @Override
            public X509Certificate[] getAcceptedIssuers() {
                // Returns null when the context or alias is absent, the stored chain for the alias
                // otherwise, and an empty array when the lookup fails or is interrupted.
                if (ctx == null || alias == null) {
                    return null;
                }
                X509Certificate[] acceptableIssuers = new X509Certificate[0];
                try {
                    return KeyChain.getCertificateChain(ctx, alias);
                } catch (KeyChainException | InterruptedException e) {
                    return acceptableIssuers;
                }
            }
        };
    }

    @Provides
    @Singleton
    public NITelecom provideNITelecom() {
        // tel is returned before its client is set. The client is built on a separate thread from
        // the component's NIAuth, and requests made before it is set wait for it.
        NITelecom tel = new NITelecom();
        tel.createClientThread();
        return tel;
    }

    @Provides
    @Singleton
    public OrmaDatabase provideOrmaDatabase() {
        return OrmaDatabase.builder(this.context).trace(false).build();
    }
}
