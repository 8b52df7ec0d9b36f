/*
 * Position with an added horizontal limit, xLimit, beside the inherited x and y.
 */
package EvmeMex.datastructures.documentation.markup;

public class MultiLinePosition extends Position {
    public int xLimit;
}
