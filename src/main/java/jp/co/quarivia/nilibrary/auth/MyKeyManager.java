/*
 * Serves a single client-certificate alias during TLS: both client-alias calls return the alias
 * set by setContext, and the chain and private key are looked up only for that alias. setContext
 * must be called before the handshake, because a null context yields no key. When no chain was
 * passed in, it is read from KeyChain on first request and then kept. No server aliases are ever
 * offered.
 */
package jp.co.quarivia.nilibrary.auth;

import android.content.Context;
import android.security.KeyChain;
import android.security.KeyChainException;

import java.net.Socket;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;

import javax.net.ssl.X509KeyManager;

/**
 * ユーザーがKeyChainで選んだクライアント証明書(別名)を使うKeyManager
 * KeyChainの読み込みはメインスレッド以外で行うこと
 */
public class MyKeyManager implements X509KeyManager {
    private Context context;
    private String alias;
    private X509Certificate[] chain;

    /**
     * @param context コンテキスト
     * @param alias   クライアント証明書の別名
     * @param chain   証明書チェーン(nullならKeyChainから読む)
     * @return this
     */
    public MyKeyManager setContext(Context context, String alias, X509Certificate[] chain) {
        // Keeps the application context when there is one, so the manager does not hold a
        // shorter-lived context such as an Activity.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.alias = alias;
        this.chain = chain;
        return this;
    }

    @Override
    public String chooseClientAlias(String[] keyType, Principal[] issuers, Socket socket) {
        return alias;
    }

    @Override
    public String[] getClientAliases(String keyType, Principal[] issuers) {
        return alias == null ? null : new String[]{alias};
    }

    @Override
    public X509Certificate[] getCertificateChain(String alias) {
        // KeyChain is read only while the stored chain is null and the alias is the configured
        // one; a failed read leaves it null, so the next call tries again, and any other alias
        // gets the stored field as it is.
        if (chain == null && alias != null && alias.equals(this.alias)) {
            try {
                chain = KeyChain.getCertificateChain(context, alias);
            } catch (KeyChainException | InterruptedException e) {
                e.printStackTrace();
            }
        }
        return chain;
    }

    /**
     * @return 別名の秘密鍵 取得できない場合はnull
     */
    @Override
    public PrivateKey getPrivateKey(String alias) {
        if (context == null || alias == null || !alias.equals(this.alias)) {
            return null;
        }
        try {
            return KeyChain.getPrivateKey(context, alias);
        } catch (KeyChainException | InterruptedException | RuntimeException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public String chooseServerAlias(String keyType, Principal[] issuers, Socket socket) {
        return null;
    }

    @Override
    public String[] getServerAliases(String keyType, Principal[] issuers) {
        return null;
    }
}
