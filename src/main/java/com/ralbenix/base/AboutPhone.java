/*
 * Phone variant of the About screen, inheriting all its behavior unchanged.
 */
package com.ralbenix.base;

public class AboutPhone extends About {}
