package unnamed;

import android.widget.ImageView;

public final class ImageViewEffectFactory implements VoiceFactory
{
    @Override
    public final Track2 create(Object obj, VoiceConfig config, int maxSize)
    {
        // obj must be an ImageView, or this cast throws ClassCastException.
        ImageView imgView = (ImageView) obj;
        final Instrument params = new Instrument(config);
        return new ImageViewEffect(imgView, params, maxSize);
    }
}
