/*
 * An immutable holder of four ints set once in the constructor; numerator and denominator form the
 * time signature, and beatsPerMeasure is stored separately.
 */
package com.ellaro.autofugue.engine;

/**
 * The meter and length of a parsed score.
 */
final class ParsedScore {
	final int beatsPerMeasure;
	final int numerator;
	final int denominator;
	final int totalMeasures;

	ParsedScore(int beatsPerMeasure, int numerator, int denominator, int totalMeasures) {
		this.beatsPerMeasure = beatsPerMeasure;
		this.numerator = numerator;
		this.denominator = denominator;
		this.totalMeasures = totalMeasures;
	}
}
