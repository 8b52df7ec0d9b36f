package EvmeMex.datastructures.documentation.markup;

// This is the Polymorphic base class for allowed field types and only has a name
public class FormFieldType {
    /**
     * Subclasses add their own layout data, and this name is all they share.
     */
    public String name;
}
