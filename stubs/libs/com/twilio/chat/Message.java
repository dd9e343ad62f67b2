// Stand-in for the Twilio Programmable Chat SDK (not served by any registry here): an in-process chat service.
package com.twilio.chat;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;

public class Message {
    private final String sid;
    private final String author;
    private final String body;
    private final Date dateCreated;
    private final Media media;

    Message(String sid, String author, String body, Date dateCreated, Media media) {
        this.sid = sid;
        this.author = author;
        this.body = body;
        this.dateCreated = dateCreated;
        this.media = media;
    }

    public static Options options() {
        return new Options();
    }

    public String getSid() {
        return sid;
    }

    public String getAuthor() {
        return author;
    }

    public String getMessageBody() {
        return body;
    }

    public Date getDateCreatedAsDate() {
        return dateCreated;
    }

    public boolean hasMedia() {
        return media != null;
    }

    public Media getMedia() {
        return media;
    }

    public static class Options {
        String body;
        InputStream mediaStream;
        String mediaType;
        String mediaFileName;

        Options() {
        }

        public Options withBody(String body) {
            this.body = body;
            return this;
        }

        public Options withMedia(InputStream stream, String contentType) {
            this.mediaStream = stream;
            this.mediaType = contentType;
            return this;
        }

        public Options withMediaFileName(String fileName) {
            this.mediaFileName = fileName;
            return this;
        }
    }

    public static class Media {
        private final String sid;
        private final String type;
        private final String fileName;
        private final byte[] data;

        Media(String sid, String type, String fileName, byte[] data) {
            this.sid = sid;
            this.type = type;
            this.fileName = fileName;
            this.data = data;
        }

        public String getSid() {
            return sid;
        }

        public String getType() {
            return type;
        }

        public String getFileName() {
            return fileName;
        }

        public long getSize() {
            return data.length;
        }

        /** Writes the stored bytes to the stream. */
        public void download(final OutputStream out, final StatusListener status, final ProgressListener progress) {
            // Only the bytes kept in memory at send time are written, in one write with a single
            // onProgress call for the full size, whereas the Twilio SDK downloads the media from
            // its service.
            ChatService.post(() -> {
                progress.onStarted();
                try {
                    out.write(data);
                } catch (IOException e) {
                    status.onError(new ErrorInfo("Could not write media: " + e.getMessage()));
                    return;
                }
                progress.onProgress(data.length);
                progress.onCompleted(sid);
                status.onSuccess();
            });
        }
    }
}
