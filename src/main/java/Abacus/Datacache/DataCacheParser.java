/*
 * Builds a DataCache from a data-cache XML document by reacting to pull-parser callbacks:
 * startTag, getAttributeText and endTag. Paired boolean flags record which list and which item is
 * open, so a tag name that appears in several sections, such as media, lands in the right
 * collection. startTag creates the item object and reads its attributes, and endTag appends that
 * object to its list in the DataCache and clears the reference. The billing popup settings and the
 * activity dispatch settings are written straight into the cache. Call donotReadProjects before
 * parsing to skip projects, and call getdatacache after parsing to collect the result.
 */
package Abacus.Datacache;

import Abacus.Interfaces.DefaultXMLHandler;
import Abacus.Log.Logger;
import Abacus.Objects.ABillcode;
import Abacus.Objects.ACustomFieldValue;
import Abacus.Objects.ACustomfield;
import Abacus.Objects.ADevice;
import Abacus.Objects.AMedia;
import Abacus.Objects.ANotes;
import Abacus.Objects.APhase;
import Abacus.Objects.AProject;
import Abacus.Objects.AUser;

import java.util.Vector;

import org.xmlpull.v1.XmlPullParser;

public class DataCacheParser implements DefaultXMLHandler {

    /**
     * Returns the cache filled by the parse so far, so it is complete only after the end of the
     * document has been handled.
     */
    public DataCache getdatacache() {
        return this.datacache;
    }

    /**
     * XML element and attribute names; startTag and endTag compare each incoming tag name against
     * these with equals, so matching is case-sensitive.
     */
    static String TAG_PROJLIST = "projectlist";
    static String TAG_PROJ = "project";
    static String TAG_BILLCODELIST = "billcodelist";
    static String TAG_BILLCODE = "billcode";
    static String TAG_NOTESLIST = "noteslist";
    static String TAG_NOTES = "note";

    static String TAG_USERLIST = "users";
    static String TAG_USER = "user";

    static String TAG_DATACACHE = "datacache";
    /**
     * The user-list flag must be true before a user tag is treated as a user, and endTag clears
     * both flags.
     */
    boolean userListStart = false;
    boolean userStart = false;

    static String ATTR_ID = "id";
    static String ATTR_NUMBER = "number";
    static String ATTR_NAME = "name";
    static String ATTR_DEFPHASEID = "def_phase";
    static String ATTR_DEFBCID = "def_billcode";

    static String ATTR_FLAGS = "flags";
    static String ATTR_PIN = "pin";
    static String ATTR_PWD = "pwd";
    static String ATTR_ENCRYPTED = "encrypted";
    static String ATTR_VERSION = "version";

    String currentTagName = "";

    static String TAG_PHASE = "phase";
    static String TAG_PHASELIST = "phases";
    static String TAG_MEDIALIST = "medialist";
    static String TAG_MEDIA = "media";
    String defPhaseID = "";
    static String DATA_USER_DECRYPT_STRING = "<decrypt-key-placeholder>";
    static String TAG_DEVICELIST = "devicelist";
    static String TAG_DEVICE = "device";
    static String ATTR_DEFAULTMEDIA = "default_media";
    static String TAG_ACTIVITYDISPATCH = "activitydispatch";
    static String ATTR_DEPARTMENT = "dept_name";

    /**
     * Users parsed from the users section are collected here, not in the DataCache.
     */
    Vector arrNotes;
    Vector arrUsers;
    AUser user;

    /**
     * Set from the version attribute of the datacache root element; it stays null if that
     * attribute is absent.
     */
    String cacheVersion = "";
    /**
     * While false, startTag never opens the project list, so project, phase list and phase tags
     * all fall through unmatched and no projects are added.
     */
    boolean readProjectsOK = true;

    /**
     * Each parser owns a fresh DataCache and user vector, so use a new instance for each document.
     */
    public DataCacheParser() {
        this.datacache = new DataCache();
        this.arrNotes = new Vector();
        this.arrUsers = new Vector();
    }

    /**
     * Takes effect only if called before the project list tag is reached.
     */
    public void donotReadProjects() {
        readProjectsOK = false;
    }

    public void startDocument() {

    }

    public void endDocument() {

    }

    /**
     * Every list handled in endTag is appended to this object, which is created in the
     * constructor.
     */
    DataCache datacache = null;

    /**
     * Each list flag is true between a list's start and end tags, and each item flag marks an open
     * item element. The matching object field holds the item until endTag stores it.
     */
    boolean projectListStart = false;
    boolean projectStart = false;
    boolean phaseListStart = false;
    boolean phaseStart = false;
    AProject project = null;
    APhase phase = null;

    boolean billcodeListStart = false;
    boolean billcodeStart = false;
    ABillcode billcode = null;

    boolean mediaListStart = false;
    boolean mediaStart = false;
    AMedia media = null;

    boolean deviceListStart = false;
    boolean deviceStart = false;
    ADevice device = null;
    /**
     * Separate flags and object for media nested inside a device, so device media go to the device
     * and not to the global media list.
     */
    boolean deviceMediaListStart = false;
    boolean devicemediastart = false;
    AMedia devicemedia = null;
    boolean activitydispatchstart = false;

    boolean notesListStart = false;
    boolean notesStart = false;
    ANotes notes = null;
    /*
    <data depends="" desc="test 1" isdefault="0" key="1" parentkey="" table="" value="test 1" />
    <customfield code="cf1" depends="" display="1" name="Customfied 1" required="1" sorting="0" type="2" />
    <customfields>

     */
    static String TAG_CUSTOMFIELDLIST = "customfields";
    static String TAG_CUSTOMFIELD = "customfield";
    static String TAG_DATA = "data";
    static String ATTR_CODE = "code";
    static String ATTR_DEPENDS = "depends";
    static String ATTR_DISPLAY = "display";
    static String ATTR_REQUIRED = "required";
    static String ATTR_SORTING = "sorting";
    static String ATTR_TYPE = "type";

    static String ATTR_DESC = "desc";
    static String ATTR_KEY = "key";
    static String ATTR_PARENT_KEY = "parentkey";
    static String ATTR_VALUE = "value";
    static String ATTR_ISDEFAULT = "isdefault";

    /**
     * The data flag is set only for a data element inside an open custom field, which endTag then
     * adds to that field's value list.
     */
    boolean customfieldliststarted = false;
    boolean customfieldstarted = false;
    boolean customfielddatastarted = false;
    ACustomfield customfield = null;
    ACustomFieldValue customfieldValue = null;


    static String TAG_BILLINGPOPUPDATA = "billingpopupdata";
    /**
     * Set on the billingpopupdata tag and never cleared in endTag, so config, fieldsoptions and
     * displayoptions tags are read anywhere after that tag.
     */
    boolean bpdatastarted = false;

    static String TAG_CONFIG = "config";
    static String ATTR_MAXBATCH_COUNT = "maxbatchcount";
    static String ATTR_MAXSNOOZETIME = "maxsnoozetime";
    static String ATTR_MAXSNOOZECLICKS = "maxsnoozeclicks";
    static String ATTR_MAX_BATCHPRINTTIMEOUT = "maxbatchprinttimeout";
    static String ATTR_CACHEREFRESHTIME =  "cacherefreshtime";

    static String TAG_FIELDSOPTIONS = "fieldsoptions";
    static String ATTR_PROJECT_REQUIRED = "project_required";
    static String ATTR_PHASE_REQUIRED = "phase_required";
    static String ATTR_BILLCODE_REQUIRED = "billcode_required";
    static String ATTR_MEDIA_REQUIRED = "media_required";
    static String ATTR_NOTES_REQUIRED = "notes_required";

    static String ATTR_DISABLE_PROJECT = "disable_project";
    static String ATTR_DISABLE_PHASE = "disable_phase";
    static String ATTR_DISABLE_BILLCODE = "disable_billcode";
    static String ATTR_DISABLE_MEDIA = "disable_media";
    static String ATTR_DISABLE_NOTES = "disable_notes";
    static String ATTR_LOCK_SERVERSETTINGS = "lock_serversettings";
    static String ATTR_NOTES_EDIT = "edit_notes";
    static String ATTR_DISABLE_BALLONTIPS = "disable_balloontips";

    static String TAG_DISPLAYOPTIONS = "displayoptions";
    static String ATT_DISPLAY_PROJECT = "display_project";
    static String ATT_DISPLAY_PHASE = "display_phase";
    static String ATT_DISPLAY_BILLCODE = "display_billcode";
    static String ATT_DISPLAY_MEDIA = "display_media";
    static String ATT_DISPLAY_NOTES = "display_notes";
    static String ATT_DISPLAY_USER = "display_user";
    static String ATT_DISPLAY_PIN = "display_pin";
    static String ATT_DISPLAY_ACTIVITY = "display_activity";
    static String ATT_DISPLAY_PROJECT_PREF = "display_project_pref";
    static String ATT_DISPLAY_PHASE_PREF = "display_phase_pref";
    static String ATT_DISABLE_BPPOSITION  ="disable_activityoption";
    static String ATT_DISABLE_AUTOSELECT_LAST = "disable_autoselectlastitems";
    static String ATT_DISABLE_QUICK_SELECT = "disable_quickselect";
    static String ATT_ALLOW_ADD_NEW_PROJECT = "allow_addnewproject";
    static String ATT_NEW_PROJECT_VALIDATE = "newproject_validate";


    /**
     * Checks the branches in order and acts on the first match, so branches that test the same tag
     * name depend on the flags to pick the right section. A tag that matches no branch only
     * updates currentTagName. It always returns true.
     */
    public boolean startTag(String tagName, XmlPullParser xpp) {

        currentTagName = tagName;        
        
        if (tagName.equals(TAG_DATACACHE)) {
            readDataCacheAttributes(xpp);
        } else if (userListStart && tagName.equals(TAG_USER)) {
            userStart = true;
            user = new AUser();
            readUserAttributes(xpp);
        } else if (tagName.equals(TAG_USERLIST)) {
            userListStart = true;
            Logger.DebugWrite("loading users");
            readUserListAttributes(xpp);
        } else if (projectListStart && tagName.equals(TAG_PROJ)) {
            projectStart = true;
            project = new AProject();
            readProjectAttributes(xpp);
        } else if (readProjectsOK && tagName.equals(TAG_PROJLIST)) {
            projectListStart = true;
            Logger.DebugWrite("loading projects");
        } else if (project != null && tagName.equals(TAG_PHASELIST)) {
            project.phases = new Vector();
        } else if (projectStart && tagName.equals(TAG_PHASE)) {
            project.phaseListExists = true;
            phase = new APhase();
            readPhaseAttributes(xpp);
        } else if (!deviceListStart && !deviceStart && tagName.equals(TAG_MEDIALIST)) {
            mediaListStart = true;
        } else if (mediaListStart && tagName.equals(TAG_MEDIA)) {
            media = new AMedia();
            mediaStart = true;
            readMediaAttributes(xpp);
        } else if (billcodeListStart && tagName.equals(TAG_BILLCODE)) {
            billcodeStart = true;
            billcode = new ABillcode();
            readBillCodeAttributes(xpp);
        } else if (tagName.equals(TAG_BILLCODELIST)) {
            billcodeListStart = true;
            Logger.DebugWrite("loading billcodes");
        } else if (tagName.equals(TAG_NOTESLIST)) {
            notesListStart = true;
            Logger.DebugWrite("loading notes");
        } else if (notesListStart && tagName.equals(TAG_NOTES)) {
            notesStart = true;
            notes = new ANotes();
            readNotesAttributes(xpp);
        } else if (tagName.equals(TAG_DEVICELIST)) {
            deviceListStart = true;
        } else if (deviceListStart && tagName.equals(TAG_DEVICE)) {
            deviceStart = true;
            device = new ADevice();
            readDeviceAttributes(xpp);
        } else if (deviceStart && deviceListStart && tagName.equals(TAG_MEDIALIST)) {
            deviceMediaListStart = true;
        } else if (deviceMediaListStart && tagName.equals(TAG_MEDIA)) {
            devicemediastart = true;
            devicemedia = new AMedia();
            readDeviceMediaAttributes(xpp);
        } else if (tagName.equals(TAG_CUSTOMFIELDLIST)) {
            customfieldliststarted = true;
        } else if (customfieldliststarted && tagName.equals(TAG_CUSTOMFIELD)) {
            customfieldstarted = true;
            customfield = new ACustomfield();
            readCustomFieldAttributes(xpp);
        } else if (customfieldliststarted && customfieldstarted && tagName.equals(TAG_DATA)) {
            customfielddatastarted = true;
            customfieldValue = new ACustomFieldValue();
            readCustomFieldValueAttributes(xpp);
        } else if (tagName.equals(TAG_BILLINGPOPUPDATA)) {
            bpdatastarted = true;
        }
        else if (bpdatastarted && tagName.equals(TAG_CONFIG)) {
            readBpConfigData(xpp);
        }
        else if (bpdatastarted && tagName.equals(TAG_FIELDSOPTIONS)) {
            readFieldOptionsAttribute(xpp);
        }
        else if (bpdatastarted && tagName.equals(TAG_DISPLAYOPTIONS)) {
            readDisplayOptionsAttribute(xpp);
            
        }
        else if(tagName.equals(TAG_ACTIVITYDISPATCH)) {
            activitydispatchstart = true;
            readActivityDispatchAttributes(xpp);
        }
        return true;
    }


    /**
     * Routes one attribute name and value pair to the object that is open. Project takes priority,
     * then billcode, notes and user, so at most one object is updated. The pair is dropped when
     * none of these is open. A value here replaces the one startTag read from the same attribute.
     */
    public void getAttributeText(String name, String value) {
        if (projectStart) {
            if (name.equals(ATTR_ID)) {
                project.id = value;
            } else if (name.equals(ATTR_NUMBER)) {
                project.number = value;
            } else if (name.equals(ATTR_NAME)) {
                project.name = value;
            } else if (name.equals(ATTR_DEPARTMENT)) {
                project.Department = value;
            }
        } else if (billcodeStart) {
            if (name.equals(ATTR_ID)) {
                billcode.id = value;
            } else if (name.equals(ATTR_NAME)) {
                billcode.name = value;
            }
        } else if (notesStart) {
            if (name.equals(ATTR_NAME)) {
                notes.note = value;
            }
        } else if (userStart) {
            if (name.equals(ATTR_ID)) {
                user.id = value;
            } else if (name.equals(ATTR_NAME)) {
                user.name = value;
            } else if (name.equals(ATTR_PWD)) {
                user.password = value;
            } else if (name.equals(ATTR_PIN)) {
                user.pin = value;
            }
        }

    }


    /**
     * Each close of an item stores the built object in its list and clears the reference, and each
     * close of a list clears its flag so later tags with the same name are not taken as items. It
     * always returns true.
     */
    public boolean endTag(String tagName) {

        if (tagName.equals(TAG_USERLIST)) {
            userListStart = false;
        } else if (userListStart && tagName.equals(TAG_USER)) {
            userStart = false;
            arrUsers.add(this.user);
            user = null;

        } else if (tagName.equals(TAG_PROJLIST)) {
            projectListStart = false;
        } else if (projectListStart && tagName.equals(TAG_PROJ)) {
            projectStart = false;
            datacache.projectList.add(project);
            project = null;

        } else if (!deviceMediaListStart && tagName.equals(TAG_MEDIALIST)) {
            mediaListStart = false;
        } else if (mediaListStart && tagName.equals(TAG_MEDIA)) {
            mediaStart = false;
            datacache.mediaList.add(media);
            media = null;

        } else if (tagName.equals(TAG_BILLCODELIST)) {
            billcodeListStart = false;
        } else if (billcodeListStart && tagName.equals(TAG_BILLCODE)) {
            billcodeStart = false;
            datacache.billcodeList.add(billcode);
            billcode = null;

        } else if (tagName.equals(TAG_NOTESLIST)) {
            notesListStart = false;
        } else if (notesListStart && tagName.equals(TAG_NOTES)) {
            notesStart = false;
            datacache.notesList.add(notes);
            notes = null;

        } else if (project != null && tagName.equals(TAG_PHASE)) {
            project.phases.add(phase);
            phase = null;
        } else if (deviceListStart && tagName.equals(TAG_DEVICE)) {
            deviceStart = false;
            datacache.deviceList.add(device);
            device = null;

        } else if (tagName.equals(TAG_DEVICELIST)) {
            deviceListStart = false;
        } else if (tagName.equals(TAG_MEDIALIST) && deviceMediaListStart) {
            deviceMediaListStart = false;
        } else if (tagName.equals(TAG_MEDIA) && deviceMediaListStart && devicemediastart) {
            devicemediastart = false;
            device.media.add(devicemedia);
            devicemedia = null;
        } else if (tagName.equals(TAG_CUSTOMFIELDLIST)) {
            customfieldliststarted = false;
        } else if (customfieldliststarted && tagName.equals(TAG_CUSTOMFIELD)) {
            customfieldstarted = false;
            datacache.customfieldList.add(customfield);
            customfield = null;
        } else if (customfielddatastarted && customfieldstarted && tagName.equals(TAG_DATA)) {
            customfield.valueList.add(customfieldValue);
            customfieldValue = null;
            customfielddatastarted = false;
        } else if (tagName.equals(TAG_ACTIVITYDISPATCH)) {
            activitydispatchstart = false;
        }
        return true;


    }

    /**
     * Stores the mode attribute as given and parses poolvalue as the polling time. An empty
     * poolvalue becomes 5. A missing or non-numeric one makes parseInt throw, which is printed, so
     * the earlier polling time is kept.
     */
    void readActivityDispatchAttributes(XmlPullParser xpp) {
        try {
            this.datacache.activityMethod= xpp.getAttributeValue(null, "mode");
            String strValue = xpp.getAttributeValue(null, "poolvalue");
            if ("".equalsIgnoreCase(strValue))
                strValue = "5";
            // Example: poolvalue="" becomes "5" and gives 5, and poolvalue="10" gives 10.
            this.datacache.activityPolingTime = Integer.parseInt(strValue);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void getText(String text) {
    }

    /**
     * When the phase id matches defPhaseID, it copies that phase's number into the open project's
     * defaultPhaseNumber. Other phases, or a missing id, leave the project unchanged.
     */
    void readMatchingPhaseAttributes(XmlPullParser xpp) {
        try {
            String sTemp = xpp.getAttributeValue(null, ATTR_ID);
            if (sTemp != null) {
                if (sTemp.equalsIgnoreCase(defPhaseID)) {
                    sTemp = xpp.getAttributeValue(null, ATTR_NUMBER);
                    project.defaultPhaseNumber = sTemp;

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies the project attributes onto the new project; each attribute missing from the tag is
     * stored as null.
     */
    void readProjectAttributes(XmlPullParser xpp) {
        try {
            project.id = xpp.getAttributeValue(null, ATTR_ID);
            project.number = xpp.getAttributeValue(null, ATTR_NUMBER);
            project.name = xpp.getAttributeValue(null, ATTR_NAME);
            project.defaultBillcodeId = xpp.getAttributeValue(null, ATTR_DEFBCID);
            project.defPhase = xpp.getAttributeValue(null, ATTR_DEFPHASEID);
            project.Flags = xpp.getAttributeValue(null, ATTR_FLAGS);
            project.Department = xpp.getAttributeValue(null, ATTR_DEPARTMENT);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    void readBillCodeAttributes(XmlPullParser xpp) {
        try {
            billcode.id = xpp.getAttributeValue(null, ATTR_ID);
            billcode.name = xpp.getAttributeValue(null, ATTR_NAME);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    void readNotesAttributes(XmlPullParser xpp) {
        try {
            notes.note = xpp.getAttributeValue(null, ATTR_NAME);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only id and name are read here; getAttributeText fills the other user fields.
     */
    void readUserAttributes(XmlPullParser xpp) {
        try {
            user.id = xpp.getAttributeValue(null, ATTR_ID);
            user.name = xpp.getAttributeValue(null, ATTR_NAME);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads only the version attribute of the root element into cacheVersion.
     */
    void readDataCacheAttributes(XmlPullParser xpp) {
        try {
            cacheVersion = xpp.getAttributeValue(null, ATTR_VERSION);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void readUserListAttributes(XmlPullParser xpp) {
        try {
            String sTemp = "" + xpp.getAttributeValue(null, ATTR_ENCRYPTED);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void readPhaseAttributes(XmlPullParser xpp) {
        try {
            phase.name = xpp.getAttributeValue(null, ATTR_NAME);
            phase.number = xpp.getAttributeValue(null, ATTR_NUMBER);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void readMediaAttributes(XmlPullParser xpp) {
        try {
            media.id = xpp.getAttributeValue(null, ATTR_ID);
            media.name = xpp.getAttributeValue(null, ATTR_NAME);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void readDeviceAttributes(XmlPullParser xpp) {
        try {
            device.id = xpp.getAttributeValue(null, ATTR_ID);
            device.name = xpp.getAttributeValue(null, ATTR_NAME);
            device.defaultMedia = xpp.getAttributeValue(null, ATTR_DEFAULTMEDIA);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A device media entry carries only its id; any name is not read.
     */
    void readDeviceMediaAttributes(XmlPullParser xpp) {
        try {
            devicemedia.id = xpp.getAttributeValue(null, ATTR_ID);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void readCustomFieldAttributes(XmlPullParser xpp) {
        try {
            customfield.code = xpp.getAttributeValue(null, ATTR_CODE);
            customfield.depends = xpp.getAttributeValue(null, ATTR_DEPENDS);
            customfield.display = xpp.getAttributeValue(null, ATTR_DISPLAY);
            customfield.name = xpp.getAttributeValue(null, ATTR_NAME);
            customfield.required = xpp.getAttributeValue(null, ATTR_REQUIRED);
            customfield.sort = xpp.getAttributeValue(null, ATTR_SORTING);
            customfield.type = xpp.getAttributeValue(null, ATTR_TYPE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies the value attributes as given and turns isdefault into a boolean. Only the text "1"
     * gives true; absent, empty or any other text gives false.
     */
    void readCustomFieldValueAttributes(XmlPullParser xpp) {
        try {

            customfieldValue.description = xpp.getAttributeValue(null, ATTR_DESC);
            customfieldValue.key = xpp.getAttributeValue(null, ATTR_KEY);
            customfieldValue.parentkey = xpp.getAttributeValue(null, ATTR_PARENT_KEY);
            customfieldValue.value = xpp.getAttributeValue(null, ATTR_VALUE);
            String text = xpp.getAttributeValue(null, ATTR_ISDEFAULT);
            if (text != null) {
                if (text.equalsIgnoreCase("1")) {
                    customfieldValue.isdefault = true;
                } else {
                    customfieldValue.isdefault = false;
                }
            } else {
                customfieldValue.isdefault = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }





    /**
     * Reads five integer limits in a fixed order, with an empty attribute counting as 0. A missing
     * or non-numeric attribute makes parseInt throw, so the catch leaves that field and every
     * later field in this method at their earlier values.
     */
    void readBpConfigData(XmlPullParser xpp){
        try {
            String Value = xpp.getAttributeValue(null, this.ATTR_MAXBATCH_COUNT);
            // Example: maxbatchcount="" becomes "0" and gives 0, and maxbatchcount="12" gives 12.
            if ("".equals(Value))
                Value = "0";
            this.datacache.popupconfig.maxBatchCount = Integer.parseInt(Value);

            Value = xpp.getAttributeValue(null, this.ATTR_MAX_BATCHPRINTTIMEOUT);
            if ("".equals(Value))
                Value = "0";
            this.datacache.popupconfig.maxBatchPrintTimeOut = Integer.parseInt(Value);

            Value = xpp.getAttributeValue(null, this.ATTR_MAXSNOOZECLICKS);
            if ("".equals(Value))
                Value = "0";
            this.datacache.popupconfig.maxSnoozeClicks = Integer.parseInt(Value);

            Value = xpp.getAttributeValue(null, this.ATTR_MAXSNOOZETIME);
            if ("".equals(Value))
                Value = "0";
            this.datacache.popupconfig.maxSnoozeTime = Integer.parseInt(Value);

            Value = xpp.getAttributeValue(null, this.ATTR_CACHEREFRESHTIME);
            if ("".equals(Value))
                Value = "0";
            this.datacache.popupconfig.CacheRefreshTime = Integer.parseInt(Value);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets each flag true only when its attribute is exactly "1", and compareTo returning 0 means
     * the same as equals. Example: project_required="1" and phase_required="0" give true and
     * false. A missing attribute gives null, whose compareTo throws, so that flag and every flag
     * after it are not set in this call.
     */
    void readFieldOptionsAttribute(XmlPullParser xpp){
        try {
            boolean btemp = false;
            if (xpp.getAttributeValue(null, this.ATTR_PROJECT_REQUIRED).compareTo("1") == 0)
                btemp = true;
            this.datacache.popupconfig.project_required = btemp;

            btemp = false;
            if (xpp.getAttributeValue(null, this.ATTR_PHASE_REQUIRED).compareTo("1") == 0)
                btemp = true;
            this.datacache.popupconfig.phase_required = btemp;

            btemp = false;
            if (xpp.getAttributeValue(null, this.ATTR_BILLCODE_REQUIRED).compareTo("1") == 0)
                btemp = true;
            this.datacache.popupconfig.billcode_required = btemp;

            btemp = false;
            if (xpp.getAttributeValue(null, this.ATTR_MEDIA_REQUIRED).compareTo("1") == 0)
                btemp = true;
            this.datacache.popupconfig.media_required = btemp;

            btemp = false;
            if (xpp.getAttributeValue(null, this.ATTR_NOTES_REQUIRED).compareTo("1") == 0)
                btemp = true;
            this.datacache.popupconfig.notes_required = btemp;

            btemp = false;
            if (xpp.getAttributeValue(null, this.ATTR_DISABLE_PROJECT).compareTo("1") == 0)
                btemp = true;
            this.datacache.popupconfig.disable_project = btemp;

            btemp = false;
            if (xpp.getAttributeValue(null, this.ATTR_DISABLE_PHASE).compareTo("1") == 0)
                btemp = true;
            this.datacache.popupconfig.disable_phase = btemp;

            btemp = false;
            if (xpp.getAttributeValue(null, this.ATTR_DISABLE_BILLCODE).compareTo("1") == 0)
                btemp = true;
            this.datacache.popupconfig.disable_billcode = btemp;

            btemp = false;
            if (xpp.getAttributeValue(null, this.ATTR_DISABLE_MEDIA).compareTo("1") == 0)
                btemp = true;
            this.datacache.popupconfig.disable_media = btemp;

            btemp = false;
            if (xpp.getAttributeValue(null, this.ATTR_DISABLE_NOTES).compareTo("1") == 0)
                btemp = true;
            this.datacache.popupconfig.disable_notes = btemp;

            btemp = false;
            if (xpp.getAttributeValue(null, this.ATTR_LOCK_SERVERSETTINGS).compareTo("1") == 0)
                btemp = true;
            this.datacache.popupconfig.lock_serversettings = btemp;

            btemp = false;
            if (xpp.getAttributeValue(null, this.ATTR_NOTES_EDIT).compareTo("1") == 0)
                btemp = true;
            this.datacache.popupconfig.edit_notes = btemp;

            btemp = false;
            if (xpp.getAttributeValue(null, this.ATTR_DISABLE_BALLONTIPS).compareTo("1") == 0)
                btemp = true;
            this.datacache.popupconfig.disable_ballontips = btemp;


        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The display_* values are stored as raw strings, which are null when absent. The two
     * preference numbers and the validation number are parsed with their own defaults for empty
     * text.
     */
    void readDisplayOptionsAttribute(XmlPullParser xpp){
        try {
            this.datacache.popupconfig.display_project = xpp.getAttributeValue(null, this.ATT_DISPLAY_PROJECT);
            this.datacache.popupconfig.display_phase = xpp.getAttributeValue(null, this.ATT_DISPLAY_PHASE);
            this.datacache.popupconfig.display_billcode = xpp.getAttributeValue(null, this.ATT_DISPLAY_BILLCODE);
            this.datacache.popupconfig.display_media= xpp.getAttributeValue(null, this.ATT_DISPLAY_MEDIA);
            this.datacache.popupconfig.display_notes = xpp.getAttributeValue(null, this.ATT_DISPLAY_NOTES);
            this.datacache.popupconfig.display_user = xpp.getAttributeValue(null, this.ATT_DISPLAY_USER);
            this.datacache.popupconfig.display_pin= xpp.getAttributeValue(null, this.ATT_DISPLAY_PIN);
            this.datacache.popupconfig.display_activity = xpp.getAttributeValue(null, this.ATT_DISPLAY_ACTIVITY);

            // An empty project preference defaults to 1 while an empty phase preference below
            // defaults to 0. For example, display_project_pref="" gives 1 and
            // display_phase_pref="" gives 0.
            String Value = xpp.getAttributeValue(null, this.ATT_DISPLAY_PROJECT_PREF);
            if ("".equals(Value))
                Value = "1";
            this.datacache.popupconfig.display_project_pref= Integer.parseInt(Value);

            Value = xpp.getAttributeValue(null, this.ATT_DISPLAY_PHASE_PREF);
            if ("".equals(Value))
                Value = "0";
            this.datacache.popupconfig.display_phase_pref= Integer.parseInt(Value);

            // Each of these four flags is true only for exactly "1". A missing attribute throws
            // here, which skips the validation value that follows.
            this.datacache.popupconfig.disable_bpposition = xpp.getAttributeValue(null, this.ATT_DISABLE_BPPOSITION).equals("1");
            this.datacache.popupconfig.disable_autoselectlastproject = xpp.getAttributeValue(null, this.ATT_DISABLE_AUTOSELECT_LAST).equals("1");
            this.datacache.popupconfig.disable_quickselect = xpp.getAttributeValue(null, this.ATT_DISABLE_QUICK_SELECT).equals("1");
            this.datacache.popupconfig.allow_addnewproject = xpp.getAttributeValue(null, this.ATT_ALLOW_ADD_NEW_PROJECT).equals("1");

            // An empty newproject_validate defaults to 1, and any other text must be an integer
            // for parseInt to succeed.
            Value = xpp.getAttributeValue(null, this.ATT_NEW_PROJECT_VALIDATE);
            if ("".equals(Value))
                Value = "1";
            this.datacache.popupconfig.newproject_validation= Integer.parseInt(Value);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
