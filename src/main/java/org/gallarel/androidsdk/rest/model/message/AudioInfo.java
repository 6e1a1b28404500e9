package org.gallarel.androidsdk.rest.model.message;

public class AudioInfo {
    public String mimetype;
    public Long size;
    public Long duration;

    public AudioInfo deepCopy() {
        AudioInfo copy = new AudioInfo();
        copy.mimetype = mimetype;
        copy.size = size;
        copy.duration = duration;
        return copy;
    }
}
