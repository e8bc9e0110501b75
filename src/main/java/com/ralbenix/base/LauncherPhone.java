package com.ralbenix.base;

/**
 * The phone's home screen; all behaviour is inherited from Launcher.
 */
public class LauncherPhone extends Launcher {
}
