/*
 * Feeds XML from a file or from an in-memory string through an XmlPull parser, forwarding each
 * event to a DefaultXMLHandler callback object. load builds a namespace-aware parser, picks the
 * input source, walks the events and records failure in the status flag that GetStatus reports.
 * parse runs the same event loop on a parser and reader that the caller supplies. The handler can
 * stop either loop early by returning false from endTag.
 */
package Abacus.XML;

import Abacus.Interfaces.DefaultXMLHandler;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.Reader;
import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class DefaultXMLReader
{
    
    /**
     * Starts true and is only ever cleared, by an exception in load, so once any load fails this
     * instance reports failure for every later call.
     */
    boolean status = true;
    
    public DefaultXMLReader()
    {
        status = true;
    }
    
    public boolean GetStatus()
    {
        return status;
    }
    
    /**
     * uri is a file path when isurifile is true, and otherwise the XML text itself. Exceptions
     * thrown by the handler are caught here too, setting status to false instead of propagating.
     */
    public void load(String uri,boolean isurifile, DefaultXMLHandler reader)
    {
        XmlPullParserFactory factory = null;
        XmlPullParser  xpp = null;
        Reader inputbuffer = null;
        File file = null;
        try
        {
            factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            xpp = factory.newPullParser();
            if( isurifile )
            {
                file = new File(uri);
                inputbuffer = new BufferedReader(new FileReader(file));
            }
            else
            {
                inputbuffer = new BufferedReader(new StringReader(uri));
            }
            xpp.setInput(inputbuffer);
            int eventType = xpp.getEventType();
            
            // The loop stops on END_DOCUMENT, which is dispatched after it.
            while (eventType!= xpp.END_DOCUMENT)
            {
                if (eventType == xpp.START_DOCUMENT)
                {
                    reader.startDocument();
                }
                else if (eventType == xpp.END_DOCUMENT)
                {
                    reader.endDocument();
                }
                else if (eventType == xpp.START_TAG)
                {
                    // The parser itself is passed along so the handler can read the current tag's
                    // attributes at this event.
                    reader.startTag(xpp.getName(),xpp);
                }
                else if (eventType == xpp.END_TAG)
                {
                    // A false return stops parsing at this end tag. eventType is then END_TAG, so
                    // the endDocument call after the loop is skipped.
                    if( !reader.endTag(xpp.getName()) )
                    { break; }
                }
                else if (eventType == xpp.TEXT)
                {
                    reader.getText(xpp.getText());
                }
                eventType = xpp.next();
            }
            // Only reached at the normal end of input, so endDocument fires once, after every
            // other event.
            if (eventType == xpp.END_DOCUMENT)
            {
                reader.endDocument();
            }
        }
        catch(Exception e)
        {
            status =false;
            e.printStackTrace();
        }
        try
        {
            // Runs after both success and failure, closing whichever reader was opened; an error
            // on close is ignored.
            if(inputbuffer!=null)    inputbuffer.close();
        }
        catch(Exception ex)
        {
        }
        inputbuffer = null;
        file = null;
        xpp = null;
        factory = null;
        
    }
    
    
    /**
     * Unlike load, errors here are only printed and do not change status, and the reader is left
     * open for the caller to close.
     */
    void parse(XmlPullParser xpp, Reader inputbuffer, DefaultXMLHandler reader)
    {
        try
        {
            xpp.setInput(inputbuffer);
            int eventType = xpp.getEventType();
            
            while (eventType!= xpp.END_DOCUMENT)
            {
                if (eventType == xpp.START_DOCUMENT)
                {
                    reader.startDocument();
                }
                else if (eventType == xpp.END_DOCUMENT)
                {
                    reader.endDocument();
                }
                else if (eventType == xpp.START_TAG)
                {
                    reader.startTag(xpp.getName(),xpp);
                }
                else if (eventType == xpp.END_TAG)
                {
                    if( !reader.endTag(xpp.getName()) )
                    { break; }
                }
                else if (eventType == xpp.TEXT)
                {
                    reader.getText(xpp.getText());
                }
                eventType = xpp.next();
                
            }
            if (eventType == xpp.END_DOCUMENT)
            {
                reader.endDocument();
            }
            
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        
        
    }
    
}
