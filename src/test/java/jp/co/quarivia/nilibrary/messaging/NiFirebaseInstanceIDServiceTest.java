package jp.co.quarivia.nilibrary.messaging;

import static org.junit.Assert.assertEquals;

import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.iid.FirebaseInstanceId;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The subclass a caller writes (README.md, the library module) gets the token Firebase gives on a refresh. */
@RunWith(RobolectricTestRunner.class)
public class NiFirebaseInstanceIDServiceTest {
    static final List<String> saved = new ArrayList<>();

    public static class TokenService extends NiFirebaseInstanceIDService {
        @Override
        protected void doSaveToLocal(String token) {
            saved.add(token);
        }
    }

    @Test
    public void refreshedTokenIsHandedToTheSubclass() {
        FirebaseApp.initializeApp(RuntimeEnvironment.getApplication(), new FirebaseOptions.Builder()
                .setApplicationId("1:123456789012:android:0123456789abcdef").setProjectId("quarivia-test")
                .setApiKey("AIzaSyA01234567890123456789012345678901").setGcmSenderId("123456789012").build());
        Robolectric.buildService(TokenService.class).create().get().onTokenRefresh();

        // No Play services here, so Firebase has no token yet: the subclass gets exactly that.
        assertEquals(1, saved.size());
        assertEquals(FirebaseInstanceId.getInstance().getToken(), saved.get(0));
    }
}
