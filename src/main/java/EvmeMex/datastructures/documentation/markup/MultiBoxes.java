/*
 * Field type holding several Boxes entries in a list that stays null until assigned.
 */
package EvmeMex.datastructures.documentation.markup;

import java.util.ArrayList;

public class MultiBoxes extends FormFieldType {
    public ArrayList<Boxes> positions;
}
