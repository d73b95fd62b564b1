package unnamed;

/**
 * Any new value needs a case in Oscillator2.next, or next throws.
 */
enum OscillatorType {
 SIN,
 TRI,
 SQUARE
}
