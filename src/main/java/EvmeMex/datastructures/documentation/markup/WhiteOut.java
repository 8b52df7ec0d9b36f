package EvmeMex.datastructures.documentation.markup;

// Blanks out an area of the given height and width
public class WhiteOut extends FormFieldType {
    /**
     * Both int fields default to 0 when they are not set.
     */
    public int height;
    public int width;
}
