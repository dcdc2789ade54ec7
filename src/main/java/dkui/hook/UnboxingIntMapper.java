package dkui.hook;

import java.util.function.ToIntFunction;

public class UnboxingIntMapper implements ToIntFunction
{
    public UnboxingIntMapper(FodAnimationManager manager) { }

    @Override
    public int applyAsInt(Object value)
    {
        // Each element arrives boxed as an Integer, and a null element would throw here.
        return ((int) value);
    }
}
