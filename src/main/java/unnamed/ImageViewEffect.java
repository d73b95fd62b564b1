/*
 * Drives an ImageView from an Instrument each frame: advance updates the instrument by the elapsed
 * delta, rebuilds the image matrix as a rotation by the instrument's level followed by a scale
 * about the same pivot, tints the drawable with the instrument's colour and sets the view's alpha
 * to its amplitude.
 */
package unnamed;

import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.widget.ImageView;

final class ImageViewEffect implements VisualEffect
{
    private final Instrument state;
    private final ImageView view;
    private final Matrix matrix;
    private final int maxSize;
    
    public ImageViewEffect(ImageView imgView, Instrument params, int maxSize)
    {
        this.state = params;
        view = imgView;
        // The MATRIX scale type is what makes setImageMatrix take effect.
        view.setScaleType(ImageView.ScaleType.MATRIX);
        matrix = new Matrix();
        this.maxSize = maxSize;
    }
    
    @Override
    public final Instrument getInstrument()
    {
        return state;
    }
    
    @Override
    public final void advance(float delta)
    {
        state.update(delta);
        EffectConfig config = state.getConfig();
        // setRotate replaces the matrix contents, so the previous frame's transform never
        // accumulates; postScale then applies after the rotation.
        matrix.setRotate(
            state.getLevel(),
            config.pivotX * view.getWidth(),
            config.pivotY * view.getHeight()
        );
        float scale_factor = 1;
        if (view.getWidth() != 0)
        {
            // For example, maxSize 500 and width 200 gives 2.5 * 1.5 = 3.75. A width of 0 would
            // divide by zero, so the scale stays 1.
            scale_factor = ((float) maxSize / view.getWidth()) * 1.5f;
        }
        // Uses the same pivot as the rotation: pivotX and pivotY are fractions of width and height.
        matrix.postScale(
            scale_factor,
            scale_factor,
            config.pivotX * view.getWidth(),
            config.pivotY * view.getHeight()
        );
        view.setImageMatrix(matrix);
        int col = state.getColor();
        // SRC_ATOP tints only where the drawable already has pixels, keeping its transparency.
        view.getDrawable().setColorFilter(col, PorterDuff.Mode.SRC_ATOP);
        view.setAlpha(state.getAmp());
    }
    
    @Override
    public final int getColor()
    {
        return state.getColorValue();
    }
}
