package jp.co.quarivia.schedule;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Hands AutoSyncAdapter to the system's sync framework for the authority jp.co.quarivia.
 */
public class AutoSyncService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return new AutoSyncAdapter(getApplicationContext(), true, false).getSyncAdapterBinder();
    }
}
