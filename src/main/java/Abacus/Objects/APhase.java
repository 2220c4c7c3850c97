package Abacus.Objects;

/**
 * Phase record whose toString label is chosen by displaypref from the four static option codes 0
 * to 3.
 */
public class APhase
{

	public static int PHASE_DISPLAY_OPTION_NAME = 0;
	public static int PHASE_DISPLAY_OPTION_DESC = 1;
	public static int PHASE_DISPLAY_OPTION_DESC_NAME = 2;
	public static int PHASE_DISPLAY_OPTION_NAME_DESC = 3;
	
	public String number;
	public String name;	
	
	public int displaypref = PHASE_DISPLAY_OPTION_NAME;
    
    public String toString()
	{
		// Starts as number, so a displaypref outside 0 to 3 shows just the number. With number
		// "12" and name "Design", option 2 gives "Design(12)" and option 3 gives "12(Design)".
		String strDisplay = number;
		if (displaypref == PHASE_DISPLAY_OPTION_NAME)
		{
			strDisplay = name;
		}
		else if (displaypref == PHASE_DISPLAY_OPTION_DESC )
		{
			strDisplay = number;
		}
		else if (displaypref == PHASE_DISPLAY_OPTION_DESC_NAME )
		{
			strDisplay = name + "(" +number + ")";
		}
		else if (displaypref == PHASE_DISPLAY_OPTION_NAME_DESC )
		{
			strDisplay = number + "(" +name + ")"; 
		}
		
		return strDisplay;
	}
}
