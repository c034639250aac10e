/*
 * Writes an indented XML document to a file through a SAX TransformerHandler. The constructor
 * creates the file's parent directories, opens a FileWriter wrapped in TableOutput, points the
 * handler at it and starts the document. openTable and closeTable emit start and end tags by name,
 * so each open needs a matching close with the same name, and writeLine adds character data inside
 * the open element. When setup fails, transformer is null and every later call does nothing; SAX
 * errors are logged rather than thrown, so writing never interrupts the caller.
 */
package app.media.mp4.writer.table;

import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.sax.SAXTransformerFactory;
import javax.xml.transform.sax.TransformerHandler;
import javax.xml.transform.stream.StreamResult;

import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

/**
 * Keeps the sample table of a recording in a side file (the "moov cache") while it is written, as an XML
 * document of lines "kind,size,delta[,1];", so the table survives an interrupted recording.
 */
public class SampleTableWriter {

    public final TableOutput output;
    public TransformerHandler transformer;
    public boolean tableStarted;
    public long lastFlushTime;
    public long lastVideoTime;
    public long lastAudioTime;

    public SampleTableWriter(String path) {
        // Kept in a local so that the final field output is assigned exactly once, after the try,
        // whether or not opening succeeds.
        TableOutput out = null;
        try {
            File file = new File(path);
            File parent = file.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            out = new TableOutput(new FileWriter(file));
            SAXTransformerFactory factory = (SAXTransformerFactory) SAXTransformerFactory.newInstance();
            transformer = factory.newTransformerHandler();
            transformer.getTransformer().setOutputProperty(OutputKeys.INDENT, "yes");
            transformer.setResult(new StreamResult(out.writer));
            transformer.startDocument();
        } catch (IOException | TransformerConfigurationException | SAXException e) {
            Log.w("SampleTableWriter", "cannot open moov cache " + path, e);
            // A null transformer turns all writes into no-ops. output is still non-null if the
            // FileWriter opened before the failure, and null if the file itself could not be
            // opened.
            transformer = null;
        }
        output = out;
    }

    public void openTable(String name) {
        if (transformer != null) {
            try {
                transformer.startElement("", name, name, new AttributesImpl());
            } catch (SAXException e) {
                Log.w("SampleTableWriter", "openTable", e);
            }
        }
    }

    public void closeTable(String name) {
        if (transformer != null) {
            try {
                transformer.endElement("", name, name);
            } catch (SAXException e) {
                Log.w("SampleTableWriter", "closeTable", e);
            }
        }
    }

    public void writeLine(String line) {
        if (transformer != null) {
            try {
                // The handler escapes markup characters in the text, so a line is stored as data
                // and cannot open or close elements.
                transformer.characters(line.toCharArray(), 0, line.length());
            } catch (SAXException e) {
                Log.w("SampleTableWriter", "writeLine", e);
            }
        }
    }

    /** The cache file: flushed while recording, closed quietly at the end. */
    public static class TableOutput {
        public final Writer writer;

        public TableOutput(Writer writer) {
            this.writer = writer;
        }

        public void flush() throws IOException {
            writer.flush();
        }

        public void close() {
            try {
                writer.close();
            } catch (IOException e) {
                Log.w("SampleTableWriter", "close", e);
            }
        }
    }
}
