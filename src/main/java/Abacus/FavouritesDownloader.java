package Abacus;

import Abacus.Http.Client.HttpPost;
import Abacus.Interfaces.FavouritesNotify;
import Abacus.Interfaces.SettingsReader;

public class FavouritesDownloader
{
    FavouritesNotify callback =null;

    String g_strHeaderUserName = "username";
    String g_strHeaderMachineName = "machinename";

    SettingsReader oSettingsReadr = null;

    public FavouritesDownloader(SettingsReader oreader,FavouritesNotify callbackimpl)
    {
        this.oSettingsReadr = oreader;
        this.callback = callbackimpl;
    }

  private static String GET_FAV_URL = "/AbacusWebServices/AbacusWebServicesExt.dll?GetUserFavorites";
   private static String UPLOAD_FAV_URL = "/AbacusWebServices/AbacusWebServicesExt.dll?SaveUserFavorites";

    public int Execute()
    {
        HttpPost httppost = new HttpPost(this.oSettingsReadr.getServerAddress(),this.oSettingsReadr.getServerPort());
        String strData = this.buildRequestXML();

            httppost.addRequestHeader(g_strHeaderUserName, this.oSettingsReadr.getCurrentUser());
            httppost.addRequestHeader(g_strHeaderMachineName, this.oSettingsReadr.getHostName());
            httppost.post(this.getURL(), strData);
            String userfavxml = httppost.getResponse();
            if(this.callback!=null)
            {
                this.callback.parseAndSaveFavourites(userfavxml);
            }

        return 1;
    }
    private String buildRequestXML()
        {
        String strXML = "<request";
        strXML += " type=\"" + ActivityUploader.escapeXML("GetUserFavorites") + "\"";
        strXML += " >";

        strXML += "<clientinfo";
        strXML += "  name=\"" + ActivityUploader.escapeXML(this.oSettingsReadr.getHostName()) + "\"";
        strXML += " ipaddress=\"" + this.oSettingsReadr.getHostIPAddress() + "\"";
        strXML += " >";
        strXML += "</clientinfo>";
        strXML += "</request>";

        return strXML;
    }

    private String getURL()
        {
        String strURL = FavouritesDownloader.GET_FAV_URL;


        return strURL;
        }
    public boolean uploadFavourites(String xml)
    {
        try
            {
            HttpPost httppost = new HttpPost(this.oSettingsReadr.getServerAddress(),this.oSettingsReadr.getServerPort());
            String strURL = FavouritesDownloader.UPLOAD_FAV_URL;

            httppost.addRequestHeader(g_strHeaderUserName, this.oSettingsReadr.getCurrentUser());
            httppost.addRequestHeader(g_strHeaderMachineName, this.oSettingsReadr.getHostName());
            httppost.post(strURL, xml);
            httppost.getResponse();
            return true;
            }
        catch (Exception eError)
            {
            eError.printStackTrace();
            return false;
            }
    }
}
