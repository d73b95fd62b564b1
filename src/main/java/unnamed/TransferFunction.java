package unnamed;

/**
 * Transfer function applied to amplitude and modulation curves. The breakpoint
 * values of an envelope are warped by the exponent; an exponent of 1.0 is linear.
 * 
 */
final class TransferFunction {

  /**
   * Envelope stores levels^(1/exponent) and raises output by exponent.
   */
  final double exponent;
  
  TransferFunction(double t_func_param) {
    exponent = t_func_param;
  }
}
