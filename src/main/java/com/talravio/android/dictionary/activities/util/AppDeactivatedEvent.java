package com.talravio.android.dictionary.activities.util;

/**
 * Posted when no activity of the app is resumed any more.
 */
public class AppDeactivatedEvent {
}
