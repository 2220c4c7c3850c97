/*
 * Keeps each user's favourite project numbers in an XML file in the install directory and
 * exchanges them with a server. The constructor fixes the file path, and Init creates a file
 * holding an empty favourites root when none exists, so later reads have something to parse. Reads
 * and updates parse the whole file again on each call and find a User element by its name
 * attribute. An update replaces that element and rewrites the file. Server replies are parsed into
 * an AbacusFavourites and stored through the same update path, while outgoing favourites are
 * turned into an XML string and passed to FavouritesDownloader.
 */
package Abacus;

import Abacus.Interfaces.FavouritesNotify;
import Abacus.Interfaces.SettingsReader;
import Abacus.Objects.AbacusFavourites;

import java.io.File;
import java.io.StringReader;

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
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class AbacusFavouritesManager implements FavouritesNotify
{
	SettingsReader oSettingsReader = null;
	private String installPath = "";
	/**
	 * Full path of the favourites file, set once in the constructor; for an install path of
	 * /opt/abacus on a system using / it becomes /opt/abacus/AbacusFavourites.xml.
	 */
	private String favxmlpath = "";
	/**
	 * Public and not final, so code elsewhere can change this name, but only before a manager is
	 * constructed, because the constructor copies it into favxmlpath.
	 */
	public static String FAVOURITES_XML_NAME = "AbacusFavourites.xml";
	
	public AbacusFavouritesManager(SettingsReader oreader)
	{
		oSettingsReader = oreader;
		installPath = oSettingsReader.getInstallPath();
		favxmlpath = installPath + System.getProperty("file.separator")+FAVOURITES_XML_NAME;
		// Init must run after favxmlpath is set, since it checks and writes exactly that path.
		Init();
	}

	/**
	 * Creates the favourites file with a bare favourites root only when no file exists at
	 * favxmlpath; an existing file is left untouched, whatever its contents.
	 */
	public void Init()
	{
		File favfile = new File(favxmlpath);
		if(!favfile.exists())
		{
			DocumentBuilder		builder = null;
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			Document doc = null;
			try 
			{
				builder = factory.newDocumentBuilder();
				doc = builder.newDocument();
			}
			catch(ParserConfigurationException eError)
			{
				eError.printStackTrace();
			}
	// create root node
			Element root = doc.createElement("favourites");
			doc.appendChild(root);
	    
	    // save the document to the disk file
			saveXmlFile(doc);
		}
	}
	
	/**
	 * Writes the whole DOM over favxmlpath through an identity Transformer. Errors are only
	 * printed, so callers cannot tell that a write failed.
	 */
	private void saveXmlFile(Document doc)
	{
		try
		{
		  TransformerFactory factory = TransformerFactory.newInstance();
		  Transformer transformer = factory.newTransformer();
		  Result result = new StreamResult(new File(favxmlpath));
		  Source source = new DOMSource(doc);
		  transformer.transform(source, result);		
		}
		catch(Exception eError)
		{
			eError.printStackTrace();
		}
	}
	
	/**
	 * Returns the first User element under root, at any depth, whose name attribute exactly equals
	 * userName, comparing case by case. It returns null when nothing matches or on any exception,
	 * for example when userName is null.
	 */
	private Node getUserNode(Element root, String userName)
	{
		try
		{
			if(root != null)
			{
				NodeList usernodelist = root.getElementsByTagName("User");
				if(usernodelist != null)
				{
					for(int i = 0; i < usernodelist.getLength(); i++)
					{
						Node usernode = usernodelist.item(i);
						if(usernode != null)
						{
							// A User without a name attribute reads as "", so looking up the empty
							// name matches such elements.
							String strUservalue = getNodeAttribute(usernode,"name");
							if(userName.compareTo(strUservalue) == 0)
								return usernode;
						}
					}
				}
			}
			return null;
		}
		catch(Exception eError)
		{
			eError.printStackTrace();
			return null;
		}
	}
	
	/**
	 * Parses the file from disk on each call, so it reflects the latest save. It returns null when
	 * the user is absent or the file cannot be read or parsed.
	 */
	public AbacusFavourites getUserFavourites(String user)
	{
		try
		{
			File fXmlFile = new File(favxmlpath);
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
			DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
			Document doc = dBuilder.parse(fXmlFile);
			Element root = doc.getDocumentElement();
			if(root == null)
				return null;
			Node nodeuser = getUserNode(root,user);
			if(nodeuser == null)
				return null;
			return parseFavoritesForUser(nodeuser,user);
		}
		catch(Exception eError)
		{
			eError.printStackTrace();
			return null;
		}
	}
	
    /**
     * Returns the department attribute of the named user, or "" when the user, the attribute or
     * the file is missing or unreadable.
     */
    public String getDepartmentForUser(String user)
    {
        String department = "";

        try
        {
            File fXmlFile = new File(favxmlpath);
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
            Document doc = dBuilder.parse(fXmlFile);
            Element root = doc.getDocumentElement();
            if(root != null)
            {
                Node nodeuser = getUserNode(root,user);
                if(nodeuser != null)
                    department = getNodeAttribute(nodeuser,"department");
            }
        }
        catch(Exception eError)
        {
            eError.printStackTrace();
        }
        return department;
    }
	
	/**
	 * Builds an AbacusFavourites from a User element by collecting the number attribute of every
	 * Project element inside every Projects element under it. Only userName and projects are
	 * filled; the department is read separately by getDepartmentForUser.
	 */
	private AbacusFavourites parseFavoritesForUser(Node xmlusernode, String userName)
	{
		try
		{
			AbacusFavourites favourites = new AbacusFavourites();
			favourites.userName = userName;
	        if (xmlusernode.getNodeType() == Node.ELEMENT_NODE) 
	        {
	            Element elementusr = (Element) xmlusernode;
	            NodeList projectsnodelist =  elementusr.getElementsByTagName("Projects");
	            if(projectsnodelist != null)
	            {
	            	for(int i = 0; i < projectsnodelist.getLength(); i++)
	            	{
	            		Node projects = projectsnodelist.item(i);
	            		if(projects != null)
	            		{
	            			if(projects.getNodeType() == Node.ELEMENT_NODE)
	            			{
	            				Element elmProjects = (Element)projects;
	            				NodeList prjlist = elmProjects.getElementsByTagName("Project");
	            				if(prjlist != null)
	            				{
	            					for(int j = 0; j < prjlist.getLength(); j++)
	            					{
	            						Node projectdata = prjlist.item(j);
	            						if(projectdata != null)
	            						{
	            							// A Project without a number attribute adds "" to the
	            							// list rather than being skipped.
	            							favourites.projects.add(getNodeAttribute(projectdata,"number"));
	            						}
	            					}
	            				}
	            			}
	            		}
	            	}
	            }
	        }
	        return favourites;
		}
		catch(Exception eErr)
		{
			eErr.printStackTrace();
			return null;
		}
	}
	
	/**
	 * Gives "" both when the node has no attribute map, as with non-element nodes, and when the
	 * named attribute is absent, so callers never receive null from here.
	 */
	private String getNodeAttribute(Node xmlnode,String attribNode)
	{
		NamedNodeMap attributes = xmlnode.getAttributes();
		if(attributes != null)
		{
			Node node = attributes.getNamedItem(attribNode);
			if(node != null)
				return node.getNodeValue();
		}
		return "";
	}
	
	/**
	 * Reads the file, replaces or adds the User element for favourites.userName, and writes the
	 * whole document back. It returns false only when reading or building the document fails.
	 */
	public boolean updateUserFavorites(AbacusFavourites favourites)
	{
		try
		{
			File fXmlFile = new File(favxmlpath);
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
			DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
			Document doc = dBuilder.parse(fXmlFile);
			Element root = doc.getDocumentElement();
			if(root == null)
				return false;
			Node userfilenode = getUserNode(root,favourites.userName);
			// The new element is built from the same document, because DOM nodes cannot be
			// appended to a document other than the one that created them.
			Node newusernode = createUserNode(doc,favourites);
			if(userfilenode != null)
				root.removeChild(userfilenode);
			// The replacement always goes to the end of root, so updating a user moves that user's
			// entry after all the others.
			root.appendChild(newusernode);
			// saveXmlFile catches its own write errors, so true here means the document was built,
			// not that the file was written.
			saveXmlFile(doc);
		}
		catch(Exception eError)
		{
			eError.printStackTrace();
			return false;
		}
		return true;
	}
	
	/**
	 * Builds a User element with name and department attributes and one Projects child. That child
	 * holds one Project element per entry of favourites.projects, in list order, each entry cast
	 * to String.
	 */
	private Node createUserNode(Document doc, AbacusFavourites favourites)
	{
		Element userNode = doc.createElement("User");
		userNode.setAttribute("name", favourites.userName);
        userNode.setAttribute("department", favourites.Department);
		Element projectsnode = doc.createElement("Projects");
		userNode.appendChild(projectsnode);
		
		for(int i = 0; i < favourites.projects.size(); i++)
		{
			String number = (String)favourites.projects.get(i);
			Element project = doc.createElement("Project");
			projectsnode.appendChild(project);
			project.setAttribute("number",number);
		}
		
	 	return userNode;
	}
	
    /**
     * Takes a server reply, turns it into an AbacusFavourites and stores it locally through
     * updateUserFavorites.
     */
    public boolean parseAndSaveFavourites(String strxml)
    {
        // An empty reply counts as success and changes nothing on disk.
        if(strxml.length() == 0)
            return true;
		try
		{
			InputSource is = new InputSource(new StringReader(strxml));
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
			// received data must not pull in external entities
			dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			dbFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			dbFactory.setExpandEntityReferences(false);
			DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
			Document doc = dBuilder.parse(is);
			if(doc == null)
				return false;
			Element root = doc.getDocumentElement();
            // getAttribute returns "" for a missing attribute, so a root without status="success"
            // (exact case) rejects the reply.
            String strStatus = root.getAttribute("status");
            if(strStatus.compareTo("success") != 0)
                return false;
            AbacusFavourites oFav = new AbacusFavourites();
            Node usernode = null;
			// Only the first User element in the reply is used; any further ones are ignored.
			NodeList userlist = root.getElementsByTagName("User");
            if(userlist != null && userlist.getLength() > 0)
            {
                usernode = userlist.item(0);
            }

            String type = usernode.getNodeName();
            if(usernode != null)
            {
                oFav.userName = getNodeAttribute(usernode,"name");
                oFav.Department = getNodeAttribute(usernode,"department"); 
            }
            // The user's Projects child holds the projects; whitespace text around them is skipped.
            Node projectsnode = getChildNode(usernode,"Projects");
            if(projectsnode != null)
            {
                NodeList projects = projectsnode.getChildNodes();
                for(int i = 0; i < projects.getLength(); i++)
                {
                    Node nproject = projects.item(i);
                    // Every element child of Projects adds its number attribute, whatever its tag
                    // name; text nodes are passed over.
                    if(nproject != null && nproject.getNodeType() == Node.ELEMENT_NODE)
                    {
                        oFav.projects.add(getNodeAttribute(nproject,"number"));
                    }
                }
            }  
            // Writing replaces the local entry for the user named in the reply, which may differ
            // from the current user.
            if(updateUserFavorites(oFav)== false)
                return false;
            
    	}
		catch(Exception eError)
		{
			eError.printStackTrace();
            return false;
		}
        return true;
	}
	
	/**
	 * Returns the first direct child of xmlNode whose node name exactly equals strNodeName, or
	 * null when xmlNode is null or has no such child; deeper descendants are not searched.
	 */
	private Node getChildNode(Node xmlNode, String strNodeName)
	{
		if(xmlNode != null)
		{
			 NodeList listchildren =  xmlNode.getChildNodes();
	         if(listchildren != null)
	         {
	        	 for(int i = 0; i < listchildren.getLength(); i++)
	        	 {
	        		 Node ntemp = listchildren.item(i);
	        		 if(ntemp.getNodeName().compareTo(strNodeName) == 0)
	        			 return ntemp;
	        	 }
	         }
		}
		return null;
	}
	
	/**
	 * Serialises favourites by string concatenation into the same User, Projects, Project layout
	 * that createUserNode builds in DOM. Each value passes through ActivityUploader.escapeXML
	 * before it is put inside quotes.
	 */
	private String buildFavXml(AbacusFavourites oFav)
	{
		String strXML =  "<User";
		strXML += " name=\"" + ActivityUploader.escapeXML(oFav.userName) + "\"";
        strXML += " department=\"" + ActivityUploader.escapeXML(oFav.Department) + "\"";
        strXML += " >";
        
        strXML += "<Projects>";
		
		for(int i = 0; i < oFav.projects.size(); i++)
		{
			String number = (String)oFav.projects.get(i);
			 strXML += "<Project";
			 strXML += " number=\"" + ActivityUploader.escapeXML(number) + "\"";
			 strXML += " />";
		}
		
		 strXML += "</Projects>";
		 strXML += "</User>";
		 return strXML;
	}
	
    /**
     * Sends the user's favourites as XML to the server through FavouritesDownloader and returns
     * its upload result, or false if building or sending throws.
     */
    public boolean updateFavouritesToServer(AbacusFavourites fav, String server, int port, String hostname, String hostip)
    {
        try
        {    
        	System.err.println( "saving user favorites: " + fav.projects.size());
    		String strXML = buildFavXml(fav);		
            InstanceManager oAppMgr = InstanceManager.getInstance();
            
            // The manager passes itself to the downloader along with the InstanceManager
            // singleton.
            FavouritesDownloader odownloader = new FavouritesDownloader(oAppMgr,this);
            return odownloader.uploadFavourites(strXML);
        }
        catch(Exception eError)
        {
            eError.printStackTrace();
            return false;
        }
    }	
}
