/*
 * Field type holding MultiLinePosition entries in a list that is null until assigned.
 */
package EvmeMex.datastructures.documentation.markup;

import java.util.ArrayList;

public class MultiText extends FormFieldType {
    public ArrayList<MultiLinePosition> positions;
}
