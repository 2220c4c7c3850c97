/*
 * Bill code record whose id and name start as empty strings, not null.
 */
package Abacus.Objects;

public class ABillcode
{
    public String id = "";

    public String name = "";
}
