/*
 * Declares an empty class with no fields or methods.
 */
package com.zalbezo.utils;

public class copiedValues {
}
