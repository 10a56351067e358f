// Part of the stand-in host (Robolectric runs the app here): Robolectric's AccountManager keeps
// accounts but lacks account visibility, which the login screen sets. This keeps it per account
// and package, as the system's account service does.
package stubhost;

import android.accounts.Account;
import android.accounts.AccountManager;

import java.util.HashMap;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAccountManager;

@Implements(AccountManager.class)
public class ShadowAccountManagerVisibility extends ShadowAccountManager {
    private final Map<String, Integer> visibility = new HashMap<>();

    @Implementation
    protected boolean setAccountVisibility(Account account, String packageName, int value) {
        visibility.put(account + "/" + packageName, value);
        return true;
    }

    @Implementation
    protected int getAccountVisibility(Account account, String packageName) {
        Integer value = visibility.get(account + "/" + packageName);
        return value == null ? AccountManager.VISIBILITY_UNDEFINED : value;
    }
}
