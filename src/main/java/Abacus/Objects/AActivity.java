/*
 * Plain data record for one activity, linking a document description and its billing choices to
 * identifying strings, an int flag set and a server name.
 */
package Abacus.Objects;

public class AActivity
{
    public String DevSerial;
    public String JobID;
	public String ClientRefID;
	public String Type;
	public String Status;
	public String DBID;
	public String SourceApplication;
	public int Flags;
	public String Server;
    public ADocument Document;
    public ABilling BillingInfo;
    
}
