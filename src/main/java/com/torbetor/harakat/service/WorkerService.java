package com.torbetor.harakat.service;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.torbetor.harakat.api.ApiClient;
import com.torbetor.harakat.exception.DuduException;

/**
 * IntentService queues intents and handles them one at a time on a worker thread.
 */
public class WorkerService extends IntentService {

    public static final String ACTION_REPORT_STATUS = "com.torbetor.translate.complain.STATUS";

    public static final int STATUS_START_WORKING = 1;
    public static final int STATUS_FINISHED = 3;
    public static final int STATUS_EXCEPTION = -1;

    private static final String SERVICE_NAME = "TorbetorTranslateWorker";

    /**
     * The name argument is ignored; the worker thread is always named SERVICE_NAME.
     */
    public WorkerService(String name) {
        super(SERVICE_NAME);
    }

    /**
     * The system creates the service through this no-arg constructor.
     */
    public WorkerService() {
        this(SERVICE_NAME);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Missing extras arrive as null and are passed on unchanged.
        String from = intent.getStringExtra("from");
        String to = intent.getStringExtra("to");
        String text = intent.getStringExtra("text");
        String translation = intent.getStringExtra("translation");
        String userText = intent.getStringExtra("user_text");

        // Each intent broadcasts a start status and then exactly one of finished or exception,
        // only to in-process receivers of ACTION_REPORT_STATUS.
        sendStartWorkingBroadcast();

        try {
            ApiClient.complainTranslation(from, to, text, translation, userText);
            sendFinishedBroadcast();
        } catch (DuduException e) {
            e.printStackTrace();
            sendExceptionBroadcast(e);
        }
    }

    private void sendStartWorkingBroadcast() {
        Intent broadcast = new Intent(ACTION_REPORT_STATUS);
        broadcast.putExtra("status", STATUS_START_WORKING);
        LocalBroadcastManager.getInstance(this).sendBroadcast(broadcast);
    }

    private void sendFinishedBroadcast() {
        Intent broadcast = new Intent(ACTION_REPORT_STATUS);
        broadcast.putExtra("status", STATUS_FINISHED);
        LocalBroadcastManager.getInstance(this).sendBroadcast(broadcast);
    }

    private void sendExceptionBroadcast(DuduException e) {
        Intent broadcast = new Intent(ACTION_REPORT_STATUS);
        broadcast.putExtra("status", STATUS_EXCEPTION);
        // Sent as a Serializable extra, since Throwable implements Serializable.
        broadcast.putExtra("exception", e);
        LocalBroadcastManager.getInstance(this).sendBroadcast(broadcast);
    }
}
