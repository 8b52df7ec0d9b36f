package EvmeMex.datastructures.documentation.markup;

// Without the position a field is very boring all form fields, even a whiteout will have position information
public class Position {
    /**
     * Both coordinates default to 0 when they are not set.
     */
    public int x;
    public int y;
}
