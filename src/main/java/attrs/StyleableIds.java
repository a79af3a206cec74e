/*
 * Holds fixed attribute id arrays, one public static int[] per styleable group, that callers read
 * by position.
 */
package attrs;

public final class StyleableIds {
    /**
     * Each array lists its ids in ascending numeric order, so a position maps to exactly one id.
     */
    public static final int[] colorStateListItem = {16843173, 16843551, 16844359, 2130903084, 2130903618};
    public static final int[] fontFamily = {2130903523, 2130903524, 2130903525, 2130903526, 2130903527, 2130903528, 2130903529};
    public static final int[] fontFamilyFont = {16844082, 16844083, 16844095, 16844143, 16844144, 2130903521, 2130903530, 2130903531, 2130903532, 2130904165};
    public static final int[] gradientColor = {16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051};
    public static final int[] gradientColorItem = {16843173, 16844052};
}
