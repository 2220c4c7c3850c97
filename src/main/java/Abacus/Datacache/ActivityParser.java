/*
 * Builds an ActivityList from an XML stream as the parser reports each start and end tag. The
 * activities element supplies the server name, IP and port of the list. Each activity element
 * starts a new AActivity filled from its attributes, nested document and billing elements attach
 * an ADocument and an ABilling to it, and the activity's end tag appends it to the list. Boolean
 * flags record which element is open, and document and billing tags are handled only while an
 * activity is open. Empty numeric attributes are given defaults before parsing, and errors are
 * caught so parsing carries on.
 */
package Abacus.Datacache;

import Abacus.Interfaces.DefaultXMLHandler;
import Abacus.Objects.AActivity;
import Abacus.Objects.ABilling;
import Abacus.Objects.ADocument;
import Abacus.Objects.ActivityList;

import org.xmlpull.v1.XmlPullParser;

//------------------------------------------------------------------------
// ActivityParser
//------------------------------------------------------------------------	
public class ActivityParser implements DefaultXMLHandler
{	
	//xml tage and attribute
	static String TAG_ACTIVITIES = "activities";
	static String ATTR_NAME = "name";
	static String ATTR_IP = "ip";
	static String ATTR_PORT = "port";
	
	boolean activitiesstarted = false;
	
	static String TAG_ACTIVITY = "activity";
	boolean activitystarted = false;
	static String ATTR_ID = "id";
	static String ATTR_FLAGS= "flags";
	
	static String ATTR_JOBID = "jobid";
	static String ATT_DEVSERIAL = "devserial";
	static String ATTR_SOURCE = "source";
	static String ATTR_STATUS= "status";
	static String ATTR_TYPE = "type";	

	static String TAG_DOCUMENT = "document";
	boolean documentstarted = false;
	static String ATTR_COLORSHEETS = "colorsheets";
	static String ATTR_COPIES = "copies";
	static String ATTR_DATETIME = "datetime";
	static String ATTR_DEVICE = "device";
	static String ATTR_COLOR = "color";	
	static String ATTR_LENGTH = "length";
	static String ATTR_WIDTH = "width";
	static String ATTR_PAGESIZEREF = "pagesizeref";
	static String ATTR_PAGES = "pages";
	static String ATTR_MACHINENAME = "machinename";	
	static String ATTR_USERNAME = "username";
	
	//addition color plane data added
	static String ATTR_CLRC = "clr_c";
	static String ATTR_CLRK = "clr_k";
	static String ATTR_CLRM = "clr_m";
	static String ATTR_CLRY = "clr_y";
	
	static String TAG_BILLING = "billing";
	boolean billingstarted = false;
	static String ATTR_PROJECTNUMBER = "projectnumber";
	static String ATTR_BILLCODENAME = "billcodename";
	static String ATTR_MEDIA= "media";
	static String ATTR_NOTES= "notes";
	static String ATTR_PHASENUMBER = "phasenumber";
	static String ATTR_UNLISTED_PROJECT = "unlisted-projectnum";
	static String ATTR_UNLISTED_PHASE = "unlisted-phasenum";
		
	/**
	 * The activity being built; it is non-null only between an activity start tag and its end tag,
	 * and the document and billing readers write into it.
	 */
	AActivity activity = null;
	/**
	 * Filled as activities end; callers read the result from here once parsing is done.
	 */
	public ActivityList activityList = new ActivityList();
	
	public void startDocument()
	{}
	
	public void endDocument()
	{}
	
	/**
	 * Any exception thrown by the server or activity attribute readers is swallowed here, so the
	 * attributes after the failing one stay unset while parsing still continues; the method always
	 * returns true.
	 */
	public boolean startTag(String name,XmlPullParser xpp) 
	{ 						
		
		try
		{
			//we found the tage activity add port with this 
			if(name.equals(TAG_ACTIVITIES))
			{
				activitiesstarted = true;
				readServerAttributes(xpp);
			}
			else if(name.equals(TAG_ACTIVITY))
			{
				activitystarted = true;
				activity = new AActivity();
				readActivityAttributes(xpp);				
			}
			else if(name.equals(TAG_DOCUMENT) && activitystarted)
			{
				documentstarted=true;
				activity.Document = new ADocument();
				readDocumentAttributes(xpp);
			}
			else if(name.equals(TAG_BILLING) && activitystarted)
			{
				billingstarted =true;
				activity.BillingInfo= new ABilling();
				readBillingAttributes(xpp);
			}
		}
		catch(Exception eErr)
		{
		}
		return true; //continue parsing
	}
	
	public void getAttributeText(String name,String value)
	{
		
	}

	public void getText(String sText) 	
	{		
	}	
	
	public boolean endTag(String name)   {
		try
		{		
			if(name.equals(TAG_ACTIVITIES))
			{
				activitiesstarted =false;
			}
			else if(name.equals(TAG_ACTIVITY))
			{
				activitystarted= false;
				// The activity is appended and then cleared, so nested tags arriving after this
				// end tag no longer attach to it.
				activityList.activitylist.add(activity);
				activity = null;
			}
			else if(name.equals(TAG_DOCUMENT) && activitystarted)
			{
				documentstarted=false;
			}
			else if(name.equals(TAG_BILLING) && activitystarted)
			{
				billingstarted= false;
			}
		} 
		catch(Exception err){ 
		} 
        return true; //continue parsing
    }	
	
	public void readServerAttributes(XmlPullParser xpp)
	{				
		//name
		activityList.server = xpp.getAttributeValue(null,ATTR_NAME);
		
		//IP
		activityList.ipaddress = xpp.getAttributeValue(null,ATTR_IP);
		
		//port
		String Value = xpp.getAttributeValue(null,ATTR_PORT);
		// Example: port="" becomes 80, while port="8080" parses to 8080.
		if("".equals(Value))
			Value = "80";			
		activityList.port = Integer.parseInt(Value);						
	}	
	
	private void readActivityAttributes(XmlPullParser xpp)
	{
			//id
			activity.ClientRefID =xpp.getAttributeValue(null,ATTR_ID);
			// DBID and ClientRefID both take the id attribute.
			activity.DBID = activity.ClientRefID;			
			//device serial
			activity.DevSerial = xpp.getAttributeValue(null,ATT_DEVSERIAL);
			
			//flags
			String Value = xpp.getAttributeValue(null,ATTR_FLAGS);
			// An empty flags attribute counts as 0 before parsing.
			if("".equals(Value))
				Value = "0";			
			activity.Flags = Integer.parseInt(Value);
			//job id and source
			activity.JobID = xpp.getAttributeValue(null,ATTR_JOBID);
			activity.SourceApplication = xpp.getAttributeValue(null,ATTR_SOURCE);
			//status and type
			
			activity.Status = xpp.getAttributeValue(null,ATTR_STATUS);
			activity.Type = xpp.getAttributeValue(null,ATTR_TYPE);		
	}
	
	private void readDocumentAttributes(XmlPullParser xpp)
	{
		// Failures are handled inside this method, so the activity still gets appended at its end
		// tag even if some document fields were never read.
		try
		{
			//colorsheets
			String Value = xpp.getAttributeValue(null,ATTR_COLORSHEETS);
			// Example: colorsheets="" gives ColorPages 0, and copies="" below gives Copies 1.
			if("".equals(Value))
				Value = "0";
			activity.Document.ColorPages = Integer.parseInt(Value);
			
			//copies
			Value = xpp.getAttributeValue(null,ATTR_COPIES);
			if("".equals(Value))
				Value = "1";
			activity.Document.Copies = Integer.parseInt(Value);
		
			// datetime
			activity.Document.DateTime = xpp.getAttributeValue(null,ATTR_DATETIME);
						
			//device			
			activity.Document.DeviceID=xpp.getAttributeValue(null,ATTR_DEVICE);			
			// One device attribute feeds both the ID and the name.
			activity.Document.DeviceName=xpp.getAttributeValue(null,ATTR_DEVICE);			
			
			//color
			Value = xpp.getAttributeValue(null,ATTR_COLOR);			
			// Only the exact string "1" sets color; "0", "true" or an absent attribute all give
			// false.
			if("1".equals(Value))
				activity.Document.IsColor = true;
			else
				activity.Document.IsColor = false;
		
			//length			
			Value = xpp.getAttributeValue(null,ATTR_LENGTH);
			// Length and width default to 0.0 when empty and are parsed as floats.
			if("".equals(Value))
				Value = "0.0";
			activity.Document.Length = Float.parseFloat(Value);
			
			//name
			activity.Document.Name = xpp.getAttributeValue(null,ATTR_NAME);			
		
			//pagesizeref
			activity.Document.PageSizeRef = xpp.getAttributeValue(null,ATTR_PAGESIZEREF);			
			
			//pages
			Value = xpp.getAttributeValue(null,ATTR_PAGES);
			// An empty pages attribute counts as one page.
			if("".equals(Value))
				Value = "1";
			activity.Document.Pages = Integer.parseInt(Value);
		
			//machinename
			activity.Document.PrintMachineName = xpp.getAttributeValue(null,ATTR_MACHINENAME);
			
			//username
			activity.Document.UserName=  xpp.getAttributeValue(null,ATTR_USERNAME);					
		
			//width			
			Value = xpp.getAttributeValue(null,ATTR_WIDTH);
			if("".equals(Value))
				Value = "0.0";
			activity.Document.Width= Float.parseFloat(Value);			
		
			//clrc
			Value = xpp.getAttributeValue(null,ATTR_CLRC);
			// The four color plane values are parsed as doubles, each defaulting to 0.0 when
			// empty.
			if("".equals(Value))
				Value = "0.0";
			activity.Document.clr_c = Double.parseDouble(Value);											
			
			//clrk
			Value = xpp.getAttributeValue(null,ATTR_CLRK);
			if("".equals(Value))
				Value = "0.0";
			activity.Document.clr_k = Double.parseDouble(Value);					
			
			//clrm			
			Value = xpp.getAttributeValue(null,ATTR_CLRM);
			if("".equals(Value))
				Value = "0.0";
			activity.Document.clr_m = Double.parseDouble(Value);					
			
			//clry
			Value = xpp.getAttributeValue(null,ATTR_CLRY);
			if("".equals(Value))
				Value = "0.0";
			activity.Document.clr_y= Double.parseDouble(Value);						
		}
		catch(Exception e)
		{
			// Parsing stops at the failing attribute; fields already set keep their values and the
			// later ones are left as the new ADocument had them.
			e.printStackTrace();
		}
	}
		
	private void readBillingAttributes(XmlPullParser xpp)
	{
		try
		{
			//ProjectNumber
			activity.BillingInfo.ProjectNumber = xpp.getAttributeValue(null,ATTR_PROJECTNUMBER);
		
			//BillCodeName
			activity.BillingInfo.BillCode = xpp.getAttributeValue(null,ATTR_BILLCODENAME);
			
			//Media
			activity.BillingInfo.Media = xpp.getAttributeValue(null,ATTR_MEDIA);
			
			//Notes
			activity.BillingInfo.Notes = xpp.getAttributeValue(null,ATTR_NOTES);
		
			//PhaseNumber
			activity.BillingInfo.PhaseNumber = xpp.getAttributeValue(null,ATTR_PHASENUMBER);
		
			//UnlistedPhase
			activity.BillingInfo.UnlistedPhaseNum = xpp.getAttributeValue(null,ATTR_UNLISTED_PHASE);
		
			//UnlistedProject
			activity.BillingInfo.UnlistedProjectNum = xpp.getAttributeValue(null,ATTR_UNLISTED_PROJECT);
		}
		catch(Exception e)
		{
			// Billing fields are plain strings, so only a failure of the parser call itself lands
			// here.
			e.printStackTrace();
		}
	}	
}
