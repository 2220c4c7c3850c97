package Abacus.Objects;

/**
 * One selectable custom field value with its keys, parent key and default flag.
 */
public class ACustomFieldValue
{
    public String value;
    public String description;
    public String id;
    public String name;
    public String key;
    public String parentkey;
    public boolean isdefault;
    

    /**
     * Renders the value followed by the description in spaced parentheses, and a null part prints
     * as "null".
     */
    public String toString()
    {
        return value + "( " + description + " )";
    }
}
