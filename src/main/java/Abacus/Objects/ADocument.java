/*
 * Description of one printed document: names, device, user, size, copy and page counts, a colour
 * flag and four colour values.
 */
package Abacus.Objects;

public class ADocument
{
	public String Name;
	public String DeviceID;
	public String UserName;
	public String DateTime;
	public float Width = 0;
	public float Length = 0;
	public int Copies = 1;
	public int Pages = 1;
	public int ColorPages = 0;
	public boolean IsColor = false;
	public String DeviceName;
	public String PageSizeRef;
	public String PrintMachineName;
	public double clr_c,clr_m,clr_y,clr_k;
    {        
		// Sets the four colour values to zero, the same as their default.
		clr_k = clr_c = clr_m = clr_y = 0.0d;
    }
	
}
