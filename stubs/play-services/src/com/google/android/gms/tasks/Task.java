/*
 * Stand-in for the Play services task API: a task that has already finished, which is all that
 * the stand-in location client hands out.
 */
package com.google.android.gms.tasks;

import android.app.Activity;

/** A finished task: its listener is called on the activity's main thread with the result. */
public class Task<T> {
    private final T result;

    public Task(T result) {
        this.result = result;
    }

    public Task<T> addOnSuccessListener(Activity activity, OnSuccessListener<? super T> listener) {
        activity.runOnUiThread(() -> listener.onSuccess(result));
        return this;
    }
}
