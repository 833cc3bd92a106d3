package com.torbetor.harakat.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.widget.Toast;

import com.torbetor.harakat.R;
import com.torbetor.harakat.api.ApiClient;
import com.torbetor.harakat.exception.DuduException;
import com.torbetor.harakat.ui.activities.TranslateActivity;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Started and bound: it stays up while clients are bound, and after the last unbind it stops
 * itself unless a client binds again first.
 */
public class ClipboardService extends Service {

    private Binder mBinder = new LocalBinder();

    private Timer destroyTimer = new Timer();
    private SelfDestroyTask destroyTask = new SelfDestroyTask();
    private ClipboardManager.OnPrimaryClipChangedListener mClipListener;

    @Override
    public void onCreate() {
        super.onCreate();

        setupClipboardListener();
    }

    @Override
    public void onDestroy() {
        ((ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE)).removePrimaryClipChangedListener(mClipListener);
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        // After the system kills the process, START_STICKY recreates the service, and onCreate
        // registers the clipboard listener again.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        cancelDestroy();
        return mBinder;
    }

    @Override
    public void onRebind(Intent intent) {
        cancelDestroy();
        super.onRebind(intent);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        scheduleDestroy();

        // Returning true makes later binds go through onRebind, which cancels the pending stop.
        return true;
    }

    private void setupClipboardListener() {
        final ClipboardManager manager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        manager.addPrimaryClipChangedListener(mClipListener = new ClipboardManager.OnPrimaryClipChangedListener() {
            @Override
            public void onPrimaryClipChanged() {
                if (manager.hasPrimaryClip()) {
                    ClipData data = manager.getPrimaryClip();
                    if (data == null) return;
                    if (data.getItemCount() == 0) return;

                    // Only the last item's text is used; a clip without text gives null and is
                    // ignored.
                    CharSequence clipText = data.getItemAt(data.getItemCount() - 1).getText();
                    if (clipText == null) return;

                    String text = clipText.toString();
                    // The language pair is fixed to eng to rus.
                    new TranslationTask("eng", "rus", text).execute();
                }
            }
        });
    }

    private void showNotification(String from, String to, String textToTranslate, String translatedText) {
        Intent translateIntent = new Intent(this, TranslateActivity.class);
        translateIntent.putExtra("from", from);
        translateIntent.putExtra("to", to);
        translateIntent.putExtra("text_to_translate", textToTranslate);
        translateIntent.putExtra("translation", translatedText);

        PendingIntent pi = PendingIntent.getActivity(this, 0, translateIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        Notification notification = new NotificationCompat.Builder(this)
                .setContentText(translatedText)
                .setTicker(translatedText)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentIntent(pi)
                .setAutoCancel(true)
                .build();

        // A fixed id of 0 means each new translation replaces the previous notification.
        nm.notify(0, notification);
    }

    private class TranslationTask extends AsyncTask<Void, Void, Void> {

        private String from;
        private String to;
        private String toTranslate;
        private String translatedText;
        private DuduException de;

        TranslationTask(String from, String to, String toTranslate) {
            this.from = from;
            this.to = to;
            this.toTranslate = toTranslate;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            if (TextUtils.isEmpty(toTranslate)) {
                // Cancelling before doInBackground makes onCancelled run instead of onPostExecute,
                // so empty text never reaches the API or the notification.
                cancel(true);
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                JSONObject response = ApiClient.translate(from, to, toTranslate);
                // A response without "translated" yields an empty notification text.
                translatedText = response.optString("translated", "");
            } catch (DuduException e) {
                e.printStackTrace();
                // The failure is kept so onPostExecute, on the main thread, can choose between a
                // notification and an error message.
                de = e;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            Map<String, String> paramMap = new HashMap<>();
            paramMap.put("langs", from + "-" + to);
            // Counts pieces split on single spaces: "hello  world" with two spaces gives 3.
            paramMap.put("words_count", "" + toTranslate.split(" ").length);

            if (de == null) {
                showNotification(from, to, toTranslate, translatedText);
            } else {
                paramMap.put("errorMessage", de.getErrorMessage(getApplicationContext()));
                Toast.makeText(getApplicationContext(), paramMap.get("errorMessage"), Toast.LENGTH_SHORT).show();
            }
        }
    }

    // Stops the service 15 minutes after the last client unbinds.
    private void scheduleDestroy() {
        // The old task is cancelled first so only one stop is ever pending; a fresh Timer is
        // needed because cancelDestroy cancels the old one, and a cancelled Timer cannot schedule.
        destroyTask.cancel();
        destroyTimer = new Timer("destroyTimer", true);
        destroyTask = new SelfDestroyTask();
        // 900 * 1000 ms = 900 s = 15 minutes.
        destroyTimer.schedule(destroyTask, 900 * 1000);
    }

    private void cancelDestroy() {
        destroyTask.cancel();
        destroyTimer.cancel();
    }

    class SelfDestroyTask extends TimerTask {
        @Override
        public void run() {
            // Runs on the timer's daemon thread.
            stopSelf();
        }
    }

    public class LocalBinder extends Binder {

        /**
         * Returns the instance itself, so this binder only works for clients in the same process.
         */
        public ClipboardService getService() {
            return ClipboardService.this;
        }
    }
}
