/*
 * Keeps per-user quick selects (project, phase, bill code, notes and custom field for keys such as
 * q1) in a properties file under the install path, and keeps them in step with the server. On
 * construction, init moves any slots from the legacy file into the new store, uploads them and
 * deletes the legacy file. getQuickSelection and setQuickSelection read and write the one shared
 * Properties object; every set rewrites the file and can also post the slot. downloadQuickSelects
 * posts an XML request, parses the quick_select elements in the reply and stores each one locally
 * without posting it back.
 */
package cynenex;

import Abacus.ActivityUploader;
import Abacus.Http.Client.HttpPost;
import Abacus.InstanceManager;
import Abacus.Interfaces.SettingsReader;
import Abacus.Log.Logger;
import Abacus.Objects.QuickSelectInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.util.Properties;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class QuickSelectManager {
	
	/**
	 * Suffixes of the stored property keys; changing any of these strings leaves values already on
	 * disk under the old suffix unread.
	 */
	private static String QUICK_ACTIVE = "isactive";
	private static String QUICK_PROJECT = "project";
	private static String QUICK_PHASE = "phase";
	private static String QUICK_BILLCODE = "billcode";
	private static String QUICK_NOTES= "notes";
	private static String QUICK_CUSTOMFIELD= "customfiled";
	/**
	 * Server paths: the first returns the user's preferences, the second accepts one quick select
	 * per post.
	 */
	private static String GET_QS_URL="/AbacusWebServices/AbacusWebServicesExt.dll?DownloadUserPreferences";
	private static String SAVE_QS_URL="/AbacusWebServices/AbacusWebServicesExt.dll?UploadUserPreferences";
	String g_strHeaderUserName="username";
	String g_strHeaderMachineName="machinename";
	/**
	 * After init this holds the full path of the store file, not just the folder.
	 */
	private String filepath="";
	private static String QUICK_SELECT_FILE_INFO="QuickSelectStore.dat";
	private static String OLD_QUICK_SELECT_FILE_INFO="qs.res";
	/**
	 * The one store that get, set and save work on; init replaces it after migration.
	 */
	Properties oProperties = new Properties();
	
	/**
	 * Errors from init are only printed, so the object is still built, possibly with an empty
	 * store.
	 */
	public QuickSelectManager(){
		try{
			init();
		}catch(Exception eErr){
			eErr.printStackTrace();
		}
		
	}
	
	private void init(){
		filepath=InstanceManager.getInstance().getInstallPath();
		// The separator is added only to a non-empty path, so an empty install path gives bare
		// file names relative to the working directory.
		if(!"".equals(filepath) && !filepath.endsWith(System.getProperty("file.separator"))){
			filepath=filepath+System.getProperty("file.separator");
		}
		String strOldQSFile=filepath+OLD_QUICK_SELECT_FILE_INFO;
		filepath=filepath+QUICK_SELECT_FILE_INFO;
		// Migration must run before oProperties is replaced below, because it loads the legacy
		// file into the current instance and reads q1..q5 from it.
		Vector vct=migrateQuickSelects(strOldQSFile);
		oProperties = new Properties();
		File file =new File(filepath);
		// An empty file is created first so the load below does not fail on first run.
		if(!file.exists()){
			try {file.createNewFile();} catch(IOException eError) {eError.printStackTrace();}
		}
		try {
            FileInputStream in = new FileInputStream(filepath);
            oProperties.load(in);
            in.close();
        } catch (IOException oExp) { oExp.printStackTrace(); }
		if(vct!=null && vct.size()>0){
			for(int i=0;i<vct.size();i++){
				QuickSelectInfo info=(QuickSelectInfo)vct.get(i);
				// Only project can be null here, since getQuickSelection defaults the other fields
				// to an empty string, and Properties.setProperty throws on a null value.
				if(info.project!=null){
					// upload is true, so each migrated slot is also posted to the server.
					setQuickSelection(info, true);
				}
			}
			vct.clear();
			vct=null;
			// getQuickSelection never returns null, so whenever the legacy file existed the list
			// has five entries and the file is deleted here; a failed delete is ignored.
			try{
				File f = new File(strOldQSFile);
				f.delete();
			}catch(Exception ex){
			}
		}
	}
	
	// Reads the five fixed slots (q1..q5) from the legacy quick select file, if present.
	private Vector migrateQuickSelects(String oldQSFile){
		Vector vct=null;
		File file = new File(oldQSFile);
		if(!file.exists()){
			return null;
		}
		try{
			FileInputStream in = new FileInputStream(oldQSFile);
			oProperties.load(in);
			in.close();
		}catch (IOException oExp){
			oExp.printStackTrace();
		}
		// Each lookup uses the current user, so only that user's legacy slots are picked up.
		vct = new Vector();
		QuickSelectInfo info = null;
		info=getQuickSelection("q1");
		if(info!=null){vct.add(info);}
		info=getQuickSelection("q2");
		if(info!=null){vct.add(info);}
		info=getQuickSelection("q3");
		if(info!=null){vct.add(info);}
		info=getQuickSelection("q4");
		if(info!=null){vct.add(info);}
		info=getQuickSelection("q5");
		if(info!=null){vct.add(info);}
		return vct;
	}
	
	/**
	 * Asks only for the quickselectlist attribute; the user name is XML-escaped into the
	 * attribute.
	 */
	private String preparePostData(String user){
		String data="<user_request>";
		data=data+"<request_information username=\""+ActivityUploader.escapeXML(user)+"\" />";
		data=data+"<user_requested_attributes>";
		data=data+"<attribute>quickselectlist</attribute>";
		data=data+"</user_requested_attributes>";
		data=data+"</user_request>";
		return data;
	}
	
	/**
	 * Sends exactly one quick_select element; String.valueOf turns a null field into the text
	 * null, and media and flags are always sent as empty and 0.
	 */
	private String prepareQuickSelectsData(String user, QuickSelectInfo info ){
		String data="<user_preferences name=\""+ActivityUploader.escapeXML(user)+"\">";
		data=data+"<quick_select_list>";
		data=data+"<quick_select index=\""+ActivityUploader.escapeXML(String.valueOf(info.key))+"\" project=\""+ActivityUploader.escapeXML(String.valueOf(info.project))+"\" phase=\""+ActivityUploader.escapeXML(String.valueOf(info.phase))+"\" billcode=\""+ActivityUploader.escapeXML(String.valueOf(info.billcode))+"\" media=\"\" notes=\""+ActivityUploader.escapeXML(String.valueOf(info.notes))+"\" custom1=\""+ActivityUploader.escapeXML(String.valueOf(info.customField))+"\" flags=\"0\" />";
		data=data+"</quick_select_list>";
		data=data+"</user_preferences>";
		return data;
	}

	public boolean downloadQuickSelects(){

		try{
			SettingsReader oSettingsReadr = InstanceManager.getInstance();
			HttpPost httppost = new HttpPost(oSettingsReadr.getServerAddress(), oSettingsReadr.getServerPort());
			String strData = preparePostData(oSettingsReadr.getCurrentUser());
			httppost.addRequestHeader(g_strHeaderUserName, oSettingsReadr.getCurrentUser());
			httppost.addRequestHeader(g_strHeaderMachineName, oSettingsReadr.getHostName());
			// A failed post or failed parse falls through to the error log and returns false.
			if(httppost.post(GET_QS_URL, strData)){
				String userfavxml
					= httppost.getResponse();
				if(parseQuickSelects(userfavxml)){
					return true;
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		Logger.LogError("failed to download quick selects");
		return false;
	}
	
	public boolean uploadQuickSelects(QuickSelectInfo info ){

		try{
			SettingsReader oSettingsReadr = InstanceManager.getInstance();
			HttpPost httppost = new HttpPost(oSettingsReadr.getServerAddress(), oSettingsReadr.getServerPort());
			String strData = prepareQuickSelectsData(oSettingsReadr.getCurrentUser(),info);
			httppost.addRequestHeader(g_strHeaderUserName, oSettingsReadr.getCurrentUser());
			httppost.addRequestHeader(g_strHeaderMachineName, oSettingsReadr.getHostName());
			if(httppost.post(SAVE_QS_URL, strData)){
				String response
					= httppost.getResponse();
				// Success is judged only by the reply containing the word success in double
				// quotes.
				if(response.contains("\"success\"")){
					return true;
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		
		Logger.LogError("failed to save quick selects");
		return false;
	}


private boolean parseQuickSelects(String strxml){
	
	// An empty reply means nothing to apply and counts as success.
	if(strxml.length()==0){return true;}
	
	try {
		InputSource is = new InputSource(new StringReader(strxml));
		DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
		// Any DOCTYPE declaration makes the parse fail, and entity references are left unexpanded.
		dbFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		dbFactory.setExpandEntityReferences(false);
		DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
		Document doc = dBuilder.parse(is);
		if(doc == null){ return false;}
		Element root = doc.getDocumentElement();
		
		// Matches quick_select elements at any depth under the root.
		NodeList qlist = root.getElementsByTagName("quick_select");
		if(qlist!=null){
			for(int i=0;i<qlist.getLength(); i++){
				Node qnode = qlist.item(i);
				if(qnode!=null){
					QuickSelectInfo info= new QuickSelectInfo();
					info.key =    getNodeAttribute(qnode, "index");
					// The index is lowercased so Q1 from the server lands on the same keys as q1.
					info.key = info.key.toLowerCase();
					info.project= getNodeAttribute(qnode, "project");
					info.phase = getNodeAttribute(qnode, "phase");
					info.billcode = getNodeAttribute(qnode, "billcode");
					info.notes= getNodeAttribute(qnode,"notes");
					info.customField= getNodeAttribute(qnode, "custom1");
					info.isActive=true;
					// upload is false so downloaded values are stored locally without being posted
					// back to the server.
					setQuickSelection(info, false);
				}
			}
		}
	}catch(Exception eError){
		eError.printStackTrace();
		return false;}
	return true;
}
/**
 * A missing attribute gives an empty string, so parsed fields are never null.
 */
private String getNodeAttribute(Node xmlnode, String attribNode){
	NamedNodeMap attributes = xmlnode.getAttributes();
	if(attributes!=null){
		Node node = attributes.getNamedItem(attribNode);
		if(node != null) {
			return node.getNodeValue();
		}
	}
	return "";
}

	/**
	 * Property keys have the form user_key_field, e.g. user jo and key q1 give jo_q1_project.
	 * A missing project comes back null, the other missing fields empty. A missing isactive value
	 * is null, not "", so parseBoolean sees null and yields false.
	 */
	public QuickSelectInfo getQuickSelection(String key){

		QuickSelectInfo info=new QuickSelectInfo();
		
		try{
			String user=InstanceManager.getInstance().getCurrentUser();
			info.billcode=oProperties.getProperty(user+"_"+key + "_" + QUICK_BILLCODE, "");
			info.customField=oProperties.getProperty(user+"_"+key + "_" + QUICK_CUSTOMFIELD, "");
            String val=oProperties.getProperty(user+"_" + key + "_" + QUICK_ACTIVE);
			if (!"".equals(val)){
	               info.isActive= Boolean.parseBoolean(val);
			}
			info.key=key;
			info.notes= oProperties.getProperty(user+"_"+key + "_" + QUICK_NOTES, "");
			info.phase=oProperties.getProperty(user+"_"+key + "_" + QUICK_PHASE, "");
			info.project=oProperties.getProperty(user+"_" +key+ "_" + QUICK_PROJECT);
		}catch(Exception eError){
			eError.printStackTrace();
		}
		return info;
	}

	/**
	 * Rewrites the whole file with every stored property, once per setQuickSelection call.
	 */
	private void save(){
		try {
			FileOutputStream out = new FileOutputStream(filepath);
			oProperties.store(out, "quickselect");
			out.close();
        }catch (IOException oError) {
        	oError.printStackTrace();
        }
	}

	public void setQuickSelection(QuickSelectInfo info, boolean upload){
		try{
			String key=info.key;
			String user=InstanceManager.getInstance().getCurrentUser();
			// A null field makes setProperty throw; the catch leaves the fields set so far in
			// memory and skips both save and upload.
			oProperties.setProperty(user+"_"+key + "_" + QUICK_BILLCODE, info.billcode);
			oProperties.setProperty(user+"_"+key + "_" + QUICK_CUSTOMFIELD, info.customField);
			oProperties.setProperty(user+"_"+key + "_" + QUICK_ACTIVE, String.valueOf(info.isActive));
			oProperties.setProperty(user+"_"+key + "_" + QUICK_NOTES, info.notes);
			oProperties.setProperty(user+"_"+key + "_" + QUICK_PHASE, info.phase);
			oProperties.setProperty(user+"_"+key + "_" + QUICK_PROJECT, info.project);
		    // Saving comes before the upload, so the local store keeps the change even when the
		    // post fails.
		    save();
		    if(upload){
		    	uploadQuickSelects(info);
		    }
		}catch(Exception eError){eError.printStackTrace();}
	}

}
