/*
 * Wraps HttpURLConnection for one request at a time, kept in fields. connect only records server
 * and port. openRequest builds the connection, and headers and a body are set next. sendRequest
 * writes any POST body and opens the response stream. The readers and disconnect then use that
 * same connection, so calls must follow this order.
 */
package Abacus.Http.Client;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public class HTTP {

static String HTTP_METHOD_POST="POST";
static String HTTP_METHOD_GET="GET";

String _server;
int _port=80;
String _path;
String _method;
byte[] _data;
DataInputStream _input;
DataOutputStream _output;
int _readcount;

java.net.URL _url;
HttpURLConnection _http;

/**
 * No network work happens here; user and pwd are ignored and the result is always true.
 */
boolean connect(String server, int port, String user, String pwd){
	_server=server;
	_port=port;
	return true;
}

void openRequest(String method, String path){
	try{
		_method=method;
		_url = new java.net.URL("http",_server, _port,path);
		_http=(HttpURLConnection) _url.openConnection();
		_http.setRequestMethod(method);
		_http.setDoInput(true);
		if (_method.equalsIgnoreCase(HTTP_METHOD_POST)){
			
			_http.setDoOutput(true);
		}
	}catch(Exception e){
		System.out.println("openRequest failed");
		e.printStackTrace();		
	}	
}

void setBodyForRequest(byte[] data){
	_data=data;
	
}

/**
 * Returns true once the response stream opens; only POST writes the body first, and a null body
 * yields false.
 */
boolean sendRequest(){
	boolean bOK=false;
	if (_method.equalsIgnoreCase(HTTP_METHOD_POST)){

		try{
			_output=new DataOutputStream(_http.getOutputStream());
			
			if (_data.length > 0){
				_output.write(_data);
			}
			bOK=true;
		}catch(ConnectException ce){
			System.out.println("failed to open connection to : " + _server + " (" + ce.toString() +")");

		}catch(Exception e){
			e.printStackTrace();
		}
		
		try{
			_output.close();	
		}catch(Exception e){
			
		}		
	}else{
		bOK=true;
	}
	

	try{
		if(bOK){
		// Opening the input stream sends the request; an error status makes it throw, so the
		// result is false.
		_input=new DataInputStream(_http.getInputStream());
		}
	}catch(ConnectException ce){
		System.out.println("failed to connect to : " + _server + " (" + ce.toString() +")");
		bOK=false;
	}catch(Exception e){
		e.printStackTrace();
		bOK=false;
	}	
	return bOK;
}

public String GetResponseHeader(String Key)
{
	String strValue="";
	try
	{
		if(_http!=null)
		{
			// Values are lists, so the result reads like "[text/xml]"; it is empty when the key is
			// absent or _http is null.
			Map headers=_http.getHeaderFields();
			if (headers!=null&&headers.size()>0&&(headers.containsKey(Key)))
			{
				Object val = headers.get(Key);
				strValue=val.toString();	
			}	
		}				
	}
	catch(Exception eError)
	{
		strValue="";
	}
	return strValue;
}

public Map getResponseHeaders() {
	try {
		if (_http == null) {
			return null;
		}

		Map headers = _http.getHeaderFields();
		return headers;
	} catch (Exception eError) {

	}
	return null;
}

int readResponseBody(byte[] data, int dlen){
	int read=-1;
	try{
		
		if (_input!=null){
			// Returns -1 at end of stream, when no stream is open, or on error.
			read=_input.read(data, _readcount, dlen);
		}
	}catch(Exception e){
		e.printStackTrace();
	}	
	return read;
}



void disconnect(){
	try{			
			if(_input!=null){
				_input.close();
			}
			_http.disconnect();
	}catch(Exception e){
		e.printStackTrace();
	}
}

/**
 * Must precede sendRequest, because properties cannot be set once the connection is made.
 */
void addHeaderToRequest(String key, String value){
	_http.setRequestProperty(key, value);		
}

}
