package Abacus;

import Abacus.Http.Client.HttpPost;
import Abacus.Interfaces.SettingsReader;
import Abacus.Log.Logger;

//----------------------------------------------------
//RegisterClient
//
// Feature: this call is made to the abacus server to register this client for
// future call to fetch activities.
//----------------------------------------------------
public class RegisterClient 
{
	/**
	 * Relative path only; Execute() posts it to the host and port read from the settings, and the
	 * query string names the server operation.
	 */
	public static String REGISTERCLIENT_URL_RELATIVE = "/AbacusWebServices/AbacusWebServicesExt.dll?RegisterClient";
	/////////////////////////////////////////////////////////////////////////////    
    //Variable declaration section
	/////////////////////////////////////////////////////////////////////////////
	SettingsReader oSettingsReader = null;
        
    /////////////////////////////////////////////////////////////////////////////    
    //constructor
	/////////////////////////////////////////////////////////////////////////////    
    public RegisterClient(SettingsReader oReader)
    {    	
    	oSettingsReader = oReader;   	  
    }
   
    /////////////////////////////////////////////////////////////////////////////    
    //main function
    //this call is responsible for a http call 
	/////////////////////////////////////////////////////////////////////////////    
    public boolean Execute()
    {
 	   // Any exception from building or posting is printed and turns into a false result, so
 	   // callers only ever see true or false.
 	   try
 	   {
 		   //build xml
 		   BuildRequestXML();
 		   
 		   //execute xml to the server
 		   HttpPost oHttpPost = new HttpPost(getServer(),getServerPort());

 		   //post the request
 		   if(!oHttpPost.post(this.REGISTERCLIENT_URL_RELATIVE,requestXML))
 		   {
 				// A false return leaves the caller's registered flag unset, so registration is
 				// attempted again on the next cache download.
 				Logger.DebugWrite(" --F: failed to register client");			   
 				return false;
 		   }	    
 		   else
 		   {
 				Logger.DebugWrite(" --I: client registred successfully");
 				return true;
 		   }
 	   }	   
 		catch(Exception eError)
 		{
 			// Falls through to the final return false, so an exception and a refused post look the
 			// same to the caller.
 			eError.printStackTrace();			
 		} 			
 		return false;
    }        
    
    /////////////////////////////////////////////////////////////////////////////    
    //getServer
    //    return the server that we connected to
	/////////////////////////////////////////////////////////////////////////////    
    String getServer()
    {
    	return oSettingsReader.getServerAddress();    	    	
    }
    
    /////////////////////////////////////////////////////////////////////////////    
    //getServerPort
    //    return the port of the server this applicatoin connected to
	/////////////////////////////////////////////////////////////////////////////	
    int getServerPort()
    {
    	return oSettingsReader.getServerPort();    	
    }    
    
    /////////////////////////////////////////////////////////////////////////////    
    //getMachineName
    //    return the name of the host machine on which this application is running
	/////////////////////////////////////////////////////////////////////////////	
    String getMachineName()
    {
    	return oSettingsReader.getHostName();    	    
    }
    
    /////////////////////////////////////////////////////////////////////////////    
    //getHostIpaddress
    //    return the IP address of the machine on which this application is running
	/////////////////////////////////////////////////////////////////////////////	    
    String getHostIpaddress()
    {
    	return oSettingsReader.getHostIPAddress();    	    
    }    
    
    /////////////////////////////////////////////////////////////////////////////    
    //getClientPort
    //    return the local port of this client
	/////////////////////////////////////////////////////////////////////////////	    
    int getClientPort()
    {
    	return oSettingsReader.getLocalPort();    	    	
    }
    
    /////////////////////////////////////////////////////////////////////////////    
    //getUser
    //    return the current user 
	/////////////////////////////////////////////////////////////////////////////	    
    String getUser()
    {
    	return oSettingsReader.getCurrentUser();    	    	
    }
    
    /////////////////////////////////////////////////////////////////////////////    
    //getOsInfo
    //    return the information about operating system
	/////////////////////////////////////////////////////////////////////////////	        
    String getOsInfo()
    {
    	return oSettingsReader.getOsInfo();    	    	
    }
    
    /////////////////////////////////////////////////////////////////////////////    
    //getappversion
    //    return the version of application 
	/////////////////////////////////////////////////////////////////////////////	
    String getappversion()
    {
    	return oSettingsReader.getAppVersion();    	
    }
    
    /**
     * Rebuilt from scratch on every BuildRequestXML call, so repeated Execute calls never append
     * to an earlier request.
     */
    private  String requestXML = ""; 
	/////////////////////////////////////////////////////////////////////////////    
    //BuildRequestXML
    //    builds the xml that will be uploaded to server
	/////////////////////////////////////////////////////////////////////////////	    
	boolean BuildRequestXML()
	{
			// Builds one <request> element with a single <clientinfo> child, for example <request
			// type="RegisterClient" ><clientinfo name="..." ... ></clientinfo></request>.
			requestXML = "<request";
			//add type
			requestXML += " type=\"" + ActivityUploader.escapeXML("RegisterClient")+"\"";
			requestXML += " >";
		   
			requestXML += "<clientinfo";
			  // Free-text values from the settings go through escapeXML so quotes or angle
			  // brackets cannot break the attribute; the numeric port and the fixed literals are
			  // appended as they are.
			  requestXML += " name=\"" +ActivityUploader.escapeXML(this.getMachineName())+"\"";
			  requestXML += " ipaddress=\"" +ActivityUploader.escapeXML( this.getHostIpaddress())+"\"";			  
			  requestXML += " port=\"" + this.getClientPort() +"\"";			  
			  requestXML += " user=\"" + ActivityUploader.escapeXML(this.getUser())+"\"";
			  // type, macname, flags and appkey are fixed values, the same for every client this
			  // class registers.
			  requestXML += " type=\"" + "1"+"\"";			  
			  requestXML += " os=\"" + ActivityUploader.escapeXML(this.getOsInfo())+"\"";
			  requestXML += " version=\"" + ActivityUploader.escapeXML(this.getappversion())+"\"";
			  requestXML += " macname=\"" + "MAC"+"\"";
			  requestXML += " flags=\"" + "1"+"\"";
			  requestXML += " appkey=\"" + "MacOS"+"\"";
			requestXML += " >";
			requestXML += "</clientinfo>";
			requestXML += "</request>";
		
	  	 // Always returns true; Execute ignores the result.
	  	 return true;
    }    			
}
