/*
 * Device with id, name, default media and a media list that the constructor creates empty.
 */
package Abacus.Objects;

import java.util.Vector;

public class ADevice {
    public String id;
    public String name;
    public String defaultMedia;
    public Vector media;

    public ADevice() {
        media = new Vector();
    }
}
