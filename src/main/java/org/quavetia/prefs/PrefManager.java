package org.quavetia.prefs;

/**
 * PrefManager is the top level interface for Xito Preferences.
 */
public interface PrefManager {

}
