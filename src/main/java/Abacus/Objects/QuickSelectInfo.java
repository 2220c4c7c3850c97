package Abacus.Objects;

/**
 * Quick-select state: an isActive flag that starts false and six selection strings that start
 * empty, not null.
 */
public class QuickSelectInfo {

    public boolean isActive = false;

    public String project = "";
    public String key = "";
    public String phase = "";
    public String customField = "";
    public String billcode = "";
    public String notes = "";

}
