/*
 * Project record with its default phase and bill code, department, flags and phase list, whose
 * toString picks a label from displaypref using the four static option codes 1 to 4.
 */
package Abacus.Objects;

import java.util.Vector;

public class AProject
{
    
    static public int PROJECT_DISPLAY_OPTION_BY_NAME = 1;
    static public int PROJECT_DISPLAY_OPTION_BY_NUMBER = 2;
    static public int PROJECT_DISPLAY_OPTION_NAMENUMBER = 3;
    static public int PROJECT_DISPLAY_OPTION_NUMBERNAME = 4;
    
    public String id;
    public String number;
    public String name;
    public String desc;
    public String defaultPhaseNumber;
    public String defaultBillcodeId;
    public String defPhase;
    public String Flags;
    public String Department;
    public boolean phaseListExists;
    public Vector phases;
    
    public int displaypref = PROJECT_DISPLAY_OPTION_BY_NAME;
    
    public String toString()
	{
		// Unlike APhase, the combined forms pad the parentheses with spaces: number "7" and name
		// "Print" give "Print( 7 )" for option 3 and "7( Print )" for option 4. Any code outside 1
		// to 4, including 0, falls back to the number.
		String strDisplay = number;
		if (displaypref == PROJECT_DISPLAY_OPTION_BY_NAME) {
			strDisplay = name;
		}
		else if (displaypref == PROJECT_DISPLAY_OPTION_BY_NUMBER) {
			strDisplay = number;
		}
		else if (displaypref == PROJECT_DISPLAY_OPTION_NAMENUMBER) {
			strDisplay = name + "( " + number + " )";
		}
		else if (displaypref == PROJECT_DISPLAY_OPTION_NUMBERNAME) {
			strDisplay = number + "( " + name + " )";
		}
		
		else {
			strDisplay = number;
		}
		
		return strDisplay;
	}
}
