/*
 * Plain data holder for a device's description. The destination field holds one of the DEST
 * values, and ToRelayServerInfo maps those values to short region codes.
 */
package jp.co.velralio.advop.remotesupport.machine.smartsdk.vos;

public class DeviceInfo {
    public DeviceDescription deviceDescription;

    public static class DeviceDescription {
       public String deviceUUID;
       public String vendorName;
       public String modelName;
       public String description;
       public String location;
       public String serialNumber;
       public String destination;

       /**
        * Long destination names; each is mapped to a code in
        * ToRelayServerInfo.DEST_TO_RELAY_SERVER, except UNKNOWN, which passes through unchanged.
        */
       public static interface DEST {
           public static final String DOM = "japan";
           public static final String NA = "north_america";
           public static final String EU = "europe";
           public static final String CN = "china";
           public static final String TW = "taiwan";
           public static final String ASIA = "asia";
           public static final String KR = "korea";
           public static final String UNKNOWN = "unknown";
       }
    }
}
