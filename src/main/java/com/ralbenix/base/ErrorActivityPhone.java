/*
 * Phone variant that subclasses the core error activity directly, without this package's layout,
 * menu or back-press handling.
 */
package com.ralbenix.base;

public class ErrorActivityPhone extends com.ralbenix.surancore.activities.ErrorActivity {}
