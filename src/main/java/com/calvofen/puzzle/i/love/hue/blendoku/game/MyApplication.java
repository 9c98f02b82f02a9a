package com.calvofen.puzzle.i.love.hue.blendoku.game;

import base.BaseApplication;

import tasks.CompletionListener;
import tasks.PendingResult;

import timesource.AppTimeSourceProvider;
import timesource.AppTimeSource;

import com.onesignal.OneSignal;

import startup.AppStartup;

public class MyApplication extends BaseApplication {
    /**
     * Written from the completion callback and read through getTimeSource, hence volatile. It is null
     * until the callback runs and after a failed result, so callers must handle null.
     */
    private volatile AppTimeSource timeSource;

    public AppTimeSource getTimeSource() {
        return timeSource;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        AppStartup.init(this);

        OneSignal.initWithContext(this);

        OneSignal.setAppId("YOUR_APP_ID");


        AppTimeSourceProvider.getClient(this)
                .addCompletionListener(new CompletionListener() {
                    @Override
                    public void onComplete(PendingResult pendingResult) {
                        if (pendingResult.isSuccessful()) {
                            timeSource = (AppTimeSource) pendingResult.getResult();
                        } else {
                            timeSource = null;
                        }
                    }
                });


    }
}
