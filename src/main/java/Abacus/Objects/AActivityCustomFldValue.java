/*
 * Mutable holder for one custom field value: name, id, value and key strings.
 */
package Abacus.Objects;

public class AActivityCustomFldValue
{
    public String strName;
    public String strID;
    public String strValue;
    public String strKey;
}
