/*
 * Low-frequency oscillator whose phase advances by rate times elapsed seconds on each next call.
 * The phase is shaped by type into a 0..1 output: a sine, a triangle rising and falling once per
 * two phase units, or a square.
 */
package unnamed;

public final class ModulationOscillator {
 private float phase = 0.0F;
 private OscillatorType type;
 private float rate;

 public ModulationOscillator(OscillatorType type, float rate) {
 this.type = type;
 this.rate = rate;
 }

 public final void resetPhase() {
 this.phase = 0.0F;
 }

 /**
 * @param value Phase rate per second.
 */
 public final void setRate(float value) {
 this.rate = value;
 }

 /**
 * Advance the phase by dt and return the output in 0..1.
 */
 public final float next(float dt) {
 switch(this.type) {
 case SIN:
 this.phase += this.rate * dt * 6.28318548F;

 // Subtracting whole turns keeps phase within 0..2π however large the step.
 while(this.phase > 6.2831855F) {
 this.phase -= 6.2831855F;
 }

 return (float)(0.5D * Math.sin((double)this.phase) + 0.5D);
 case TRI:
 this.phase += this.rate * dt;
 int integer = (int)this.phase;
 // Odd integer parts run downward, e.g. phase 1.25 gives 1 - 0.25 = 0.75.
 boolean isOdd = integer % 2 == 1;
 float fract = this.phase - (float)integer;
 if (isOdd) {
 fract = 1.0F - fract;
 }

 return fract;
 case SQUARE:
 this.phase += this.rate * dt;
 int phaseInt = (int)this.phase;
 // Phase 0.5 gives 0 and phase 1.5 gives 1.
 return phaseInt % 2 == 0 ? 0.0F : 1.0F;
 default:
 throw new RuntimeException("Bad Osc type");
 }
 }
}
