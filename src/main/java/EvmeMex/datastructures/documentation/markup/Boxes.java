/*
 * Field type holding a start position and the spacing between successive boxes.
 */
package EvmeMex.datastructures.documentation.markup;

public class Boxes extends FormFieldType {
    public int initialPositionX;
    public int initialPositionY;
    public int interBoxSpacing;
}
