/*
 * Keeps string preferences in an in-memory XML document: a preferences root holding one abacus
 * section, where each key is a child element whose text is the value. load either creates and
 * saves a new empty document or parses the existing file. getProperty and setProperty work only in
 * memory, so changes reach the file only when save is called.
 */
package cynenex;

import java.io.File;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class XmlPreferences {
	
	/**
	 * Set by load; save writes to this path.
	 */
	String preferencesFile;
	Document doc=null;
	/**
	 * Every key lives under the first element with this name inside the root.
	 */
	String sectionName="abacus";
	
	
	
	public boolean load(String xmlfile){
		this.preferencesFile=xmlfile;
		File prefFile = new File(preferencesFile);
		// A missing file gets a fresh document with just the root, saved at once so the file
		// exists afterwards.
		if(!prefFile.exists()){
			DocumentBuilder builder = null;
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			try {
				builder = factory.newDocumentBuilder();
				doc = builder.newDocument();
			} catch (ParserConfigurationException eError) {
				eError.printStackTrace();
			}			
			Element root = doc.createElement("preferences");
			doc.appendChild(root);
			this.save();
		}
		else{
		
        	try {
        		File fXmlFile = new File(preferencesFile);  
        	    DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
        	    dbFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        	    dbFactory.setExpandEntityReferences(false);
        	     DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
        	     // On a parse failure doc stays as before (null on a first load), so later gets
        	     // return an empty string and sets return false through their catches, while load
        	     // still returns true.
        	     doc = dBuilder.parse(fXmlFile);
        	    }
        	catch (Exception e){
            e.printStackTrace();
        }
				
		}
		return true;
	}
	
	public void save(){
		
		try {
			
            TransformerFactory factory = TransformerFactory.newInstance();
            Transformer transformer = factory.newTransformer();
           
			// The default Transformer writes the whole document over the file.
			Result result = new StreamResult(new File(preferencesFile));
			Source source = new DOMSource(doc);
			transformer.transform(source, result);
		}
		catch(Exception eError){
			eError.printStackTrace();
		}
	}
	
	String getProperty(String keyName){
		String value="";
		try{
			// Spaces become hyphens because XML element names cannot contain spaces; setProperty
			// maps names the same way, so reads and writes match.
			keyName = keyName.replace(' ', '-');
			NodeList rootNodes = doc.getElementsByTagName("preferences");
			Element section = null;
			Element root = null;
			Element key = null;
			// Elements are found at any depth and the first match is used; a missing root, section
			// or key gives an empty string.
			if(rootNodes != null  &&    rootNodes.getLength()>=1){
				 root=(Element)rootNodes.item(0);
				NodeList secNodes = root.getElementsByTagName(sectionName);
			
				if(secNodes !=null &&secNodes.getLength()>=1){
					section = (Element)secNodes.item(0);
					NodeList keyNodes = section.getElementsByTagName(keyName);
					if(keyNodes !=null &&   keyNodes.getLength()>=1){
						key =(Element)keyNodes.item(0);
						value=key.getTextContent();
					}
				
				}
			}
			
			
		}
		catch(Exception e){
			System.err.println("error getting preferences Key:="+keyName);
			e.printStackTrace();
		}
		return value;
	}

	boolean setProperty(String keyName, String value){
		try{
			keyName = keyName.replace(' ', '-');
			NodeList rootNodes = doc.getElementsByTagName("preferences");
			Element section = null;
			Element root = null;
			Element key = null;
			// Without a preferences element nothing is created and false is returned.
			if(rootNodes==null ||  rootNodes.getLength()<1){return false;}
			else{
				 root=(Element)rootNodes.item(0);   
				 if(root==null){
					 root=doc.createElement("preferences");
					 doc.appendChild(root);
				 }
				NodeList secNodes = root.getElementsByTagName(sectionName);
				// The section and the key element are created on first use.
				if(secNodes ==null || secNodes.getLength()<1){
					section = doc.createElement(sectionName);
					root.appendChild(section);
				}
				else{
					section = (Element)secNodes.item(0);					
				}
				NodeList keyNodes = section.getElementsByTagName(keyName);
				if(keyNodes==null|| keyNodes.getLength()<1){
					key = doc.createElement(keyName);
					section.appendChild(key);
				}
				else{
					key =(Element)keyNodes.item(0);
				}
				// Changes only the in-memory document until save is called.
				key.setTextContent(value);
				return true;
			}
		}
		catch(Exception e){
			 System.err.println("error setting preferences Key:="+keyName +", Value:="+value);
				e.printStackTrace();
				return false;
		}
	}
}
