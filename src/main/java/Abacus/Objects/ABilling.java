/*
 * Billing selections for an activity: project, phase, bill code, notes, media, unlisted entries
 * and a list of custom field values.
 */
package Abacus.Objects;

import java.util.Vector;

public class ABilling
{
    public String ProjectNumber;
    public String PhaseNumber;
    public String BillCode;
    public String Notes;
    public String Media;
    
    public String UnlistedProjectNum;
    public String UnlistedPhaseNum;
    
    public Vector   customFldValues;
    
    public ABilling ()
    {
        // Created here so the list is empty, not null, on a new object.
        customFldValues = new  Vector();
    }
}
