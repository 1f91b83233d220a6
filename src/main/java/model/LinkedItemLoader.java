package model;

import com.uvc.utils.LocaleUtils;
import com.uvc.utils.UVCLogger;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Custom contact fields. A module's template lists the fields:
 * <pre>
 * &lt;CustomFields&gt;&lt;Field name="Spouse" label="Spouse" hidden="false"/&gt;...&lt;/CustomFields&gt;
 * </pre>
 * (label defaults to the name, hidden to false) and a contact stores its values as
 * <pre>
 * &lt;CustomFieldValues&gt;&lt;Field name="Spouse"&gt;Ann&lt;/Field&gt;...&lt;/CustomFieldValues&gt;
 * </pre>
 * The static methods read both; an instance is the "Custom Fields" tab of the contact window.
 */
public class LinkedItemLoader
{

    /**
     * Adds an empty "Custom Fields" tab to tabs; load fills it.
     */
    public LinkedItemLoader(JTabbedPane tabs)
    {
        panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        JPanel page = new JPanel(new BorderLayout());
        page.add(panel, BorderLayout.NORTH);
        tabs.addTab(LocaleUtils.getString("Resources/Contact/LocaleInfo", "Custom_Fields"), new JScrollPane(page));
        fields = new ArrayList<CustomField>();
        editors = new ArrayList<JTextField>();
        loadedValues = new ArrayList<String>();
    }

    /**
     * Builds one labelled text field per visible field of template, filled from the contact's
     * stored values (null or unreadable values leave the fields empty). Hidden fields keep their
     * stored value untouched.
     */
    public void load(String template, String values)
    {
        panel.removeAll();
        editors.clear();
        loadedValues.clear();
        ArrayList<CustomField> list = parseTemplate(template);
        fields = list == null ? new ArrayList<CustomField>() : list;
        Document doc = parseDocument(values);
        if(doc != null)
            fillValues(fields, doc);
        GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(2, 2, 2, 2);
        c.anchor = GridBagConstraints.WEST;
        int row = 0;
        for(CustomField field : fields)
        {
            String value = field.getValue() == null ? "" : field.getValue();
            loadedValues.add(value);
            JTextField editor = new JTextField(value, 30);
            editors.add(editor);
            if(field.hidden)
                continue;
            c.gridy = row++;
            c.gridx = 0;
            c.weightx = 0;
            c.fill = GridBagConstraints.NONE;
            JLabel label = new JLabel(field.label + ':');
            label.setLabelFor(editor);
            panel.add(label, c);
            c.gridx = 1;
            c.weightx = 1;
            c.fill = GridBagConstraints.HORIZONTAL;
            panel.add(editor, c);
        }
        panel.revalidate();
        panel.repaint();
    }

    /**
     * Whether any field differs from the value load gave it.
     */
    public boolean isChanged()
    {
        for(int i = 0; i < editors.size(); i++)
            if(!editors.get(i).getText().equals(loadedValues.get(i)))
                return true;

        return false;
    }

    /**
     * The edited values in the stored form; fields left empty, and values of fields the template
     * no longer lists, are not written.
     */
    public String getValues()
    {
        try
        {
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            Element root = doc.createElement("CustomFieldValues");
            doc.appendChild(root);
            for(int i = 0; i < fields.size(); i++)
            {
                String text = editors.get(i).getText();
                if(text.length() == 0)
                    continue;
                Element element = doc.createElement("Field");
                element.setAttribute("name", fields.get(i).name);
                element.setTextContent(text);
                root.appendChild(element);
            }
            StringWriter out = new StringWriter();
            javax.xml.transform.Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            transformer.transform(new DOMSource(doc), new StreamResult(out));
            return out.toString();
        }
        catch(Exception e)
        {
            UVCLogger.log(e, "CustomFieldValues: " + e, false);
            return null;
        }
    }

    /**
     * The fields of a template, in order, each with a null value; null when the template is null or
     * does not parse.
     */
    public static ArrayList<CustomField> parseTemplate(String template)
    {
        Document doc = parseDocument(template);
        if(doc == null)
            return null;
        ArrayList<CustomField> list = new ArrayList<CustomField>();
        NodeList nodes = doc.getElementsByTagName("Field");
        for(int i = 0; i < nodes.getLength(); i++)
        {
            Element element = (Element)nodes.item(i);
            String name = element.getAttribute("name");
            if(name.length() == 0)
                continue;
            String label = element.getAttribute("label");
            list.add(new CustomField(name, label.length() == 0 ? name : label, "true".equalsIgnoreCase(element.getAttribute("hidden"))));
        }

        return list;
    }

    /**
     * Parses XML text (a template or stored values); null when it is null or not well-formed.
     */
    public static Document parseDocument(String xml)
    {
        if(xml == null)
            return null;
        try
        {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            javax.xml.parsers.DocumentBuilder builder = factory.newDocumentBuilder();
            // Text that is not XML is an expected answer (null), not something to report.
            builder.setErrorHandler(null);
            return builder.parse(new InputSource(new StringReader(xml)));
        }
        catch(Exception e)
        {
            return null;
        }
    }

    /**
     * Sets the value of each field of fields that doc holds a value for; the others keep theirs.
     */
    public static void fillValues(List<?> fields, Document doc)
    {
        NodeList nodes = doc.getElementsByTagName("Field");
        for(int i = 0; i < nodes.getLength(); i++)
        {
            Element element = (Element)nodes.item(i);
            String name = element.getAttribute("name");
            for(Object o : fields)
            {
                CustomField field = (CustomField)o;
                if(field.name.equals(name))
                    field.setValue(element.getTextContent());
            }
        }
    }

    private final JPanel panel;
    private ArrayList<CustomField> fields;
    private final List<JTextField> editors;
    private final List<String> loadedValues;
}
