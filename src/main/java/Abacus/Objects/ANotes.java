package Abacus.Objects;

/**
 * Wrapper for a single note string, which toString returns unchanged.
 */
public class ANotes
{
	public String note;	
	
	public String toString()
	{
		return note;
	}
}
