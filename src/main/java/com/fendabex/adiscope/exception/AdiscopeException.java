/*
 * Checked exception type with no fields or constructors of its own.
 */
package com.fendabex.adiscope.exception;

public class AdiscopeException extends Exception {
}
