/*
 * Stand-in for the client's print panel base: a preference panel with a Page Setup tab that lays
 * its content out into a page-layout document. No page rendering: the document keeps the text as
 * laid out, and getText() hands it back.
 */
package printing;

import com.klg.jclass.page.JCDocument;
import com.klg.jclass.page.JCFlow;
import com.klg.jclass.page.JCFrame;
import com.klg.jclass.page.JCPageTable;
import com.klg.jclass.page.JCTextStyle;
import com.uvc.module.AbstractPreferencePanel;
import com.uvc.module.PrintablePanelInterface;

import java.awt.print.PageFormat;
import java.io.StringReader;
import java.util.Properties;

import javax.swing.text.html.HTMLEditorKit;

public abstract class PrintPanel extends AbstractPreferencePanel implements PrintablePanelInterface {
    /** Whether the print dialog opens on this panel's tab. */
    protected boolean bDefaultPanel;
    /** Where the page setup is saved, under the panel's key. */
    protected Properties properties;
    protected PageSetupPanel pageSetupPanel;
    /** The document the last prepareDocument laid out. */
    protected JCDocument document;

    public abstract Object prepareDocument(Object document, PageFormat format);

    /** Builds the Page Setup tab from the settings saved under key, or from these defaults (margins in inches). */
    protected void initPageSetup(String key, boolean showHeader, String header, String paper, boolean landscape,
                                 double top, double left, double bottom, double right) {
        pageSetupPanel = new PageSetupPanel(properties, key, showHeader, header, paper, landscape,
                new double[] {top, left, bottom, right});
    }

    /**
     * Starts the document to lay out into: the one the host handed in, or a new one for these
     * settings. flag and data are not used here (false and null in every caller).
     */
    protected JCDocument createDocument(Object hostDocument, boolean flag, PageSettings settings, Object data) {
        if (hostDocument instanceof JCDocument) {
            document = (JCDocument) hostDocument;
        } else {
            document = new JCDocument(settings.getBodyWidth(), settings.header);
        }
        return document;
    }

    /** Fits the table's columns into the frame's width. */
    protected void prepareTable(JCPageTable table, JCFrame frame, JCTextStyle style) {
        table.fitToWidth(frame.getColumnWidth());
    }

    /** Prints text that may hold line ends, leaving the last line open. */
    protected void printStyledText(JCFrame frame, JCTextStyle style, String text, boolean leftToRight) {
        frame.print(style, text == null ? "" : text);
    }

    /**
     * One "label TAB value" line; right to left, the value comes after a tab and the label after
     * a second one, so each meets its right-hand tab stop.
     */
    protected void printLabeledField(JCFrame frame, String label, String value, JCTextStyle labelStyle,
                                     JCTextStyle valueStyle, boolean leftToRight) {
        if (leftToRight) {
            frame.print(labelStyle, label);
            frame.tab(valueStyle);
            printStyledText(frame, valueStyle, value, true);
        } else {
            frame.tab(valueStyle);
            printStyledText(frame, valueStyle, value, false);
            frame.tab(valueStyle);
            frame.print(labelStyle, label);
        }
        frame.newLine(valueStyle);
    }

    /** Prints a long text into the flow, a line per line of the text; html text is turned into plain text first. */
    protected void printLongField(JCFlow flow, String text, boolean html) {
        if (text == null) {
            return;
        }
        if (html) {
            text = htmlToText(text);
        }
        for (String line : text.split("\r\n|\r|\n", -1)) {
            flow.print(line);
            flow.newLine();
        }
    }

    /** Saves the page setup under the panel's key. */
    protected void saveSettings() {
        if (pageSetupPanel != null) {
            pageSetupPanel.save(properties);
        }
    }

    /** The text of the last document laid out, or "" before any. */
    public String getText() {
        return document == null ? "" : document.getText();
    }

    private static String htmlToText(String html) {
        try {
            HTMLEditorKit kit = new HTMLEditorKit();
            javax.swing.text.Document doc = kit.createDefaultDocument();
            kit.read(new StringReader(html), doc, 0);
            return doc.getText(0, doc.getLength()).trim();
        } catch (Exception e) {
            return html;
        }
    }
}
