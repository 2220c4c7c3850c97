package Abacus;

import Abacus.Http.Client.HttpPost;
import Abacus.Interfaces.SettingsReader;
import Abacus.Log.Logger;
import Abacus.Objects.AActivity;
import Abacus.Objects.AActivityCustomFldValue;
import Abacus.Objects.ActivityList;

public class ActivityUploader
{
    public static String UPDATEACTIVITY_URL_RELATIVE = "/AbacusWebServices/AbacusWebServicesExt.dll?UpdateAbacusActivity";
    SettingsReader settingsreader=null;
    private String ActivityXml = "";

    public ActivityUploader(SettingsReader oreader)
        {
        activityList= null;
        this.settingsreader = oreader;
    }


    private String getServerAddress()
        {
        String strServer = this.settingsreader.getServerAddress();
        if (activityList != null)
            {
            strServer = activityList.server;
            if (this.settingsreader == null) return strServer;
            if (this.settingsreader.getUserServerIP() == true)
                {
                strServer = activityList.ipaddress;
                if ("".equals(strServer)) strServer = activityList.server;
                }
            }
        return strServer;
    }

    public boolean UploadActivity(ActivityList list)
        {
        this.activityList = list;
        this.BuildActivityXML();
        Logger.Print(ActivityXml);
        HttpPost oHttpPost = new HttpPost(getServerAddress(), this.activityList.port);
        if (oHttpPost.upload(UPDATEACTIVITY_URL_RELATIVE, ActivityXml) == false)
            {
            Logger.DebugWrite("--F: upload activity xml=" + ActivityXml);
            return false;
            }
        return true;
    }

    private ActivityList activityList=null;

    private boolean BuildActivityXML()
    {
        ActivityXml = "<activities";
        ActivityXml += " name=\"" + ActivityUploader.escapeXML(this.activityList.server) + "\"";
        ActivityXml += " ip=\"" + ActivityUploader.escapeXML(this.activityList.ipaddress) + "\"";
        ActivityXml += " port=\"" + this.activityList.port + "\"";
        ActivityXml += " >";
        for (int i = 0; i < activityList.activitylist.size(); i++)
        {
            AActivity oActivity = (AActivity)activityList.activitylist.get(i);

            ActivityXml += "<activity";
            ActivityXml += " id=\"" + ActivityUploader.escapeXML(oActivity.ClientRefID) + "\"";
            ActivityXml += " type=\"" + ActivityUploader.escapeXML(oActivity.Type) + "\"";
            ActivityXml += " status=\"" + ActivityUploader.escapeXML(oActivity.Status) + "\"";
            ActivityXml += " source=\"" + ActivityUploader.escapeXML(oActivity.SourceApplication) + "\"";
            ActivityXml += " flags=\"" + oActivity.Flags + "\"";
            ActivityXml += " devserial=\"" + ActivityUploader.escapeXML(oActivity.DevSerial) + "\"";
            ActivityXml += " jobid=\"" + ActivityUploader.escapeXML(oActivity.JobID) + "\"";
            ActivityXml += " >";

            ActivityXml += "<document";
            ActivityXml += " name=\"" + ActivityUploader.escapeXML(oActivity.Document.Name) + "\"";
            ActivityXml += " username=\"" + ActivityUploader.escapeXML(oActivity.Document.UserName) + "\"";
            ActivityXml += " datetime=\"" + ActivityUploader.escapeXML(oActivity.Document.DateTime) + "\"";
            ActivityXml += " width=\"" + ActivityUploader.escapeXML(String.valueOf(oActivity.Document.Width)) + "\"";
            ActivityXml += " length=\"" + ActivityUploader.escapeXML(String.valueOf(oActivity.Document.Length)) + "\"";

            ActivityXml += " copies=\"" + ActivityUploader.escapeXML(String.valueOf(oActivity.Document.Copies)) + "\"";
            ActivityXml += " pages=\"" + ActivityUploader.escapeXML(String.valueOf(oActivity.Document.Pages)) + "\"";
            ActivityXml += " color=\"" + ActivityUploader.escapeXML(String.valueOf(oActivity.Document.IsColor)) + "\"";
            ActivityXml += " device=\"" + ActivityUploader.escapeXML(oActivity.Document.DeviceName) + "\"";
            ActivityXml += " machinename=\"" + ActivityUploader.escapeXML(oActivity.Document.PrintMachineName) + "\"";
            ActivityXml += " pagesizeref=\"" + ActivityUploader.escapeXML(oActivity.Document.PageSizeRef) + "\"";
            ActivityXml += " colorsheets=\"" + ActivityUploader.escapeXML(String.valueOf(oActivity.Document.ColorPages)) + "\"";
            ActivityXml += " clr_c=\"" + ActivityUploader.escapeXML(String.valueOf(oActivity.Document.clr_c)) + "\"";
            ActivityXml += " clr_m=\"" + ActivityUploader.escapeXML(String.valueOf(oActivity.Document.clr_m)) + "\"";
            ActivityXml += " clr_y=\"" + ActivityUploader.escapeXML(String.valueOf(oActivity.Document.clr_y)) + "\"";
            ActivityXml += " clr_k=\"" + ActivityUploader.escapeXML(String.valueOf(oActivity.Document.clr_k)) + "\"";
            ActivityXml += ">";
            ActivityXml += "</document>";
            ActivityXml += "<billing";
            ActivityXml += " projectnumber=\"" + ActivityUploader.escapeXML(oActivity.BillingInfo.ProjectNumber) + "\"";
            ActivityXml += " phasenumber=\"" + ActivityUploader.escapeXML(oActivity.BillingInfo.PhaseNumber) + "\"";
            ActivityXml += " unlisted-projectnum=\"" + ActivityUploader.escapeXML(oActivity.BillingInfo.UnlistedProjectNum) + "\"";
            ActivityXml += " unlisted-phasenum=\"" + ActivityUploader.escapeXML(oActivity.BillingInfo.UnlistedPhaseNum) + "\"";
            ActivityXml += " billcodename=\"" + ActivityUploader.escapeXML(oActivity.BillingInfo.BillCode) + "\"";
            ActivityXml += " notes=\"" + ActivityUploader.escapeXML(oActivity.BillingInfo.Notes) + "\"";
            ActivityXml += " medianame=\"" + ActivityUploader.escapeXML(oActivity.BillingInfo.Media) + "\"";
            ActivityXml += " >";

            ActivityXml += "<customfields>";
            if (oActivity.BillingInfo.customFldValues != null)
                {
                if (oActivity.BillingInfo.customFldValues.size() > 0)
                    {
                    for (int j = 0; j < oActivity.BillingInfo.customFldValues.size(); j++)
                        {
                        AActivityCustomFldValue oFldValue = (AActivityCustomFldValue)oActivity.BillingInfo.customFldValues.get(j);
                        ActivityXml += "<field";
                        ActivityXml += " id=\"" + ActivityUploader.escapeXML(oFldValue.strID) + "\"";
                        ActivityXml += " name=\"" + ActivityUploader.escapeXML(oFldValue.strName) + "\"";
                        ActivityXml += " value=\"" + ActivityUploader.escapeXML(oFldValue.strValue) + "\"";
                        ActivityXml += " key=\"" + ActivityUploader.escapeXML(oFldValue.strKey) + "\"";
                        ActivityXml += ">";
                        ActivityXml += "</field>";
                        }
                    }
                }
            ActivityXml += "</customfields>";
            ActivityXml += "</billing>";

            ActivityXml += "</activity>";
        }
        ActivityXml += "</activities>";
        return true;
    }

    public static String escapeXML(String text)
        {
        text = ActivityUploader.replaceAll(text, "&", "&amp;");
        text = ActivityUploader.replaceAll(text, "<", "&lt;");
        text = ActivityUploader.replaceAll(text, ">", "&gt;");
        text = ActivityUploader.replaceAll(text, "\"", "&quot;");
        text = ActivityUploader.replaceAll(text, "\'", "&apos;");
        return text;
    }

    public static String replaceAll(String source, String pattern, String replace) {
        try {
            if (source == null) {
                return ("");
            }
            int len = pattern.length();
            StringBuffer sb = new StringBuffer();

            int found = -1;
            int start = 0;

            while ((found = source.indexOf(pattern, start)) != -1) {
                sb.append(source.substring(start, found));
                sb.append(replace);
                start = found + len;
            }

            //append remaining string
            sb.append(source.substring(start));

            return (sb.toString());
        } catch (Exception e) {
            e.printStackTrace();
            return ("");
        }
    }
}
