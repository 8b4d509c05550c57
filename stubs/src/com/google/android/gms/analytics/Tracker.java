/*
 * Stand-in for com.google.android.gms.analytics.Tracker (Google Analytics for Android, retired; the only
 * served build clashes with current Play services). The app only holds and hands on a tracker: the type
 * is all it needs. Events go to Firebase Analytics (helper.ApiClient).
 */
package com.google.android.gms.analytics;

public class Tracker {
}
