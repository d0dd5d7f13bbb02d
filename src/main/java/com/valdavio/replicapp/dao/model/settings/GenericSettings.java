/*
 * Builds a set of application-wide settings from one JSON object and exposes them through plain
 * getters and setters. The constructor is the only place JSON is read: it copies each recognised
 * key into its field and leaves the field's default when the key is absent. After construction the
 * object is just mutable state, and no method reads the JSON again. The one derived value is
 * getGeneralColor, which combines the three int channels into a packed Android colour and falls
 * back to red.
 */
package com.valdavio.replicapp.dao.model.settings;

import android.graphics.Color;

import org.json.JSONException;
import org.json.JSONObject;

public class GenericSettings {
    private String applicationTheme="";
    private String appStoreApplicationID="";
    private String appStoreLatestApplicationVersion="";
    private String appStoreURL="";
    private String configVersion="";
    private boolean disableLocationServices;
    private boolean getNowPlayingForAllStations;
    private boolean isTalkRadio;
    private String iTunesAffiliateURL="";
    private String remoteImageGenericURL="";
    private String supportEmail="";
    /**
     * Colour channels used by getGeneralColor; all three start at 0, which that method treats as
     * unset.
     */
    private int generalRedColor;
    private int generalGreenColor;
    private int generalBlueColor;

    /**
     * These colour values are kept as the raw strings from the JSON and are never parsed or
     * checked in this class.
     */
    private String generalTextColor1="";
    private String generalTextColor2="";
    private String generalTextColor3="";
    private String generalBackgroundColor1="";
    private String generalBackgroundColor2="";
    private String playerTextColor1="";
    private String playerTextColor2="";
    private String playerTextColor3="";

    /**
     * A single try block covers every key, so the first JSONException stops parsing: fields read
     * before it keep their JSON values and every later field keeps its default. For example, if
     * DisableLocationServices holds the string "maybe", getBoolean throws, and
     * GetNowPlayingForAllStations through playerTextColor3 are never read. A null objectResult is
     * not caught here and fails with NullPointerException.
     */
    public GenericSettings(JSONObject objectResult) {
        try {
            // Each key is guarded by has(), so a missing key leaves the default instead of
            // throwing. The != null test does not filter a JSON null, because org.json represents
            // it as JSONObject.NULL; getBoolean and getInt throw JSONException on such a value.
            // Key lookups are case-sensitive.
            if(objectResult.has("ApplicationTheme") && objectResult.get("ApplicationTheme")!=null) {
                this.applicationTheme = objectResult.getString("ApplicationTheme");
            }
            if(objectResult.has("AppStoreApplicationID") && objectResult.get("AppStoreApplicationID")!=null) {
                this.appStoreApplicationID = objectResult.getString("AppStoreApplicationID");
            }
            if(objectResult.has("AppStoreLatestApplicationVersion") && objectResult.get("AppStoreLatestApplicationVersion")!=null) {
                this.appStoreLatestApplicationVersion = objectResult.getString("AppStoreLatestApplicationVersion");
            }
            if(objectResult.has("AppStoreURL") && objectResult.get("AppStoreURL")!=null) {
                this.appStoreURL = objectResult.getString("AppStoreURL");
            }
            if(objectResult.has("ConfigVersion") && objectResult.get("ConfigVersion")!=null) {
                this.configVersion = objectResult.getString("ConfigVersion");
            }
            // getBoolean accepts a JSON boolean or the strings "true" and "false" in any letter
            // case; anything else throws and ends parsing as described at the constructor.
            if(objectResult.has("DisableLocationServices") && objectResult.get("DisableLocationServices")!=null) {
                this.disableLocationServices = objectResult.getBoolean("DisableLocationServices");
            }
            if(objectResult.has("GetNowPlayingForAllStations") && objectResult.get("GetNowPlayingForAllStations")!=null) {
                this.getNowPlayingForAllStations = objectResult.getBoolean("GetNowPlayingForAllStations");
            }
            if(objectResult.has("IsTalkRadio") && objectResult.get("IsTalkRadio")!=null) {
                this.isTalkRadio = objectResult.getBoolean("IsTalkRadio");
            }
            if(objectResult.has("iTunesAffiliateURL") && objectResult.get("iTunesAffiliateURL")!=null) {
                this.iTunesAffiliateURL = objectResult.getString("iTunesAffiliateURL");
            }
            if(objectResult.has("RemoteImageGenericURL") && objectResult.get("RemoteImageGenericURL")!=null) {
                this.remoteImageGenericURL = objectResult.getString("RemoteImageGenericURL");
            }
            if(objectResult.has("SupportEmail") && objectResult.get("SupportEmail")!=null) {
                this.supportEmail = objectResult.getString("SupportEmail");
            }
            // getInt also accepts a number with a fraction or a numeric string and truncates
            // toward zero, so 200.9 becomes 200; values are not limited to 0–255 here.
            if(objectResult.has("GeneralRedColor") && objectResult.get("GeneralRedColor")!=null) {
                this.generalRedColor = objectResult.getInt("GeneralRedColor");
            }
            if(objectResult.has("GeneralGreenColor") && objectResult.get("GeneralGreenColor")!=null) {
                this.generalGreenColor = objectResult.getInt("GeneralGreenColor");
            }
            if(objectResult.has("GeneralBlueColor") && objectResult.get("GeneralBlueColor")!=null) {
                this.generalBlueColor = objectResult.getInt("GeneralBlueColor");
            }
            
            
            
            // These eight keys start with a lowercase letter, unlike the keys above; because
            // lookups are case-sensitive, a key spelled GeneralTextColor1 is ignored.
            if(objectResult.has("generalTextColor1") && objectResult.get("generalTextColor1")!=null) {
                this.generalTextColor1 = objectResult.getString("generalTextColor1");
            }
            if(objectResult.has("generalTextColor2") && objectResult.get("generalTextColor2")!=null) {
                this.generalTextColor2 = objectResult.getString("generalTextColor2");
            }
            if(objectResult.has("generalTextColor3") && objectResult.get("generalTextColor3")!=null) {
                this.generalTextColor3 = objectResult.getString("generalTextColor3");
            }
            if(objectResult.has("generalBackgroundColor1") && objectResult.get("generalBackgroundColor1")!=null) {
                this.generalBackgroundColor1 = objectResult.getString("generalBackgroundColor1");
            }
            if(objectResult.has("generalBackgroundColor2") && objectResult.get("generalBackgroundColor2")!=null) {
                this.generalBackgroundColor2 = objectResult.getString("generalBackgroundColor2");
            }
            if(objectResult.has("playerTextColor1") && objectResult.get("playerTextColor1")!=null) {
                this.playerTextColor1 = objectResult.getString("playerTextColor1");
            }
            if(objectResult.has("playerTextColor2") && objectResult.get("playerTextColor2")!=null) {
                this.playerTextColor2 = objectResult.getString("playerTextColor2");
            }
            if(objectResult.has("playerTextColor3") && objectResult.get("playerTextColor3")!=null) {
                this.playerTextColor3 = objectResult.getString("playerTextColor3");
            }
            
        } catch (JSONException e) {
            // Errors are only printed and the constructor returns normally, leaving a partly
            // filled object that callers cannot tell apart from one whose JSON simply lacked the
            // remaining keys.
            e.printStackTrace();
        }
    }

    public String getApplicationTheme() {
        return applicationTheme;
    }
    public void setApplicationTheme(String applicationTheme) {
        this.applicationTheme = applicationTheme;
    }
    public String getAppStoreApplicationID() {
        return appStoreApplicationID;
    }
    public void setAppStoreApplicationID(String appStoreApplicationID) {
        this.appStoreApplicationID = appStoreApplicationID;
    }
    public String getAppStoreLatestApplicationVersion() {
        return appStoreLatestApplicationVersion;
    }
    public void setAppStoreLatestApplicationVersion(
            String appStoreLatestApplicationVersion) {
        this.appStoreLatestApplicationVersion = appStoreLatestApplicationVersion;
    }
    public String getAppStoreURL() {
        return appStoreURL;
    }
    public void setAppStoreURL(String appStoreURL) {
        this.appStoreURL = appStoreURL;
    }
    public String getConfigVersion() {
        return configVersion;
    }
    public void setConfigVersion(String configVersion) {
        this.configVersion = configVersion;
    }
    public boolean isDisableLocationServices() {
        return disableLocationServices;
    }
    public void setDisableLocationServices(boolean disableLocationServices) {
        this.disableLocationServices = disableLocationServices;
    }
    public boolean isGetNowPlayingForAllStations() {
        return getNowPlayingForAllStations;
    }
    public void setGetNowPlayingForAllStations(boolean getNowPlayingForAllStations) {
        this.getNowPlayingForAllStations = getNowPlayingForAllStations;
    }
    public boolean isTalkRadio() {
        return isTalkRadio;
    }
    public void setTalkRadio(boolean isTalkRadio) {
        this.isTalkRadio = isTalkRadio;
    }
    public String getiTunesAffiliateURL() {
        return iTunesAffiliateURL;
    }
    public void setiTunesAffiliateURL(String iTunesAffiliateURL) {
        this.iTunesAffiliateURL = iTunesAffiliateURL;
    }
    public String getRemoteImageGenericURL() {
        return remoteImageGenericURL;
    }
    public void setRemoteImageGenericURL(String remoteImageGenericURL) {
        this.remoteImageGenericURL = remoteImageGenericURL;
    }
    public String getSupportEmail() {
        return supportEmail;
    }
    public void setSupportEmail(String supportEmail) {
        this.supportEmail = supportEmail;
    }
    
    /**
     * Raw channel value as stored; getGeneralColor gives the packed colour with its fallback.
     */
    public int getGeneralRedColor() {
		return generalRedColor;
	}

	public void setGeneralRedColor(int generalRedColor) {
		this.generalRedColor = generalRedColor;
	}

	public int getGeneralGreenColor() {
		return generalGreenColor;
	}

	public void setGeneralGreenColor(int generalGreenColor) {
		this.generalGreenColor = generalGreenColor;
	}

	public int getGeneralBlueColor() {
		return generalBlueColor;
	}

	public void setGeneralBlueColor(int generalBlueColor) {
		this.generalBlueColor = generalBlueColor;
	}
	
	/**
	 * Color.rgb packs the channels as 0xFF000000 | red<<16 | green<<8 | blue, so the result is
	 * always opaque. Because all three channels at 0 selects the fallback, black cannot be
	 * configured: (0,0,0) gives Color.RED, while (0,0,1) gives 0xFF000001. Channels are not
	 * clamped, so a value above 255 spills into the bits of the neighbouring channel; red 256, for
	 * example, lands in the alpha byte and adds nothing visible.
	 */
	public int getGeneralColor(){
		// rojo por defecto
		return (generalRedColor==0 && generalBlueColor==0 && generalGreenColor==0) ?
			Color.RED : Color.rgb(generalRedColor,generalGreenColor,generalBlueColor);
	}

	public String getGeneralTextColor1() {
		return generalTextColor1;
	}

	public void setGeneralTextColor1(String generalTextColor1) {
		this.generalTextColor1 = generalTextColor1;
	}

	public String getGeneralTextColor2() {
		return generalTextColor2;
	}

	public void setGeneralTextColor2(String generalTextColor2) {
		this.generalTextColor2 = generalTextColor2;
	}

	public String getGeneralTextColor3() {
		return generalTextColor3;
	}

	public void setGeneralTextColor3(String generalTextColor3) {
		this.generalTextColor3 = generalTextColor3;
	}

	public String getGeneralBackgroundColor1() {
		return generalBackgroundColor1;
	}

	public void setGeneralBackgroundColor1(String generalBackgroundColor1) {
		this.generalBackgroundColor1 = generalBackgroundColor1;
	}

	public String getGeneralBackgroundColor2() {
		return generalBackgroundColor2;
	}

	public void setGeneralBackgroundColor2(String generalBackgroundColor2) {
		this.generalBackgroundColor2 = generalBackgroundColor2;
	}

	public String getPlayerTextColor1() {
		return playerTextColor1;
	}

	public void setPlayerTextColor1(String playerTextColor1) {
		this.playerTextColor1 = playerTextColor1;
	}

	public String getPlayerTextColor2() {
		return playerTextColor2;
	}

	public void setPlayerTextColor2(String playerTextColor2) {
		this.playerTextColor2 = playerTextColor2;
	}

	public String getPlayerTextColor3() {
		return playerTextColor3;
	}

	public void setPlayerTextColor3(String playerTextColor3) {
		this.playerTextColor3 = playerTextColor3;
	}
	
	
}
