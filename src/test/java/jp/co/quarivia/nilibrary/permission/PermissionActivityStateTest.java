package jp.co.quarivia.nilibrary.permission;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.Bundle;

import icepick.Icepick;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PermissionActivityStateTest {

    @Test
    public void messageSurvivesSaveAndRestoreThroughItsIcepickClass() {
        Intent intent = new Intent().putExtra("message", "camera for QR codes");
        Bundle state = new Bundle();
        Robolectric.buildActivity(PermissionActivity.class, intent).setup().saveInstanceState(state);

        PermissionActivity restored = new PermissionActivity();
        Icepick.restoreInstanceState(restored, state);

        assertEquals("camera for QR codes", restored.message);
    }
}
