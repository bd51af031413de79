/*
 * Multipart text field whose value is encoded to UTF-8 once, in the constructor, so the computed
 * length and the written bytes agree.
 */
package com.brareno.network.multipart;

import java.io.IOException;
import java.io.OutputStream;

public class PPStringPart extends PPPart {

    private final byte[] value;

    public PPStringPart(String name, String value) {
        super(name);
        // A null value is sent as an empty field.
        this.value = (value == null ? "" : value).getBytes(UTF_8);
    }

    @Override
    protected String getHeader() {
        return "Content-Disposition: form-data; name=\"" + name + "\"\r\n"
                + "Content-Type: text/plain; charset=UTF-8\r\n\r\n";
    }

    @Override
    protected long getDataLength() {
        return value.length;
    }

    @Override
    protected void writeData(OutputStream out) throws IOException {
        out.write(value);
    }

    @Override
    public String toString() {
        return name + "=" + new String(value, UTF_8);
    }
}
