/*
 * Type marker bytes that begin each encoded AMF0 value; AmfObject switches on them when reading
 * and writes one as the first byte of every value it encodes.
 */
package tv.velbedex.library.player.impl;

/*
 * AMF value type markers
 */
class AmfConstants {
    public static final byte AMFValueDouble = 0;
    public static final byte AMFValueBool = 1;
    public static final byte AMFValueString = 2;
    public static final byte AMFValueObject = 3;
    public static final byte AMFValueNull = 5;
    public static final byte AMFValueUndefined = 6;
    public static final byte AMFValueMixedArray = 8;
    public static final byte AMFValueArray = 10;
    public static final byte AMFValueDate = 11;
}
