/*
 * Saves and restores the @State fields of AuthGuidanceActivity to and from a Bundle, with one key
 * per field named after that field. The activity drives it through Icepick.saveInstanceState and
 * Icepick.restoreInstanceState. A field added with @State must therefore appear in both save and
 * restore under the same key.
 */
package jp.co.quarivia.nilibrary.auth;

import android.accounts.AccountAuthenticatorResponse;
import android.os.Bundle;

import icepick.Bundler;
import icepick.Injector;

import java.util.HashMap;
import java.util.Map;

// This code is generated. Do not modify!
public class AuthGuidanceActivity$$Icepick<T extends AuthGuidanceActivity> extends Injector.Object<T> {
  /**
   * Static, so it is shared by every instance through the helper H, which is built over this map
   * and the class-name prefix string.
   */
  private static final Map<String, Bundler<?>> BUNDLERS = new HashMap<>();
  private static final Injector.Helper H =
      new Injector.Helper("jp.co.quarivia.nilibrary.auth.AuthGuidanceActivity$$Icepick.", BUNDLERS);

  /**
   * A null Bundle means there is no saved state, so the target keeps its field initializers. This
   * class's fields are read before super.restore, so any superclass injector runs last.
   */
  @Override public void restore(T target, Bundle state) {
    if (state == null) {
      return;
    }
    target.aar = (AccountAuthenticatorResponse) H.getParcelable(state, "aar");
    target.feature = H.getString(state, "feature");
    target.phoneid = H.getString(state, "phoneid");
    target.token = H.getString(state, "token");
    target.appid = H.getString(state, "appid");
    target.appver = H.getString(state, "appver");
    target.name = H.getString(state, "name");
    target.com = H.getString(state, "com");
    target.authTokenType = H.getString(state, "authTokenType");
    target.url = H.getString(state, "url");
    target.sid = H.getString(state, "sid");
    target.sname = H.getString(state, "sname");
    target.lid = H.getString(state, "lid");
    target.beforeUrl = H.getString(state, "beforeUrl");
    target.beforeSid = H.getString(state, "beforeSid");
    target.returnOK = H.getBoolean(state, "returnOK");
    target.isGuidance = H.getBoolean(state, "isGuidance");
    super.restore(target, state);
  }

  /**
   * Uses the same keys as restore, but calls super.save first, which is the reverse of restore's
   * order.
   */
  @Override public void save(T target, Bundle state) {
    super.save(target, state);
    H.putParcelable(state, "aar", target.aar);
    H.putString(state, "feature", target.feature);
    H.putString(state, "phoneid", target.phoneid);
    H.putString(state, "token", target.token);
    H.putString(state, "appid", target.appid);
    H.putString(state, "appver", target.appver);
    H.putString(state, "name", target.name);
    H.putString(state, "com", target.com);
    H.putString(state, "authTokenType", target.authTokenType);
    H.putString(state, "url", target.url);
    H.putString(state, "sid", target.sid);
    H.putString(state, "sname", target.sname);
    H.putString(state, "lid", target.lid);
    H.putString(state, "beforeUrl", target.beforeUrl);
    H.putString(state, "beforeSid", target.beforeSid);
    H.putBoolean(state, "returnOK", target.returnOK);
    H.putBoolean(state, "isGuidance", target.isGuidance);
  }
}
