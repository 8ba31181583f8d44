/*
 * Holds one entry's public fields with no logic; the strings start null and version starts at 0.
 */
package model;

/**
 * One app of the exit page's JSON list.
 */
public class AppEntry {
    public String appLink;
    public String appName;
    public String localUrl;
    public String appIcon;
    public String packageId;
    public int version;
}
