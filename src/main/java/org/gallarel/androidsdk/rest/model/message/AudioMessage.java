package org.gallarel.androidsdk.rest.model.message;

/** An audio file: a file message whose info carries the duration. */
public class AudioMessage extends FileMessage {
    public AudioMessage() {
        msgtype = MSGTYPE_AUDIO;
    }
}
