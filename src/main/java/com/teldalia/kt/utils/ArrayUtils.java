/*
 * Finds the neighbour of a value in an array. getLast returns the element before the first match
 * and getNext the one after, and both wrap around the ends when isRound is true. The int and long
 * overloads throw IllegalArgumentException on an empty array, then convert through ObjectUtils and
 * call the generic versions. The generic versions instead return the default for a null or empty
 * array.
 */
package com.teldalia.kt.utils;

public class ArrayUtils {

	public static <V> boolean isEmpty(V[] src) {
		return (src == null || src.length == 0);
	}

	/**
	 * Matching uses ObjectUtils.isEquals and stops at the first hit, so with duplicates the first
	 * occurrence decides, and no match returns defaultValue. Example: in {a,b,c}, current a gives
	 * c with isRound and defaultValue without, and current c gives b.
	 */
	public static <V> V getLast(V[] src, V current, V defaultValue, boolean isRound) {
		V result = defaultValue;

		if (!isEmpty(src)) {
			int index = -1;

			for (int i = 0; i < src.length; i++) {
				if (ObjectUtils.isEquals(current, src[i])) {
					index = i;

					break;
				}
			}

			if (index != -1) {
				if (index == 0) {
					result = isRound ? src[src.length - 1] : defaultValue;
				}

				else {
					result = src[index - 1];
				}
			}
		} else {
			result = defaultValue;
		}

		return result;
	}

	/**
	 * Mirror of getLast: in {a,b,c}, current c gives a with isRound and defaultValue without, and
	 * current a gives b.
	 */
	public static <V> V getNext(V[] src, V current, V defaultValue, boolean isRound) {
		V result = defaultValue;

		if (!isEmpty(src)) {
			int index = -1;

			for (int i = 0; i < src.length; i++) {
				if (ObjectUtils.isEquals(current, src[i])) {
					index = i;

					break;
				}
			}

			if (index != -1) {
				if (index == (src.length - 1)) {
					result = isRound ? src[0] : defaultValue;
				}

				else {
					result = src[index + 1];
				}
			}
		} else {
			result = defaultValue;
		}

		return result;
	}

	/**
	 * The default is null, so a miss or an unwrapped end returns null.
	 */
	public static <V> V getLast(V[] src, V current, boolean isRound) {
		return getLast(src, current, null, isRound);
	}

	public static <V> V getNext(V[] src, V current, boolean isRound) {
		return getNext(src, current, null, isRound);
	}

	public static long getLast(long[] src, long current, long defaultValue, boolean isRound) {
		if (src.length == 0) {
			throw new IllegalArgumentException("The length of source array must be greater than 0.");
		}
		return getLast(ObjectUtils.transformLongArray(src), current, defaultValue, isRound);
	}

	public static long getNext(long[] src, long current, long defaultValue, boolean isRound) {
		if (src.length == 0) {
			throw new IllegalArgumentException("The length of source array must be greater than 0.");
		}
		return getNext(ObjectUtils.transformLongArray(src), current, defaultValue, isRound);
	}

	public static int getLast(int[] src, int current, int defaultValue, boolean isRound) {
		if (src.length == 0) {
			throw new IllegalArgumentException("The length of source array must be greater than 0.");
		}
		return getLast(ObjectUtils.transformIntArray(src), current, defaultValue, isRound);
	}

	public static int getNext(int[] src, int current, int defaultValue, boolean isRound) {
		if (src.length == 0) {
			throw new IllegalArgumentException("The length of source array must be greater than 0.");
		}
		return getNext(ObjectUtils.transformIntArray(src), current, defaultValue, isRound);
	}
}
