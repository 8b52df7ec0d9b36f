/*
 * Field type that adds nothing beyond the inherited name.
 */
package EvmeMex.datastructures.documentation.markup;

public class CheckBox extends FormFieldType {
}
