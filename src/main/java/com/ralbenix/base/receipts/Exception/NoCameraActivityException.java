/*
 * A message-less checked exception, told apart from others only by type.
 */
package com.ralbenix.base.receipts.Exception;

public class NoCameraActivityException extends Exception { }
