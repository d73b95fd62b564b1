/*
 * Wraps the config in a new Instrument and binds it to the target, which must be an ImageView or
 * the cast throws.
 */
package unnamed;

import android.widget.ImageView;

public final class ImageViewEffectFactory implements VisualEffectFactory
{
    @Override
    public final VisualEffect create(Object obj, EffectConfig config, int maxSize)
    {
        ImageView imgView = (ImageView) obj;
        final Instrument params = new Instrument(config);
        return new ImageViewEffect(imgView, params, maxSize);
    }
}
