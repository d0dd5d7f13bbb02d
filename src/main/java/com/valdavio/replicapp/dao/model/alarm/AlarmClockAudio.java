/*
 * Plain holder of one alarm sound's name, file and image strings.
 */
package com.valdavio.replicapp.dao.model.alarm;

/**
 * One alarm sound: name is shown, file is the asset path of the sound and image the name of
 * its drawable.
 */
public class AlarmClockAudio {

    private String name = "";
    private String file = "";
    private String image = "";

    /**
     * The only constructor sets all three fields, so the "" defaults never show; null arguments
     * are stored as null.
     */
    public AlarmClockAudio(String name, String file, String image) {
        this.name = name;
        this.file = file;
        this.image = image;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFile() {
        return file;
    }

    public void setFile(String file) {
        this.file = file;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }
}
