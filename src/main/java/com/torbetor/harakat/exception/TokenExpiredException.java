/*
 * Adds no state or behaviour to Exception; callers tell it apart only by its type.
 */
package com.torbetor.harakat.exception;

public class TokenExpiredException extends Exception {
}
