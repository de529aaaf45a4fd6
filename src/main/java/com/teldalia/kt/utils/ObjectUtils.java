/*
 * Static helpers for null-tolerant equality and ordering, and for converting between primitive and
 * boxed long and int arrays.
 */
package com.teldalia.kt.utils;

/**
 * 功能描述：对象工具
 */
public class ObjectUtils {
	
	public static boolean isEquals(final Object actual, final Object expected) {
        // The same reference, or two nulls, counts as equal; otherwise actual.equals decides, so a
        // null actual equals only a null expected.
        return (actual == expected) ? true : ((actual == null) ? expected == null : actual.equals(expected));
    }
    
	public static Long[] transformLongArray(long[] cookieLongs) {
		// The result keeps length and order; a null input array throws NullPointerException when
		// its length is read.
		Long[] cookieBoxedLongs = new Long[cookieLongs.length];
		for (int i = 0; i < cookieLongs.length; i++) {
			cookieBoxedLongs[i] = cookieLongs[i]; // auto boxing
		}
		return cookieBoxedLongs;
	}

	public static long[] transformLongArray(Long[] cookieLongs) {
		long[] cookieBoxedLongs = new long[cookieLongs.length];
		for (int i = 0; i < cookieLongs.length; i++) {
			// Unboxing a null element throws NullPointerException.
			cookieBoxedLongs[i] = cookieLongs[i]; // auto unboxing
		}
		return cookieBoxedLongs;
	}
	
	public static Integer[] transformIntArray(int[] cookieInts) {
		Integer[] cookieBoxedInts = new Integer[cookieInts.length];
		for (int i = 0; i < cookieInts.length; i++) {
			cookieBoxedInts[i] = cookieInts[i]; // auto boxing
		}
		return cookieBoxedInts;
	}

	public static int[] transformIntArray(Integer[] cookieInts) {
		int[] cookieBoxedInts = new int[cookieInts.length];
		for (int i = 0; i < cookieInts.length; i++) {
			cookieBoxedInts[i] = cookieInts[i]; // auto unboxing
		}
		return cookieBoxedInts;
	}
	
    // null 值排在最前
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static <V> int compare(V object1, V object2) {
        // Nulls sort first: compare(null, x) is -1, compare(x, null) is 1 and two nulls give 0; a
        // non-null object1 must be Comparable or the cast throws ClassCastException.
        return object1 == null ? object2 == null ? 0 : -1 : object2 == null ? 1
                : ((Comparable) object1).compareTo(object2);
    }


}
