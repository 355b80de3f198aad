/*
 * Declares an empty utility class with no fields or methods.
 */
package com.torrabex.search.utils;

public class DataUtils {
}
