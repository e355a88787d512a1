/*
 * Checked exception with no fields or messages of its own.
 */
package cz.syvonex.avedroid.exceptions;

public class InvalidSessionIdException extends Exception {
}
