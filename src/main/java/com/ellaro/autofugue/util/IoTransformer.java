package com.ellaro.autofugue.util;

import java.io.IOException;

/**
 * A Transformer whose work may fail with an IOException.
 */
public interface IoTransformer<A, B> {
	B apply(A value) throws IOException;
}
