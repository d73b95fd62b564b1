package com.ellaro.autofugue.util;

/**
 * Turns a value of one type into another.
 */
public interface Transformer<A, B> {
	B apply(A value);
}
