package org.util.parse;

/**
 * Carries no message or cause; only its type tells what failed.
 */
public class ParseException extends Exception {
}
