/*
 * Declares an empty class in the utils package; it has no fields, methods or behaviour.
 */
package com.teldalia.kt.utils;

public class MiaoMiaoUtils {
}
