/*
 * Empty class with no fields or methods.
 */
package com.teldalia.kt.utils;

public class SM02Utils {
}
