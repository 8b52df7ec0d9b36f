package EvmeMex.datastructures.documentation.markup;

// Field has its name, a relative x, a relative y and then its field type data
public class Field {
    public String fieldname;
    public int x;
    public int y;
    /**
     * It can hold any FormFieldType subclass, so check the concrete type before reading subclass
     * data.
     */
    public FormFieldType formFieldType;
}
