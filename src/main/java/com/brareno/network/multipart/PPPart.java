package com.brareno.network.multipart;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;

/**
 * One part of a multipart/form-data body: its headers, then its data.
 */
public abstract class PPPart {

    protected static final Charset UTF_8 = Charset.forName("UTF-8");
    protected static final byte[] CRLF = "\r\n".getBytes(UTF_8);

    protected final String name;

    protected PPPart(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /** Content-Disposition and Content-Type lines of this part, ending with the blank line. */
    protected abstract String getHeader();

    protected abstract long getDataLength();

    protected abstract void writeData(OutputStream out) throws IOException;

    /** Bytes this part writes after its boundary line, closing CRLF included. */
    long length() {
        return getHeader().getBytes(UTF_8).length + getDataLength() + CRLF.length;
    }

    void write(OutputStream out) throws IOException {
        out.write(getHeader().getBytes(UTF_8));
        writeData(out);
        out.write(CRLF);
    }
}
