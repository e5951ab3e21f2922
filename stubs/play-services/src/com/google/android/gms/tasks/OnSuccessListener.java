/*
 * Stand-in for the Play services task API: a task that has already finished, which is all that
 * the stand-in location client hands out.
 */
package com.google.android.gms.tasks;

public interface OnSuccessListener<T> {
    void onSuccess(T result);
}
