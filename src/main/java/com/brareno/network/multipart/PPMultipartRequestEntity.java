/*
 * Writes each part after a boundary line, then ends with the closing boundary. getContentLength
 * adds up the same pieces in the same order, so the two must change together.
 */
package com.brareno.network.multipart;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Set;
import java.util.UUID;

/**
 * multipart/form-data body of a set of parts, with its exact length (the connection streams it in
 * fixed-length mode).
 */
public class PPMultipartRequestEntity {

    private final Set<PPPart> parts;
    private final String boundary;

    public PPMultipartRequestEntity(Set<PPPart> parts) {
        this.parts = parts;
        // A dash-free random UUID makes the boundary unlikely to appear inside part data.
        this.boundary = "----PPBoundary" + UUID.randomUUID().toString().replace("-", "");
    }

    public String getContentType() {
        return "multipart/form-data; boundary=" + boundary;
    }

    public long getContentLength() {
        long length = 0;
        for (PPPart part : parts) {
            // Each part costs its boundary line plus PPPart.length, which already covers its
            // headers, data and trailing CRLF.
            length += boundaryLine().length + part.length();
        }
        return length + closingLine().length;
    }

    public void writeRequest(OutputStream out) throws IOException {
        for (PPPart part : parts) {
            out.write(boundaryLine());
            part.write(out);
        }
        out.write(closingLine());
        out.flush();
    }

    private byte[] boundaryLine() {
        return ("--" + boundary + "\r\n").getBytes(PPPart.UTF_8);
    }

    private byte[] closingLine() {
        return ("--" + boundary + "--\r\n").getBytes(PPPart.UTF_8);
    }
}
