/*
 * Saves PermissionActivity's message field into a Bundle and restores it from one, under a
 * prefixed "message" key, when Icepick.saveInstanceState and Icepick.restoreInstanceState are
 * called on that activity.
 */
package jp.co.quarivia.nilibrary.permission;

import android.os.Bundle;

import icepick.Bundler;
import icepick.Injector;

import java.util.HashMap;
import java.util.Map;

public class PermissionActivity$$Icepick<T extends PermissionActivity> extends Injector.Object<T> {
  private static final Map<String, Bundler<?>> BUNDLERS = new HashMap<String, Bundler<?>>();

  private static final Injector.Helper H = new Injector.Helper("jp.co.quarivia.nilibrary.permission.PermissionActivity$$Icepick.", BUNDLERS);

  @Override public void restore(T target, Bundle state) {
    // A null state, as on first creation, leaves message untouched and also skips the superclass
    // restore.
    if (state == null) {
      return;
    }
    target.message = H.getString(state, "message");
    super.restore(target, state);
  }

  @Override public void save(T target, Bundle state) {
    // The superclass saves first, then this class adds its own field to the same Bundle.
    super.save(target, state);
    H.putString(state, "message", target.message);
  }
}
