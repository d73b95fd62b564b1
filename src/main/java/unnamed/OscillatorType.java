package unnamed;

/**
 * Any new value needs a case in ModulationOscillator.next, or next throws.
 */
enum OscillatorType {
 SIN,
 TRI,
 SQUARE
}
