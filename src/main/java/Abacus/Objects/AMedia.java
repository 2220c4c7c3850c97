package Abacus.Objects;

/**
 * Media entry with id and name, where toString returns only the name, so it can be null.
 */
public class AMedia
{
	public String id;
	public String name;
	
	public String toString()
	{
		return name;
	}
}
