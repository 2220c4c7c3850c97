/*
 * Runs whole HTTP exchanges against one server and port. Each call builds a fresh HTTP object,
 * connects, opens the request, adds the queued headers, sends, reads the body in fixed-size chunks
 * and disconnects. Results of the latest call are left in fields (errstatus, responseData,
 * responseheaders and dataAvailable) and read back through the getters. Headers added with
 * addRequestHeader stay queued for every later post, get and downloadEx call, while upload sends
 * none.
 */
package Abacus.Http.Client;

import Abacus.Log.Logger;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class HttpPost {
	int errstatus=0;
	String server;
	int port=80;
	boolean dataAvailable=false;
	String responseData="";
	/**
	 * Parallel lists: index i of requestKeys pairs with index i of requestValues, so both grow
	 * together in addRequestHeader.
	 */
	ArrayList requestKeys=new ArrayList ();
	ArrayList requestValues=new ArrayList ();
	public String getResponse(){
		return responseData;
	}
	public boolean addRequestHeader(String key, String value){
		requestKeys.add(key) ;
		requestValues.add(value);
		return true;
	}
	
	Map responseheaders=null;
	/**
	 * Returns the first value of the header from the last call that fetched headers, or an empty
	 * string if there is none.
	 */
	public String getResponseHeader(String key){
		if (responseheaders!=null && responseheaders.size()>0 && (responseheaders.containsKey(key))){
			return ((List)responseheaders.get(key)).get(0).toString();	
		}
		return "";
	}

	
	
	public HttpPost(String svr, int prt){
		server=svr;
		port=prt;
	}
	
	public int getErrorStatus(){
		return errstatus;
	}
	
	public boolean isDataAvailable(){
		return dataAvailable;
	}		
	
	/**
	 * Sends xml as a POST and returns true only when the reply body contains "</reply>" and either
	 * error="" or status="success". errstatus becomes -1 on connect or send exceptions and -2 if
	 * reading throws.
	 */
	public boolean upload(String url, String xml){
		errstatus=0;
		boolean status=false;	
		byte[] data=new byte[1024];
		int len=1024;	
		
		Logger.DebugWrite("posting to " + server + url);
		
		if (server==null || server.length()==0) return false;
	
		HTTP http=new HTTP();

			try{
				http.connect(server, port, "","");
			}catch(Exception e){
				errstatus=-1;
				e.printStackTrace();
				return false;
			}
		int readcount=0;
		try{
		
			http.openRequest("POST",url);
			
			http.setBodyForRequest(xml.getBytes());
				
			http.sendRequest();
		}catch(Exception e){
			errstatus=-1;
			e.printStackTrace();
		}
			
		try{
			if (errstatus==0){
				StringBuffer buf=new StringBuffer();
				boolean checkresponse=true;
				// When sendRequest fails no stream is open, so the first read returns -1 and the
				// body stays empty, leaving status false.
				while ((readcount=http.readResponseBody(data,len))>0){
					String text=new String(data,0,readcount);
					buf.append(text);
				}
				//check the reply body to see if the request succeeded
				if (buf.indexOf("</reply>")> 0){
					if ((buf.indexOf("error=\"\"") > 0 || buf.indexOf(
							"status=\"success\"") > 0)) {
						status=true;
					}
				}
			}
		}catch(Exception e){
			errstatus=-2;
			e.printStackTrace();
		}	
		try{
			http.disconnect();
		}catch(Exception e){
			e.printStackTrace();
		}
		
		http=null;
		
		Logger.DebugWrite("upload complete."+Integer.toString(errstatus));
		return status;
	}
	
	
	/**
	 * Returns true when errstatus stays 0; a false sendRequest or any exception sets it to -1.
	 */
	public  boolean post(String url, String body){
		errstatus=0;
		responseData="";
		byte[] data=new byte[4096];
		int len=4096;

		Logger.WriteLn("requesting post " + server + url);

		if (server==null || server.length()==0 ) return false;
	
		HTTP http=new HTTP();

		try{
			http.connect(server, port, "","");
		}catch(Exception e){
			errstatus=-1;
			e.printStackTrace();
			return false;
		}
		int readcount=0;
		// Bytes are gathered whole and decoded once at the end with the platform charset.
		ByteArrayOutputStream buf=new ByteArrayOutputStream();
		try{
		
			http.openRequest("POST",url);
			
			http.setBodyForRequest(body.getBytes());
			
			for(int i=0;i<requestKeys.size() ;i++){
				http.addHeaderToRequest (requestKeys.get(i).toString(),requestValues.get(i).toString());
			}
				
			if (http.sendRequest()){
			
				try{
					responseheaders=http.getResponseHeaders ();
				}catch(Exception eHeaderExp){}
																	
				while ((readcount=http.readResponseBody(data,len))>0){
					buf.write(data,0,readcount);
				}	
			}else{
				errstatus=-1;
			}
		}catch(Exception e){
			e.printStackTrace();
			errstatus=-1;
		}
			
		try{
			http.disconnect();
		}catch(Exception e){
			e.printStackTrace();
		}
		
		http=null;
		
		Logger.WriteLn("post complete."+Integer.toString(errstatus));
		responseData=buf.toString();
		return (errstatus==0);
	}
	
	/**
	 * Same as post but with GET; only exceptions set errstatus to -1, and each chunk is decoded to
	 * text as it arrives.
	 */
	public  boolean get(String url, String body){
		errstatus=0;
		responseData="";
		byte[] data=new byte[4096];
		int len=4096;

		Logger.WriteLn("requesting post " + server + url);

		if (server==null || server.length()==0 ) return false;
	
		HTTP http=new HTTP();

		try{
			http.connect(server, port, "","");
		}catch(Exception e){
			errstatus=-1;
			e.printStackTrace();
			return false;
		}
		int readcount=0;
		StringBuffer buf=new StringBuffer();
		try{
		
			http.openRequest("GET",url);
			
			http.setBodyForRequest(body.getBytes());
			
			for(int i=0;i<requestKeys.size() ;i++){
				http.addHeaderToRequest (requestKeys.get(i).toString(),requestValues.get(i).toString());
			}
						
		
			http.sendRequest();
								
			try{
				responseheaders=http.getResponseHeaders ();
			}catch(Exception eHeaderExp){}
			
														
			while ((readcount=http.readResponseBody(data,len))>0){
				String text=new String(data,0,readcount);
				buf.append(text);
			}	
			
		}catch(Exception e){
			e.printStackTrace();
			errstatus=-1;
		}
			
		try{
			http.disconnect();
		}catch(Exception e){
			e.printStackTrace();
		}
		
		http=null;
		Logger.WriteLn("post complete."+Integer.toString(errstatus));
		responseData=buf.toString();
		return (errstatus==0);
	}
	
	/**
	 * Saves a GET response to outputfile only if the first chunk read contains validStart. Returns
	 * false only for an empty server or a connect exception and otherwise true, so callers check
	 * getErrorStatus (-2 send, -3 read, -4 file open) and isDataAvailable.
	 */
	public boolean downloadEx(String url, String outputfile, String validStart){
		errstatus=0;
		dataAvailable =false;
		byte[] data=new byte[4096];
		int len=4096;

		Logger.DebugWrite("requesting download " + server + url);

		if (server==null || server.length()==0) return false;
	
		HTTP http=new HTTP();
		
		try{
			http.connect(server, port, "","");
		}catch(Exception e){
			e.printStackTrace();
			errstatus=-1;
			return false;
		}
		Logger.DebugWrite("connected to server");
		OutputStream output=null;
		
			
		File file = new File(outputfile );
		
		Logger.DebugWrite("requesting server");
		boolean writeOK=true;
		
		boolean firstTime=true;
		int readcount=0;
		try{
			
		
			http.openRequest("GET",url);
			
			// These are set first, so queued headers with the same key replace them, since
			// setRequestProperty overwrites.
			http.addHeaderToRequest("Host", server);
			http.addHeaderToRequest("Connection", "Keep-Alive");
			
			for(int i=0;i<requestKeys.size() ;i++){
				http.addHeaderToRequest (requestKeys.get(i).toString(),requestValues.get(i).toString());
			}

				
			http.sendRequest();
			
		}catch(Exception e){
			errstatus=-2;
			e.printStackTrace();
			Logger.DebugWrite("failed to send request to server");
		}
		Logger.DebugWrite("request sent");
		try{
			try{
				responseheaders=http.getResponseHeaders ();
			}catch(Exception eHeaderExp){}
	
			Logger.DebugWrite("downloading...");
			int totalRead=0;
			while ((readcount=http.readResponseBody(data,len))>0){
				
				String text=new String(data,0,readcount);
				// Only the first chunk is checked; once writeOK is false it stays false, so
				// nothing is written and the file is never created.
				if (firstTime){
					if (text.indexOf(validStart)<0) {
						writeOK=false;
					}
				}
				firstTime=false;			
				// The file is opened lazily on the first accepted chunk; if that fails, errstatus
				// -4 ends the loop.
				if (writeOK && output==null ) {
					try{
						output= new BufferedOutputStream(new FileOutputStream(file));
					}catch(Exception fx){
						fx.printStackTrace();
						errstatus=-4;
						break;
					}
				}
				
				if ( writeOK&& output!= null) {
					dataAvailable =true; //make available only if first few bytes is OK
				
					totalRead+=readcount;
					output.write(data,0,readcount);
					// Logs progress only when the running total is an exact multiple of 204800,
					// e.g. after 50 full 4096-byte reads.
					if (totalRead % 204800 == 0){
						Logger.DebugWrite("downloading " + Integer.toString(totalRead/100) + " KB"  ); 
					}
				}
				
				// Every chunk is also logged as text, whether or not it was written.
				Logger.WriteLn("data("+Integer.toString(readcount)+")="+ text);
			}

		}catch(Exception e){
			errstatus=-3;
			e.printStackTrace();
			Logger.DebugWrite("failed to process response from server");
		}
			
		try{
			// Closing output before disconnecting flushes the buffered bytes into the file.
			if(output!=null){
				output.close();
			}
			http.disconnect();
		}catch(Exception e){
			e.printStackTrace();
		}
		
		http=null;
		output=null;
		Logger.DebugWrite("download complete."+Integer.toString(errstatus));
		Logger.DebugWrite("Ready");
		return true;
	}
	

	
}
