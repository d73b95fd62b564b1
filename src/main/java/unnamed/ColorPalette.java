/*
 * A single shared instance hands out colors drawn at random from a fixed list of hex strings.
 * pickColor draws a new color on every call. currentColor and nextRandom return cached values that
 * are redrawn only after more than refreshMs has passed since their own last redraw, so callers
 * within one window see the same result.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

public final class ColorPalette {
	private static ColorPalette instance = null;
	/** Ms */
	private static long refreshMs = 100;
	static List palette;
	private static final int paletteSize;
	private RgbColor current;
	private Random random = new Random();
	private long lastRefresh = 0;
	private long lastFloatRefresh = 0;
	private float randomValue = 0;
	private int unusedIndex = 0;
	static
	{
		palette = new ArrayList(Arrays.asList(new String[] { "4FB1F8", "B583F9", "50D8F5",
				"50D8F5", "CBDDF4", "56ECAE", "FB2358", "FB2FC7", "2CF22D", "EC27F7",
				"FFFD56" }));
		// Set once at class load; nextInt(paletteSize) then yields indices 0..10 for the 11
		// entries.
		paletteSize = palette.size();
	}

	private ColorPalette() {
	}

	public static synchronized ColorPalette getInstance() {
		if (instance == null) {
			instance = new ColorPalette();
		}
		return instance;
	}

	/**
	 * Always returns fresh random value.
	 * 
	 * @return RgbColor
	 */
	public final RgbColor pickColor() {
		int value = this.random.nextInt(paletteSize);
		// Also overwrites current, so a currentColor call inside the same window returns this
		// pick.
		this.current = new RgbColor((String) palette.get(value));
		return this.current;
	}

	public final RgbColor currentColor() {
		long now = System.currentTimeMillis();
		// With lastRefresh starting at 0, the first call always redraws. The test is strictly
		// greater, so a call exactly 100 ms later keeps the old color.
		if (now - this.lastRefresh > refreshMs) {
			int value = this.random.nextInt(paletteSize);
			this.current = new RgbColor((String) palette.get(value));
			this.lastRefresh = now;
		}
		return this.current;
	}

	public final float nextRandom() {
		long now = System.currentTimeMillis();
		// Keeps its own refresh time, apart from currentColor's.
		if (now - this.lastFloatRefresh > refreshMs) {
			this.randomValue = this.random.nextFloat();
			this.lastFloatRefresh = now;
		}
		return this.randomValue;
	}
}
