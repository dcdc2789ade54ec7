/*
 * Unboxes each Integer to int; a null element throws NullPointerException.
 */
package dkui.hook;

import java.util.function.ToIntFunction;

public class UnboxingIntMapper implements ToIntFunction<Integer>
{
    @Override
    public int applyAsInt(Integer value)
    {
        return value;
    }
}
