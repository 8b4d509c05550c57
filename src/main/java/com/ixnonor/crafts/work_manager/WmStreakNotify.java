package com.ixnonor.crafts.work_manager;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import sing.songs.learn.singing.R;

/** The streak reminder: a day after the app was used, asks to keep the video streak; opens MainActivity. */
public class WmStreakNotify extends Worker {
    public WmStreakNotify(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    @NonNull
    @Override
    public Result doWork() {
        MainNotification.post(getApplicationContext(), "BeautyTips", 203, R.string.notify_streak_title, R.string.notify_streak_text, new Intent());
        return Result.success();
    }
}
