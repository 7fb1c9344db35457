package com.talravio.android.dictionary.model;

/**
 * Posted when the model turns the ads on or off.
 */
public class AdStateChanged {
}
