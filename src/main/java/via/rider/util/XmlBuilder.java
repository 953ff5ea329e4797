/*
 * Builds an XML string by writing tags and text through an android.util.Xml serializer into an
 * in-memory StringWriter. Every tag uses the namespace fixed at construction, which is "" when
 * none is given. The builder methods return this, so calls can be chained, and toString flushes
 * the serializer and returns the text written so far.
 */
package via.rider.util;

import android.text.TextUtils;
import android.util.Xml;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.IOException;
import java.io.StringWriter;

import org.xmlpull.v1.XmlSerializer;

public class XmlBuilder {
    private XmlSerializer serializer = Xml.newSerializer();
    private StringWriter writer = new StringWriter();
    private String namespace;

    public XmlBuilder(@Nullable String namespace) throws IOException {
        serializer.setOutput(writer);
        // A null or empty namespace becomes "", so tags are written without a namespace.
        this.namespace = (TextUtils.isEmpty(namespace)) ? "" : namespace;
    }

    public XmlBuilder addTextElement(@NonNull String name, @Nullable Object value)
            throws IOException {
        // A null value writes nothing at all, not even an empty element.
        if (value != null) {
            startTag(name);
            serializer.text(value.toString());
            endTag(name);
        }
        return this;
    }

    public XmlBuilder startTag(@NonNull String name) throws IOException {
        serializer.startTag(namespace, name);
        return this;
    }

    public XmlBuilder endTag(@NonNull String name) throws IOException {
        serializer.endTag(namespace, name);
        return this;
    }

    @NonNull
    @Override
    public String toString() {
        try {
            // Flushing pushes buffered serializer output into the writer; if it fails, the stack
            // trace is printed and whatever text has already reached the writer is returned.
            serializer.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return writer.toString();
    }
}
