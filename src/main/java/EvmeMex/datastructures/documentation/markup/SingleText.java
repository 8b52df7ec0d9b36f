package EvmeMex.datastructures.documentation.markup;

/**
 * It has no fields beyond the inherited name, so its type alone identifies it.
 */
public class SingleText extends FormFieldType {
    // A single positioned line of text
}
