/*
 * Holds one Boolean, Number or String as a stats element and converts it when a getter is called.
 * Numbers come back directly, a String comes back as a LazyNumber, and the primitive getters parse
 * strings. equals compares integral types by long value, other number pairs by double with NaN
 * equal to NaN, and everything else with the value's own equals. hashCode uses the long value for
 * integral types, the double bits for other numbers, and the value's own hash otherwise.
 */
package com.cyledor.android.stats;

import java.math.BigInteger;

/**
 * Primitive StatsElement.
 * 
 */
public final class PrimitiveValue extends StatsElement
{


    private static final Class<?>[] primitiveTypes =
    {
        int.class, long.class, short.class, float.class, double.class, byte.class, boolean.class, char.class,
        
        // Wrappers
        Integer.class, Long.class, Short.class, Float.class, Double.class, Byte.class, Boolean.class, Character.class };

    /** Stores the passed-in value, which must be a wrapper or String. */
    private Object value;


    public PrimitiveValue(final Boolean bool)
    {        setValue(bool);    }


    public PrimitiveValue(final Number number)
    {        setValue(number);    }


    public PrimitiveValue(final String string)
    {    setValue(string); }

    private void setValue(final Object value)
    {
        boolean valid = false;
        
        if (value instanceof Character) {
            // Characters are stored as single-character Strings
            this.value = String.valueOf(((Character)value).charValue());
        } else {
        
        // A Boolean falls to the loop below and passes through Boolean.class. A null argument
        // reaches value.getClass() and throws NullPointerException.
        if (value instanceof Number || value instanceof String) {
            valid = true;
        } else {
            
            Class<?> valueType = value.getClass();
            
            for(Class<?> c : primitiveTypes) {
               if (c.isAssignableFrom(valueType)) {
                   valid = true;
                   break;
               }
            }
        }
        
        // StatsChecks.checkArgument receives false for any type not matched above.
        StatsChecks.checkArgument(valid);
        this.value = value;
    }
    }


    private static boolean isIntegral(final PrimitiveValue val)
    {
        if (val.value instanceof Number)
        {
            final Number n = (Number) val.value;
            // Float, Double and any other Number subclass count as non-integral and use double
            // comparison in equals.
            return n instanceof BigInteger || n instanceof Long || n instanceof Integer || n instanceof Short
                    || n instanceof Byte;
        }

        return false;
    }


    /**
     * Returns this primitive as a Number; a String value is wrapped as a lazy Number.
     * 
     * @return this primitive as a Number.
     */
    @Override
    public final Number getNumber()
    {
        if (value instanceof String)
        {
            return new LazyNumber((String) value);
        }

        // A Boolean value makes this cast throw ClassCastException.
        return (Number) value;
    }

    @Override
    public final String getString()
    {
        if (value instanceof Number)
        {
            return getNumber().toString();
        }

        if (value instanceof Boolean)
            return value.toString();
        
        return (String) value;
    }

    @Override
    public final double getDouble()
    {
        // A String is parsed, so "abc" or a Boolean's "true" throws NumberFormatException.
        return (value instanceof Number) ? getNumber().doubleValue() : Double.parseDouble(getString());
    }

    @Override
    public final long getLong()
    {
        // A Number is truncated, so 1.5 gives 1, while the String "1.5" fails in Long.parseLong.
        return (value instanceof Number) ? getNumber().longValue() : Long.parseLong(getString());
    }

    @Override
    public final int getInt()
    {
        // intValue keeps only the low 32 bits, so a Long beyond the int range wraps.
        return (value instanceof Number) ? getNumber().intValue() : Integer.parseInt(getString());
    }

    /**
     * Compares this to another PrimitiveValue, using numerical comparison to test if
     * BigIntegers, Longs, Integers, Shorts or Bytes should be considered 'equal'.
     */
    @Override
    public final boolean equals(final Object another)
    {
        if (this == another)
            return true;

        if (another == null || getClass() != another.getClass())
            return false;

        final PrimitiveValue that = (PrimitiveValue) another;

        if (value == null)
            return that.value == null;

        if (isIntegral(this) && isIntegral(that))
        {
            // Integer 1 and Long 1 are equal here, and a BigInteger is cut to its low 64 bits
            // before comparing.
            return getNumber().longValue() == that.getNumber().longValue();
        }

        if (value instanceof Number && that.value instanceof Number)
        {
            final double a = getNumber().doubleValue();
            final double b = that.getNumber().doubleValue();
            // Integer 1 and Double 1.0 reach here and compare equal as 1.0 == 1.0, while the
            // String "1" never equals Integer 1.
            return (a == b) || (Double.isNaN(a) && Double.isNaN(b));
        }

        return value.equals(that.value);
    }

    /**
     * @return true, if the underlying value is a Boolean.
     */
    public final boolean isBoolean()
    {
        return value instanceof Boolean;
    }

    @Override
    public final boolean getBoolean()
    {
        // parseBoolean ignores case, so "TRUE" gives true; a number such as 1 becomes "1" and
        // gives false.
        return value instanceof Boolean ? ((Boolean)value).booleanValue() : Boolean.parseBoolean(getString());
    }

    /**
     * @return true, if the underlying values is a number.
     */
    public final boolean isNumber()
    {
        return value instanceof Number;
    }

    @Override
    public final int hashCode()
    {
        int hash = 31;

        if (value == null)
            hash = 31;
        else if (isIntegral(this))
        {
            final long genericValue = getNumber().longValue();
            // Folds the high and low 32 bits the way Long.hashCode does, so Integer 1 and Long 1
            // both hash to 1.
            hash = (int) (genericValue ^ (genericValue >>> 32));
        }
        else if (value instanceof Number)
        {
            final long dbl = Double.doubleToLongBits(getNumber().doubleValue());
            hash = (int) (dbl ^ (dbl >>> 32));
        }
        else
        {
            hash = value.hashCode();
        }

        return hash;
    }

    /**
     * @return true, if the private field 'value' is a String.
     */
    public final boolean isString()
    {
        return value instanceof String;
    }
}
