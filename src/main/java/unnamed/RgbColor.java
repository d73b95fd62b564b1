/*
 * Holds an 8-bit-per-channel color, parsed from six hex digits or defaulting to white, and packs
 * it into an opaque ARGB int.
 */
package unnamed;

public final class RgbColor {
	int r;

	int g;

	int b;

	public RgbColor() {
		this.r = 255;
		this.g = 255;
		this.b = 255;
	}

	public RgbColor(String hexString) {
		// Fewer than six characters throws StringIndexOutOfBoundsException.
		this.r = Integer.valueOf(hexString.substring(0, 2), 16);
		this.g = Integer.valueOf(hexString.substring(2, 4), 16);
		this.b = Integer.valueOf(hexString.substring(4, 6), 16);
	}

	public final int toArgb() {
		int r = Math.round(this.r) & 0xff;
		int g = Math.round(this.g) & 0xff;
		int b = Math.round(this.b) & 0xff;
		return 0xff000000 | r << 16 & 0xff0000 | g << 8 & 0xff00 | b & 0xff;
	}

}
