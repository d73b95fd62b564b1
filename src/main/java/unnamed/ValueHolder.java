/*
 * Mutable box around one object, so several holders of a reference can read and replace a shared
 * value.
 */
package unnamed;

public final class ValueHolder
{
    private Object value;

    public ValueHolder(Object value)
    {
        this.value = value;
    }

    public final Object getValue()
    {
        return value;
    }

    public final void setValue(Object value)
    {
        this.value = value;
    }
}
