/*
 * Custom field definition whose properties are all kept as strings, with a valueList that the
 * constructor creates empty so it is never null on a new object.
 */
package Abacus.Objects;

import java.util.Vector;

public class ACustomfield
{
    public String code;
    public String name;
    public String display;
    public String depends;
    public String type;
    public String required;
    public String sort;
    public Vector valueList;
    
    public ACustomfield()
    {
        valueList = new Vector();
    }
}
