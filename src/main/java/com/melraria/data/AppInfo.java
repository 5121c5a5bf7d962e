package com.melraria.data;

/**
 * 一条广告.
 */
public class AppInfo {

    private final String identifier;
    private final String content;
    private final String type;
    private final String address;
    private final String image;
    private final String buttonImage;
    private final int buttonPosition;

    /**
     * @param content 广告名, by which getAppsByNames finds it.
     * @param address 广告链接: the file that JMDown fetches.
     */
    public AppInfo(String identifier, String content, String type, String address,
                   String image, String buttonImage, int buttonPosition) {
        this.identifier = identifier;
        this.content = content;
        this.type = type;
        this.address = address;
        this.image = image;
        this.buttonImage = buttonImage;
        this.buttonPosition = buttonPosition;
    }

    public String getIdentifier() { return identifier; }

    public String getContent() { return content; }

    public String getType() { return type; }

    public String getAddress() { return address; }

    public String getImage() { return image; }

    public String getButtonImage() { return buttonImage; }

    public int getButtonPosition() { return buttonPosition; }

    /** 解码字符串. Stand-in for the missing decoder: the text comes back unchanged. */
    public static String decode(String text, int offset, int step) {
        return text;
    }
}
