package com.ralbenix.base.settings;

/**
 * Same screen as Settings with nothing added or changed.
 */
public class SettingsPhone extends Settings {
}
