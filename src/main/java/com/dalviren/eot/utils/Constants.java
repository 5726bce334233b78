package com.dalviren.eot.utils;

/**
 * Request codes, the file types the detail screens open, and the addresses of the services. Each
 * address keeps its default unless a system property of the same name points it elsewhere.
 */
public class Constants {

    public static final int GALLERY = 101;
    public static final int CAMERA = 102;
    public static final int REQUEST_CHECK_SETTINGS = 103;
    public static final int FILE_UPLOAD = 104;

    /**
     * Opened by the detail screens: images inline, the rest in the viewer. Written with their dot,
     * as Document's extensions are.
     */
    public static final String[] EXTENSION = {".pdf", ".doc", ".docx", ".xls", ".xlsx", ".ppt", ".pptx",
            ".txt", ".jpg", ".jpeg", ".png", ".gif", ".bmp"};
    public static final String[] IMAGE_EXTENSION = {".jpg", ".jpeg", ".png", ".gif", ".bmp"};

    public static String backendUrl() {
        return System.getProperty("eot.backend.url", "https://backend.example/");
    }

    public static String mapsApiUrl() {
        return System.getProperty("eot.maps.url", "https://maps.googleapis.com/");
    }

    public static String mapsApiKey() {
        return System.getProperty("eot.maps.key", "");
    }

    public static String hubUrl() {
        return System.getProperty("eot.hub.url", "https://tracker-hub.example");
    }
}
