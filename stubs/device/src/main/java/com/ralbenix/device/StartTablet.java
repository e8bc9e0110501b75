package com.ralbenix.device;

import org.robolectric.annotation.Config;

/** The start on a large screen, which picks the app's tablet classes. */
@Config(qualifiers = "xlarge-land")
public class StartTablet extends Start {
}
