package Abacus.Objects;

import java.util.Vector;

/**
 * Activities grouped with the server, fqdn, ipaddress and port fields, and the list starts empty.
 */
public class ActivityList
{
    public String server;
    public String fqdn;
    public String ipaddress;
    public int port;
    public Vector activitylist;
    
    public ActivityList()
    {
        activitylist = new Vector();
    }
    
}
